/*
 * Shows a three-column grid of hashtags loaded page by page, but only when UserSession's
 * loginState and accountState both equal "T". In any other case a prompt replaces the list. A user
 * with loginState "T" but another accountState gets a subscription button, and everyone else gets
 * register and login buttons. Paging works like this: onLoadMore inserts a null placeholder and
 * calls loadPage two seconds later. loadPage then removes the placeholder, increments pageNumber
 * and appends rows from the reply's "list" array until an empty page sets noMoreData. reload
 * resets this state for pull-to-refresh.
 */
package com.evvitix.bourseapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.adapter.OnLoadMoreListener;
import com.evvitix.bourseapp.adapter.HashtagAdapter;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.data.HashtagItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagListFragment extends Fragment {

    private FrameLayout loadingFrame;
    private FrameLayout loginPrompt;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private HashtagAdapter adapter;
    private List<HashtagItem> tags;
    /**
     * Position of the placeholder row added by onLoadMore. It starts at the int default 0, which
     * tells loadPage there is no row to remove, and reload sets it back to 0.
     */
    private int loadingItemIndex;
    /**
     * Once set by an empty page, later loadPage calls send nothing until reload clears it.
     */
    boolean noMoreData;
    /**
     * Last page requested. It is incremented before each request, so 0 leads to pageno=1.
     */
    int pageNumber;
    /**
     * Starts at 0, and errors retry while it is below 3. That allows up to three retries (0→1,
     * 1→2, 2→3) before the loader is hidden.
     */
    private int retryCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_2, container, false);

        loadingFrame = (FrameLayout) v.findViewById(R.id.FrmLoading_Frg2);
        loginPrompt = (FrameLayout) v.findViewById(R.id.FrmPleaseLogin_Frg2);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.SwipeListHash_Frg2);
        recyclerView = (RecyclerView) v.findViewById(R.id.RecyclerListHash_Frg2);

        tags = new ArrayList<>();
        noMoreData = false;
        pageNumber = 0;
        retryCount = 0;

        Button btnBuy = (Button) v.findViewById(R.id.BtnBuy_IncPleaseSignin);
        Button btnLogin = (Button) v.findViewById(R.id.BtnLogin_IncPleaseSignin);
        TextView txtMsg = (TextView) v.findViewById(R.id.TxtMsg_IncPleaseSignin);

        // A null state is replaced with "F" so the equals calls below cannot throw, and such a
        // user is treated as not logged in.
        if (UserSession.loginState == null) {
            UserSession.loginState = "F";
        }

        if (UserSession.accountState == null) {
            UserSession.accountState = "F";
        }

        // Three cases are handled. Both values "T" shows the list. loginState "T" alone shows the
        // subscription prompt. Anything else shows the register and login prompt.
        if (UserSession.loginState.equals("T")) {
            if (!UserSession.accountState.equals("T")) {
                loginPrompt.setVisibility(View.VISIBLE);
                swipeRefresh.setVisibility(View.GONE);
                // The login button is hidden because this user already has loginState "T".
                btnLogin.setVisibility(View.GONE);
                txtMsg.setText(getActivity().getResources().getString(R.string.TitleMsgPleaseLogin2));
                btnBuy.setText(getActivity().getResources().getString(R.string.TitleBtnBuyAcc));
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity_main.openSubscription();
                    }
                });
            } else {
                loginPrompt.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.VISIBLE);
            }
        } else {
            loginPrompt.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE);
            // In this branch btnBuy keeps its layout text and opens registration, while btnLogin
            // opens login.
            txtMsg.setText(getActivity().getResources().getString(R.string.TitleMsgPleaseLogin));

            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity_main.openRegister();
                }
            });

            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity_main.openLogin();
                }
            });
        }

        int numberOfColumns = 3;
        // The grid lays items out three per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), numberOfColumns);
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter is created in every case, so the list exists and is attached even while
        // hidden behind the prompt.
        adapter = new HashtagAdapter(tags, getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);

        // No request is sent unless both states are "T", so users who see the prompt cause no
        // network calls.
        if (UserSession.loginState.equals("T") && UserSession.accountState.equals("T")) {
            loadingFrame.setVisibility(View.VISIBLE);
            loadPage(getActivity());
        }
        
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(false);
                // The list stays hidden until a reply, a parse failure or the final error makes it
                // visible again.
                swipeRefresh.setVisibility(View.GONE);

                if (UserSession.loginState.equals("T") && UserSession.accountState.equals("T")) {
                    loadingFrame.setVisibility(View.VISIBLE);
                    // reload shows the loading frame again and restarts paging from page 1.
                    reload();
                }
            }
        });

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Placeholder row shown while the next page loads
                tags.add(null);
                // This index is stored so the next loadPage call can remove the placeholder before
                // new rows are added.
                loadingItemIndex = tags.size() - 1;
                adapter.notifyItemInserted(loadingItemIndex);

                Handler handler = new Handler();
                // The next page is requested 2000 ms later; getActivity() is evaluated when the runnable
                // runs.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadPage(getActivity());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });


        return v;
    }

    /**
     * Sends the next page's request unless noMoreData is set. The reply arrives later and appends
     * HashtagItem rows to tags.
     */
    private void loadPage(final Context context) {
        // Drop the load-more placeholder row, if one was added
        try {
            // Any exception from the removal is printed, and the request below is still attempted.
            if (loadingItemIndex != 0) {
                tags.remove(loadingItemIndex);
                adapter.notifyItemRemoved(loadingItemIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!noMoreData) {
            try {
                pageNumber = pageNumber + 1;
                // For example, after two loaded pages pageNumber becomes 3, and the URL is
                // hashtagUrl, then actionParam, then "tag-list&pageno=3".
                String requestUrl = activity_main.hashtagUrl + UiHelper.actionParam + "tag-list&pageno=" + pageNumber;

                StringRequest postRequest = new StringRequest(StringRequest.Method.POST, requestUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // A successful reply resets the counter, so the next page gets
                                    // its own three retries.
                                    retryCount = 0;
                                    // Re-decode the response body as UTF-8
                                    String respond = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                    // The reply must be a JSON object with a "list" key. getString
                                    // returns that value's text, and the text is parsed again as
                                    // an array.
                                    JSONObject j = new JSONObject(respond);
                                    String tagList = j.getString("list");

                                    JSONArray arr = new JSONArray(tagList);
                                    int size = arr.length();

                                    // An empty array marks the end of paging, so scrolling further
                                    // sends no more requests.
                                    if (size == 0) {
                                        noMoreData = true;
                                    } else {
                                        noMoreData = false;
                                    }

                                    // A row without id or title throws and ends the loop; rows
                                    // already added stay, and the catch hides the loader.
                                    for (int i = 0; i < size; i++) {
                                        JSONObject obj = arr.getJSONObject(i);
                                        String id = obj.getString("id");
                                        String title = obj.getString("title");
                                        tags.add(new HashtagItem(id, title));
                                        adapter.notifyDataSetChanged();
                                    }

                                    // Clears the adapter's loading flag and swaps the full-screen
                                    // loader for the list.
                                    adapter.setLoading(false);
                                    adapter.notifyDataSetChanged();
                                    loadingFrame.setVisibility(View.GONE);
                                    swipeRefresh.setVisibility(View.VISIBLE);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    // A malformed page ends like a request out of retries, and
                                    // scrolling may ask for the next page again.
                                    adapter.setLoading(false);
                                    loadingFrame.setVisibility(View.GONE);
                                    swipeRefresh.setVisibility(View.VISIBLE);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Each failure moves pageNumber back one step before calling
                                // loadPage, which moves it forward again. The same page is
                                // therefore requested until retryCount reaches 3.
                                if (retryCount < 3) {
                                    retryCount = retryCount + 1;
                                    // Retry the same page
                                    pageNumber = pageNumber - 1;
                                    loadPage(context);
                                } else {
                                    // Out of retries: the loader is hidden and the list shown with
                                    // its existing rows. No message is displayed.
                                    loadingFrame.setVisibility(View.GONE);
                                    swipeRefresh.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                ) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.requestBody);
                        params.put("ag", UserSession.hashmapUrl);
                        return params;
                    }
                };

                // One queue serves every call, retries included.
                UiHelper.requestQueue(context).add(postRequest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Clears the rows and the paging state, then requests page 1. Resetting loadingItemIndex stops
     * loadPage from removing a row from the now empty list.
     */
    private void reload() {
        loadingFrame.setVisibility(View.VISIBLE);
        tags.clear();
        pageNumber = 0;
        loadingItemIndex = 0;
        noMoreData = false;
        // removeAllViews drops the recycler's current child views, and notifyDataSetChanged then
        // rebinds to the empty list.
        recyclerView.removeAllViews();
        adapter.notifyDataSetChanged();
        loadPage(getActivity());
    }
}
