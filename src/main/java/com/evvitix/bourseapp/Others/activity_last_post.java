/*
 * Fetches the newest posts page by page from the server and shows them in a scrolling list with
 * pull-to-refresh. The posts list is shared by the adapter and loadPage. loadPage appends parsed
 * ChannelItem rows, refresh empties the list and starts again from page one, and the adapter's
 * load-more callback adds a null placeholder row that the next loadPage call removes. pageNo,
 * noMoreData and retryCount carry the paging state from one call to the next. The refresh and
 * load-more listeners are attached, and the first page fetched, only when the session checks in
 * onCreate pass.
 */
package com.evvitix.bourseapp.Others;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.adapter.OnLoadMoreListener;
import com.evvitix.bourseapp.adapter.PostAdapter;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.data.ChannelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the latest posts as a paged list with pull-to-refresh. Pages are fetched only when both
 * UserSession.loginState and UserSession.accountState equal "T".
 */
public class activity_last_post extends AppCompatActivity {


    private RecyclerView recyclerView;
    private List<ChannelItem> posts;
    private PostAdapter adapter;
    int pageNo;
    /**
     * Set once a page comes back empty; while it is true, loadPage sends no request until refresh
     * clears it.
     */
    boolean noMoreData;
    /**
     * Position of the null placeholder row added by the load-more callback; loadPage removes the
     * row at this position whenever it is non-zero.
     */
    private int loadingIndex;
    /**
     * Counts failed attempts for the current page; any successful response resets it to 0, and the
     * error listener retries only while it is below 3.
     */
    private int retryCount;
    private SwipeRefreshLayout swipeRefresh;
    private String responseText;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_post);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.Swipe_ActLastPost);
        recyclerView = (RecyclerView) findViewById(R.id.Recycler_ActLastPost);
        RelativeLayout RelIcBack = (RelativeLayout) findViewById(R.id.RelIcBack_ActLastPost);

        // The indicator shows from the start and is cleared only when a response or the final
        // failure is handled.
        swipeRefresh.setRefreshing(true);

        posts = new ArrayList<>();
        noMoreData = false;
        pageNo = 0;
        responseText = "";
        retryCount = 0;


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PostAdapter(posts, this, recyclerView);
        recyclerView.setAdapter(adapter);


        // Both values are compared with "T"; any other value, including an empty one, leaves the
        // list empty with no refresh or load-more listener attached.
        if (UserSession.loginState.equals("T") && UserSession.accountState.equals("T")) {

            loadPage(this);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
                @Override
                public void onRefresh() {
                    refresh();
                }
            });


            adapter.setLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    {
                        // Placeholder row shown while the next page loads
                        posts.add(null);
                        // Records where the placeholder sits so loadPage can remove it before
                        // adding the next page; with 20 posts shown, for example, the null goes to
                        // index 20.
                        loadingIndex = posts.size() - 1;
                        adapter.notifyItemInserted(loadingIndex);
                    }
                    Handler handler = new Handler();
                    // The page request starts two seconds after the placeholder is inserted; any
                    // exception from loadPage here is printed and otherwise ignored.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {loadPage(activity_last_post.this); }catch (Exception e){e.printStackTrace();}

                        }
                    }, 2 * 1000);

                }
            });

        }



        RelIcBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


    /**
     * Resets paging so the next loadPage asks for page 1 again, and clears noMoreData, which would
     * otherwise block every request after an empty page.
     */
    private void refresh(){
        noMoreData = false;
        pageNo = 0;
        posts.clear();
        recyclerView.removeAllViews();
        adapter.notifyDataSetChanged();
        loadPage(this);

    }





    private void loadPage(final Context context) {
        try {
            // Remove the loading placeholder row
            if (loadingIndex != 0) {
                posts.remove(loadingIndex);
                adapter.notifyItemRemoved(loadingIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!noMoreData) {
        try {
            // Incremented before the URL is built, so the first call requests page 1; the error
            // listener decrements it so that a retry asks for the same page.
            pageNo++;
            String requestUrl = activity_main.hashnamadUrl + UiHelper.actionParam + "lastpost" + "&pageno=" + pageNo;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        retryCount = 0;

                        responseText = response;

                        // Re-decode the response body as UTF-8
                        String decoded = new String(responseText.getBytes("ISO-8859-1"), "UTF-8");
                        responseText = decoded;
                        JSONArray jsonArray = new JSONArray(responseText);
                        int count = jsonArray.length();

                        // An empty array marks the end of the list, and later load-more calls then
                        // send no request.
                        if (count == 0) {
                            noMoreData = true;
                        } else {
                            noMoreData = false;
                        }

                        for (int i = 0; i < count; i++) {

                            // Every key below is read with getString, which throws when a key is
                            // missing; the outer catch then ends the loop, so posts parsed before
                            // the bad object stay and later ones are dropped.
                            JSONObject jsonData = jsonArray.getJSONObject(i);
                            String id =
                                    jsonData.getString("id");
                            String CId =
                                    jsonData.getString("ch_id");
                            String Des =
                                    jsonData.getString("des");
                            String Pic =
                                    jsonData.getString("pic");
                            String Sal =
                                    jsonData.getString("sal");
                            String CName =
                                    jsonData.getString("ch_name");
                            String Com =
                                    jsonData.getString("ch_members");
                            String CPic =
                                    jsonData.getString("ch_pic");
                            String CFollow =
                                    jsonData.getString("ch_followed");
                            String NamadinText =
                                    jsonData.getString("namad_in_text");



                            // The constructor takes the fields in a different order from the one
                            // they are read in: name, members and sal come before the channel
                            // picture, post picture and description.
                            ChannelItem item = (new ChannelItem(
                                    id, CId, CName, Com, Sal, CPic , Pic, Des, CFollow, NamadinText));
                            posts.add(item);

                            adapter.notifyDataSetChanged();
                        }

                        adapter.setLoading(false);
                        adapter.notifyDataSetChanged();
                        swipeRefresh.setRefreshing(false);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                        adapter.setLoading(false);
                        swipeRefresh.setRefreshing(false);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Allows up to three retries per page. For example, if page 2 fails,
                    // retryCount goes from 0 to 1 and pageNo from 2 to 1, and loadPage raises it
                    // back to 2. After the fourth failed attempt only the toast shows, and
                    // retryCount stays at 3 until a response succeeds.
                    if (retryCount < 3) {
                        retryCount++;
                        // Retry the same page
                        pageNo--;
                        loadPage(context);
                    } else {
                        swipeRefresh.setRefreshing(false);
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The session values are sent as the POST form body; the page number travels
                    // only in the URL.
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", UserSession.userName);
                    params.put("token", UserSession.token);
                    params.put("body", UserSession.requestBody);
                    params.put("ag", UserSession.hashmapUrl);

                    return params;
                }
            };

            UiHelper.requestQueue(context).add(stringRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        }

    }

}
