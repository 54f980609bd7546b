/*
 * Fills five list tabs from three POST requests to the same base address: one response fills tabs
 * 1 and 2, one fills tabs 3 and 4, and one fills tab 5. The lists, adapters, tab views and swipe
 * spinners are static, so the static refresh methods need no instance, but they throw
 * NullPointerException until onCreate has assigned those fields. Each refresh empties its lists,
 * turns its spinners on and queues a request. The response callback adds one row per JSON element
 * and turns the spinners off, whether parsing succeeds or fails. onCreate builds the tab strip,
 * wires the arrows and back button, creates the adapters, loads tabs 1 and 2 and attaches the
 * pull-to-refresh listeners.
 */
package com.evvitix.bourseapp.Others;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.evvitix.bourseapp.adapter.ProcessingAdapter;
import com.evvitix.bourseapp.adapter.TabsAdapter;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.data.ListItem;
import com.evvitix.bourseapp.data.LabelCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field except the tab strip, its list and its adapter is static, so a later onCreate
 * replaces the views and lists an earlier instance installed, and any callback still pending uses
 * whichever ones are current when its response arrives.
 */
public class activity_pardazesh extends AppCompatActivity {

    ///////////////////// Global Variables /////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    //RecyclerViews Define
    private RecyclerView tabsRecycler;
    /**
     * Assigned in onCreate from the layout; tab 1 shows publishItems, tab 2 returnItems, tab 3
     * roshdPosItems, tab 4 roshdNegItems and tab 5 majameItems, each through its own adapter.
     */
    private static RecyclerView recyclerTab1;
    private static RecyclerView recyclerTab2;
    private static RecyclerView recyclerTab3;
    private static RecyclerView recyclerTab4;
    private static RecyclerView recyclerTab5;

    //Adapters Define
    private List<LabelCount> tabItems;
    private TabsAdapter tabAdapter;
    /**
     * Each list is created in onCreate and handed to the adapter below it; the refresh and load
     * methods only clear and append to it in place, never assign a new list.
     */
    private static List<ListItem> publishItems;
    private static ProcessingAdapter publishAdapter;
    private static List<ListItem> returnItems;
    private static ProcessingAdapter returnAdapter;
    private static List<ListItem> roshdPosItems;
    private static ProcessingAdapter roshdPosAdapter;
    private static List<ListItem> roshdNegItems;
    private static ProcessingAdapter roshdNegAdapter;
    private static List<ListItem> majameItems;
    private static ProcessingAdapter majameAdapter;

    //Swipes Define
    public static SwipeRefreshLayout swipeTab1;
    public static SwipeRefreshLayout swipeTab2;
    public static SwipeRefreshLayout swipeTab3;
    public static SwipeRefreshLayout swipeTab4;
    public static SwipeRefreshLayout swipeTab5;

    public static boolean firstLoad;
    public static boolean tab1Active;
    public static boolean tab2Active;


