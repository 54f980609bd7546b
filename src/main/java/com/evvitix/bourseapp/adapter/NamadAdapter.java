/*
 * Lists NamadItem rows, showing name and company with digits passed through
 * DigitUtils.toPersianDigits, and puts a spinner row wherever the list holds null. The scroll
 * listener added in the constructor calls the OnLoadMoreListener given to setLoadMoreListener when
 * the user nears the end, then holds off until the caller clears the flag with setLoading(false)
 * after appending the next page. getFilter matches names against a query and swaps the shown list,
 * while keeping the first list it saw in allItems, so an empty query brings the full list back.
 * Tapping a row's main layout passes the item's fields to activity_main.openShowNamad and hides
 * the soft keyboard.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.Extention.DigitUtils;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.data.NamadItem;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class NamadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    Context context;
    /**
     * This is the list currently shown. After the first filter it may be a filtered copy rather
     * than the caller's list.
     */
    List<NamadItem> items;
    /**
     * Kept so publishResults can set this adapter on it again.
     */
    RecyclerView recyclerView;
    /**
     * Becomes true after a load is requested and blocks further requests until setLoading(false)
     * is called.
     */
    boolean loading = false;
    private int threshold = 4;
    private NamadAdapter.NamadClickListener clickListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Makes the first filter run store the list it sees in allItems. Later runs filter from that
     * saved list, not from the list currently shown.
     */
    private boolean firstFilter = true;
    List<NamadItem> allItems;

    public interface NamadClickListener {
        void onItemClick(NamadItem namadItem);
    }

    public NamadAdapter(List<NamadItem> itemList, Context context,
                        RecyclerView recyclerView, NamadClickListener clickListener) {
        this.items = itemList;
        this.context = context;
        this.clickListener = clickListener;
        this.recyclerView = recyclerView;
        // A LinearLayoutManager must already be set on the RecyclerView, or this cast or the first
        // scroll event fails.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // For example, with 30 items and threshold 4, a last visible position of 26 fires,
                // because 30 <= 30. The request happens once per approach to the end because
                // loading is set right after.
                if (!loading && totalItemCount <= (lastVisibleItem + threshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    loading = true;
                }
            }
        });
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * A null entry is the loading row, type 2. Any other entry is a data row, type 1.
     */
    public int getItemViewType(int position) {
        if (items.get(position) != null)
            return 1;
        else
            return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_namad, parent, false);
            return new NamadAdapter.NamadHolder(view);

        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new NamadAdapter.LoadingHolder(view);
        }
        // Only types 1 and 2 are produced, so this is not reached.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NamadAdapter.NamadHolder) {
            NamadAdapter.NamadHolder namadHolder = (NamadAdapter.NamadHolder) holder;
            final NamadItem item = items.get(position);
            namadHolder.name.setText(DigitUtils.toPersianDigits(item.getName()));
            namadHolder.company.setText(DigitUtils.toPersianDigits(item.getCompany()));

            // A new listener is set on each bind, so a recycled row always refers to its current
            // item and not the one it showed before.
            namadHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Passes the item's id, isin, company, asset and name to
                    // activity_main.openShowNamad.
                    activity_main.openShowNamad(context,item.getId(),
                    item.getIsin(),item.getCompany(),item.getAsset(),item.getName());

                    hideKeyboard();
                }
            });
        } else if (holder instanceof NamadAdapter.LoadingHolder) {
            NamadAdapter.LoadingHolder loadingHolder = (NamadAdapter.LoadingHolder) holder;
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * The caller calls this with false once a page has arrived, so the near-end check can fire
     * again.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the static bottomNavigation view in activity_main, which must
        // exist when a row is tapped.
        imm.hideSoftInputFromWindow(activity_main.bottomNavigation.getWindowToken(), 0);
    }

    public class NamadHolder extends RecyclerView.ViewHolder {
        private TextView name, company ;
        private RelativeLayout mainLayout;


        private NamadHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.TxtNamad_ItemListNamad);
            company = itemView.findViewById(R.id.TxtCompany_ItemListNamad);


            mainLayout = itemView.findViewById(R.id.RelMain_ItemListNamad);


            // This listener is on the whole row and reports the item at the holder's current
            // adapter position, so it follows moves in the list.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(items.get(getAdapterPosition()));
                }
            });
        }
    }

    public class LoadingHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public LoadingHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }


    @Override
    public Filter getFilter() {
        // Each call builds a new Filter, but every one of them reads and writes the same items,
        // allItems and firstFilter fields.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The query is compared to names after both are lowercased.
                String charString = charSequence.toString();
                // The shown list is only swapped in publishResults, on the main thread.
                List<NamadItem> shown;
                if (firstFilter) {
                    allItems = items;
                    firstFilter = false;
                }
                if (charString.isEmpty()) {
                    // An empty query hands back allItems itself, not a copy.
                    shown = allItems;
                } else {
                    ArrayList<NamadItem> filteredList = new ArrayList<>();
                    for (NamadItem data : allItems) {
                        // This is a case-insensitive substring match on the name only; for example
                        // "ab" matches "xAbc". Every entry in allItems needs a non-null name; a
                        // null loading row, present while the next page loads, is skipped.
                        if (data != null && data.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(data);
                        }
                    }

                    shown = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {

                // The cast needs the list first passed in to be an ArrayList, because an empty
                // query returns that same list.
                items = (ArrayList<NamadItem>) results.values;
                notifyDataSetChanged();
                // Setting the adapter again makes the RecyclerView drop its current rows and lay
                // out again from the new list.
                recyclerView.setAdapter(NamadAdapter.this);

            }
        };
    }
}
