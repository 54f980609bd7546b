/*
 * Shows a paged list of signal items along with prices, a description and two enable flags, all
 * fetched by Volley POST requests. Each page's items are appended to one list that a RecyclerView
 * renders. The views and the paging state are static, so the static loadSignals and refreshSignals
 * share them with whichever instance last ran onCreate, and onCreate must run before either is
 * called. Every response also refreshes the prices, the description, payUrl and the visibility of
 * the two purchase buttons. One button opens a share-selection screen; the other opens a payment
 * popup built from payUrl.
 */
package com.evvitix.bourseapp.Others;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvitix.bourseapp.Extention.DigitUtils;
import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.adapter.OnLoadMoreListener;
import com.evvitix.bourseapp.adapter.SignalAdapter;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.data.SignalItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_buy_tahlil extends AppCompatActivity {

    private static LinearLayout disconnectLayout;//disconnect
    private static ScrollView scrollView;
    private static RelativeLayout buySignalLayout,signalOfferLayout;//btn's
    /**
     * Payment base address taken from "UrlPay" in the latest response. The offer handler treats ""
     * as not loaded yet and concatenates query parameters onto it with no separator added.
     */
    public static String payUrl="";
    /**
     * Price strings copied from the latest response. Reload resets them to "", which is how the
     * buy handler tells whether any response has been parsed.
     */
    public static String priceOffer="",priceSignal="";
    private static TextView signalText,signalOfferText,descriptionText,noSignalText;//signal's txt
    private static RecyclerView signalsRecycler;//signals list
    private static SignalAdapter signalAdapter;//adapter
    /**
     * The same list instance handed to SignalAdapter. It is only changed in place (add, clear),
     * and each change is followed by notifyDataSetChanged so the adapter sees it.
     */
    private static List<SignalItem> signals;//list

    //paging state
    private static int pageNo;
    /**
     * Stays true until the first response is parsed, so the no-signal text appears only when page
     * 1 is empty, not when a later page runs out.
     */
    private static boolean firstLoad;
    /**
     * Once set, loadSignals sends no more requests until a reload or refresh clears it.
     */
    private static boolean lastPageReached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_tahlil);

        disconnectLayout=(LinearLayout)findViewById(R.id.LinDisconnect);
        LinearLayout reloadLayout=(LinearLayout)findViewById(R.id.LinRload);

        scrollView=(ScrollView) findViewById(R.id.Scroll_ActBuySignal);
        buySignalLayout=(RelativeLayout)findViewById(R.id.RelBuySignalSham_ActBuySignal);
        signalOfferLayout=(RelativeLayout)findViewById(R.id.RelSignalOffer_ActBuySignal);
        RelativeLayout backLayout=(RelativeLayout)findViewById(R.id.RelBack_ActBuySignal);
        RelativeLayout refreshLayout=(RelativeLayout)findViewById(R.id.RelRefresh_ActBuyTahlil);
        signalText=(TextView)findViewById(R.id.TxtSignal_ActBuySignal);
        signalOfferText =(TextView)findViewById(R.id.TxtSignalOffer_ActBuySignal);
        descriptionText=(TextView)findViewById(R.id.TxtDes_ActBuySignal);
        noSignalText=(TextView)findViewById(R.id.TxtNoSignal_ActBuySignal);
        signalsRecycler =(RecyclerView)findViewById(R.id.RecyclerSignals_ActBuySignal);
        LinearLayout signalBoxLayout=(LinearLayout)findViewById(R.id.LinBoxBtnSignal);

        // The statics outlive the activity, so they are reset here. Without this, a second visit
        // would continue from the old pageNo and might find lastPageReached already true, so it
        // would load nothing.
        firstLoad=true;
        lastPageReached=false;
        pageNo =0;
        signals=new ArrayList<>();

        // set adapter and RecyclerView
        signalsRecycler.setLayoutManager(new LinearLayoutManager(this));
        signalAdapter = new SignalAdapter(signals,this, signalsRecycler);
        signalsRecycler.setAdapter(signalAdapter);
        // Each load-more callback asks for the next page. When lastPageReached is set, the call
        // does nothing.
        signalAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadSignals(getApplicationContext());
            }
        });

        //run load signals function
        loadSignals(this);

        // With nested scrolling off, the list scrolls as part of the surrounding ScrollView
        // instead of on its own.
        signalsRecycler.setNestedScrollingEnabled(false);

        //click on buy signal
        buySignalLayout.setVisibility(View.GONE);
        signalOfferLayout.setVisibility(View.GONE);
        buySignalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty priceSignal means no response has been parsed yet. In that case the
                // handler shows a waiting text and sends another page request instead of
                // navigating. pageNo has already advanced, so that request asks for the next page
                // number.
                if(activity_buy_tahlil.priceSignal!=null) {
                    if (!activity_buy_tahlil.priceSignal.equals("")) {
                        Intent toSelectSahm = new Intent(activity_buy_tahlil.this, activity_list_sahm_signal.class);
                        startActivity(toSelectSahm);
                    } else {
                        activity_buy_tahlil.priceSignal = "";
                        activity_buy_tahlil.priceOffer = "";
                        descriptionText.setText("در حال دریافت اطلاعات");
                        activity_buy_tahlil.loadSignals(activity_buy_tahlil.this);
                    }
                }
            }
        });

        //reload page
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                // Full reset before loading again. pageNo 0 makes the next request ask for page 1,
                // firstLoad true lets an empty first page show the no-signal text again, and the
                // list is cleared before the adapter is notified so old rows disappear.
                priceSignal = "";
                priceOffer = "";
                firstLoad=true;
                pageNo=0;
                lastPageReached=false;
                signals.clear();
                signalsRecycler.removeAllViews();
                signalAdapter.notifyDataSetChanged();

                descriptionText.setText("در حال دریافت اطلاعات");
                activity_buy_tahlil.loadSignals(activity_buy_tahlil.this);
            }
        });

        //show pay popup
        signalOfferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // payUrl is "" until a response arrives, so tapping early only shows a retry
                // toast.
                if (!payUrl.equals("")) {

                    String desText = "جهت تکمیل سفارش گزینه پرداخت را انتخاب نمایید تا وارد درگاه پرداخت شوید" +
                            "\nمبلغ قابل پرداخت : " + DigitUtils.toPersianDigits(priceOffer) + " تومان";

                    // Example: with payUrl "P?" and userName "u1", the popup receives
                    // "P?id=u1&post=2&s=0".
                    String pay_url= payUrl+"id="+ UserSession.userName+"&post=2&s=0";

                    UiHelper.showPayPopup(activity_buy_tahlil.this, v, desText, pay_url);

                } else {
                    Toast.makeText(getApplicationContext(), "لطفا چند لحظه دیگر امتحان کنید", Toast.LENGTH_LONG).show();
                }
            }
        });

        //click on back
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity_buy_tahlil.this.onBackPressed();
            }
        });

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the reload button, refresh keeps firstLoad and the prices. An empty first
                // page after a refresh therefore does not show the no-signal text.
                activity_buy_tahlil.refreshSignals(getApplicationContext());
            }
        });
    }

    //reload signals from the first page
    public static void refreshSignals(final Context appContext) {
        pageNo=0;
        lastPageReached=false;
        signalsRecycler.removeAllViews();
        signals.clear();
        signalAdapter.notifyDataSetChanged();

        // The list is cleared and the adapter notified before the request, so rows from the new
        // page 1 are not appended after stale ones.
        loadSignals(appContext);
    }

    //load signals
    private static void loadSignals(final Context appContext) {
        String URL;
        try {
            // pageNo is incremented before the URL is built. Starting from 0, the first call asks
            // for pageno=1, the next for pageno=2, and so on.
            if(!lastPageReached){

                pageNo+=1;

                // Example: with signalUrl "S" and pageNo 3, the URL is "S&action=show&pageno=3".
                URL= activity_main.signalUrl +"&action=show&pageno="+ pageNo;

                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {

                                    // Gets the body's bytes as ISO-8859-1 and decodes them again
                                    // as UTF-8. This recovers multi-byte text, such as the Persian
                                    // fields, when the body was first decoded as Latin-1.
                                    String responseJson = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                    JSONObject jSignal = new JSONObject(responseJson);

                                    // "prices" and "list" are read as strings and parsed again, so
                                    // each must hold JSON array text.
                                    String prices = jSignal.getString("prices");
                                    String arraySignalsString = jSignal.getString("list");

                                    JSONArray arrayPrices = new JSONArray(prices);
                                    // Only the first element of prices is used. Its fields
                                    // overwrite the shared price state on every page, not only on
                                    // page 1.
                                    JSONObject jPrice = arrayPrices.getJSONObject(0);
                                    priceSignal = jPrice.getString("price_signal");
                                    priceOffer = jPrice.getString("price_offer");

                                    String description = jPrice.getString("des");
                                    String enableSignal=jPrice.getString("EnabelSignal");
                                    String enableTahlil=jPrice.getString("EnabelTahlil");
                                    payUrl = jPrice.getString("UrlPay");

                                    signalText.setText(DigitUtils.toPersianDigits(DigitUtils.addThousandsSeparators(priceSignal)+" تومان"));
                                    signalOfferText.setText(DigitUtils.toPersianDigits(DigitUtils.addThousandsSeparators(priceOffer)+" تومان"));
                                    descriptionText.setText(DigitUtils.toPersianDigits(description));
                                    Log.d("fdsfjlksdjf","EnabelSignal : "+ enableSignal+" EnabelTahlil: "+ enableTahlil);

                                    // EnabelSignal controls the offer button and EnabelTahlil
                                    // controls the buy button. Only the exact value "F" hides a
                                    // button; any other value, including "", shows it.
                                    if(enableSignal.equals("F")){
                                        signalOfferLayout.setVisibility(View.GONE);
                                    }else {
                                        signalOfferLayout.setVisibility(View.VISIBLE);
                                    }

                                    if(enableTahlil.equals("F")){
                                        buySignalLayout.setVisibility(View.GONE);
                                    }else{
                                        buySignalLayout.setVisibility(View.VISIBLE);
                                    }

                                    JSONArray arraySignals = new JSONArray(arraySignalsString);
                                    int listLength=arraySignals.length();

                                    // An empty page marks the end of the list. Because loadSignals
                                    // stops requesting once this is true, only reload or refresh
                                    // clears it.
                                    if(listLength == 0){
                                        lastPageReached=true;
                                    }else{
                                        lastPageReached=false;
                                    }

                                    // Example: if the first response has 0 items, the text shows.
                                    // If page 1 has 5 items and page 2 has 0, it stays hidden
                                    // because firstLoad is already false.
                                    if(firstLoad && listLength==0){
                                        noSignalText.setVisibility(View.VISIBLE);
                                    }else{
                                        noSignalText.setVisibility(View.GONE);
                                    }

                                    firstLoad=false;

                                    // Items are appended in server order after those already
                                    // loaded, so pages accumulate in one list.
                                    for (int i = 0; i < listLength; i++) {

                                        //current json
                                        JSONObject jCurrent = arraySignals.getJSONObject(i);

                                        String id = jCurrent.getString("id");
                                        String shareId = jCurrent.getString("sahm_id");
                                        String shareName = jCurrent.getString("sahm_name");
                                        String image = jCurrent.getString("signal_pic");
                                        String signalDescription = jCurrent.getString("signal_des");
                                        String state = jCurrent.getString("state");
                                        String time = jCurrent.getString("sal");

                                        signals.add(new SignalItem(id, shareId, shareName, image, signalDescription, state, time));
                                        signalAdapter.notifyDataSetChanged();
                                    }
                                    // Loading is cleared on success and also on a parse failure,
                                    // so the adapter can ask for another page afterwards.
                                    signalAdapter.setLoading(false);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    signalAdapter.setLoading(false);
                                }
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Swaps the content for the disconnect layout. pageNo was already
                                // incremented for this failed request, and the reload button
                                // zeroes it before trying again.
                                disconnectLayout.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                                signalAdapter.setLoading(false);
                                Toast.makeText(appContext, appContext.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String,String> params = new HashMap<>();
                        params.put("user_name",UserSession.userName);
                        params.put("token",UserSession.token);
                        params.put("body",UserSession.requestBody);
                        params.put("ag",UserSession.hashmapUrl);
                        return params;
                    }
                };
                UiHelper.requestQueue(appContext).add(stringRequest);
            }
        }catch (Exception e){
            // Only logs. An exception here means no request was queued, although pageNo may
            // already have advanced.
            e.printStackTrace();
        }
    }
}
