/*
 * Shows the signed-in user's own posts in a three-column grid, or a please-login panel when
 * UserSession.loginState is not "T". onCreateView creates the shared posts list and its adapter,
 * wires the tab buttons, and calls loadPosts once. loadPosts sends a single Volley POST to the
 * "my-posts" action with the session fields. It parses the response's "list" array into ItemRecord
 * entries appended to posts, then swaps the loading panels for the main layout. The list, adapter
 * and counters are created only on the signed-in path, so loadPosts relies on that path having run
 * first.
 */
package com.evvitix.bourseapp.Messanger;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.adapter.PostChildAdapter;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.data.ItemRecord;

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

public class ProfileFragment extends Fragment {
    private SwipeRefreshLayout postsRefresh;
    private SwipeRefreshLayout savedRefresh;
    private FrameLayout pleaseLoginLayout;
    private FrameLayout loadingLayout;
    private FrameLayout loadingTabsLayout;
    private LinearLayout mainLayout;
    private RecyclerView postsRecycler;

    private PostChildAdapter postAdapter;
    /**
     * Backs postAdapter by reference, so appending here and then notifying the adapter is how new
     * posts reach the grid.
     */
    private List<ItemRecord> posts;
    /**
     * loadPosts sends a request only while this is false; onCreateView sets it to false.
     */
    private boolean isFetching;
    private int pageNumber;
    /**
     * Index of a post to drop at the start of loadPosts. Zero means none, so the first post can
     * never be removed this way.
     */
    private int removePosition;

