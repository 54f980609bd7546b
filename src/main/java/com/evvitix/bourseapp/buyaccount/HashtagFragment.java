/*
 * Shows one hashtag's posts as a paged, pull-to-refresh list fetched over HTTP. onCreateView binds
 * the views and adapter into static fields and requests page 1; the adapter's load-more callback
 * appends a null placeholder and, two seconds later, requests the next page, whose handler removes
 * the placeholder and appends parsed ChannelItems. reload resets the paging state and starts again
 * from page 1. All state is static, so every instance shares one list, adapter and page counter,
 * and loadHashtags or reload work only after onCreateView has set them.
 */
package com.evvitix.bourseapp.buyaccount;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.adapter.OnLoadMoreListener;
import com.evvitix.bourseapp.adapter.PostAdapter;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.data.ChannelItem;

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

public class HashtagFragment extends Fragment {


    private static FrameLayout loadingFrame;
    private static List<ChannelItem> hashtagList;
    private static RecyclerView recyclerView;
    private static PostAdapter adapter;
    /**
     * Last page requested; it is incremented before each request, so the first request after a
     * reset asks for page 1.
     */
    private static int pageNumber = 0;
    /**
     * Set when a page comes back as an empty array; it blocks further requests until reload or
     * onCreateView clears it.
     */
    private static boolean endOfList;
    private static String responseText;
    /**
     * Position of the null load-more placeholder; 0 means no placeholder is removed.
     */
    private static int loadMoreIndex;
    /**
     * Counts consecutive failed requests and is reset by any successful response.
     */
    private static int retryCount = 0;
    private static SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Empties the list and paging state, then fetches page 1 with the loading frame shown until
     * the response or the final failure hides it.
     */
    public static void reload(final Context context) {
        loadingFrame.setVisibility(View.VISIBLE);
        recyclerView.removeAllViews();
        hashtagList.clear();
        endOfList=false;
        loadMoreIndex=0;
        pageNumber=0;
        adapter.notifyDataSetChanged();
        loadHashtags(context);
    }
    /**
     * Removes any load-more placeholder, then, unless the end was reached, advances pageNumber and
     * posts a request for that page with the session credentials and selected hashtag as form
     * parameters.
     */
    private static void loadHashtags(final Context context) {
        try {if (loadMoreIndex!=0){hashtagList.remove(loadMoreIndex);adapter.notifyItemRemoved(loadMoreIndex);}
        } catch (Exception ex){ex.printStackTrace();}
        if (!endOfList) {
        try{
            pageNumber+=1;
            String url = activity_main.hashtagUrl + UiHelper.actionParam + "one-tag&pageno="+pageNumber;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        retryCount=0;
                        // Re-encodes the string as ISO-8859-1 and decodes those bytes as UTF-8,
                        // recovering UTF-8 text that was decoded as Latin-1.
                        responseText = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        // setup items from JSON
                        JSONArray jsonArray = (new JSONArray(responseText));

                        int len = jsonArray.length();
                        // An empty page ends paging: if page 3 returns [], later load-more calls
                        // send nothing.
                        if (len==0){
                            endOfList=true;
                        }else {
                            endOfList=false;
                        }
                        for (int i = 0; i < len; i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            String id = json.getString("id");
                            String  ch_id= json.getString("ch_id");
                            String  des= json.getString("des");
                            String  pic= json.getString("pic");
                            String  sal= json.getString("sal");
                            String  ch_name= json.getString("ch_name");
                            String  ch_members= json.getString("ch_members");
                            String  ch_pic= json.getString("ch_pic");
                            String  ch_followed= json.getString("ch_followed");
                            String  namad_in_text= json.getString("namad_in_text");
                            // The constructor takes these fields in a different order than they
                            // are read. A missing key throws, which skips the rest of the page.
                            hashtagList.add(new ChannelItem(id,ch_id,ch_name,ch_members,sal,ch_pic,pic,des,ch_followed,namad_in_text));
                            adapter.notifyDataSetChanged();
                        }
                        adapter.setLoading(false);
                        adapter.notifyDataSetChanged();
                        loadingFrame.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        adapter.setLoading(false);
                        loadingFrame.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Allows three retries per run of failures. Decrementing pageNumber lets the
                    // recursive call's increment ask for the same page again: page 2 fails,
                    // pageNumber becomes 1, and the call raises it back to 2.
                    if (retryCount < 3){
                        retryCount ++;
                        // request the same page again
                        pageNumber -= 1;
                        loadHashtags(context);}
                    else {
                        loadingFrame.setVisibility(View.GONE);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", UserSession.userName);
                    params.put("token", UserSession.token);
                    params.put("body", UserSession.requestBody);
                    params.put("ag", UserSession.hashmapUrl);
                    params.put("id",activity_main.selectedHashtag);
                    return params;
                }
            };

            // request queue for request
            UiHelper.requestQueue(context).add(stringRequest);

        } catch (Exception ex){ex.printStackTrace();}
    }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.show_hashtag, container, false);
        loadingFrame = view.findViewById(R.id.FrmLoading_ShowHashtag);
        recyclerView = view.findViewById(R.id.Recycler_ShowHashtag);
        swipeRefreshLayout = view.findViewById(R.id.Swipe_ShowHashtag);
        // A fresh list and counters here replace any state left by an earlier instance, since the
        // fields are static.
        hashtagList = new ArrayList<>();
        endOfList=false;
        pageNumber=0;
        responseText="";
        retryCount=0;

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PostAdapter(hashtagList, getContext(),recyclerView);
        recyclerView.setAdapter(adapter);

        //load hashtags
        loadHashtags(getContext());

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because the loading frame shows progress
                // during the reload.
                swipeRefreshLayout.setRefreshing(false);
                reload(getContext());
            }
        });

        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null entry acts as the progress row; its index is stored so the next
                // loadHashtags call removes it before adding results.
                hashtagList.add(null);
                loadMoreIndex = hashtagList.size() - 1;
                adapter.notifyItemInserted(loadMoreIndex);
                //Load more data for reyclerview
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{loadHashtags(getContext());} catch (Exception ex){ex.printStackTrace();}

                    }
                }, 2000);
            }
        });


        return view;
    }

}
