/*
 * Shows a list of heatmap groups in a RecyclerView, fetched in two network steps. On view creation
 * it posts session fields to a check endpoint. HeatmapResponseListener stores the returned address
 * in heatmapUrl and, 1.5 seconds later, through HeatmapReloadTask, calls loadHeatmap. loadHeatmap
 * GETs that address and fills the list behind HeatmapHeaderAdapter. A loading frame and the
 * content layout are swapped: loading while a request is pending, content once a reply is parsed
 * or a network error arrives. Pull to refresh repeats only the second step.
 */
package com.evvitix.bourseapp.buyaccount;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.adapter.HeatmapHeaderAdapter;
import com.evvitix.bourseapp.data.StringPair;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeatmapFragment extends Fragment {


    private FrameLayout loadingView;
    private LinearLayout contentView;

    private SwipeRefreshLayout swipeRefresh;

    private TextView updateTimeText;
    private HeatmapHeaderAdapter heatmapAdapter;
    /**
     * Static, so every instance of the fragment shares one list; each onCreateView replaces it
     * with a new empty list before handing it to the adapter, and later adds are followed by
     * notifyDataSetChanged.
     */
    private static List<StringPair> heatmapItems;

     /**
      * Package-private so HeatmapResponseListener can write the address it receives; an empty
      * string means no address has been fetched yet.
      */
     String heatmapUrl;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.heatmap, container, false);

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.Recycler_Heatmap);

        updateTimeText = (TextView) view.findViewById(R.id.TxtTimeUpdate_Heatmap);
        loadingView = (FrameLayout) view.findViewById(R.id.FrmLoading_Heatmap);
        contentView = (LinearLayout) view.findViewById(R.id.LinMain_Heatmap);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.Swipe_Heatmap);

        // Start with the loading frame up and the content hidden; the request callbacks swap them.
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);



        heatmapUrl = "";


        heatmapItems = new ArrayList<>();


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        heatmapAdapter = new HeatmapHeaderAdapter(heatmapItems, getContext());
        recyclerView.setAdapter(heatmapAdapter);

        // Since heatmapUrl was just set to empty, each new view first fetches the address through
        // requestCheck, and loadHeatmap runs later from the listener.
        if (heatmapUrl.equals("")) {
            requestCheck(getContext());
        } else {

            loadHeatmap(getContext());
        }


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Refresh reuses the address already in heatmapUrl without asking the check
                // endpoint again. The list is cleared first so rows are not doubled.
                swipeRefresh.setRefreshing(false);
                loadingView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);

                heatmapItems.clear();
                recyclerView.removeAllViews();
                heatmapAdapter.notifyDataSetChanged();
                loadHeatmap(getContext());
            }
        });

        return view;

    }

    /**
     * Posts the session fields to the market check action; the reply goes to
     * HeatmapResponseListener, which sets heatmapUrl and schedules loadHeatmap. On a network error
     * only the toast and view swap happen, so no heatmap load follows.
     */
    private void requestCheck(final Context context)
    {
        try {
            String CheckUrl = activity_main.marketUrl + UiHelper.actionParam + "heatmap";
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    CheckUrl,
                    new HeatmapResponseListener(this, context),
                    //in case of response error
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            loadingView.setVisibility(View.GONE);
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Volley sends these as form fields in the POST body; the inbox and news
                    // requests send the same four session values.
                    Map<String, String> params = new HashMap<>();

                    params.put("user_name", UserSession.userName);
                    params.put("token", UserSession.token);
                    params.put("body", UserSession.requestBody);
                    params.put("ag", UserSession.hashmapUrl);

                    return params;
                }
            };


            //adding the request to volley
            UiHelper.requestQueue(context).add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches heatmapUrl as the address. The reply's "data" is itself JSON text and is parsed a
     * second time to reach the "children" array. Each child's own "children" is stored as raw JSON
     * text beside its name.
     */
    void loadHeatmap(final Context con) {
        try {
            // GET with no body; the reply must be a JSON object with string fields data and
            // lastUpdate, or the catch below leaves the loading frame showing.
            JsonObjectRequest heatmapRequest = new JsonObjectRequest(Request.Method.GET, heatmapUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String data = response.getString("data");
                                String lastUpdate = response.getString("lastUpdate");

                                JSONObject jsonObject = new JSONObject(data);
                                String childrenValue = jsonObject.getString("children");
                                JSONArray jsonArray = new JSONArray(childrenValue);

                                int lenArray = jsonArray.length();
                                // Any child missing name or children throws here; the catch then
                                // keeps the rows already added and leaves the loading frame
                                // visible, since the view swap below is skipped.
                                for (int jIndex = 0; jIndex < lenArray; jIndex++) {

                                    JSONObject obj = jsonArray.getJSONObject(jIndex);
                                    String name = obj.getString("name");
                                    String children = obj.getString("children");

                                    heatmapItems.add(new StringPair(name, children));
                                    heatmapAdapter.notifyDataSetChanged();
                                }
                                loadingView.setVisibility(View.GONE);
                                contentView.setVisibility(View.VISIBLE);
                                // Shows the server's lastUpdate string after a fixed label, only
                                // after every child was parsed.
                                updateTimeText.setText("بروز شده در : "+lastUpdate);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    //in case of response error
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failure: toast, then show the content with whatever the list
                            // holds, which is empty after a refresh.
                            Toast.makeText(con, con.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            loadingView.setVisibility(View.GONE);
                            contentView.setVisibility(View.VISIBLE);
                        }
                    });

            //add the json request to the request queue
            UiHelper.requestQueue(con).add(heatmapRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
