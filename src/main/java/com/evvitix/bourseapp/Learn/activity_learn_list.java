/*
 * Lists learning videos. onCreate shows the refresh spinner, creates the static lesson list and
 * VideoAdapter, and calls loadLessons. loadLessons POSTs to activity_main.marketUrl with action
 * "getlearn" and session credentials, then turns each title/video_url pair into a LearnItem.
 * Failed requests are retried up to three times before a toast. A swipe-to-refresh clears the list
 * and loads it again.
 */
package com.evvitix.bourseapp.Learn;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.adapter.VideoAdapter;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.data.LearnItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_learn_list extends AppCompatActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Both are static, so they are shared by every instance. Each onCreate replaces them, and
     * response callbacks add to whichever list is current at that time.
     */
    private static List<LearnItem> lessons;
    private static VideoAdapter lessonAdapter;

    /**
     * Counts consecutive failed attempts. Any successful response resets it to 0.
     */
    private int retryCount;

    private void loadLessons(Context context){

        // For example, this produces marketUrl followed by "&action=getlearn".
        String url = activity_main.marketUrl + UiHelper.actionParam + "getlearn";

        RequestQueue queue = UiHelper.requestQueue(context);
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        retryCount = 0;
                        try {

                            // Volley's StringRequest decodes as ISO-8859-1 when the response names
                            // no charset. Taking the raw bytes back and decoding them as UTF-8
                            // recovers multi-byte text such as Persian titles.
                            String utf8 = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            JSONArray temp = new JSONArray(utf8);
                            int lng = temp.length();
                            // An empty array adds nothing but still reaches the spinner stop
                            // below.
                            if (lng > 0) {

                                for (int i = 0; i < lng; i++) {
                                    JSONObject cur = temp.getJSONObject(i);
                                    String t = cur.getString("title");
                                    String v = cur.getString("video_url");

                                    lessons.add(new LearnItem(t, v));
                                    lessonAdapter.notifyDataSetChanged();
                                }
                            }

                            // This is reached only when parsing succeeds. A JSON or decoding
                            // exception leaves the spinner showing.
                            refreshLayout.setRefreshing(false);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (retryCount < 3) {    // Retry up to 3 times before showing an error
                            retryCount++;
                            // Each retry is a whole new request with freshly read parameters. The
                            // first try plus three retries makes four attempts. On the fourth
                            // failure retryCount is already 3, so the else branch stops the
                            // spinner and shows the error.
                            loadLessons(context);

                        } else {
                            refreshLayout.setRefreshing(false);
                            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }

                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it sends the request, so the current UserSession
                // values are used. requestBody is the body RequestSigner.buildSignedRequest stored
                // last.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", UserSession.userName);
                params.put("token", UserSession.token);
                params.put("body", UserSession.requestBody);
                params.put("ag", UserSession.hashmapUrl);

                return params;
            }
        };

        queue.add(req);
        // This runs right after queueing, not when the response arrives.
        lessonAdapter.setLoading(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_list);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.Swipe_ActLearnList);
        recyclerView = (RecyclerView) findViewById(R.id.Recycler_ActLearnList);
        final RelativeLayout relBack = (RelativeLayout) findViewById(R.id.RelIcBack_ToolBarActLearnList);

        refreshLayout.setRefreshing(true);

        // Must be reset before the first load so the retry limit starts from zero for this screen.
        retryCount = 0;

        lessons = new ArrayList<LearnItem>();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        lessonAdapter = new VideoAdapter(lessons, this, recyclerView);
        recyclerView.setAdapter(lessonAdapter);

        loadLessons(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Clears the data, detaches the existing row views and notifies before reloading,
                // so rows from the last load do not stay alongside the new ones.
                lessons.clear();
                recyclerView.removeAllViews();
                lessonAdapter.notifyDataSetChanged();

                loadLessons(activity_learn_list.this);

            }
        });

        relBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


}
