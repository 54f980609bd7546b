/*
 * Lists NamadAddItem rows, showing name and company with Persian digits and a check or add icon
 * based on the item's fave state, with a spinner row for each null entry. The constructor hooks up
 * the same near-end paging as the plain list, driven by setLoadMoreListener and setLoading.
 * getFilter narrows the list by name and keeps the first list it saw in allItems. Tapping the add
 * area of an item whose state is "F" calls addFavorite, which POSTs the item with session fields
 * through Volley. A reply of "T" swaps in the check icon and replaces the item with a "T" copy in
 * both lists. The adding flag lets only one such request run at a time.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.DigitUtils;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.fragments.MarketFragment;
import com.evvitix.bourseapp.data.NamadAddItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class NamadAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The context is used for colors, toasts, the Volley queue and the keyboard service.
     */
    Context context;
    /**
     * These are the rows shown now. Filtering and a successful add can both replace them or
     * entries in them.
     */
    List<NamadAddItem> items;
    RecyclerView recyclerView;
    /**
     * Set when the near-end check fires and cleared by the caller through setLoading(false).
     */
    boolean loading = false;
    private int threshold = 4;
    private NamadAddClickListener clickListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * The first filter run copies the items reference into allItems, so the full list survives
     * later filtering.
     */
    private boolean firstFilter = true;
    List<NamadAddItem> allItems;
    /**
     * True while an add request is pending. addFavorite returns at once while it is set, so rapid
     * taps send one request.
     */
    private Boolean adding = false;

    public interface NamadAddClickListener {
        void onItemClick(NamadAddItem namadItem);
    }

    public NamadAddAdapter(List<NamadAddItem> items, Context context,
                           RecyclerView recyclerView, NamadAddClickListener clickListener) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
        this.recyclerView = recyclerView;
        // The RecyclerView must already hold a LinearLayoutManager, or this cast or the first
        // scroll event fails.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // With threshold 4 and 12 items, a last visible position of 8 fires, because 12 <=
                // 12. An empty list reports -1, so 0 <= 3 fires too.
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
     * Null entries become the loading row, type 2.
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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_namad_fr_add, parent, false);
            return new NamadAddAdapter.NamadAddHolder(view);

        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new NamadAddAdapter.LoadingHolder(view);
        }
        // Only types 1 and 2 are produced, so this is not reached.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NamadAddAdapter.NamadAddHolder) {
            NamadAddAdapter.NamadAddHolder namadHolder = (NamadAddAdapter.NamadAddHolder) holder;
            final NamadAddItem item = items.get(position);
            namadHolder.name.setText(DigitUtils.toPersianDigits(item.getName()));
            namadHolder.company.setText(DigitUtils.toPersianDigits(item.getCompany()));

            // getFaveState must be non-null. "T" shows the check icon, and any other value shows
            // the add icon.
            if (item.getFaveState().equals("T")) {
                namadHolder.checkImage.setVisibility(View.VISIBLE);
                namadHolder.addImage.setVisibility(View.GONE);

            } else {
                namadHolder.checkImage.setVisibility(View.GONE);
                namadHolder.addImage.setVisibility(View.VISIBLE);

            }



            // The listener is set again on each bind, so a recycled row acts on its current item.
            namadHolder.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Only "F" sends a request. An item already marked "T" ignores the tap.
                    if (item.getFaveState().equals("F")) {

                        // The row's two icons are passed along so the reply can flip them without
                        // a rebind.
                        addFavorite(context, item.getId(),
                                "namad",
                                item.getName(),
                                item.getCompany(),
                                item.getIsin(),
                                item.getAsset(), namadHolder.checkImage,namadHolder.addImage);
                        hideKeyboard();
                    }
                }
            });

        } else if (holder instanceof NamadAddAdapter.LoadingHolder) {
            NamadAddAdapter.LoadingHolder loadingHolder = (NamadAddAdapter.LoadingHolder) holder;
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Called with false once a page has been appended, so the next approach to the end can request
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
        // Uses the window token of activity_main's static bottomNavigation view, so that view must
        // exist when the tap happens.
        imm.hideSoftInputFromWindow(activity_main.bottomNavigation.getWindowToken(), 0);
    }

    public class NamadAddHolder extends RecyclerView.ViewHolder {
        private TextView name, company ;
        private RelativeLayout mainLayout,addLayout;
        private ImageView checkImage,addImage;


        private NamadAddHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.TxtNamad_ItemListNamadFrAdd);
            company = itemView.findViewById(R.id.TxtCompany_ItemListNamadFrAdd);


            mainLayout = itemView.findViewById(R.id.RelMain_ItemListNamadFrAdd);
            checkImage = itemView.findViewById(R.id.ImgCheckrd_ItemListNamadFrAdd);
            addLayout = itemView.findViewById(R.id.RelImgAdd_ItemListNamadFrAdd);
            addImage = itemView.findViewById(R.id.ImgAdd_ItemListNamadFrAdd);


            // The whole-row listener reports the item at the holder's current adapter position to
            // the listener given at construction.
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
        // Every Filter built here shares the adapter's items, allItems and firstFilter fields.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<NamadAddItem> result;
                if (firstFilter) {
                    allItems = items;
                    firstFilter = false;
                }
                if (charString.isEmpty()) {
                    // An empty query returns allItems itself, which restores the full list.
                    result = allItems;
                } else {
                    ArrayList<NamadAddItem> filteredList = new ArrayList<>();
                    for (NamadAddItem data : allItems) {
                        // This is a case-insensitive substring match on the name only. Every entry
                        // in allItems needs a non-null name; a null loading row, present while the
                        // next page loads, is skipped.
                        if (data != null && data.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(data);
                        }
                    }

                    result = filteredList;
                }
                // This runs on a worker thread, so items is left to publishResults on the main
                // thread.
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {

                // The cast needs the list first passed in to be an ArrayList, since the
                // empty-query path hands that list back unchanged.
                items = (ArrayList<NamadAddItem>) results.values;
                notifyDataSetChanged();
                // Setting the adapter again makes the RecyclerView drop its current rows and
                // rebuild from the new list.
                recyclerView.setAdapter(NamadAddAdapter.this);

            }
        };
    }

    /**
     * Calls the api to add a new favorite.
     */
    private void addFavorite(Context context,String id, final String type,
                             final String cnName, final String nCompany,
                             final String nIsin,final String nAsset,
                             View checkImage, View addImage) {
        // Here the flag is only checked and set, with no lock; the Volley callbacks that clear it
        // run on the main thread, like the taps that set it.
        if (!adding) {
            adding = true;
            try {

                // The action name "add-fave" is appended after UiHelper.actionParam to the shared
                // faves endpoint.
                String url = activity_main.favesUrl + UiHelper.actionParam +"add-fave";
                RequestQueue queue = UiHelper.requestQueue(context);

                StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Volley's StringRequest decodes with ISO-8859-1 when the reply names
                            // no charset, so the text is turned back into bytes and read again as
                            // UTF-8 to get the original characters.
                            String utf8_response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            // This is set before parsing, so any reply, even a malformed one,
                            // marks the favorites as changed.
                            MarketFragment.favoritesChanged=true;

                            JSONObject responseObj = new JSONObject(utf8_response);

                            // The "state" field holds a string that is itself JSON array text, so
                            // it is parsed a second time. Its first element carries the result
                            // state and a message.
                            final String stateArray = responseObj.getString("state");
                            JSONArray jsonArray = new JSONArray(stateArray);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = jsonArray.getJSONObject(0);
                                String state = jsonObject.getString("state");
                                String msg = jsonObject.getString("msg");
                                // The message is shown whatever the state is.
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

                                // Only "T" changes the icons and lists. Any other state leaves the
                                // row showing the add icon, so the user can try again.
                                if (state.equals("T")) {
                                    checkImage.setVisibility(View.VISIBLE);
                                    addImage.setVisibility(View.GONE);
                                    // The item is swapped for a "T" copy in the shown and the full
                                    // list, so a rebound row keeps the check icon.
                                    for (List<NamadAddItem> list : Arrays.asList(items, allItems))
                                        for (int i = 0; list != null && i < list.size(); i++)
                                            if (list.get(i) != null && list.get(i).getId().equals(id))
                                                list.set(i, new NamadAddItem(id, nIsin, cnName, nCompany, nAsset, "T"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Reached after the inner parse whether it succeeded or failed, so a
                            // bad array still lets the next tap send a request.
                            adding = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A malformed body ends like a failed request.
                            adding = false;
                            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network or HTTP error clears the flag so the add can be retried, and
                        // shows the generic error text.
                        adding = false;
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }


                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> params = new HashMap<>();

                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.requestBody);
                        params.put("ag", UserSession.hashmapUrl);

                        params.put("id", id);
                        // The type is whatever the caller passed; the bind code passes "namad".
                        params.put("type", type);
                        params.put("cn_name", cnName);
                        params.put("n_company", nCompany);
                        params.put("n_isin", nIsin);
                        params.put("n_asset", nAsset);


                        return params;
                    }

                };



                // The request is only queued here; adding stays true until one of the callbacks
                // clears it.
                queue.add(strReq);

            } catch (Exception e) {
                e.printStackTrace();

            }

        }

    }
}