    ///////////////////// Global Functions /////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    public static void refreshTabs12(final Context context) {
        // Tabs 1 and 2 are cleared together because loadIndicators fills both lists from a single
        // response. Child views and list contents are dropped before the request goes out, so the
        // new rows replace the old ones instead of adding to them.
        activity_pardazesh.recyclerTab1.removeAllViews();
        activity_pardazesh.recyclerTab2.removeAllViews();
        activity_pardazesh.publishItems.clear();
        activity_pardazesh.returnItems.clear();
        // Notifying right after clearing stops the adapters from reporting positions that no
        // longer exist in the emptied lists while the request is pending.
        activity_pardazesh.publishAdapter.notifyDataSetChanged();
        activity_pardazesh.returnAdapter.notifyDataSetChanged();
        // Calling setRefreshing in code shows the spinner without invoking the OnRefreshListener,
        // so this does not loop back into the refresh methods; the load callbacks turn both
        // spinners off again.
        activity_pardazesh.swipeTab1.setRefreshing(true);
        activity_pardazesh.swipeTab2.setRefreshing(true);
        loadIndicators(context);
    }

    /**
     * Same sequence for tabs 3 and 4, which loadGrowth fills from one response: tab 3 gets the
     * listPos array and tab 4 the listNeg array.
     */
    public static void refreshTabs34(final Context context) {
        activity_pardazesh.recyclerTab3.removeAllViews();
        activity_pardazesh.recyclerTab4.removeAllViews();
        activity_pardazesh.roshdPosItems.clear();
        activity_pardazesh.roshdNegItems.clear();
        activity_pardazesh.roshdPosAdapter.notifyDataSetChanged();
        activity_pardazesh.roshdNegAdapter.notifyDataSetChanged();
        activity_pardazesh.swipeTab4.setRefreshing(true);
        activity_pardazesh.swipeTab3.setRefreshing(true);
        loadGrowth(context);
    }

    /**
     * Same sequence for tab 5 alone, filled by loadMeetings.
     */
    public static void refreshTab5(final Context context) {
        activity_pardazesh.recyclerTab5.removeAllViews();
        activity_pardazesh.majameItems.clear();
        activity_pardazesh.majameAdapter.notifyDataSetChanged();
        activity_pardazesh.swipeTab5.setRefreshing(true);
        loadMeetings(context);
    }

    /**
     * For each element of the response's list, one row goes into returnItems (tab 2) and one into
     * publishItems (tab 1), so both tabs end with the same count and order. Only refreshTabs12
     * calls this, after emptying both lists.
     */
    private static void loadIndicators(Context context) {

        // The URL is activity_main.pardazeshUrl, then UiHelper.actionParam, then the action name.
        // Only the action name differs between the three loaders.
        String address = activity_main.pardazeshUrl + UiHelper.actionParam + "shakhes";

        // Volley delivers both listeners on the main thread, so the static lists, adapters and
        // spinners can be touched directly inside them.
        StringRequest request = new StringRequest(Request.Method.POST, address,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // StringRequest decodes the body with the charset named in the
                            // response headers, falling back to ISO-8859-1. Encoding back with
                            // ISO-8859-1 gives the raw bytes one for one, and these are decoded as
                            // UTF-8. The text comes out right only when that fallback was used on
                            // a UTF-8 body.
                            String utf8String = new String(s.getBytes("ISO-8859-1"), "UTF-8");
                            JSONObject mainObj = new JSONObject(utf8String);
                            // The list value is read as text and parsed again as a JSON array. A
                            // missing key here, or in any element below, throws JSONException into
                            // the catch; rows already added for earlier elements stay in the
                            // lists.
                            JSONArray myArr = new JSONArray(mainObj.getString("list"));
                            for (int i = 0; i < myArr.length(); i++) {
                                JSONObject jObj = myArr.getJSONObject(i);
                                String name = jObj.getString("name");
                                String enteshar = jObj.getString("enteshar");
                                String megdar = jObj.getString("megdar");
                                String tagirat = jObj.getString("tagirat");
                                String bishtarin = jObj.getString("bishtarin");
                                String kamtarin = jObj.getString("kamtarin");
                                String bazdehEnteshar = jObj.getString("bazdeh_enteshar");
                                String bazdehHafte = jObj.getString("bazdeh_hafte");
                                String bazdehMah = jObj.getString("bazdeh_mah");
                                String bazdeh3Mah = jObj.getString("bazdeh_3mah");
                                String bazdeh6Mah = jObj.getString("bazdeh_6mah");
                                String bazdeh1Sal = jObj.getString("bazdeh_1sal");

                                // ListItem takes 23 positional strings, filled here only at
                                // positions 1, 3, 4, 6, 10, 12, 16 and 18: the fixed label,
                                // bazdeh_enteshar, name, bazdeh_mah, bazdeh_hafte, bazdeh_6mah,
                                // bazdeh_3mah and bazdeh_1sal. A value moved by one position lands
                                // in a different ListItem field, so count carefully when editing.
                                activity_pardazesh.returnItems.add(new ListItem("بازدهی", "",
                                        bazdehEnteshar, name, "", bazdehMah, "", "", "",
                                        bazdehHafte, "", bazdeh6Mah, "", "", "",
                                        bazdeh3Mah, "", bazdeh1Sal, "", "", "",
                                        "", ""));
                                // Called after every append, but the loop runs on the main thread,
                                // so all the new rows are drawn together once the callback
                                // returns.
                                returnAdapter.notifyDataSetChanged();

                                // The tab 1 row puts enteshar, name, tagirat, megdar, kamtarin and
                                // bishtarin at positions 3, 4, 6, 10, 12 and 16, the same
                                // positions the tab 2 row uses for its period returns. Position 1
                                // stays empty where tab 2 has its label.
                                activity_pardazesh.publishItems.add(new ListItem("", "",
                                        enteshar, name, "", tagirat, "", "", "",
                                        megdar, "", kamtarin, "", "", "",
                                        bishtarin, "", "", "", "", "",
                                        "", ""));
                                publishAdapter.notifyDataSetChanged();
                            }
                            // Reached only after every element has parsed; an empty list still
                            // stops both spinners and leaves both tabs empty, with no message
                            // shown.
                            activity_pardazesh.swipeTab2.setRefreshing(false);
                            activity_pardazesh.swipeTab1.setRefreshing(false);
                        } catch (Exception e) {
                            // A parse failure ends the same way as a network failure below: both
                            // spinners stop and the shared error string is shown, so the user can
                            // pull again to retry.
                            e.printStackTrace();
                            activity_pardazesh.swipeTab2.setRefreshing(false);
                            activity_pardazesh.swipeTab1.setRefreshing(false);
                            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley calls this for network errors, timeouts and non-success HTTP statuses;
                // both tabs stay empty because refreshTabs12 cleared them before sending.
                activity_pardazesh.swipeTab2.setRefreshing(false);
                activity_pardazesh.swipeTab1.setRefreshing(false);
                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the UserSession
                // values are read at send time, not when the request object is created, and they
                // are sent form-encoded. All three loaders send the same four parameters.
                Map<String, String> params = new HashMap<>();
                params.put("user_name", UserSession.userName);
                params.put("token", UserSession.token);
                params.put("body", UserSession.requestBody);
                params.put("ag", UserSession.hashmapUrl);
                return params;
            }
        };
        // The request is queued and runs asynchronously, so this method returns before either
        // listener fires.
        RequestQueue requestQueue = UiHelper.requestQueue(context);
        requestQueue.add(request);
    }

    /**
     * Fills tabs 3 and 4 from one response holding two arrays. Both keys are read before any row
     * is added, so a missing key leaves both lists empty. listNeg is parsed first, so a bad
     * element in listPos leaves tab 4 filled and tab 3 only partly filled.
     */
    private static void loadGrowth(Context context) {

        String address = activity_main.pardazeshUrl + UiHelper.actionParam + "roshd";

        StringRequest request = new StringRequest(Request.Method.POST, address,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String utf8String = new String(s.getBytes("ISO-8859-1"), "UTF-8");
                            JSONObject mainObj = new JSONObject(utf8String);
                            String listPos = mainObj.getString("listPos");
                            String listNeg = mainObj.getString("listNeg");
                            JSONArray negArr = new JSONArray(listNeg);
                            for (int i = 0; i < negArr.length(); i++) {
                                JSONObject jObj = negArr.getJSONObject(i);
                                String name = jObj.getString("name");
                                String enteshar = jObj.getString("enteshar");
                                String dore = jObj.getString("dore");
                                String soodVagee = jObj.getString("sood_vagee");
                                String soodVageeDoreGabl = jObj.getString("sood_vagee_dore_gabl");
                                String roshd = jObj.getString("roshd");

                                // Positions 3, 4, 6, 8, 14 and 18 carry enteshar, name, roshd,
                                // dore, sood_vagee and sood_vagee_dore_gabl; the listPos rows
                                // below use the identical layout.
                                activity_pardazesh.roshdNegItems.add(new ListItem("", "",
                                        enteshar, name, "", roshd, "", dore, "", "",
                                        "", "", "", soodVagee, "", "",
                                        "", soodVageeDoreGabl, "", "", "", "",
                                        ""));
                                roshdNegAdapter.notifyDataSetChanged();
                            }
                            JSONArray posArr = new JSONArray(listPos);
                            for (int i = 0; i < posArr.length(); i++) {
                                JSONObject jObj = posArr.getJSONObject(i);
                                String name = jObj.getString("name");
                                String enteshar = jObj.getString("enteshar");
                                String dore = jObj.getString("dore");
                                String soodVagee = jObj.getString("sood_vagee");
                                String soodVageeDoreGabl = jObj.getString("sood_vagee_dore_gabl");
                                String roshd = jObj.getString("roshd");

                                activity_pardazesh.roshdPosItems.add(new ListItem("", "",
                                        enteshar, name, "", roshd, "", dore, "", "",
                                        "", "", "", soodVagee, "", "",
                                        "", soodVageeDoreGabl, "", "", "", "",
                                        ""));
                                roshdPosAdapter.notifyDataSetChanged();
                            }
                            // Both spinners stop together, since a pull on either tab started both
                            // through refreshTabs34.
                            activity_pardazesh.swipeTab4.setRefreshing(false);
                            swipeTab3.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            activity_pardazesh.swipeTab4.setRefreshing(false);
                            swipeTab3.setRefreshing(false);
                            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                activity_pardazesh.swipeTab4.setRefreshing(false);
                swipeTab3.setRefreshing(false);
                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", UserSession.userName);
                params.put("token", UserSession.token);
                params.put("body", UserSession.requestBody);
                params.put("ag", UserSession.hashmapUrl);
                return params;
            }
        };
        RequestQueue requestQueue = UiHelper.requestQueue(context);
        requestQueue.add(request);
    }

    /**
     * Fills tab 5 from the response's list array, one row per element, with the same error
     * handling as the other loaders but only one spinner to stop.
     */
    private static void loadMeetings(Context context) {

        String address = activity_main.pardazeshUrl + UiHelper.actionParam + "majame";

        StringRequest request = new StringRequest(Request.Method.POST, address,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            String utf8String = new String(s.getBytes("ISO-8859-1"), "UTF-8");
                            JSONObject mainObj = new JSONObject(utf8String);
                            // Same reparse of the list key as in loadIndicators; each element must
                            // carry all six fields read below, or the catch runs and earlier rows
                            // are kept.
                            JSONArray myArr = new JSONArray(mainObj.getString("list"));
                            for (int i = 0; i < myArr.length(); i++) {
                                JSONObject jObj = myArr.getJSONObject(i);
                                String name = jObj.getString("name");
                                String enteshar = jObj.getString("enteshar");
                                String title = jObj.getString("title");
                                String tarikh = jObj.getString("tarikh");
                                String saat = jObj.getString("saat");
                                String meetingAddress = jObj.getString("address");

                                // Positions 3, 4, 6, 8, 12 and 18 carry enteshar, name, saat,
                                // tarikh, the element's address field and title.
                                majameItems.add(new ListItem("", "", enteshar,
                                        name, "", saat, "", tarikh, "",
                                        "", "", meetingAddress, "", "", "",
                                        "", "", title, "", "", "", "", ""));
                                majameAdapter.notifyDataSetChanged();
                            }
                            swipeTab5.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            swipeTab5.setRefreshing(false);
                            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Tab 5 stays empty after a failed request because refreshTab5 cleared it before
                // sending.
                swipeTab5.setRefreshing(false);
                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", UserSession.userName);
                params.put("token", UserSession.token);
                params.put("body", UserSession.requestBody);
                params.put("ag", UserSession.hashmapUrl);
                return params;
            }
        };
        RequestQueue requestQueue = UiHelper.requestQueue(context);
        requestQueue.add(request);
    }

    ///////////////////// Main Class /////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // Only calls the default; the toolbar back button below calls this too, so both act the
        // same way.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pardazesh);

        activity_pardazesh.firstLoad = false;
        activity_pardazesh.tab1Active = true;
        activity_pardazesh.tab2Active = true;

        //Views Define
        final RelativeLayout btnBack = findViewById(R.id.BtnBack_ActPardazesh);
        final TextView txtTitleToolbar = findViewById(R.id.TxtTitleToolbar_ActPardazesh);
        final ImageView imgLeftArrow = findViewById(R.id.ImgLeftArrow_ActPardazesh);
        final ImageView imgRightArrow = findViewById(R.id.ImgRightArrow_ActPardazesh);
        tabsRecycler = findViewById(R.id.RecyclerTabs_ActPardazesh);
        // These static assignments must happen before refreshTabs12 and the swipe listeners run,
        // because those reach the views only through the static fields.
        activity_pardazesh.recyclerTab1 = findViewById(R.id.RecyclerTab1_ActPardazesh);
        activity_pardazesh.recyclerTab2 = findViewById(R.id.RecyclerTab2_ActPardazesh);
        activity_pardazesh.recyclerTab3 = findViewById(R.id.RecyclerTab3_ActPardazesh);
        activity_pardazesh.recyclerTab4 = findViewById(R.id.RecyclerTab4_ActPardazesh);
        activity_pardazesh.recyclerTab5 = findViewById(R.id.RecyclerTab5_ActPardazesh);
        activity_pardazesh.swipeTab1 = findViewById(R.id.SwipeTab1_ActPardazesh);
        activity_pardazesh.swipeTab2 = findViewById(R.id.SwipeTab2_ActPardazesh);
        activity_pardazesh.swipeTab3 = findViewById(R.id.SwipeTab3_ActPardazesh);
        activity_pardazesh.swipeTab4 = findViewById(R.id.SwipeTab4_ActPardazesh);
        activity_pardazesh.swipeTab5 = findViewById(R.id.SwipeTab5_ActPardazesh);

        //Tabs Append to recyclerview Section
        tabItems = new ArrayList<>();
        // With reverseLayout set to true, position 0 sits at the right edge and later tabs extend
        // to the left.
        tabsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, true));
        tabAdapter = new TabsAdapter(tabItems, getApplicationContext());
        // selectedPosition is static on TabsAdapter and shared by all its instances; it is reset
        // to 0 here before this adapter is attached.
        TabsAdapter.selectedPosition = 0;
        tabsRecycler.setAdapter(tabAdapter);
        tabAdapter.notifyDataSetChanged();
        tabItems.add(new LabelCount(1, getResources().getString(R.string.Title02), ""));
        tabItems.add(new LabelCount(2, getResources().getString(R.string.Title03), ""));
        tabItems.add(new LabelCount(3, getResources().getString(R.string.Title04), ""));
        tabItems.add(new LabelCount(4, getResources().getString(R.string.Title05), ""));
        tabItems.add(new LabelCount(5, getResources().getString(R.string.Title01), ""));
        tabAdapter.notifyDataSetChanged();
        tabsRecycler.setBackgroundColor(getResources().getColor(R.color.withe));

        //ArrowLeft Button Click Event
        imgLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) tabsRecycler.getLayoutManager();
                // In the reversed horizontal layout, higher positions lie to the left, so the left
                // arrow scrolls one tab past the last visible one; with tabs 0 to 2 visible, the
                // target is 3.
                int targetPosition = mLayoutManager.findLastVisibleItemPosition() + 1;
                tabsRecycler.smoothScrollToPosition(targetPosition);
            }
        });

        //ArrowRight Button Click Event
        imgRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) tabsRecycler.getLayoutManager();
                // The right arrow goes the other way, to one before the first visible tab; with
                // tabs 2 to 4 visible the target is 1, and with tab 0 visible it is -1.
                int targetPosition = mLayoutManager.findFirstVisibleItemPosition() - 1;
                tabsRecycler.smoothScrollToPosition(targetPosition);
            }
        });


        //Back Button Click Event
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        //Section 5 Recyclerview
        majameItems = new ArrayList<>();
        // The tab lists are built from 5 down to 1, but all of them exist before refreshTabs12
        // runs below, which needs publishAdapter and returnAdapter to be non-null since it
        // notifies both.
        activity_pardazesh.recyclerTab5.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        majameAdapter = new ProcessingAdapter(majameItems, getApplicationContext(), activity_pardazesh.recyclerTab5);
        activity_pardazesh.recyclerTab5.setAdapter(majameAdapter);

        //Section 4 Recyclerview
        roshdNegItems = new ArrayList<>();
        activity_pardazesh.recyclerTab4.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        roshdNegAdapter = new ProcessingAdapter(roshdNegItems, getApplicationContext(), activity_pardazesh.recyclerTab4);
        activity_pardazesh.recyclerTab4.setAdapter(roshdNegAdapter);

        //Section 3 Recyclerview
        roshdPosItems = new ArrayList<>();
        activity_pardazesh.recyclerTab3.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        roshdPosAdapter = new ProcessingAdapter(roshdPosItems, getApplicationContext(), activity_pardazesh.recyclerTab3);
        activity_pardazesh.recyclerTab3.setAdapter(roshdPosAdapter);

        //Section 2 Recyclerview
        returnItems = new ArrayList<>();
        activity_pardazesh.recyclerTab2.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        returnAdapter = new ProcessingAdapter(returnItems, getApplicationContext(), activity_pardazesh.recyclerTab2);
        activity_pardazesh.recyclerTab2.setAdapter(returnAdapter);

        //Section 1 Recyclerview
        publishItems = new ArrayList<>();
        activity_pardazesh.recyclerTab1.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        publishAdapter = new ProcessingAdapter(publishItems, getApplicationContext(), activity_pardazesh.recyclerTab1);
        activity_pardazesh.recyclerTab1.setAdapter(publishAdapter);

        //Load tabs 1 and 2
        refreshTabs12(getApplicationContext());

        //Refresh Listener 5
        swipeTab5.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTab5(getApplicationContext());
            }
        });

        //Refresh Listener 4
        swipeTab4.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Tabs 3 and 4 share one request, so a pull on either reloads both; tabs 1 and 2
                // below work the same way through refreshTabs12.
                refreshTabs34(getApplicationContext());
            }
        });

        //Refresh Listener 3
        swipeTab3.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTabs34(getApplicationContext());
            }
        });

        //Refresh Listener 2
        swipeTab2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTabs12(getApplicationContext());
            }
        });

        //Refresh Listener 1
        swipeTab1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTabs12(getApplicationContext());
            }
        });
    }
}
