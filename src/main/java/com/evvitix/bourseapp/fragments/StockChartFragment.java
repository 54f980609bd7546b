/*
 * Shows a web-rendered chart for one index and lets the user switch the index and the time range.
 * onCreateView builds a base URL from activity_main.chartShakhesUrl and UserSession values. Every
 * tab and period button appends the current selectedId, and for period buttons an stime value,
 * then hands the URL to loadChart, which shows a loading frame that the WebViewClient hides when
 * the page finishes. The third tab fetches an index list by a Volley POST on first use, caches the
 * raw JSON in listJson and shows it in a popup grid; later clicks reuse that cache. chartView,
 * loadingFrame, selectedId and popupWindow are static, so loadChart can run only after
 * onCreateView has assigned the two views.
 */
package com.evvitix.bourseapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.adapter.IndexListAdapter;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.data.IndexItem;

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

public class StockChartFragment extends Fragment {
    /**
     * Static so that the static loadChart can reach it; it holds the view inflated by the most
     * recent onCreateView call.
     */
    private static WebView chartView ;
    private static FrameLayout loadingFrame ;
    private LinearLayout tab3Layout;
    private LinearLayout tab2Layout;
    private LinearLayout tab1Layout;
    /**
     * Index id placed in the id parameter of every chart URL built here; onCreateView resets it to
     * "1", and the first two tabs set it to "1" or "2".
     */
    public static String selectedId  ;
    /**
     * Raw index-list JSON. The empty string means the list has not been fetched, and that decides
     * whether the third tab fetches the list or reuses it.
     */
    private String listJson ;
    private List<IndexItem> listItems ;
    private IndexListAdapter listAdapter ;
    /**
     * Created anew by each showListPopup call; the OK button dismisses whichever popup it
     * currently refers to.
     */
    public static PopupWindow popupWindow ;

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup group , Bundle bundle){
        // Inflated without attaching to the container, as Fragment.onCreateView requires, because
        // the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_3 , group , false);
        final TextView txt24Month = (TextView) view.findViewById(R.id.Txt24Mount_Frg3);
        final TextView txt12Month = (TextView) view.findViewById(R.id.Txt12Mount_Frg3);
        final TextView txt6Month = (TextView) view.findViewById(R.id.Txt6Mount_Frg3);
        final TextView txt3Month = (TextView) view.findViewById(R.id.Txt3Mount_Frg3);
        final TextView txt1Month = (TextView) view.findViewById(R.id.Txt1Mount_Frg3);
        final TextView txt1Week = (TextView) view.findViewById(R.id.Txt1Week_Frg3);
        chartView = (WebView) view.findViewById(R.id.WebView_Frg3);
        loadingFrame = (FrameLayout) view.findViewById(R.id.FrmLoading_Frg3);
        tab1Layout = (LinearLayout) view.findViewById(R.id.Tab1_Frg3);
        tab2Layout = (LinearLayout) view.findViewById(R.id.Tab2_Frg3);
        tab3Layout = (LinearLayout) view.findViewById(R.id.Tab4_Frg3);
        // Resetting on every view creation clears the cached list, so the first third-tab click
        // after recreation fetches it again.
        listJson = "";
        selectedId = "1";

        // Shared prefix for every chart request; each click handler adds the id parameter and
        // optionally stime, each joined by UiHelper.paramSeparator.
        final  String baseUrl = activity_main.chartShakhesUrl + UiHelper.paramSeparator + "ag=" + UserSession.hashmapUrl + UiHelper.paramSeparator + "bd="+ UserSession.requestBody ;
        WebSettings webSettings = chartView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");

        // The chart page needs JavaScript; with it off the WebView would load the page but render
        // no chart.
        chartView.getSettings().setJavaScriptEnabled(true) ;
        webSettings.setSupportZoom(true);
        // One client per view creation handles link navigation, load errors and the end of loading
        // for all later loadChart calls.
        chartView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link here keeps navigation inside this WebView
                // instead of handing the URL to another app.
                chartView.loadUrl(url);
                chartView.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Uses getActivity and getResources, so it assumes the fragment is still attached
                // when the error arrives; the toast text is the error string followed by the
                // WebView's description.
                Toast.makeText(getActivity(), getResources().getString(R.string.ErrorMsg) + description, Toast.LENGTH_SHORT).show();
                // Hide the chart shortly after a load error
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception from the delayed hide is printed rather than propagating
                        // out of the Handler callback.
                        try {
                            chartView.setVisibility(View.GONE);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Swaps the loading frame for the chart once any page load completes, including
                // loads started through shouldOverrideUrlLoading.
                chartView.setVisibility(View.VISIBLE);
                loadingFrame.setVisibility(View.GONE);
            }
        });
        // The initial load has no stime parameter, so the request is baseUrl + separator + "id=1".
        loadChart(baseUrl + UiHelper.paramSeparator + "id=" + selectedId );
        tab1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the first tab active, resets the period highlight to the one-week label,
                // and reloads with id 1 and no stime parameter.
                tab3Layout.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                tab2Layout.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                tab1Layout.setBackgroundColor(getActivity().getResources().getColor(R.color.BgTab));
                txt24Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt12Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt6Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt3Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt1Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt1Week.setBackgroundColor(getActivity().getResources().getColor(R.color.red));
                selectedId = "1" ;

                loadChart(baseUrl + UiHelper.paramSeparator + "id=" + selectedId );

            }
        });

        tab2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the first tab, but it selects id "2"; the one-week label is
                // highlighted again while the URL carries no stime.
                tab3Layout.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                tab1Layout.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                tab2Layout.setBackgroundColor(getActivity().getResources().getColor(R.color.BgTab));
                txt24Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt12Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt6Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt3Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt1Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt1Week.setBackgroundColor(getActivity().getResources().getColor(R.color.red));

                selectedId = "2" ;



                loadChart(baseUrl + UiHelper.paramSeparator + "id=" + selectedId );

            }
        });

        tab3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the tab colours change here; the period highlight and selectedId stay as
                // they were, and no chart is reloaded.
                tab3Layout.setBackgroundColor(getActivity().getResources().getColor(R.color.BgTab));
                tab1Layout.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                tab2Layout.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                // A non-empty cache skips the network. An empty one triggers loadList, whose
                // success handler opens the popup itself.
                if (!listJson.equals(""))
                {
                    showListPopup();
                }
                else {
                    loadList(getActivity());
                }
            }
        });
        txt24Month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each period button highlights itself, whitens the other five and reloads the
                // chart for the current selectedId with its own stime value.
                txt24Month.setBackgroundColor(getActivity().getResources().getColor(R.color.red));
                txt12Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt6Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt3Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt1Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt1Week.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));

                // With selectedId "2" this requests baseUrl + separator + "id=2" + separator +
                // "stime=two_year"; the id comes from the static field at click time, not at
                // setup.
                loadChart(baseUrl + UiHelper.paramSeparator + "id=" + selectedId + UiHelper.paramSeparator
                        + "stime=two_year" );

            }
        });

        txt12Month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt24Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt12Month.setBackgroundColor(getActivity().getResources().getColor(R.color.red));
                txt6Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt3Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt1Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt1Week.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));

                loadChart(baseUrl + UiHelper.paramSeparator + "id=" + selectedId + UiHelper.paramSeparator
                        + "stime=twele_mount" );

            }
        });

        txt6Month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt24Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt12Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt6Month.setBackgroundColor(getActivity().getResources().getColor(R.color.red));
                txt3Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt1Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt1Week.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));

                loadChart(baseUrl + UiHelper.paramSeparator + "id=" + selectedId + UiHelper.paramSeparator
                        + "stime=six_mount" );

            }
        });

        txt3Month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt24Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt12Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt6Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt3Month.setBackgroundColor(getActivity().getResources().getColor(R.color.red));
                txt1Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt1Week.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));

                loadChart(baseUrl + UiHelper.paramSeparator + "id=" + selectedId + UiHelper.paramSeparator
                        + "stime=tree_mount" );

            }
        });

        txt1Month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt24Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt12Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt6Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt3Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt1Month.setBackgroundColor(getActivity().getResources().getColor(R.color.red));
                txt1Week.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));

                loadChart(baseUrl + UiHelper.paramSeparator + "id=" + selectedId + UiHelper.paramSeparator
                        + "stime=one_mount" );

            }
        });

        txt1Week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt24Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt12Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt6Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt3Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt1Month.setBackgroundColor(getActivity().getResources().getColor(R.color.withe));
                txt1Week.setBackgroundColor(getActivity().getResources().getColor(R.color.red));

                loadChart(baseUrl + UiHelper.paramSeparator + "id=" + selectedId + UiHelper.paramSeparator
                        + "stime=one_week" );

            }
        });

        return  view ;
    }


    private void loadList(final Context ctx) {
        try {
            // The action name is appended after UiHelper.actionParam to activity_main.otherUrl;
            // the credentials travel in the POST form parameters below.
            String url = activity_main.otherUrl + UiHelper.actionParam + "shakhes_list";

            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String str) {

                            try {
                                // Re-decode the response body as UTF-8
                                listJson = new String(str.getBytes("ISO-8859-1"), "UTF-8");
                                // The popup opens immediately after the first successful fetch. If
                                // decoding throws, listJson stays empty, so the next third-tab
                                // click fetches again.
                                showListPopup();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Uses the passed context rather than getActivity, and leaves listJson
                            // empty, so a later click retries the request.
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley encodes these as the form body of the POST; they are read from
                    // UserSession when the request is sent, not when it is built.
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", UserSession.userName);
                    params.put("token", UserSession.token);
                    params.put("body", UserSession.requestBody);
                    params.put("ag", UserSession.hashmapUrl);
                    return params;
                }
            };
            // Sends the request asynchronously, so loadList returns before any response arrives
            // and both listeners run later on the main thread.
            UiHelper.requestQueue(ctx).add(request);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Precondition: onCreateView must already have set chartView and loadingFrame, or this throws
     * NullPointerException. The frame stays visible until onPageFinished hides it.
     */
    public static void loadChart(String url){
        loadingFrame.setVisibility(View.VISIBLE);
        chartView.loadUrl(url);

    }

    /**
     * Builds a fresh full-screen popup from listJson on each call, so items from earlier popups
     * are never carried over.
     */
    private void showListPopup(){
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = li.inflate(R.layout.popup_list_shakhes , null);
        // Focusable so that the popup receives touch and key focus while it is shown.
        popupWindow = new PopupWindow(popupView , RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.update();

        RelativeLayout BtnOk = (RelativeLayout) popupView.findViewById(R.id.PopupListShakhes_BtnOk);
        TextView TxtGenre = (TextView) popupView.findViewById(R.id.PopupListShakhes_TxtGenre);
        RecyclerView listRecycler = (RecyclerView) popupView.findViewById(R.id.PopupListShakhes_Recycler);

        // The heading is a fixed literal here, not a string resource.
        TxtGenre.setText("شاخص ها");
        listItems = new ArrayList<>();
        listRecycler.removeAllViews();
        // Two-column grid; items fill rows left to right in the order of the JSON array.
        listRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        listAdapter = new IndexListAdapter(listItems, getActivity(), listRecycler);
        listRecycler.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();

        // An empty cache leaves the grid empty, but the popup is still shown below.
        if (!listJson.equals("")) {
            try {
                JSONArray array = new JSONArray(listJson);
                for (int i = 0, count = array.length(); i < count; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // Each element needs both "id" and "title". A missing key skips just that
                    // element, while a payload that is not a JSON array is caught by the outer try
                    // and leaves the list empty.
                    try {
                        String tempId = jsonObject.getString("id");
                        String tempTitle = jsonObject.getString("title");

                        listItems.add(new IndexItem(tempId, tempTitle));
                        listAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Dismiss is the only exit this code wires up inside the popup.
        BtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // tab3Layout serves only to supply a window token; with CENTER gravity and zero offsets
        // the popup is centred in that window.
        popupWindow.showAtLocation(tab3Layout , Gravity.CENTER , 0 , 0);


    }
}