    /**
     * Appends to posts rather than replacing them, so each call adds whatever the server returns
     * after the current items.
     */
    private  void loadPosts(final Context context){
        try {
            // With removePosition 2, the third item is removed and its removal is animated. An
            // out-of-range index throws, the catch swallows it, and the fetch below still runs.
            if(removePosition != 0) {
                posts.remove(removePosition);
                postAdapter.notifyItemRemoved(removePosition);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!isFetching) {
            try {
                // The URL is the messenger base plus the action parameter with the value
                // "my-posts", so the server picks the action from the query.
                final String myUrl = activity_main.messangerUrl + UiHelper.actionParam + "my-posts";
                pageNumber = pageNumber + 1;
                Log.d("fdlkjldsjkfkslf",myUrl);
                UiHelper.requestQueue(context).add(new StringRequest(Request.Method.POST, myUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // With no charset in the response headers, Volley decodes the body as
                            // ISO-8859-1. Re-encoding those characters to bytes and decoding them
                            // as UTF-8 recovers multi-byte text.
                            String responseJson = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            JSONObject jsonObject = new JSONObject(responseJson);
                            // Reading "list" as a string and reparsing it works whether the server
                            // sends it as a JSON string or as a nested array.
                            String list = jsonObject.getString("list");
                            // The value is discarded, but a missing "info" key throws, which
                            // aborts the handler before any post is added and leaves the loading
                            // panels visible.
                            jsonObject.getString("info");
                            JSONArray jsonArray = new JSONArray(list);

                            int count = jsonArray.length();
                            // Each record has its own try, so one missing field skips only that
                            // record. With five items where the third lacks "likee", four are
                            // added.
                            if (count > 0)
                                for (int i = 0; i < count; i++) {
                                    JSONObject obj2 = jsonArray.getJSONObject(i);
                                    try {
                                        String pId = obj2.getString("id");
                                        String des = obj2.getString("des");
                                        String picUrl = obj2.getString("pic_url");
                                        String picLow = obj2.getString("pic_low");
                                        String salDate = obj2.getString("sal");
                                        String likes = obj2.getString("likee");
                                        String isLike = obj2.getString("is_like");
                                        posts.add(new ItemRecord(pId, des, picUrl, picLow, salDate, likes, isLike));
                                        postAdapter.notifyDataSetChanged();

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                            // Runs after any successful parse, including an empty list, so zero
                            // posts still show the main layout with an empty grid.
                            loadingLayout.setVisibility(View.GONE);
                            loadingTabsLayout.setVisibility(View.GONE);
                            mainLayout.setVisibility(View.VISIBLE);
                            postsRefresh.setVisibility(View.VISIBLE);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error1) {
                                // Two toasts, a generic message and Volley's error text. The
                                // loading panels stay as they were.
                                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                                Toast.makeText(context, error1.toString(), Toast.LENGTH_LONG).show();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> postData = new HashMap<>();
                        postData.put("user_name", UserSession.userName);
                        postData.put("token", UserSession.token);
                        postData.put("body", UserSession.requestBody);
                        postData.put("ag", UserSession.hashmapUrl);
                        return postData;
                    }
                });
                // Runs right after the request is queued, not after the response arrives.
                postAdapter.setLoading(false);
                postAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_mess_1 , container, false);
        pleaseLoginLayout = view.findViewById(R.id.FrmPleaseLogin_FrgMess1);
        loadingLayout = view.findViewById(R.id.FrmLoading_FrgMess1);
        loadingTabsLayout = view.findViewById(R.id.FrmLoadingTabs_FrgMess1);
        mainLayout = view.findViewById(R.id.LinMain_FrgMess1);

        TextView TxtFollow = view.findViewById(R.id.TxtFollow_FrgMess1);
        TextView TxtFollowers = view.findViewById(R.id.TxtFollowers_FrgMess1);
        TextView TxtCountPosts = view.findViewById(R.id.TxtCountPosts_FrgMess1);
        RelativeLayout RelEditProfile = view.findViewById(R.id.RelEditProfile_FrgMess1);
        RelativeLayout RelBtnTabSaved = view.findViewById(R.id.RelBtnTabSaved_FrgMess1);
        RelativeLayout RelBtnTabPosts = view.findViewById(R.id.RelBtnTabPosts_FrgMess1);

        postsRefresh = view.findViewById(R.id.SwipePosts_FrgMess1);
        savedRefresh = view.findViewById(R.id.SwipeSaved_FrgMess1);

        postsRecycler = view.findViewById(R.id.RecyclerPosts_FrgMess1);
        RecyclerView RecyclerSaved = view.findViewById(R.id.RecyclerSaved_FrgMess1);


        loadingLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        pleaseLoginLayout.setVisibility(View.GONE);

        // A missing login state is treated as signed out; only the exact string "T" counts as
        // signed in.
        if (UserSession.loginState == null) {
            UserSession.loginState = "F";
        }
        if (UserSession.loginState.equals("T")) {
            //-----POST
            posts = new ArrayList<>();
            removePosition = 0;
            pageNumber = 0;
            isFetching = false;
            // Three columns per row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
            postsRecycler.setLayoutManager(gridLayoutManager);
            postAdapter = new PostChildAdapter(posts, getContext(), postsRecycler);
            postsRecycler.setAdapter(postAdapter);
            // Every new view creation builds a fresh posts list and fetches again, so a recreated
            // view never shows stale items.
            loadPosts(getContext());

            RelEditProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The two tab buttons mirror each other, so exactly one of the two swipe containers is
            // visible after either click.
            RelBtnTabSaved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RelBtnTabSaved.setBackgroundColor(getResources().getColor(R.color.black));
                    RelBtnTabPosts.setBackgroundColor(getResources().getColor(R.color.BgAct));
                    savedRefresh.setVisibility(View.VISIBLE);
                    postsRefresh.setVisibility(View.GONE);
                }
            });
            RelBtnTabPosts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RelBtnTabSaved.setBackgroundColor(getResources().getColor(R.color.BgAct));
                    RelBtnTabPosts.setBackgroundColor(getResources().getColor(R.color.black));
                    savedRefresh.setVisibility(View.GONE);
                    postsRefresh.setVisibility(View.VISIBLE);
                }
            });
        } else {
            loadingLayout.setVisibility(View.GONE);
            pleaseLoginLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
