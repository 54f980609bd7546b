/*
 * Lists admin messages in a RecyclerView backed by PublicMsgAdapter. onCreateView builds the list
 * and adapter, then calls loadMessages. loadMessages posts the session fields to the msgs_admin
 * action; its reply appends one InboxMessage per array element, then hides the loading frame and
 * shows the content. Pull to refresh clears the list, resets the counters and calls loadMessages
 * again. The loading and content views are static, so they are shared by every instance and point
 * at the views of the most recently created one.
 */
package com.evvitix.bourseapp.buyaccount;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.adapter.PublicMsgAdapter;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.data.InboxMessage;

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

public class InboxFragment extends Fragment {

    private RecyclerView messageList;

    private List<InboxMessage> inboxMessages;
    private PublicMsgAdapter inboxAdapter;
    /**
     * Index of a row dropped at the start of loadMessages when nonzero; 0 means nothing to remove.
     */
    private int selectedIndex;
    private int pageNumber;
    /**
     * While false, loadMessages sends a request; reset to false on each new view and each refresh.
     */
    private boolean allLoaded;
    private String query;

    private static FrameLayout loadingView;
    private static LinearLayout contentView;



    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inbox, container, false);
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipePublicMsg_Inbox);
        messageList = (RecyclerView) view.findViewById(R.id.RecyclerPublicMsg_Inbox);
        loadingView = (FrameLayout) view.findViewById(R.id.FrmLoading_Inbox);
        contentView = (LinearLayout) view.findViewById(R.id.LinMain_Inbox);


        inboxMessages = new ArrayList<>();

         selectedIndex = 0;
        pageNumber = 0;
         allLoaded = false;


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        messageList.setLayoutManager(mLayoutManager);
        inboxAdapter = new PublicMsgAdapter(inboxMessages, getContext(), messageList);
        messageList.setAdapter(inboxAdapter);


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Ends the swipe spinner at once; unlike the first load, the loading frame is not
                // shown again during this reload.
                swipeRefreshLayout.setRefreshing(false);

                // Clearing the list and counters before loadMessages makes the reload start from
                // an empty list, so the reply's rows are not appended after the old ones.
                inboxMessages.clear();
                selectedIndex = 0;
                pageNumber = 0;
                allLoaded = false;
                query="";

                messageList.removeAllViews();


                inboxAdapter.notifyDataSetChanged();
                loadMessages(getContext());
            }
        });

        loadMessages(getContext());
        return view;

    }

    /**
     * Queues one POST for messages and returns; rows are added later in the response callback. It
     * first drops the row at selectedIndex if nonzero, then, while allLoaded is false, advances
     * pageNumber and sends the request.
     */
    private void loadMessages(final Context con) {
        try {
            // An index past the end of the list throws IndexOutOfBoundsException, which the catch
            // swallows so the request still goes out.
            if (selectedIndex != 0) {
                inboxMessages.remove(selectedIndex);
                inboxAdapter.notifyItemRemoved(selectedIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!allLoaded)
        {
            try {

                pageNumber = pageNumber + 1;
                String url = activity_main.otherUrl + UiHelper.actionParam + "msgs_admin";

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                try {
                                    // Same re-decoding as the heatmap and news loaders: ISO-8859-1
                                    // bytes read back as UTF-8.
                                    String dataResult = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                    final JSONArray jA = new JSONArray(dataResult);

                                    final int lenJAIni = jA.length();


                                    // An empty array adds nothing but still falls through to
                                    // reveal the content, so an empty inbox shows an empty list.
                                    if (lenJAIni > 0)
                                    {
                                        for (int jIndex = 0; jIndex < lenJAIni; jIndex++) {

                                            JSONObject jO = jA.getJSONObject(jIndex);
                                            // Per-element try: an element missing id, title, des
                                            // or sal is skipped and the remaining elements are
                                            // still added.
                                            try {
                                                String id = jO.getString("id");
                                                String title = jO.getString("title");
                                                String description = jO.getString("des");
                                                String time = jO.getString("sal");

                                                // JSON des becomes the description and sal the time.
                                                InboxMessage message = new InboxMessage(id, title, description, time);
                                                inboxMessages.add(message);
                                                inboxAdapter.notifyDataSetChanged();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }


                                    }
                                    // Reached for any JSON array reply; if the reply is not a JSON
                                    // array, the outer catch skips this and the loading frame
                                    // stays up.
                                    loadingView.setVisibility(View.GONE);
                                    contentView.setVisibility(View.VISIBLE);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        },
                        //in case of response error
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On a network error only a toast is shown; the loading and
                                // content views keep their current visibility.
                                Toast.makeText(con, con.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> params = new HashMap<>();

                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.requestBody);
                        params.put("ag", UserSession.hashmapUrl);

                        return params;
                    }
                };


                //adding the request to volley
                UiHelper.requestQueue(con).add(stringRequest);

                // Runs right after queueing, before any reply arrives, so the adapter's loading
                // flag is cleared as soon as the request is sent.
                inboxAdapter.setLoading(false);
                inboxAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
