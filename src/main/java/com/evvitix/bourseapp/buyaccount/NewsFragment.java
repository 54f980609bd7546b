/*
 * Shows a paged news list with infinite scroll and pull to refresh. All state is static: instances
 * share one list, adapter and set of views. The static refresh can be called without an instance,
 * but only after onCreateView has assigned those fields. loadPage posts the session fields to the
 * news show action with page=N and appends one NewsItem per reply element; an empty page sets
 * noMoreItems, after which loadPage sends nothing more. When the adapter asks for more, a null
 * placeholder row is appended and loadPage runs two seconds later, first removing that
 * placeholder. Network errors retry the same page up to three times.
 */
package com.evvitix.bourseapp.buyaccount;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.adapter.OnLoadMoreListener;
import com.evvitix.bourseapp.adapter.NewsAdapter;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.data.NewsItem;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    private static SwipeRefreshLayout refreshLayout;
    private static RecyclerView newsRecycler;
    private static List<NewsItem> newsItems;
    private static NewsAdapter newsAdapter;
    private static FrameLayout loadingView;

    /**
     * Network-error retries used so far; reset only in onCreateView and refresh, so the three
     * retries are shared by every page loaded since then.
     */
    private static int errorRetries;
    /**
     * Index of the null placeholder row added by onLoadMore; 0 means there is none to remove.
     */
    private static int loadingPosition;
    /**
     * Last page number requested; loadPage adds one before each request and the error path
     * subtracts one.
     */
    private static int pageNumber;
    /**
     * Set once a page comes back empty; stops further requests until refresh or a new view resets
     * it.
     */
    private static boolean noMoreItems;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news, container, false);

        //getting components
         refreshLayout = view.findViewById(R.id.Swipe_news);
        newsRecycler = view.findViewById(R.id.Recycler_news);
        loadingView = view.findViewById(R.id.FrmLoading_News);

        // Hide the list behind the loading frame until the first reply; the response and error
        // handlers reveal it.
        loadingView.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        refreshLayout.setVisibility(View.GONE);

        errorRetries = 0;
        loadingPosition = 0;
        pageNumber = 0;
         noMoreItems = false;

        newsItems = new ArrayList<>();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());

        newsRecycler.setLayoutManager(mLayoutManager);
        newsAdapter = new NewsAdapter(newsItems, getContext(), newsRecycler);
        newsRecycler.setAdapter(newsAdapter);

        // First load, sent before the listeners are attached; it asks for page 1.
        loadPage(getContext());
        //listener of swipe
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               refresh(getContext());
            }
        });


        newsAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                //add null
                newsItems.add(null);
                // With 10 items, the null lands at index 10 and loadingPosition becomes 10;
                // loadPage removes index 10 before requesting the next page.
                loadingPosition = newsItems.size() - 1;
                newsAdapter.notifyItemInserted(loadingPosition);

                //for controlling new item
                Handler handler = new Handler();
                // loadPage runs after 2000 ms, so the placeholder row stays visible at least that
                // long.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //load items and add load=false
                            loadPage(getContext());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);

            }
        });


        return view;

    }

    /**
     * Resets every counter, clears the list, shows the loading frame, then requests page 1 again.
     * It works on whichever views the last onCreateView assigned; calling it before any
     * onCreateView throws NullPointerException at loadingView.
     */
    public static void refresh(Context context) {
        loadingView.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        refreshLayout.setVisibility(View.GONE);

        errorRetries = 0;
        loadingPosition = 0;
        pageNumber = 0;
        noMoreItems = false;


        newsItems.clear();
        newsRecycler.removeAllViews();
        newsAdapter.notifyDataSetChanged();
        loadPage(context);
    }

    /**
     * Removes the placeholder at loadingPosition if set, then, unless noMoreItems, sends one POST
     * for the next page. The handlers run later, while the adapter's loading flag is cleared right
     * after queueing.
     */
    private static void loadPage(final Context context)
    {
        try {
            // The catch swallows a bad index, so the page request still goes out.
            if (loadingPosition != 0) {
                newsItems.remove(loadingPosition);
                newsAdapter.notifyItemRemoved(loadingPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!noMoreItems) {
            // Each call moves to the next page; a failed request steps back first. The first call asks
            // for page=1.
            pageNumber = pageNumber + 1;

            // The page number travels in the URL query, while the session fields go in the POST
            // body.
            String NewsUrl = activity_main.newsUrl + UiHelper.actionParam + "show&page="+pageNumber;

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    NewsUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                String dataResult = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                final JSONArray jA = new JSONArray(dataResult);

                                int lenJA = jA.length();

                                // An empty array marks the end: noMoreItems stays true until
                                // refresh or a new view, and later scrolls only remove the
                                // placeholder.
                                if (lenJA > 0) {
                                    //items loaded
                                    noMoreItems = false;
                                } else {
                                    noMoreItems = true;
                                }

                                if (lenJA > 0) {
                                    for (int jIndex = 0; jIndex < lenJA; jIndex++) {

                                        // No per-element try: one element missing id, title,
                                        // news_url, sal or des ends the loop in the catch below,
                                        // which keeps earlier items and shows the error toast.
                                        JSONObject jO = jA.getJSONObject(jIndex);
                                        //getting correct data from json
                                        String id = jO.getString("id");
                                        String title = jO.getString("title");
                                        String url = jO.getString("news_url");
                                        String time = jO.getString("sal");
                                        String description = jO.getString("des");

                                        NewsItem newsItem = new NewsItem(id, title, url, time, description);
                                        newsItems.add(newsItem);
                                        newsAdapter.notifyDataSetChanged();


                                    }
                                }
                                loadingView.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                                loadingView.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }

                        }
                    },
                    //in case of response error
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Step back so the retry's increment asks for the same page. Example:
                            // page 3 fails, pageNumber drops to 2 and loadPage raises it to 3
                            // again. When errorRetries has reached 3, only the toast follows and
                            // pageNumber stays at 2, so the next load asks for page 3 once more.
                            pageNumber = pageNumber - 1;
                            if (errorRetries < 3) {
                                //first, second or third retries
                                errorRetries = errorRetries + 1;
                                loadPage(context);
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                                loadingView.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    // Same four session form fields as the heatmap and inbox requests.
                    params.put("user_name", UserSession.userName);
                    params.put("token", UserSession.token);
                    params.put("body", UserSession.requestBody);
                    params.put("ag", UserSession.hashmapUrl);

                    return params;
                }
            };


            //adding the request to volley
            UiHelper.requestQueue(context).add(stringRequest);

            //turn off loading cursor
            newsAdapter.setLoading(false);
        }

    }
}
