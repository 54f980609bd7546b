/*
 * Shows a two-column grid of stock filters fetched page by page from the server and, once a filter
 * is chosen, a list of the stocks it matches along with the server's update time. Both lists
 * follow one scheme: a load-more callback appends a null placeholder and records its index, then
 * waits two seconds before calling the load method. That method removes the placeholder,
 * increments the page number and POSTs a request through the shared Volley queue with the session
 * fields. An empty page marks the list as ended, and a failed request steps the page back and
 * loads again until its retry counter reaches three. The stock side lives in static fields so the
 * public static loadStocks and reloadStocks can reach it without an instance, but only after
 * onCreateView has assigned those views and adapters.
 */
package com.evvitix.bourseapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.adapter.ListFilterAdapter;
import com.evvitix.bourseapp.adapter.OnLoadMoreListener;
import com.evvitix.bourseapp.adapter.ShowFilterAdapter;
import com.evvitix.bourseapp.data.FilterItem;
import com.evvitix.bourseapp.data.ShowFilterItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockFilterFragment extends Fragment {

    private RecyclerView filterRecycler;
    /**
     * The stock-side views are static, unlike the filter recycler, so the static methods can use
     * them; each onCreateView replaces them with the newly inflated views.
     */
    private static RecyclerView stockRecycler;
    private static TextView UpdateTimeText;
    private static FrameLayout loadingLayout;
    private static SwipeRefreshLayout filterSwipe;
    private static SwipeRefreshLayout stockSwipe;
    private static LinearLayout stockPanel;
    private List<FilterItem> filterItems;
    /**
     * Set once a page comes back empty; while true, loadFilters sends no request and only runs its
     * placeholder-removal step.
     */
    private boolean filterListEnded;
    private int filterPageCount;
    private ListFilterAdapter filterAdapter;
    /**
     * Index of the null placeholder appended by load-more; zero is read as no placeholder pending.
     */
    private int removedFilterIndex;
    /**
     * Counts failed attempts and is set to 1 on every success, so the first page can be retried
     * three times (0 to 1, 2, 3) but later pages only twice before the error toast.
     */
    private int filterRetryCount;
    private static List<ShowFilterItem> stockItems;
    private static boolean stockListEnded;
    private static int stockPageCount;
    private static ShowFilterAdapter stockAdapter;
    private static int removedStockIndex;
    private static int stockRetryCount;
    /**
     * Filter id given to the last reloadStocks; stock refresh and load-more both reuse it.
     */
    private static String selectedFilterId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_4, container, false);
        RelativeLayout backLayout = root.findViewById(R.id.RelBackFilterShow_Frg4);
        RelativeLayout backTextLayout = root.findViewById(R.id.RelTxtBackFilterShow_Frg4);

        loadingLayout = root.findViewById(R.id.FrmLoading_Frg4);
        // The overlay covers the screen until the first page's response, or its final error, hides
        // it.
        loadingLayout.setVisibility(View.VISIBLE);
        filterSwipe = root.findViewById(R.id.Swipe_Frg4);
        stockSwipe = root.findViewById(R.id.SwipeShowFilter_Frg4);
        stockPanel = root.findViewById(R.id.LinShowFilter_Frg4);
        UpdateTimeText = root.findViewById(R.id.TxtUpdateTime_Frg4);

        filterRecycler = root.findViewById(R.id.Recycler_Frg4);
        stockRecycler = root.findViewById(R.id.RecyclerShowFilter_Frg4);


        filterItems = new ArrayList<>();
        filterListEnded = false;
        filterPageCount = 0;
        removedFilterIndex = 0;
        filterRetryCount = 0;
        // Two columns, so filter cards are laid out in pairs.
        GridLayoutManager layoutManagerFilter = new GridLayoutManager(getContext(), 2);
        filterRecycler.setLayoutManager(layoutManagerFilter);
        filterAdapter = new ListFilterAdapter(filterItems, getContext(), filterRecycler);
        filterRecycler.setAdapter(filterAdapter);

        // The first page is requested here, before the load-more and refresh listeners are
        // attached.
        loadFilters(getContext());

        filterAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry is appended as a placeholder row, and its index is recorded so the
                // next loadFilters call removes it before requesting the next page.
                filterItems.add(null);
                removedFilterIndex = filterItems.size() - 1;
                filterAdapter.notifyItemInserted(removedFilterIndex);

                // The Handler is created on the thread running onCreateView, so the delayed load
                // runs there two seconds after the placeholder row appears.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadFilters(getContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        filterSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingLayout.setVisibility(View.VISIBLE);
                // The swipe spinner is stopped at once and the full-screen overlay shows progress
                // instead.
                filterSwipe.setRefreshing(false);
                filterItems.clear();
                filterListEnded = false;
                filterPageCount = 0;
                removedFilterIndex = 0;
                filterRetryCount = 0;
                // Clearing the list and resetting the page, end flag and counters makes the
                // following load start again at page 1.
                filterRecycler.removeAllViews();
                filterAdapter.notifyDataSetChanged();
                loadFilters(getContext());
            }
        });

        // The stock list is set up here, but nothing is fetched for it until reloadStocks supplies
        // a filter id.
        stockItems = new ArrayList<>();
        stockListEnded = false;
        stockPageCount = 0;
        removedStockIndex = 0;
        stockRetryCount = 0;
        stockRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        stockAdapter = new ShowFilterAdapter(stockItems, getContext(), stockRecycler);
        stockRecycler.setAdapter(stockAdapter);
        stockSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingLayout.setVisibility(View.VISIBLE);
                stockSwipe.setRefreshing(false);
                stockItems.clear();
                stockListEnded = false;
                stockPageCount = 0;
                removedStockIndex = 0;
                stockRetryCount = 0;
                stockRecycler.removeAllViews();
                stockAdapter.notifyDataSetChanged();
                // Reloads from page 1 using the filter id stored by reloadStocks.
                loadStocks(getContext(), selectedFilterId);
            }
        });

        stockAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Same placeholder scheme as the filter grid, for the chosen filter's stocks.
                stockItems.add(null);
                removedStockIndex = stockItems.size() - 1;
                stockAdapter.notifyItemInserted(removedStockIndex);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadStocks(getContext(), selectedFilterId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back only swaps which panel is visible; the stock items and their paging
                // state stay as they are until the next reloadStocks.
                stockPanel.setVisibility(View.GONE);
                filterSwipe.setVisibility(View.VISIBLE);
            }
        });

        backTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stockPanel.setVisibility(View.GONE);
                filterSwipe.setVisibility(View.VISIBLE);
            }
        });

        return root;
    }

    private void loadFilters(final Context context) {
        try
{
        // The removal has its own try, so a failure here cannot stop the request below.
        if (removedFilterIndex != 0) {
        filterItems.remove(removedFilterIndex);
        filterAdapter.notifyItemRemoved(removedFilterIndex);
        }
        } catch (Exception ex) {
        ex.printStackTrace();
        }

        if (!filterListEnded) {
        try
        {
        // The page number is raised before sending. The error path lowers it before retrying, so
        // the same page is asked for again. For example, after page 2 has loaded, load-more sends
        // pageno=3; on failure the count drops back to 2 and the retry raises it to 3 again.
        filterPageCount += 1;

        // On the first call this builds filterUrl + actionParam + "list&pageno=1".
        String url = activity_main.filterUrl + UiHelper.actionParam + "list" + "&pageno=" + filterPageCount;

            RequestQueue requestQueue = UiHelper.requestQueue(context);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Success sets the counter to 1 rather than 0, which gives later pages one
                    // fewer retry.
                    filterRetryCount = 1;
                    try {
                        // The response characters are turned back into bytes as ISO-8859-1 and
                        // decoded as UTF-8. This recovers UTF-8 text when the body was read as
                        // Latin-1, which Volley does when the response names no charset.
                        String newResult = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        JSONObject jsonObject = new JSONObject(newResult);
                        // The "list" value is read as text and parsed again as a JSON array, so an
                        // absent key throws into the catch below.
                        String val = jsonObject.getString("list");

                        JSONArray jsonArray = new JSONArray(val);
                        int length = jsonArray.length();
                        // An empty page is taken as the end of the list; any non-empty page clears
                        // the flag again.
                        if (length == 0) {
                            filterListEnded = true;
                        } else {
                            filterListEnded = false;
                        }

                        // A missing key throws and ends this page. Items added before it stay, and
                        // the catch hides the overlay.
                        for (int i = 0; i < length; i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            String id = item.getString("id");
                            String title = item.getString("tit");
                            String filterId = item.getString("filter_id");
                            String color = item.getString("color_id");


                            filterItems.add(new FilterItem(id, title, filterId, color));
                            filterAdapter.notifyDataSetChanged();
                        }

                        // Clearing the adapter's loading flag is what allows its load-more
                        // callback to fire again on later scrolling.
                        filterAdapter.setLoading(false);

                        filterAdapter.notifyDataSetChanged();
                        loadingLayout.setVisibility(View.GONE);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A malformed page ends like a request out of retries, and
                        // scrolling may ask for the next page again.
                        filterAdapter.setLoading(false);
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Each retry calls loadFilters again, so it also repeats the removal step and
                    // the page increment, which is stepped back first.
                    if (filterRetryCount < 3) {
                        filterRetryCount = filterRetryCount + 1;
                        filterPageCount -= 1;
                        loadFilters(context);
                    } else {
                        // Once the counter has reached 3, the request is given up: the overlay is
                        // hidden and an error toast is shown.
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(context,
                                context.getResources().getString(R.string.ErrorMsg),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams for a POST and sends these four session fields as the
                    // form body of every filter request.
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", com.evvitix.bourseapp.Extention.UserSession.userName);
                    params.put("token", com.evvitix.bourseapp.Extention.UserSession.token);
                    params.put("body", com.evvitix.bourseapp.Extention.UserSession.requestBody);
                    params.put("ag", com.evvitix.bourseapp.Extention.UserSession.hashmapUrl);
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        }
    }

    /**
     * Static, so it works only on the static stock fields, which must already have been set by
     * onCreateView. filId becomes the id query parameter.
     */
    public static void loadStocks(final Context context, String filId) {
        try
{
        // Same removal step as loadFilters, applied to the stock list's placeholder.
        if (removedStockIndex != 0) {
        stockItems.remove(removedStockIndex);
        stockAdapter.notifyItemRemoved(removedStockIndex);
        }
        } catch (Exception ex) {
        ex.printStackTrace();
        }
        if (!stockListEnded) {
            try
{
            stockPageCount += 1;

            // For filter id 7 on the first page this builds filterUrl + actionParam +
            // "select&id=7&pageno=1".
            String url = activity_main.filterUrl + UiHelper.actionParam + "select&id=" + filId + "&pageno=" + stockPageCount;

            RequestQueue requestQueue = UiHelper.requestQueue(context);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Same retry budget as the filter side: three retries before the first success
                    // and two afterwards.
                    stockRetryCount = 1;
                    try {
                        String newResult = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        JSONObject jsonObject = new JSONObject(newResult);
                        String val = jsonObject.getString("list");
                        // The top-level "time" key is required as well as "list"; if either is
                        // missing, the page goes to the catch and no items are added.
                        String timeUpd = jsonObject.getString("time");

                        JSONArray jsonArray = new JSONArray(val);
                        int length = jsonArray.length();
                        if (length == 0) {
                            stockListEnded = true;
                        } else {
                            stockListEnded = false;
                        }

                        for (int i = 0; i < length; i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            String id = item.getString("tse_id");
                            String name = item.getString("namad");
                            String company = item.getString("company");
                            String isin = item.getString("isin");
                            String pc = item.getString("pc");
                            String pcp = item.getString("pcp");
                            String pl = item.getString("pl");
                            String plp = item.getString("plp");


                            stockItems.add(new ShowFilterItem(id, name, company, isin, pc, pcp, pl, plp));
                            stockAdapter.notifyDataSetChanged();
                        }

                        stockAdapter.setLoading(false);

                        stockAdapter.notifyDataSetChanged();
                        // The server's time string is shown after a fixed label.
                        UpdateTimeText.setText("بروز شده در : " + timeUpd);

                        // The stock panel becomes visible only after a page has parsed, so the
                        // overlay stays in front until data is there.
                        stockPanel.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A malformed page ends like a request out of retries, and
                        // scrolling may ask for the next page again.
                        stockAdapter.setLoading(false);
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Mirrors the filter retry: the page number is stepped back and loadStocks
                    // runs again with the same filter id.
                    if (stockRetryCount < 3) {
                        stockRetryCount = stockRetryCount + 1;
                        stockPageCount -= 1;
                        loadStocks(context, filId);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(context,
                                context.getResources().getString(R.string.ErrorMsg),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The same four session fields as the filter request are sent as the POST form
                    // body.
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", com.evvitix.bourseapp.Extention.UserSession.userName);
                    params.put("token", com.evvitix.bourseapp.Extention.UserSession.token);
                    params.put("body", com.evvitix.bourseapp.Extention.UserSession.requestBody);
                    params.put("ag", com.evvitix.bourseapp.Extention.UserSession.hashmapUrl);
                    return params;
                }
            };
            requestQueue.add(stringRequest);
            } catch (Exception ex)
            {
            ex.printStackTrace();
            }
        }
    }

    /**
     * Switches the screen to a filter's stocks. It hides the filter grid, shows the overlay,
     * resets all stock paging state to page 1 and then starts loading.
     */
    public static void reloadStocks(Context context, String filId) {
        filterSwipe.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    stockSwipe.setRefreshing(false);
    stockItems.clear();
    stockListEnded = false;
    stockPageCount = 0;
    removedStockIndex = 0;
    stockRetryCount = 0;
    stockRecycler.removeAllViews();
    stockAdapter.notifyDataSetChanged();
    // The id is stored before loading so that refresh and load-more later ask for the same filter.
    selectedFilterId = filId;
    loadStocks(context, filId);
}
}
