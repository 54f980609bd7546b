/*
 * Shows three price lists (currency, gold, metal), each in its own RecyclerView inside a
 * SwipeRefreshLayout. Three tabs switch which list is visible and change the column headings. One
 * POST request fills all three lists: the first object of the response holds "check", containing
 * the currency array, and "check2", whose first and second elements hold the gold and metal
 * arrays. A swipe on any list calls refreshAll, which empties all three lists and reloads them
 * together. The spinners are turned on in onCreate and turned off either on a request error or
 * after all three lists have parsed.
 */
package com.evvitix.bourseapp.Others;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.adapter.CurrencyAdapter;
import com.evvitix.bourseapp.data.CurrencyItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_currency extends AppCompatActivity {

    /**
     * One refresh layout per list. The tab handlers keep exactly one of them visible, and that
     * hides or shows the list inside it.
     */
    private SwipeRefreshLayout currencyRefresh, goldRefresh, metalRefresh;

    private RecyclerView currencyRecycler, goldRecycler, metalRecycler;
    private CurrencyAdapter currencyAdapter, goldAdapter, metalAdapter;

    /**
     * Handed to the adapters and only changed in place, so clear and add followed by
     * notifyDataSetChanged update what is shown.
     */
    private List<CurrencyItem> currencies = new ArrayList<>();
    private List<CurrencyItem> goldItems = new ArrayList<>();
    private List<CurrencyItem> metalItems = new ArrayList<>();
    /**
     * Set inside the response handler on each load; each new response overwrites the previous
     * values.
     */
    private String responseJson, checkJson;

    LinearLayout goldTab, currencyTab, metalTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency);

        currencyRefresh = (SwipeRefreshLayout) findViewById(R.id.SwipeRecycler_ActArz);
        goldRefresh = (SwipeRefreshLayout) findViewById(R.id.SwipeRecyclerGold_ActArz);
        metalRefresh = (SwipeRefreshLayout) findViewById(R.id.SwipeRecyclerFelezat_ActArz);

        goldTab = (LinearLayout) findViewById(R.id.TabTala_ActArz);
        currencyTab = (LinearLayout) findViewById(R.id.TabArz_ActArz);
        metalTab = (LinearLayout) findViewById(R.id.TabFelezat_ActArz);

        currencyRecycler = (RecyclerView) findViewById(R.id.Recycler_ActArz);
        goldRecycler = (RecyclerView) findViewById(R.id.RecyclerGold_ActArz);
        metalRecycler = (RecyclerView) findViewById(R.id.RecyclerFelezat_ActArz);

        // Column headings shared by all three tabs. Currency and gold use the rial labels; metal
        // switches them to dollar.
        TextView priceChangeTitle = (TextView) findViewById(R.id.TxtPriceChangeTitle_Frg2);
        TextView priceTitle = (TextView) findViewById(R.id.TxtPriceTitle_Frg2);


        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.RelIcMenu_ToolBarMess);


        // gold tab click
        goldTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                metalTab.setBackgroundColor(getResources().getColor(R.color.withe));
                currencyTab.setBackgroundColor(getResources().getColor(R.color.withe));
                goldTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                metalRefresh.setVisibility(View.GONE);
                currencyRefresh.setVisibility(View.GONE);
                goldRefresh.setVisibility(View.VISIBLE);
                priceTitle.setText("قیمت (ریال)");
                priceChangeTitle.setText("تغییر (ریال)");
            }
        });

        // currency tab click
        currencyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                metalTab.setBackgroundColor(getResources().getColor(R.color.withe));
                goldTab.setBackgroundColor(getResources().getColor(R.color.withe));
                currencyTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                currencyRefresh.setVisibility(View.VISIBLE);
                goldRefresh.setVisibility(View.GONE);
                metalRefresh.setVisibility(View.GONE);
                priceTitle.setText("قیمت (ریال)");
                priceChangeTitle.setText("تغییر (ریال)");
            }
        });

        // metal tab click
        metalTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goldTab.setBackgroundColor(getResources().getColor(R.color.withe));
                currencyTab.setBackgroundColor(getResources().getColor(R.color.withe));
                metalTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                metalRefresh.setVisibility(View.VISIBLE);
                currencyRefresh.setVisibility(View.GONE);
                goldRefresh.setVisibility(View.GONE);
                // Only the metal tab uses the dollar headings, so leaving it through either other
                // tab restores the rial labels.
                priceTitle.setText("قیمت (دلار)");
                priceChangeTitle.setText("تغییر (دلار)");
            }
        });


        // All three spinners run until loadCurrencies finishes. The success path turns them off
        // only after every list has parsed, and the error path turns them off immediately.
        currencyRefresh.setRefreshing(true);
        goldRefresh.setRefreshing(true);
        metalRefresh.setRefreshing(true);

        // set adapters and RecyclerViews
        currencyRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Each adapter gets its list and the application context rather than the activity.
        currencyAdapter = new CurrencyAdapter(currencies, getApplicationContext(), currencyRecycler);
        currencyRecycler.setAdapter(currencyAdapter);

        goldRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        goldAdapter = new CurrencyAdapter(goldItems, getApplicationContext(), goldRecycler);
        goldRecycler.setAdapter(goldAdapter);

        metalRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        metalAdapter = new CurrencyAdapter(metalItems, getApplicationContext(), metalRecycler);
        metalRecycler.setAdapter(metalAdapter);


        // One request fills all three lists. Swipe listeners are attached afterwards, but none can
        // fire before onCreate returns.
        loadCurrencies(getApplicationContext());

        // back btn click
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity_currency.this.onBackPressed();
            }
        });


        // on refresh currency
        currencyRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAll();
            }
        });

        // on refresh gold
        goldRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAll();
            }
        });

        // on refresh metal
        metalRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAll();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    // load currency, gold and metal lists
    private void loadCurrencies(final Context applicationContext) {
        String URL;
        try {

            // Example: with otherUrl "O" and actionParam "&a=", the URL is "O&a=arz".
            URL = activity_main.otherUrl + UiHelper.actionParam + "arz";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                // convert response
                                responseJson = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                JSONArray jCurrent = new JSONArray(responseJson);
                                // An empty top-level array adds nothing and leaves the spinners
                                // on, because setRefreshing(false) runs only at the end of the
                                // inner try or in the error listener.
                                if (jCurrent.length() > 0) {
                                    JSONObject jCurrency = jCurrent.getJSONObject(0);

                                    // A failure part-way leaves the lists parsed so far filled and
                                    // the later ones empty. The spinners also stay on, because the
                                    // setRefreshing(false) calls after the metal list are skipped.
                                    try {
                                        // load currencies
                                        checkJson = jCurrency.getString("check");
                                        String check2Json = jCurrency.getString("check2");
                                        JSONArray jCheckArray = new JSONArray(checkJson);
                                        // Currency rows come from the "main" field of the first
                                        // element of "check". Its value must be JSON array text.
                                        String mainJson = jCheckArray.getJSONObject(0).getString("main");
                                        Log.d("dsopodc", mainJson);
                                        JSONArray jCurrencyArray = new JSONArray(mainJson);
                                        int listLength = jCurrencyArray.length();
                                        for (int i = 0; i < listLength; i++) {
                                            //current json
                                            JSONObject jCurrentItems = jCurrencyArray.getJSONObject(i);

                                            String name = jCurrentItems.getString("name");
                                            String fPrice = jCurrentItems.getString("fPrice");
                                            String diff = jCurrentItems.getString("diff");
                                            String type = jCurrentItems.getString("type");
                                            String isTop = jCurrentItems.getString("isTop");
                                            String pic = jCurrentItems.getString("pic");


                                            // Every field is read with getString, so a row missing
                                            // any of the six keys throws, and the rest of the
                                            // response is not parsed.
                                            currencies.add(new CurrencyItem(name, fPrice, diff, type, isTop, pic));
                                        }

                                        currencyAdapter.notifyDataSetChanged();

                                        // load gold
                                        JSONArray jCheckGoldArray = new JSONArray(check2Json);
                                        String goldJson = jCheckGoldArray.getJSONObject(0).getString("main");
                                        String metalJson = jCheckGoldArray.getJSONObject(1).getString("main");


                                        JSONArray jGoldArray = new JSONArray(goldJson);
                                        int goldLen = jGoldArray.length();

                                        for (int i = 0; i < goldLen; i++) {
                                            //current json
                                            JSONObject jGoldItems = jGoldArray.getJSONObject(i);

                                            String Gname = jGoldItems.getString("name");
                                            String fPriceGold = jGoldItems.getString("fPrice");
                                            String diffGold = jGoldItems.getString("diff");
                                            String typeGold = jGoldItems.getString("type");
                                            String isTopGold = jGoldItems.getString("isTop");
                                            String picGold = jGoldItems.getString("pic");

                                            goldItems.add(new CurrencyItem(Gname, fPriceGold, diffGold, typeGold, isTopGold, picGold));
                                        }

                                        goldAdapter.notifyDataSetChanged();


                                        // load metals
                                        JSONArray jMetalArray = new JSONArray(metalJson);
                                        int metalLen = jMetalArray.length();
                                        for (int i = 0; i < metalLen; i++) {
                                            //current json
                                            JSONObject jMetalItems = jMetalArray.getJSONObject(i);

                                            String Mname = jMetalItems.getString("name");
                                            String fPriceMetal = jMetalItems.getString("fPrice");
                                            String diffMetal = jMetalItems.getString("diff");
                                            String typeMetal = jMetalItems.getString("type");
                                            String isTopMetal = jMetalItems.getString("isTop");
                                            String picMetal = jMetalItems.getString("pic");

                                            metalItems.add(new CurrencyItem(Mname, fPriceMetal, diffMetal, typeMetal, isTopMetal, picMetal));
                                        }

                                        metalAdapter.notifyDataSetChanged();

                                        // Spinners are stopped only after currency, gold and metal
                                        // have all been added.
                                        currencyRefresh.setRefreshing(false);
                                        goldRefresh.setRefreshing(false);
                                        metalRefresh.setRefreshing(false);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Stops all three spinners and shows the error toast. After a failed
                            // refresh the lists stay empty, because refreshAll cleared them before
                            // the request.
                            Toast.makeText(applicationContext, applicationContext.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            currencyRefresh.setRefreshing(false);
                            goldRefresh.setRefreshing(false);
                            metalRefresh.setRefreshing(false);
                        }
                    }
            ) {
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
            UiHelper.requestQueue(applicationContext).add(stringRequest);
            //refresh recycler
            currencyAdapter.notifyDataSetChanged();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // refresh all lists
    private void refreshAll() {

        currencyRecycler.removeAllViews();
        goldRecycler.removeAllViews();
        metalRecycler.removeAllViews();

        currencies.clear();
        goldItems.clear();
        metalItems.clear();

        currencyAdapter.notifyDataSetChanged();
        goldAdapter.notifyDataSetChanged();
        metalAdapter.notifyDataSetChanged();

        loadCurrencies(getApplicationContext());

    }
}
