/*
 * Shows NamadItem rows in a RecyclerView, with a spinner row for each null entry, and supports
 * name search through Filterable. Three paths run through the items list. The constructor's scroll
 * listener calls the load-more listener near the end of the list and then raises isLoading, which
 * keeps the check off until setLoading(false). A tap on a row passes its item to the
 * OnShareClickListener, and a tap on its add button builds a payment link and message for
 * UiHelper.showPayPopup. The filter keeps the first list it sees as originalItems, replaces items
 * with each result and then sets this adapter on the RecyclerView again.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.Extention.DigitUtils;
import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.Others.activity_buy_tahlil;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.data.NamadItem;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ShareListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private OnShareClickListener clickListener;
    Context context;
    /**
     * The list shown now; publishResults replaces this reference, so after a search it holds the
     * result list rather than the list passed in.
     */
    List<NamadItem> items;
    /**
     * Taken from items on the first filter run and scanned by every later run, so each search
     * works on the full list, not on the previous result.
     */
    List<NamadItem> originalItems;
    RecyclerView recyclerView;
    private OnLoadMoreListener loadMoreListener;
    boolean isLoading = false;
    private int visibleThreshold = 4;
    /**
     * Cleared after the first filter run, so originalItems is assigned once; it is the same list
     * object items held then, not a copy.
     */
    private boolean needsOriginalCopy = true;

    public class ShareViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView insertText;
        public RelativeLayout addButton;
        public ImageView addImage;

        public ShareViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.TxtNamad_ItemListV2);
            insertText = (TextView) itemView.findViewById(R.id.TxtInsert_ItemListV2);
            addButton = (RelativeLayout) itemView.findViewById(R.id.RelAdd_ItemListV2);
            RelativeLayout mainRel = (RelativeLayout) itemView.findViewById(R.id.MainRel_ItemListV2);
            LinearLayout addDelLinear = (LinearLayout) itemView.findViewById(R.id.LinAddDel_ItemListV2);
            addImage = (ImageView) itemView.findViewById(R.id.ImgAddDel_ItemListV2);
            itemView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // getAdapterPosition gives the row's current position, so the listener
                    // receives the item now at that row even if the list changed after binding.
                    clickListener.onShareClick(items.get(getAdapterPosition()));

                }
            });
        }
    }

    public ShareListAdapter(List<NamadItem> items, Context context, RecyclerView recyclerView, OnShareClickListener clickListener) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
        this.recyclerView = recyclerView;

        // The cast needs a LinearLayoutManager already set on the RecyclerView before this
        // constructor runs.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                           @Override
                           public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                               super.onScrolled(recyclerView, dx, dy);

                               int totalItemCount = linearLayoutManager.getItemCount();
                               int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                               Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);

                               // With 30 rows and the last visible at position 26, 30 <= 26 + 4
                               // holds, so one load is requested and isLoading blocks further
                               // requests.
                               if (!isLoading
                                       && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                   if (loadMoreListener != null) {
                                       loadMoreListener.onLoadMore();
                                   }
                                   isLoading = true;
                               }
                           }
                       }

        );

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        if (items.get(position) != null) {
            return 1;
        } else {
            return 2;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(viewGroup.
                    getContext()).inflate(R.layout.item_sahm_v2, viewGroup, false);
            return new ShareViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            return new LoadingViewHolder(v);
        }
        return null;
    }


    /*it is called automatically and contex of each row is inserted in to views of each item
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ShareViewHolder) {
            ShareViewHolder holder=(ShareViewHolder)viewHolder;
            final NamadItem item = items.get(i);

            holder.titleText.setText(DigitUtils.toPersianDigits(item.getName()));
            // Every bind hides the image and sets the same button text, so recycled rows all end
            // up in this fixed state.
            holder.addImage.setVisibility(View.GONE);
            holder.insertText.setText("انتخاب");
            holder.addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // With payUrl P, userName u1 and symbol XYZ, this yields P followed by
                    // id=u1&post=1&s=XYZ.
                    String payLink = activity_buy_tahlil.payUrl + "id=" + UserSession.userName
                            + "&post=1" + "&s=" + item.getSymbol();


                    // Combines the item name and activity_buy_tahlil.priceSignal with fixed text;
                    // the tapped view v goes to the popup helper with the message and link.
                    String msg = "نماد انتخابی : " + item.getName()
                            + "\nجهت تکمیل سفارش گزینه پرداخت را انتخاب نمایید تا وارد درگاه پرداخت شوید\n"
                            + " مبلغ قابل پرداخت : " + activity_buy_tahlil.priceSignal + " تومان";
                    UiHelper.showPayPopup(context, v, msg, payLink);
                }
            });


        } else if (viewHolder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Passing false after new rows arrive lets the scroll listener request the next load.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // On the first run items is still the constructor's list, so that list becomes the
                // base for every later search.
                if (needsOriginalCopy) {
                    originalItems = items;
                    needsOriginalCopy = false;
                }
                // The result goes to items only in publishResults, on the main thread that
                // lays the list out.
                List<NamadItem> found;
                // An empty query returns originalItems itself, which restores the full list.
                if (charString.isEmpty()) {
                    found = originalItems;
                } else {
                    List<NamadItem> filteredList = new ArrayList<>();
                    for (NamadItem row : originalItems) {
                        // A case-insensitive substring test on the name: the query "ab" matches
                        // both "Abc" and "cab".
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    found = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // getItemCount and onBindViewHolder now read the new list; notifyDataSetChanged
                // and setting the adapter again make the RecyclerView redraw from it.
                items = (ArrayList<NamadItem>) results.values;
                notifyDataSetChanged();
                recyclerView.setAdapter(ShareListAdapter.this);
            }
        };
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        MaterialProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (MaterialProgressBar) view.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }


    /*each row of the list can be clicked;
     *this listener tells what should happen if user clicks on that item
     * */
    public interface OnShareClickListener {
        /**
         * Receives the item at the tapped row's current adapter position.
         */
        public void onShareClick(NamadItem item);
    }

}
