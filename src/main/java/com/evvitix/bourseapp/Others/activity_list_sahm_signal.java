/*
 * Lists shares page by page from the server in a searchable list with pull-to-refresh, and shows a
 * tapped share in a toast. onCreate works out access from UserSession.lockFlag and accountState,
 * then sets hasAccess to true, so the list setup always runs. loadPage and the refresh listener
 * share signals, pageNo and noMoreData. Each call asks for the next page and appends its NamadItem
 * rows, while refresh clears them and starts again from page 1. The search box feeds the adapter's
 * filter, and leaving the screen asks activity_buy_tahlil to refresh its signals.
 */
package com.evvitix.bourseapp.Others;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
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
import com.evvitix.bourseapp.adapter.ShareListAdapter;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.data.NamadItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_list_sahm_signal extends AppCompatActivity implements ShareListAdapter.OnShareClickListener  {

    FrameLayout buyAccountLayout;
    TextView messageText;
    Button okButton;
    Button loginButton;
    SwipeRefreshLayout swipeRefresh;


    RecyclerView recyclerView;
    private ShareListAdapter adapter;
    private SearchView searchView;



    /**
     * The last page requested; loadPage increments it before each request, so 0 means none has
     * been requested yet.
     */
    int pageNo = 0;
    String responseText = "";
    String requestUrl = "";
    /**
     * Becomes true when a page returns no items; loadPage then skips the request until the refresh
     * listener clears it.
     */
    boolean noMoreData = false;





    private int loadingIndex;
    /**
     * Backing list handed to the adapter; loadPage appends rows to it and the refresh listener
     * clears it.
     */
    private List<NamadItem>  signals = new ArrayList<>();

    /**
     * The access result from onCreate; needsSubscription selects which message to show when access
     * is denied.
     */
    boolean hasAccess = false;
    boolean needsSubscription = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_sahm_signal);


        swipeRefresh = findViewById(R.id.Swipe);
        // The spinner runs from creation until the first response or error is handled.
        swipeRefresh.setRefreshing(true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_ActListSahm);
        setSupportActionBar(toolbar);
        // An empty title leaves the toolbar to the menu items.
        getSupportActionBar().setTitle("");

        buyAccountLayout = (FrameLayout) findViewById(R.id.FrLayoutBuyAcc);
        recyclerView = (RecyclerView) findViewById(R.id.RecyclerList_ActListSahm);
        messageText = (TextView) findViewById(R.id.IncShowMsg_TxtMsg);
        okButton = (Button) findViewById(R.id.IncShowMsg_BtnOk);
        loginButton = (Button) findViewById(R.id.IncShowMsg_BtnLogin);


        // Null is replaced by an empty string so that the equals checks below cannot throw a
        // NullPointerException.
        if (UserSession.lockFlag == null) {
            UserSession.lockFlag = "";
        }

        if (UserSession.accountState == null) {
            UserSession.accountState = "";
        }



        // lockFlag "F" opens the list to everyone. Otherwise, accountState "T" grants access,
        // "F" shows the buy-subscription message, and any other value shows the sign-in message.
        if (UserSession.lockFlag.equals("F")) {
            hasAccess = true;
        } else {
            if (UserSession.accountState.equals("T")) {
                hasAccess = true;
                needsSubscription = false;
            } else {
                if (UserSession.accountState.equals("F")) {
                    hasAccess = false;
                    needsSubscription = true;
                } else {
                    hasAccess = false;
                    needsSubscription = false;
                }

            }

        }


        // Sets access whatever the checks above decided, so the list branch runs for every session
        // state.
        hasAccess = true;

        if (hasAccess) {
            buyAccountLayout.setVisibility(View.GONE);

            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new ShareListAdapter(signals, this, recyclerView, this);
            recyclerView.setAdapter(adapter);
            // Calls are ignored while the list is empty, which covers the time before the first
            // page requested by onCreate arrives.
            adapter.setLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!signals.isEmpty()) loadPage(activity_list_sahm_signal.this);
                }
            });
            // The first page request; any exception while building it is printed.
            try { loadPage(this); }catch (Exception e){e.printStackTrace();}


            // Resets the state so that loadPage requests page 1 again, even after an empty page
            // has set noMoreData.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
                @Override
                public void onRefresh() {
                    noMoreData = false;
                    pageNo = 0;
                    signals.clear();
                    recyclerView.removeAllViews();
                    adapter.notifyDataSetChanged();
                    loadPage(activity_list_sahm_signal.this);
                }
            });


        } else {
            buyAccountLayout.setVisibility(View.VISIBLE);

            if (needsSubscription) {
                messageText.setText("این بخش نیاز به اشتراک فعال دارد." +
                        "حساب کاربری شما اشتراک فعال ندارد." +
                        "لطفا جهت استفاده از تمام امکانات اپلیکیشن ابتدا اشتراک خریداری نمایید");

                loginButton.setVisibility(View.GONE);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(activity_list_sahm_signal.this, "خرید اشتراک", Toast.LENGTH_LONG).show();
                    }
                });

            } else {
                messageText.setText("جهت مشاهده این بخش وارد حساب کاربری خود شوید . " +
                        "اگر حساب کاربری ندارید ثبت نام نمایید");
                okButton.setText("ثبت نام");
                loginButton.setVisibility(View.VISIBLE);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            }


        }






    }

    private void loadPage(final Context context) {
        try {
            // Remove the loading placeholder row
            if (loadingIndex != 0) {
                signals.remove(loadingIndex);
                adapter.notifyItemRemoved(loadingIndex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!noMoreData) {
            try {

                pageNo++;
                // Built as namadUrl + actionParam + "show&pageno=N". pageNo is incremented
                // first, so the first request asks for page 1.
                requestUrl = activity_main.namadUrl + UiHelper.actionParam + "show" + "&pageno=" + pageNo;

                StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            responseText = response;

                            // Re-decode the response body as UTF-8
                            String decoded = new String(responseText.getBytes("ISO-8859-1"), "UTF-8");
                            responseText = decoded;
                            // Logs the full decoded body at debug level under a fixed tag.
                            Log.d("dfslf;", "Data: " + responseText);
                            JSONArray jsonArray = new JSONArray(responseText);
                            int count = jsonArray.length();

                            // A non-empty page keeps paging open; an empty one sets noMoreData, so
                            // later load-more calls send nothing.
                            if (count > 0) {
                                noMoreData = false;
                            } else {
                                noMoreData = true;
                            }

                            if (count > 0) {

                            // These are declared once, outside the loop, and cleared for each
                            // object below, so a failed read cannot carry a value over from the
                            // previous object.
                            String sahmId = "";
                            String Isin = "";
                            String Namad = "";
                            String SahmName = "";
                            String Tablos = "";

                                for (int i = 0; i < count; i++) {

                                    JSONObject jsonData = jsonArray.getJSONObject(i);

                                    // A missing key is caught per object, so the item is still
                                    // added, with that key empty, and later objects are still read.
                                    sahmId = Isin = Namad = SahmName = Tablos = "";
                                    try {
                                        sahmId =
                                                jsonData.getString("id");
                                         Isin =
                                                jsonData.getString("isin");
                                         Namad =
                                                jsonData.getString("namad");
                                         SahmName =
                                                jsonData.getString("name");
                                         Tablos =
                                                jsonData.getString("asset");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // For example, an object missing "namad" keeps its id and isin
                                    // but gets empty namad, name and asset, because reading stops
                                    // at the first key that throws.
                                    NamadItem item = (new NamadItem(
                                            sahmId, Isin, Namad, SahmName, Tablos));
                                    signals.add(item);

                                    adapter.notifyDataSetChanged();
                                }
                            }

                            // Runs after every parsed response, empty or not, so the spinner also
                            // stops when the last page has been reached.
                            swipeRefresh.setRefreshing(false);
                            adapter.setLoading(false);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            swipeRefresh.setRefreshing(false);
                            adapter.setLoading(false);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are not retried: one toast with the shared ErrorMsg string is
                        // shown and the spinner stops.
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        swipeRefresh.setRefreshing(false);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // The session values are sent as the POST form body; the page number
                        // travels only in the URL.
                        Map<String, String> params = new HashMap<>();
                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.requestBody);
                        params.put("ag", UserSession.hashmapUrl);
                        return params;
                    }
                };

                UiHelper.requestQueue(context).add(stringRequest);

                // Runs as soon as the request is queued, before any response arrives; the new rows
                // are announced from onResponse.
                adapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


    /**
     * Implements ShareListAdapter.OnShareClickListener, and onCreate passes this activity to the
     * adapter; the tapped item's name and namad appear in a long toast.
     */
    @Override
    public void onShareClick(NamadItem item) {
        // Handle the click event here
        Toast.makeText(this, "Selected: " + item.getName() + ", " + item.getNamad(), Toast.LENGTH_LONG).show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The back item from the shared main menu is made visible on this screen and handled in
        // onOptionsItemSelected.
        final MenuItem menuItem = menu.findItem(R.id.menu_back);
        menuItem.setVisible(true);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Both a submit and each text change run the adapter's filter, so the list narrows while
        // typing; returning false leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Do something when a query is submitted
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Do something when the text changes
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The search item is consumed here because its action view handles the input; the back
        // item goes through onBackPressed, so the signal refresh there runs as well.
        if (itemId == R.id.action_search) {
            return true;
        } else if (itemId == R.id.menu_back) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }





    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The application context outlives this activity, which is finishing here; the call runs
        // after super.onBackPressed.
        activity_buy_tahlil.refreshSignals(getApplicationContext());
        finish();
    }
}
