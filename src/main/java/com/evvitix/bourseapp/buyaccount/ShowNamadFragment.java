/*
 * Shows the details of one selected stock symbol by switching between content frames through a
 * strip of tab buttons, each frame filled from its own server source. Creating the view resets the
 * static paging state and load flags, binds the views and calls fetchCheckUrls. The answer to that
 * call supplies per-symbol addresses and starts a Handler loop that reloads the quote with
 * loadNamadInfo every 4.5 s while the info tab stays selected. Every other tab loads lazily: a tab
 * click shows its frame and calls its loader only while that tab's NeedsLoad flag is true, and the
 * loader clears the flag. The post, codal, message and history lists page through results using a
 * null loading row, a page counter and an end flag that an empty page sets. The indicator tab
 * downloads a page on a background thread, cuts an embedded value out of it and posts that value
 * to the server, whose reply becomes list rows.
 */
package com.evvitix.bourseapp.buyaccount;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvitix.bourseapp.Extention.CompactNumber;
import com.evvitix.bourseapp.Extention.DigitUtils;
import com.evvitix.bourseapp.Extention.PriceColorizer;
import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.adapter.CodalAdapter;
import com.evvitix.bourseapp.adapter.HistoryAdapter;
import com.evvitix.bourseapp.adapter.IndicatorAdapter;
import com.evvitix.bourseapp.adapter.MessageAdapter;
import com.evvitix.bourseapp.adapter.OnLoadMoreListener;
import com.evvitix.bourseapp.adapter.PostAdapter;
import com.evvitix.bourseapp.data.ChannelItem;
import com.evvitix.bourseapp.data.CodalItem;
import com.evvitix.bourseapp.data.HistoryItem;
import com.evvitix.bourseapp.data.IndicatorItem;
import com.evvitix.bourseapp.data.InboxMessage;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that shows one symbol (handed over by activity_main.openShowNamad) across eight tabs: info,
 * chart, posts, codal, messages, history, indicator and sahm negar. All views and paging state are
 * static and shared by every instance; each onCreateView rebinds them to its own freshly inflated
 * views, so the most recently created view is the one that gets updated.
 */
public class ShowNamadFragment extends Fragment {

    //-------------------------> NamadInfo Init
    private static TextView tradeVolumeRankText,tradeVolumeRankGroupText,correlationMainIndexText,
            correlationDollarText,zaribNaghdShavandegiText,marketValueRankText,marketValueRankGroupText,monthProfitRankText,
            monthProfitRankGroupText,sectorPeText,peText,profitAllDaysText,profit365DaysText,profit182DaysText,
            profit91DaysText,profit30DaysText,profit7DaysText,alertsText,indexAffectText,qStatusText,statusText;
    /**
     * The B1R2 row of the trade table, filled by loadNamadInfo: F1 is the best ask price, F2 the
     * absolute last-trade change with its percent in brackets, F3 the last trade price and F4 the
     * best bid price. F1 to F4 of this row alone also go through DigitUtils.toLatinDigits.
     */
    private static TextView tradeTableB1R2F1;
    private static TextView tradeTableB1R2F2;
    private static TextView tradeTableB1R2F3;
    private static TextView tradeTableB1R2F4;
    /**
     * The B1R4 row: F1 is the previous day price, F2 the absolute final price change with its
     * percent, F3 the final price and F4 the first trade price. F2 is colored by the sign of the
     * final price percent change.
     */
    private static TextView tradeTableB1R4F1;
    private static TextView tradeTableB1R4F2;
    private static TextView tradeTableB1R4F3;
    private static TextView tradeTableB1R4F4;
    /**
     * The B2R2 row: F1 is the base quantity and F3 the trade count, both with thousands
     * separators. F2 (total trade value) and F4 (trade quantity) are parsed as long and shortened
     * by CompactNumber.formatCompact.
     */
    private static TextView tradeTableB2R2F1;
    private static TextView tradeTableB2R2F2;
    private static TextView tradeTableB2R2F3;
    private static TextView tradeTableB2R2F4;
    /**
     * The B3 block: R1 holds the lowest (F1) and highest (F2) trade price, R2 holds the lower (F1)
     * and upper (F2) price thresholds, and R3F1 holds the last trade time exactly as the server
     * sends it.
     */
    private static TextView tradeTableB3R1F1;
    private static TextView tradeTableB3R1F2;
    private static TextView tradeTableB3R2F1;
    private static TextView tradeTableB3R2F2;
    private static TextView tradeTableB3R3F1;
    /**
     * The B4 rows R1 to R5 form the order book, one row for each RowPlace value from 1 to 5. F1 to
     * F6 of a row hold the ask number, ask quantity, ask price, bid price, bid quantity and bid
     * number. A row whose RowPlace never arrives keeps its previous text.
     */
    private static TextView tradeTableB4R1F1;
    private static TextView tradeTableB4R1F2;
    private static TextView tradeTableB4R1F3;
    private static TextView tradeTableB4R1F4;
    private static TextView tradeTableB4R1F5;
    private static TextView tradeTableB4R1F6;
    private static TextView tradeTableB4R2F1;
    private static TextView tradeTableB4R2F2;
    private static TextView tradeTableB4R2F3;
    private static TextView tradeTableB4R2F4;
    private static TextView tradeTableB4R2F5;
    private static TextView tradeTableB4R2F6;
    private static TextView tradeTableB4R3F1;
    private static TextView tradeTableB4R3F2;
    private static TextView tradeTableB4R3F3;
    private static TextView tradeTableB4R3F4;
    private static TextView tradeTableB4R3F5;
    private static TextView tradeTableB4R3F6;
    private static TextView tradeTableB4R4F1;
    private static TextView tradeTableB4R4F2;
    private static TextView tradeTableB4R4F3;
    private static TextView tradeTableB4R4F4;
    private static TextView tradeTableB4R4F5;
    private static TextView tradeTableB4R4F6;
    private static TextView tradeTableB4R5F1;
    private static TextView tradeTableB4R5F2;
    private static TextView tradeTableB4R5F3;
    private static TextView tradeTableB4R5F4;
    private static TextView tradeTableB4R5F5;
    private static TextView tradeTableB4R5F6;
    /**
     * The Minez fields show the sell side and the Plus fields show the buy side. The volume and
     * count fields take the Individual values from the server and the hogigi ones take the
     * Corporation values. Each has a Darsad field that holds its percent share of that side,
     * written as "(x%)".
     */
    private static TextView volumeDarsadMinez,volumeMinez,countDarsadMinez,countMinez,volumePlus,volumeDarsadPlus,countPlus;
    private static TextView countDarsadPlus,hogigiVolumeDarsadMinez,hogigiVolumeMinez,hogigiCountDarsadMinez,hogigiCountMinez;
    private static TextView hogigiVolumePlus,hogigiVolumeDarsadPlus,hogigiCountPlus,hogigiCountDarsadPlus;
    /**
     * Set only by loadCorporationTrades: the average individual buy volume per buyer, the average
     * individual sell volume per seller, and a sentence stating which average is larger and by
     * what ratio.
     */
    private static TextView buyerAverageText,sellerAverageText,buyerSellerDesText;
    /**
     * The hagigi bars take the Individual share and the hogigi bars take the Corporation share of
     * sell (Minez) or buy (Plus) volume. The share is truncated to a whole percent, and any share
     * above zero shows as at least 1.
     */
    private static ProgressBar hagigiMinezProgress,hagigiPlusProgress,hogigiMinezProgress,hogigiPlusProgress;
    /**
     * Tapping this hides the button itself and reveals hagigiHogugiFrame. The listener sits in
     * onCreateView, and hagigiHogugiFrame is never hidden again within this class.
     */
    private static LinearLayout showHagigiHogugiButton;
    /**
     * Set green when StateId is "2" and red when it is "8". Any other state leaves whatever icon
     * the previous poll round or the layout set.
     */
    private static ImageView stateIcon;
    /**
     * Holds the individual/corporate table. It stays hidden until showHagigiHogugiButton is
     * tapped, although the info poll may fill its views before then.
     */
    private static FrameLayout hagigiHogugiFrame;
    // true while the tab still has to be loaded
    private static boolean namadInfoNeedsLoad,chartNeedsLoad,telegramNeedsLoad,msgNazerNeedsLoad,historyNeedsLoad,codalNeedsLoad,
            indicatorNeedsLoad,sahmNegarNeedsLoad;
    /**
     * Set by fetchCheckUrls from check, check2, check3 and check4. shareUrl is derived from check4
     * plus selectedIsin and selectedNamadId.
     */
    private static String namadInfoUrl,corporationUrl,msgNazerUrl,shareUrlBase,shareUrl;
    /**
     * The tab strip. 300 ms after inflation, onCreateView scrolls it fully to its right end.
     */
    private static HorizontalScrollView horizontalScroll;

    //---------------------------> Chart Init
    private static TextView chart12MonthLabel,chart6MonthLabel,chart3MonthLabel,chart1MonthLabel,chart1WeekLabel;
    /**
     * Shows the chart page. onPageFinished makes it visible, and onReceivedError hides it 2 s
     * after an error.
     */
    private static WebView chartWebView;
    /**
     * The chart address up to and including the trailing stime=. It is built on the first
     * selection of the chart tab, and each period label appends its own range key to it.
     */
    private static String chartBaseUrl;

    //---------------------------> Posts Init
    private static RecyclerView postRecycler;
    /**
     * The post rows in display order. A null entry is the loading row that load-more appends and
     * that the next loadPosts removes before it requests the following page.
     */
    private static List<ChannelItem> posts;
    /**
     * Bound to postRecycler in onCreateView. The loaders change the rows through posts and then
     * notify this adapter.
     */
    private static PostAdapter postAdapter;
    /**
     * Becomes true when a post page comes back empty. loadPosts then sends no further requests
     * until resetPosts clears it.
     */
    private static boolean postEnd;
    /**
     * The last page number requested. It is incremented before each request, so the first request
     * asks for page 1, and it is decremented before a retry so that the retry sends the same page.
     */
    private static int postPage;
    /**
     * The index of the null loading row in posts. loadPosts reads 0 as "no placeholder to remove".
     */
    private static int postLoadMoreIndex;
    /**
     * The decoded body of the most recent post page, stored on every successful answer.
     */
    private static String postResponseJson;
    /**
     * Counts failed post requests in a row. Any answer resets it to 0, and after three retries
     * loadPosts stops trying.
     */
    private static int postRetryCount;
    /**
     * Shown while posts has no rows. loadPosts sets it both after queuing a request and after the
     * answer arrives.
     */
    private static TextView postEmptyText;
    private static SwipeRefreshLayout postSwipeRefresh;

    //---------------------------> Codal Init
    private static RecyclerView codalRecycler;
    /**
     * The codal rows in display order. A null entry is the load-more row that loadCodal removes.
     */
    private static List<CodalItem> codalItems;
    private static CodalAdapter codalAdapter;
    /**
     * Set by an empty codal page. While it is true, loadCodal skips the request.
     */
    private static boolean codalEnd;
    /**
     * The last codal page requested. It is incremented before each request, so numbering starts at
     * 1, and unlike posts it is not decremented when a request fails.
     */
    private static int codalPage;
    /**
     * The index of the null codal loading row. 0 means none.
     */
    private static int codalLoadMoreIndex;
    /**
     * The decoded body of the most recent codal page.
     */
    private static String codalResponseJson;
    /**
     * Visible whenever codalItems is empty after a load call or an answer.
     */
    private static TextView codalEmptyText;
    private static SwipeRefreshLayout codalSwipeRefresh;

    //---------------------------> Msg Nazer Init
    private static RecyclerView msgNazerRecycler;
    /**
     * The message rows. A null entry is the load-more row that loadMsgNazer removes before the
     * next request.
     */
    private static List<InboxMessage> messages;
    private static MessageAdapter messageAdapter;
    /**
     * Set when a message page comes back empty. While it is true, loadMsgNazer sends nothing.
     */
    private static boolean messageEnd;
    /**
     * The last message page requested, starting at 1. A failed request leaves it advanced.
     */
    private static int messagePage;
    /**
     * Placeholder index for messages, as for posts.
     */
    private static int messageIndex;
    /**
     * Reset to an empty string by onCreateView and resetMsgNazer.
     */
    private static String messageResponseJson;
    /**
     * Visible whenever messages is empty after loadMsgNazer queues a request or receives an
     * answer.
     */
    private static TextView msgNazerEmptyText;
    private static SwipeRefreshLayout msgNazerSwipeRefresh;

    //----------------------------> Indicator Init
    private static RecyclerView indicatorRecycler;
    /**
     * Bound to indicatorRecycler in onCreateView and notified by loadIndicators as rows are
     * appended.
     */
    private static IndicatorAdapter indicatorAdapter;
    /**
     * The indicator rows: the navasan, hajm and avg groups in that order, then seven rows for each
     * hemayat entry. loadIndicators appends to this list, and only resetIndicators empties it.
     */
    private static List<IndicatorItem> indicatorItems;
    /**
     * A dismissable notice in the indicator frame. Tapping it hides it for the rest of this view's
     * life.
     */
    private static RelativeLayout alertLayout;
    private static SwipeRefreshLayout indicatorSwipeRefresh;
    /**
     * The text cut from the downloaded indicator page, which loadIndicators posts as the data
     * parameter. A failed download sets it to an empty string.
     */
    private static String indicatorJson;
    /**
     * The decoded body of the last indicator reply.
     */
    private static String indicatorResponse;


    //----------------------------> History Init
    private static int retryCount;
    /**
     * Its window token is also what hideKeyboard uses to close the soft keyboard.
     */
    private static RecyclerView historyRecycler;
    /**
     * The index of the null history loading row. loadHistory reads 0 as none.
     */
    private static int historyIndex;
    /**
     * The next history page to request. It is zero-based and sent before it is incremented.
     */
    private static int historyPage;
    /**
     * Set by an empty history page. While it is true, loadHistory sends nothing.
     */
    private static boolean historyEnd;
    /**
     * The history rows. A null entry is the load-more row.
     */
    private static List<HistoryItem> historyItems;
    private static HistoryAdapter historyAdapter;
    private static SwipeRefreshLayout historySwipeRefresh;

    //----------------------------> gen
    private RelativeLayout namadInfoLayout;
    /**
     * The indicator tab shows this panel when loginState and accountState are not both T. Every
     * other tab hides it.
     */
    private static FrameLayout pleaseLoginFrame;
    /**
     * Filled once per view with the selected symbol and company name from activity_main.
     */
    private static TextView titleText,companyNameText;
    /**
     * One loading overlay shared by all tabs. Each loader hides it when its answer or error
     * arrives.
     */
    private static FrameLayout loadingFrame;
    /**
     * One content frame per tab. A tab click makes its own frame visible and hides the other
     * seven.
     */
    private static FrameLayout namadInfoFrame,chartFrame,telegramFrame,codalFrame,msgNazerFrame,historyFrame,
            indicatorFrame,sahmNegarFrame;
    /**
     * The underline views of the tabs. The clicked tab's view gets the color ViewVertShowNamad and
     * the others get ViewVertShowNamadOnSelected.
     */
    private static View sahmNegarTabView,indicatorTabView,msgNazerTabView,codalTabView,telegramTabView,chartTabView,
            homeTabView,historyTabView;

    /**
     * The tab icons. The clicked tab gets its red drawable and the rest get black ones.
     */
    private static ImageView msgNazerIcon,historyIcon,codalIcon,telegramIcon,chartIcon,homeIcon,indicatorIcon,
            sahmNegarIcon;
    /**
     * True while the info tab is the selected one. The poll runnable reads it before each round
     * and ends the chain when it is false.
     */
    private static boolean infoTabSelected;
    // Runs the info poll; onDestroyView drops what it still holds.
    private static final Handler infoPoll = new Handler(Looper.getMainLooper());


    /**
     * Fetches the per-symbol endpoint URLs (check, check2, check3, check4) and then starts the
     * info poll. Called once from onCreateView and again from the home tab while namadInfoNeedsLoad
     * is true.
     */
    private static void fetchCheckUrls(final Context context){
        try {
            // The address is marketUrl followed by actionParam and show_sahm. It is sent as a POST
            // whose form fields come from getParams below.
            String url = activity_main.marketUrl + UiHelper.actionParam + "show_sahm";
            Log.d("kjsdfkjsf","CheckUrls Addres : "+url);
            // Volley calls the listener with the body as a string, and the re-decoding below turns
            // it into the array that holds the addresses.
            StringRequest showNamadReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // the body arrives as ISO-8859-1, re-read it as UTF-8
                        response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        // The answer is expected to be a JSON array whose first object carries the
                        // addresses. An empty array leaves the previous static values in place and
                        // still starts the poll.
                        JSONArray array = new JSONArray(response);
                        if (array.length() > 0){
                            JSONObject object = array.getJSONObject(0);
                            try {
                                // A missing key throws here and skips the assignments after it,
                                // but the inner catch lets the poll below still be scheduled.
                                namadInfoUrl = object.getString("check");
                                corporationUrl = object.getString("check2");
                                msgNazerUrl = object.getString("check3");
                                shareUrlBase = object.getString("check4");

                                // For example, if check4 ends in "?" and the symbol has ISIN X and
                                // id 7, shareUrl becomes that base followed by is=X&id=7.
                                // namadInfoLayout opens this address when tapped.
                                shareUrl = shareUrlBase + "is=" + activity_main.selectedIsin + "&id=" + activity_main.selectedNamadId;

                                Log.d("fdskfksj", namadInfoUrl);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Posted on infoPoll so that onDestroyView can cancel it along with the
                        // rest of the poll. The first quote load runs 1.5 s after the addresses
                        // arrive. A body that fails to parse as an array jumps to the outer catch
                        // and does not reach this line.
                        infoPoll.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                               loadNamadInfo(context);
                            }
                        }, 1500);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Nothing loaded: the info tab loads again when it is selected.
                    namadInfoNeedsLoad = true;
                    loadingFrame.setVisibility(View.GONE);
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                // Volley reads these form fields when it builds the request body, so the values
                // come from UserSession at send time. Every POST in this class sends the same four
                // session fields, and some add symbol fields.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", UserSession.userName);
                    params.put("token", UserSession.token);
                    params.put("body", UserSession.requestBody);
                    params.put("ag", UserSession.hashmapUrl);
                    return params;
                }
            };
            // Every Volley request in this class gets its queue from UiHelper.requestQueue with
            // the context it was given.
            RequestQueue requestQueue = UiHelper.requestQueue(context);
            requestQueue.add(showNamadReq);

        }catch (Exception e){e.printStackTrace();}

    }


    /**
     * Inflates show_namad and binds each static view field to this inflation. It then resets the
     * per-tab flags and paging state, wires the tab, list and chart listeners, and starts the
     * address fetch. Because the fields are static, any callback that arrives later updates
     * whichever inflation bound them last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container, and the Fragment machinery
        // attaches the returned view.
        final View view = inflater.inflate(R.layout.show_namad, container, false);

        // The info frame is the one shown at start, so the poll that fetchCheckUrls starts keeps
        // running until another tab is clicked.
        infoTabSelected = true;

        // The NeedsLoad flags: true means the tab still has to load. Info starts false
        // because fetchCheckUrls is called directly at the end of this method. Every other tab
        // starts true, so its first selection triggers a load and later selections only hide the
        // loading frame.
        namadInfoNeedsLoad = false;
        chartNeedsLoad = true;
        telegramNeedsLoad = true;
        codalNeedsLoad = true;
        msgNazerNeedsLoad = true;
        historyNeedsLoad = true;
        indicatorNeedsLoad = true;
        sahmNegarNeedsLoad = true;

        // Scrolled by the delayed runnable near the end of this method.
        horizontalScroll = (HorizontalScrollView) view.findViewById(R.id.HScroll_ShowNamad);

        namadInfoLayout = (RelativeLayout) view.findViewById(R.id.RelTsetmc_IncNamadInfo);

        LinearLayout msgNazerNamadLayout = (LinearLayout) view.findViewById(R.id.LinMsgNazer_ShowNamad);
        LinearLayout codalNamadLayout = (LinearLayout) view.findViewById(R.id.LinCodal_ShowNamad);
        LinearLayout historyNamadLayout = (LinearLayout) view.findViewById(R.id.LinHistory_ShowNamad);
        LinearLayout telegramNamadLayout = (LinearLayout) view.findViewById(R.id.LinTlg_ShowNamad);
        LinearLayout chartNamadLayout = (LinearLayout) view.findViewById(R.id.LinChart_ShowNamad);
        LinearLayout homeNamadLayout = (LinearLayout) view.findViewById(R.id.LinHome_ShowNamad); // Namad Info
        LinearLayout indicatorNamadLayout = (LinearLayout) view.findViewById(R.id.LinIndicator_ShowNamad);
        LinearLayout sahmNegarLayout = (LinearLayout) view.findViewById(R.id.LinSahmNegar_ShowNamad);

        msgNazerIcon = view.findViewById(R.id.ImgMsgNazer_ShowNamad);
        historyIcon = view.findViewById(R.id.ImgHistory_ShowNamad);
        codalIcon = view.findViewById(R.id.ImgCodal_ShowNamad);
        telegramIcon = view.findViewById(R.id.ImgTlg_ShowNamad);
        chartIcon = view.findViewById(R.id.ImgChart_ShowNamad);
        homeIcon = view.findViewById(R.id.ImgHome_ShowNamad);
        indicatorIcon = view.findViewById(R.id.ImgIndicator_ShowNamad);
        sahmNegarIcon = view.findViewById(R.id.ImgSahmNegar_ShowNamad);

        historyTabView = view.findViewById(R.id.ViewHistory_ShowNamad);
        msgNazerTabView = view.findViewById(R.id.ViewMsgNazer_ShowNamad);
        codalTabView = view.findViewById(R.id.ViewCodal_ShowNamad);
        telegramTabView = view.findViewById(R.id.ViewTlg_ShowNamad);
        chartTabView = view.findViewById(R.id.ViewChart_ShowNamad);
        homeTabView = view.findViewById(R.id.ViewHome_ShowNamad); // Namad Info
        indicatorTabView = view.findViewById(R.id.ViewIndicator_ShowNamad);
        sahmNegarTabView = view.findViewById(R.id.ViewSahmNegar_ShowNamad);

        // The login panel and the loading overlay sit above the tab frames, and the tab listeners
        // toggle them.
        pleaseLoginFrame = (FrameLayout) view.findViewById(R.id.FrmPleaseLogin_ShowNamad);
        loadingFrame = (FrameLayout) view.findViewById(R.id.FrmLoading_ShowNamad);
        namadInfoFrame = (FrameLayout) view.findViewById(R.id.FrmNamadInfo_ShowNamad);
        chartFrame = (FrameLayout) view.findViewById(R.id.FrmChart_ShowNamad);
        telegramFrame = (FrameLayout) view.findViewById(R.id.FrmTlg_ShowNamad);
        codalFrame = (FrameLayout) view.findViewById(R.id.FrmCodal_ShowNamad);
        msgNazerFrame = (FrameLayout) view.findViewById(R.id.FrmMsgNazer_ShowNamad);
        historyFrame = (FrameLayout) view.findViewById(R.id.FrmHistory_ShowNamad);
        indicatorFrame = (FrameLayout) view.findViewById(R.id.FrmIndicator_ShowNamad);
        sahmNegarFrame = (FrameLayout) view.findViewById(R.id.FrmSahmnegar_ShowNamad);

        // The buttons and message of the please-login panel. The indicator tab rewrites their text
        // and click handlers each time it is opened.
        Button buyBtn = (Button) view.findViewById(R.id.BtnBuy_IncPleaseSignin);
        Button loginBtn = (Button) view.findViewById(R.id.BtnLogin_IncPleaseSignin);
        final TextView messageTxt = (TextView) view.findViewById(R.id.TxtMsg_IncPleaseSignin);

        titleText = (TextView) view.findViewById(R.id.TxtTitle_ShowNamad);
        companyNameText = (TextView) view.findViewById(R.id.TxtCompany_ShowNamad);

        // The selection is read from activity_main's static fields once per view, so a later
        // change there does not update these texts.
        titleText.setText(activity_main.selectedNamad);
        companyNameText.setText(activity_main.selectedCompany);



        //------------------------> inti Namad Info
        tradeTableB1R2F1 = (TextView) view.findViewById(R.id.TxtB1R2F1);
        tradeTableB1R2F2 = (TextView) view.findViewById(R.id.TxtB1R2F2);
        tradeTableB1R2F3 = (TextView) view.findViewById(R.id.TxtB1R2F3);
        tradeTableB1R2F4 = (TextView) view.findViewById(R.id.TxtB1R2F4) ;
        tradeTableB1R4F1 = (TextView) view.findViewById(R.id.TxtB1R4F1) ;
        tradeTableB1R4F2 = (TextView) view.findViewById(R.id.TxtB1R4F2) ;
        tradeTableB1R4F3 = (TextView) view.findViewById(R.id.TxtB1R4F3) ;
        tradeTableB1R4F4 = (TextView) view.findViewById(R.id.TxtB1R4F4) ;
        tradeTableB2R2F1 = (TextView) view.findViewById(R.id.TxtB2R2F1) ;
        tradeTableB2R2F2 = (TextView) view.findViewById(R.id.TxtB2R2F2) ;
        tradeTableB2R2F3 = (TextView) view.findViewById(R.id.TxtB2R2F3) ;
        tradeTableB2R2F4 = (TextView) view.findViewById(R.id.TxtB2R2F4) ;
        tradeTableB3R1F1 = (TextView) view.findViewById(R.id.TxtB3R1F1) ;
        tradeTableB3R1F2 = (TextView) view.findViewById(R.id.TxtB3R1F2) ;
        tradeTableB3R2F1 = (TextView) view.findViewById(R.id.TxtB3R2F1) ;
        tradeTableB3R2F2 = (TextView) view.findViewById(R.id.TxtB3R2F2) ;
        tradeTableB3R3F1 = (TextView) view.findViewById(R.id.TxtB3R3F1) ;
        tradeTableB4R1F1 = (TextView) view.findViewById(R.id.TxtB4R1F1) ;
        tradeTableB4R1F2 = (TextView) view.findViewById(R.id.TxtB4R1F2) ;
        tradeTableB4R1F3 = (TextView) view.findViewById(R.id.TxtB4R1F3) ;
        tradeTableB4R1F4 = (TextView) view.findViewById(R.id.TxtB4R1F4) ;
        tradeTableB4R1F5 = (TextView) view.findViewById(R.id.TxtB4R1F5) ;
        tradeTableB4R1F6 = (TextView) view.findViewById(R.id.TxtB4R1F6) ;
        tradeTableB4R2F1 = (TextView) view.findViewById(R.id.TxtB4R2F1) ;
        tradeTableB4R2F2 = (TextView) view.findViewById(R.id.TxtB4R2F2) ;
        tradeTableB4R2F3 = (TextView) view.findViewById(R.id.TxtB4R2F3) ;
        tradeTableB4R2F4 = (TextView) view.findViewById(R.id.TxtB4R2F4) ;
        tradeTableB4R2F5 = (TextView) view.findViewById(R.id.TxtB4R2F5) ;
        tradeTableB4R2F6 = (TextView) view.findViewById(R.id.TxtB4R2F6) ;
        tradeTableB4R3F1 = (TextView) view.findViewById(R.id.TxtB4R3F1) ;
        tradeTableB4R3F2 = (TextView) view.findViewById(R.id.TxtB4R3F2) ;
        tradeTableB4R3F3 = (TextView) view.findViewById(R.id.TxtB4R3F3) ;
        tradeTableB4R3F4 = (TextView) view.findViewById(R.id.TxtB4R3F4) ;
        tradeTableB4R3F5 = (TextView) view.findViewById(R.id.TxtB4R3F5) ;
        tradeTableB4R3F6 = (TextView) view.findViewById(R.id.TxtB4R3F6) ;
        tradeTableB4R4F1 = (TextView) view.findViewById(R.id.TxtB4R4F1) ;
        tradeTableB4R4F2 = (TextView) view.findViewById(R.id.TxtB4R4F2) ;
        tradeTableB4R4F3 = (TextView) view.findViewById(R.id.TxtB4R4F3) ;
        tradeTableB4R4F4 = (TextView) view.findViewById(R.id.TxtB4R4F4) ;
        tradeTableB4R4F5 = (TextView) view.findViewById(R.id.TxtB4R4F5) ;
        tradeTableB4R4F6 = (TextView) view.findViewById(R.id.TxtB4R4F6) ;
        tradeTableB4R5F1 = (TextView) view.findViewById(R.id.TxtB4R5F1) ;
        tradeTableB4R5F2 = (TextView) view.findViewById(R.id.TxtB4R5F2) ;
        tradeTableB4R5F3 = (TextView) view.findViewById(R.id.TxtB4R5F3) ;
        tradeTableB4R5F4 = (TextView) view.findViewById(R.id.TxtB4R5F4) ;
        tradeTableB4R5F5 = (TextView) view.findViewById(R.id.TxtB4R5F5) ;
        tradeTableB4R5F6 = (TextView) view.findViewById(R.id.TxtB4R5F6) ;

        volumeDarsadMinez = (TextView) view.findViewById(R.id.TxtDarsadHajmHagigi_Minez);
        volumeMinez = (TextView) view.findViewById(R.id.TxtHajmHagigi_Minez);

        countDarsadMinez = (TextView) view.findViewById(R.id.TxtDarsadCountHagigi_Minez);
        countMinez = (TextView) view.findViewById(R.id.TxtCountHagigi_Minez);

        volumePlus = (TextView) view.findViewById(R.id.TxtHajmHagigi_Plus);
        volumeDarsadPlus = (TextView) view.findViewById(R.id.TxtDarsadHajmHagigi_Plus);

        countPlus = (TextView) view.findViewById(R.id.TxtCountHagigi_Plus);
        countDarsadPlus = (TextView) view.findViewById(R.id.TxtDarsadCountHagigi_Plus);

        hogigiVolumeDarsadMinez = (TextView) view.findViewById(R.id.TxtDarsadHajmHogigi_Minez);
        hogigiVolumeMinez = (TextView) view.findViewById(R.id.TxtHajmHogigi_Minez);

        hogigiCountDarsadMinez = (TextView) view.findViewById(R.id.TxtDarsadCountHogigi_Minez);
        hogigiCountMinez = (TextView) view.findViewById(R.id.TxtCountHogigi_Minez);

        hogigiVolumePlus = (TextView) view.findViewById(R.id.TxtHajmHogigi_Plus);
        hogigiVolumeDarsadPlus = (TextView) view.findViewById(R.id.TxtDarsadHajmHogigi_Plus);

        hogigiCountPlus = (TextView) view.findViewById(R.id.TxtCountHogigi_Plus);
        hogigiCountDarsadPlus = (TextView) view.findViewById(R.id.TxtDarsadCountHogigi_Plus);

        buyerAverageText = (TextView) view.findViewById(R.id.TxtSaraneKharidHagigi);
        sellerAverageText = (TextView) view.findViewById(R.id.TxtSaraneForushHagigi);
        buyerSellerDesText = (TextView) view.findViewById(R.id.TxtDesGodratSarane);

        hagigiMinezProgress = (ProgressBar) view.findViewById(R.id.ProgHagigi_Minez);
        hagigiPlusProgress = (ProgressBar) view.findViewById(R.id.ProgHagigi_Plus);
        hogigiMinezProgress = (ProgressBar) view.findViewById(R.id.ProgHogigi_Minez);
        hogigiPlusProgress = (ProgressBar) view.findViewById(R.id.ProgHogigi_Plus);

        final ScrollView mainScrollView = (ScrollView) view.findViewById(R.id.ScrollMain_ShowNamad);

        hagigiHogugiFrame = (FrameLayout) view.findViewById(R.id.FrmTbHagigiHogugi_ShowNamad);
        showHagigiHogugiButton = (LinearLayout) view.findViewById(R.id.LinShowTblHagigiHogugi_ShowNamad);

        stateIcon = (ImageView) view.findViewById(R.id.ImgState_ShowNamad);

        // The table starts hidden behind this button. When corporationUrl is non-empty, the tap
        // loads the table once from that address. When corporationUrl is empty, the info poll
        // fills the table on every round. While corporationUrl is still null, the tap only reveals
        // the frame.
        showHagigiHogugiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHagigiHogugiButton.setVisibility(View.GONE);
                hagigiHogugiFrame.setVisibility(View.VISIBLE);
                // getContext() is read at tap time, so the load uses the context of the fragment
                // that owns this listener.
                if (corporationUrl != null && !corporationUrl.equals("")){
                    loadCorporationTrades(getContext());
                }

            }
        });

        //-------------------------> inti Chart
        chart12MonthLabel = (TextView) view.findViewById(R.id.Txt12Mount_IncNamadChart);
        chart6MonthLabel = (TextView) view.findViewById(R.id.Txt6Mount_IncNamadChart);
        chart3MonthLabel = (TextView) view.findViewById(R.id.Txt3Mount_IncNamadChart);
        chart1MonthLabel = (TextView) view.findViewById(R.id.Txt1Mount_IncNamadChart);
        chart1WeekLabel = (TextView) view.findViewById(R.id.Txt1Week_IncNamadChart);

        // The WebView settings and client are attached further down, after the sahm negar views
        // are bound.
        chartWebView = (WebView) view.findViewById(R.id.WebView_ChartNamad);

        //------------------------> inti Posts
        postEmptyText = (TextView) view.findViewById(R.id.TxtMsgEmpity_IncNamadPost);
        postSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.Swipe_IncNamadPost);
        postRecycler = (RecyclerView) view.findViewById(R.id.Recycler_IncNamadPost);

        // Each view starts the post list empty, at page 0, with no end mark and no retries.
        posts = new ArrayList<>();
        postEnd = false;
        postPage = 0;
        postResponseJson = "";
        postRetryCount = 0;

        // A vertical LinearLayoutManager is set before the adapter, as RecyclerView needs a layout
        // manager in order to show rows.
        postRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        postAdapter = new PostAdapter(posts, getContext(), postRecycler);
        postRecycler.setAdapter(postAdapter);

        // Pull-to-refresh shows the overlay, empties the list and its paging through resetPosts,
        // and then asks for page 1 again.
        postSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingFrame.setVisibility(View.VISIBLE);
                resetPosts();
                loadPosts(getContext());
            }
        });

        // When the adapter asks for more rows, a null row is appended as the visible loading row
        // and its index is kept. loadPosts runs 2 s later and removes that row before it requests
        // the next page.
        postAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                posts.add(null);
                postLoadMoreIndex = posts.size() - 1;
                postAdapter.notifyItemInserted(postLoadMoreIndex);

                // new Handler() binds to the looper of the thread that runs onLoadMore. The
                // try/catch prints and drops any exception that the delayed load throws.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadPosts(getContext());
                        }catch (Exception e){e.printStackTrace();}

                    }
                }, 2000);
            }
        });

        //-------------------> inti Codal

        codalItems = new ArrayList<>();
        // Codal paging starts at page 0 with no placeholder and no end mark, so the first
        // loadCodal asks for page 1.
        codalLoadMoreIndex = 0;
        codalPage = 0;
        codalEnd = false;
        codalResponseJson = "";

        // The codal views are looked up before the adapter is created, because CodalAdapter takes
        // the recycler as an argument.
        codalSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.Swipe_IncNamadCodal);
        codalRecycler = (RecyclerView) view.findViewById(R.id.Recycler_IncNamadCodal);
        codalEmptyText = (TextView) view.findViewById(R.id.TxtMsgEmpity_IncNamadCodal);

        codalRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        codalAdapter = new CodalAdapter(codalItems, getContext(), codalRecycler);
        codalRecycler.setAdapter(codalAdapter);

        // Codal refresh follows the same steps as the post refresh: overlay, resetCodal, then a
        // request for page 1.
        codalSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingFrame.setVisibility(View.VISIBLE);
                resetCodal();
                loadCodal(getContext());
            }
        });

        codalAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Same placeholder scheme as posts. codalLoadMoreIndex holds the index of the
                // null entry, and loadCodal removes it when it is non-zero.
                codalItems.add(null);
                codalLoadMoreIndex = codalItems.size() - 1;
                codalAdapter.notifyItemInserted(codalLoadMoreIndex);

                // The 2 s delay keeps the loading row on screen before loadCodal removes it and
                // requests the next page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadCodal(getContext());
                        }catch (Exception e){e.printStackTrace();}                    }
                }, 2000);
            }
        });

        //-----------------> inti MSG Nazer

        messages = new ArrayList<>();
        // Message paging starts the same way as codal: no placeholder, page 0, no end mark.
        messageIndex = 0;
        messagePage = 0;
        messageEnd = false;
        messageResponseJson = "";

        msgNazerSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.Swipe_IncNamadMsgNazer);
        msgNazerRecycler = (RecyclerView) view.findViewById(R.id.Recycler_IncNamadMsgNazer);
        msgNazerEmptyText = (TextView) view.findViewById(R.id.TxtMsgEmpity_IncNamadMsgNazer);

        msgNazerRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        messageAdapter = new MessageAdapter(messages, getContext(), msgNazerRecycler);
        msgNazerRecycler.setAdapter(messageAdapter);

        // Refresh empties the messages with resetMsgNazer and requests page 1 from msgNazerUrl
        // again.
        msgNazerSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingFrame.setVisibility(View.VISIBLE);
                resetMsgNazer();
                loadMsgNazer(getContext());
            }
        });

        messageAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Same placeholder scheme as posts.
                messages.add(null);
                messageIndex = messages.size() - 1;
                messageAdapter.notifyItemInserted(messageIndex);

                // The delayed call catches and prints any exception, as the post and codal
                // load-more calls do.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadMsgNazer(getContext());
                        }catch (Exception e){e.printStackTrace();}
                    }
                }, 2000);
            }
        });

        //-------------------------> Indicator Init

        alertLayout = (RelativeLayout) view.findViewById(R.id.RelAlert_IncIndicator);
        // The indicator list has no load-more. It is filled in one reply and rebuilt only by
        // refresh.
        indicatorRecycler = (RecyclerView) view.findViewById(R.id.Recycler_IncIndicator);
        indicatorSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.Swipe_IncIndicator);

        // Created empty here and filled only by loadIndicators, so the tab shows nothing until a
        // reply has been parsed.
        indicatorItems = new ArrayList<>();
        indicatorRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        indicatorAdapter = new IndicatorAdapter(indicatorItems, getContext(), indicatorRecycler);
        indicatorRecycler.setAdapter(indicatorAdapter);

        // The notice disappears on its first tap, and nothing in this class shows it again.
        alertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertLayout.setVisibility(View.GONE);
            }
        });

        // Refresh does anything only when both loginState and accountState equal T. Otherwise the
        // list is neither reset nor fetched.
        indicatorSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (UserSession.loginState.equals("T") && UserSession.accountState.equals("T")) {
                    loadingFrame.setVisibility(View.VISIBLE);
                    resetIndicators();
                    // A new task is created each time, because an AsyncTask instance can be
                    // executed only once.
                    new IndicatorFetchTask(getContext()).execute();
                }
            }
        });

        //----------------------------> History Init
        retryCount = 0;
        // History starts at page 0 with no end mark, and the shared retry budget starts again at
        // 0.
        historyIndex = 0;
        historyPage = 0;
        historyEnd = false;
        // The history list is created before its adapter, which holds on to it.
        historyItems = new ArrayList<>();

        historySwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.Swipe_IncHistory);
        historyRecycler = (RecyclerView) view.findViewById(R.id.Recycler_IncHistory);

        historyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        historyAdapter = new HistoryAdapter(historyItems, getContext(), historyRecycler);
        historyRecycler.setAdapter(historyAdapter);

        // Refresh resets history paging to page 0 and then loads that page with loadHistory.
        historySwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingFrame.setVisibility(View.VISIBLE);
                resetHistory();
                loadHistory(getContext());
            }
        });

        // Uses the same loading-row scheme as the other lists: a null row is appended, and
        // loadHistory removes it at historyIndex 2 s later.
        historyAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                historyItems.add(null);
                historyIndex = historyItems.size() - 1;
                historyAdapter.notifyItemInserted(historyIndex);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadHistory(getContext());
                        }catch (Exception e){e.printStackTrace();}
                    }
                }, 2000);
            }
        });

        //----------------------> Sahm Negar

        sahmNegarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sahm negar tab: the first selection loads its data through loadSahmNegar, and
                // later selections only hide the overlay. Clearing infoTabSelected makes the next
                // poll round end the chain and set namadInfoNeedsLoad.
                infoTabSelected = false;
                pleaseLoginFrame.setVisibility(View.GONE);

                // The toolbar title is a fixed tab label followed by the selected symbol. Each tab
                // writes its own label.
                activity_main.toolbarTitle.setText("سهم نگر - " + activity_main.selectedNamad);

                // Only the clicked tab's icon gets its red drawable and the other seven get black
                // ones, so the previous selection is undone without being tracked.
                sahmNegarIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sahmnegar_red));
                indicatorIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_indicator_black));
                msgNazerIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_msgnazer_black));
                codalIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_codal_black));
                telegramIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_tlg_black));
                chartIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_chart_black));
                homeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sahm_black));
                historyIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_history_black));

                // Each tab writes all eight underline colors. The clicked tab is the only one
                // given ViewVertShowNamad.
                sahmNegarTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamad));
                indicatorTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                msgNazerTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                codalTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                telegramTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                chartTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                homeTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                historyTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));

                // The other seven frames are hidden and this one is shown. The login panel was
                // already hidden above.
                historyFrame.setVisibility(View.GONE);
                namadInfoFrame.setVisibility(View.GONE);
                chartFrame.setVisibility(View.GONE);
                telegramFrame.setVisibility(View.GONE);
                codalFrame.setVisibility(View.GONE);
                msgNazerFrame.setVisibility(View.GONE);
                indicatorFrame.setVisibility(View.GONE);
                sahmNegarFrame.setVisibility(View.VISIBLE);

                // sahmNegarNeedsLoad is cleared inside loadSahmNegar before its request, so a
                // second click while the request is in flight does not send another.
                if (sahmNegarNeedsLoad) {
                    loadingFrame.setVisibility(View.VISIBLE);
                    loadSahmNegar(getContext());
                } else {
                    loadingFrame.setVisibility(View.GONE);
                }

                // Each tab click also closes any open soft keyboard.
                hideKeyboard();
            }
        });

        // Indicator tab: unlike the others, it shows pleaseLoginFrame in place of its list unless
        // loginState and accountState both equal T, and it fetches only in that case.
        indicatorNamadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoTabSelected = false;

                activity_main.toolbarTitle.setText("اندیکاتور - " + activity_main.selectedNamad);

                indicatorIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_indicator_red));
                sahmNegarIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sahmnegar_black));
                msgNazerIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_msgnazer_black));
                codalIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_codal_black));
                telegramIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_tlg_black));
                chartIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_chart_black));
                homeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sahm_black));
                historyIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_history_black));

                indicatorTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamad));
                sahmNegarTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                msgNazerTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                codalTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                telegramTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                chartTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                homeTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                historyTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));

                namadInfoFrame.setVisibility(View.GONE);
                chartFrame.setVisibility(View.GONE);
                telegramFrame.setVisibility(View.GONE);
                codalFrame.setVisibility(View.GONE);
                msgNazerFrame.setVisibility(View.GONE);
                historyFrame.setVisibility(View.GONE);
                sahmNegarFrame.setVisibility(View.GONE);
                // The frame is shown here and may be hidden again below by the login check.
                indicatorFrame.setVisibility(View.VISIBLE);

                // A null state is stored back into UserSession as F, so the equals calls below do
                // not throw.
                if (UserSession.loginState == null){
                    UserSession.loginState = "F";
                }

                if (UserSession.accountState == null){
                    UserSession.accountState = "F";
                }

                Log.d("fdskfds","LoginState : "+UserSession.loginState + "  stete_account_Config: "  + UserSession.accountState);


                // There are three outcomes. Both states T shows the list. Login T with any other
                // account state shows the subscription prompt with the login button hidden. Any
                // other login state shows the register prompt with both buttons.
                if (UserSession.loginState.equals("T")) {
                    if (UserSession.accountState.equals("T")) {
                        pleaseLoginFrame.setVisibility(View.GONE);
                        indicatorFrame.setVisibility(View.VISIBLE);
                    } else {

                        pleaseLoginFrame.setVisibility(View.VISIBLE);
                        indicatorFrame.setVisibility(View.GONE);

                        loginBtn.setVisibility(View.GONE);

                        messageTxt.setText(getContext().getResources().getString(R.string.TitleMsgPleaseLogin2));

                        buyBtn.setText(getContext().getResources().getString(R.string.TitleBtnBuyAcc));
                        // The buy button is rebound each time the tab opens, so it leads to the
                        // subscription page here and to registration in the branch below.
                        buyBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Each prompt button restores the toolbar, asks activity_main to
                                // open its target, and then finishes the hosting activity.
                                activity_main.restoreToolbar();
                                activity_main.openSubscription();
                                getActivity().finish();
                            }
                        });
                    }
                }else {
                    pleaseLoginFrame.setVisibility(View.VISIBLE);
                    indicatorFrame.setVisibility(View.GONE);

                    messageTxt.setText(getContext().getResources().getString(R.string.TitleMsgPleaseLogin));
                    buyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            activity_main.restoreToolbar();
                            activity_main.openRegister();
                            getActivity().finish();

                        }
                    });

                    loginBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity_main.restoreToolbar();
                            activity_main.openLogin();
                            getActivity().finish();
                        }
                    });

                }

                // Fetches only on first visit, or again after a failed attempt, since
                // indicatorNeedsLoad is cleared only by a successful answer.
                if (UserSession.loginState.equals("T") && UserSession.accountState.equals("T")) {
                    if (indicatorNeedsLoad) {
                        Log.d("fdskfds", "run");
                        loadingFrame.setVisibility(View.VISIBLE);
                        new IndicatorFetchTask(getContext()).execute();
                    } else {
                        loadingFrame.setVisibility(View.GONE);
                    }
                }

                hideKeyboard();

            }
        });

        // Message tab: the first selection requests page 1 through loadMsgNazer. After that, the
        // list grows only through load-more or refresh.
        msgNazerNamadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoTabSelected = false;
                pleaseLoginFrame.setVisibility(View.GONE);

                activity_main.toolbarTitle.setText("پیام های ناظر بازار - " + activity_main.selectedNamad);

                msgNazerIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_msgnazer_red));
                codalIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_codal_black));
                telegramIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_tlg_black));
                chartIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_chart_black));
                homeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sahm_black));
                historyIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_history_black));
                sahmNegarIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sahmnegar_black));
                indicatorIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_indicator_black));

                msgNazerTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamad));
                codalTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                telegramTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                chartTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                homeTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                historyTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                sahmNegarTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                indicatorTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));

                sahmNegarFrame.setVisibility(View.GONE);
                indicatorFrame.setVisibility(View.GONE);
                historyFrame.setVisibility(View.GONE);
                namadInfoFrame.setVisibility(View.GONE);
                chartFrame.setVisibility(View.GONE);
                telegramFrame.setVisibility(View.GONE);
                codalFrame.setVisibility(View.GONE);
                msgNazerFrame.setVisibility(View.VISIBLE);

                // loadMsgNazer clears msgNazerNeedsLoad as its first step, so an error on the
                // first page does not make the next click retry.
                if (msgNazerNeedsLoad) {
                    loadingFrame.setVisibility(View.VISIBLE);
                    loadMsgNazer(getContext());
                } else {
                    loadingFrame.setVisibility(View.GONE);
                }

                hideKeyboard();
            }
        });

        // Codal tab: the first selection requests page 1 of codal items, searched by the selected
        // symbol name. Later clicks only hide the overlay.
        codalNamadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoTabSelected = false;
                pleaseLoginFrame.setVisibility(View.GONE);

                activity_main.toolbarTitle.setText("اطلاعیه کدال - " + activity_main.selectedNamad);

                codalIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_codal_red));
                telegramIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_tlg_black));
                chartIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_chart_black));
                homeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sahm_black));
                msgNazerIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_msgnazer_black));
                historyIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_history_black));
                sahmNegarIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sahmnegar_black));
                indicatorIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_indicator_black));

                codalTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamad));
                msgNazerTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                telegramTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                chartTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                homeTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                historyTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                sahmNegarTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                indicatorTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));

                sahmNegarFrame.setVisibility(View.GONE);
                indicatorFrame.setVisibility(View.GONE);
                historyFrame.setVisibility(View.GONE);
                namadInfoFrame.setVisibility(View.GONE);
                chartFrame.setVisibility(View.GONE);
                telegramFrame.setVisibility(View.GONE);
                msgNazerFrame.setVisibility(View.GONE);
                codalFrame.setVisibility(View.VISIBLE);

                if (codalNeedsLoad) {
                    loadingFrame.setVisibility(View.VISIBLE);
                    loadCodal(getContext());
                } else {
                    loadingFrame.setVisibility(View.GONE);
                }

                hideKeyboard();
            }
        });

        // History tab: the first selection loads page 0 through loadHistory. Paging and refresh
        // then take over.
        historyNamadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoTabSelected = false;
                pleaseLoginFrame.setVisibility(View.GONE);

                activity_main.toolbarTitle.setText("سابقه - " + activity_main.selectedNamad);

                historyIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_history_red));
                codalIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_codal_black));
                telegramIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_tlg_black));
                chartIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_chart_black));
                homeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sahm_black));
                msgNazerIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_msgnazer_black));
                sahmNegarIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sahmnegar_black));
                indicatorIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_indicator_black));

                historyTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamad));
                codalTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                msgNazerTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                chartTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                homeTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                telegramTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                indicatorTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                sahmNegarTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));

                sahmNegarFrame.setVisibility(View.GONE);
                indicatorFrame.setVisibility(View.GONE);
                namadInfoFrame.setVisibility(View.GONE);
                chartFrame.setVisibility(View.GONE);
                telegramFrame.setVisibility(View.GONE);
                codalFrame.setVisibility(View.GONE);
                msgNazerFrame.setVisibility(View.GONE);
                historyFrame.setVisibility(View.VISIBLE);

                if (historyNeedsLoad) {
                    loadingFrame.setVisibility(View.VISIBLE);
                    loadHistory(getContext());
                } else {
                    loadingFrame.setVisibility(View.GONE);
                }

                hideKeyboard();
            }
        });

        // The post list belongs to this tab. telegramNeedsLoad gates loadPosts, and loadPosts
        // clears the flag.
        telegramNamadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoTabSelected = false;
                pleaseLoginFrame.setVisibility(View.GONE);

                activity_main.toolbarTitle.setText("هشتگ - " + activity_main.selectedNamad);

                codalIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_codal_black));
                telegramIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_tlg_red));
                chartIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_chart_black));
                homeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sahm_black));
                msgNazerIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_msgnazer_black));
                historyIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_history_black));
                sahmNegarIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sahmnegar_black));
                indicatorIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_indicator_black));

                codalTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                telegramTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamad));
                chartTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                homeTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                historyTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                msgNazerTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                sahmNegarTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                indicatorTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));

                sahmNegarFrame.setVisibility(View.GONE);
                indicatorFrame.setVisibility(View.GONE);
                historyFrame.setVisibility(View.GONE);
                namadInfoFrame.setVisibility(View.GONE);
                chartFrame.setVisibility(View.GONE);
                codalFrame.setVisibility(View.GONE);
                msgNazerFrame.setVisibility(View.GONE);
                telegramFrame.setVisibility(View.VISIBLE);

                if (telegramNeedsLoad) {
                    loadingFrame.setVisibility(View.VISIBLE);
                    loadPosts(getContext());
                } else {
                    loadingFrame.setVisibility(View.GONE);
                }

                hideKeyboard();
            }
        });

        // Chart tab: the WebView is loaded once with the one_week range, and after that the period
        // labels load other ranges.
        chartNamadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoTabSelected = false;
                pleaseLoginFrame.setVisibility(View.GONE);

                activity_main.toolbarTitle.setText("نمودار - " + activity_main.selectedNamad);

                codalIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_codal_black));
                telegramIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_tlg_black));
                chartIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_chart_red));
                homeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sahm_black));
                msgNazerIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_msgnazer_black));
                historyIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_history_black));
                sahmNegarIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sahmnegar_black));
                indicatorIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_indicator_black));

                codalTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                telegramTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                chartTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamad));
                homeTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                historyTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                msgNazerTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                sahmNegarTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                indicatorTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));

                sahmNegarFrame.setVisibility(View.GONE);
                indicatorFrame.setVisibility(View.GONE);
                historyFrame.setVisibility(View.GONE);
                namadInfoFrame.setVisibility(View.GONE);
                chartFrame.setVisibility(View.VISIBLE);
                telegramFrame.setVisibility(View.GONE);
                codalFrame.setVisibility(View.GONE);
                msgNazerFrame.setVisibility(View.GONE);

                if (chartNeedsLoad) {
                    loadingFrame.setVisibility(View.VISIBLE);
                    // The parts are joined with UiHelper.paramSeparator: chartSahmUrl, "ag=" +
                    // ag, "bd=" + body, "id=" + isin, then "stime=". The week key is appended for
                    // the first view.
                    chartBaseUrl = activity_main.chartSahmUrl + UiHelper.paramSeparator + "ag=" + UserSession.hashmapUrl + UiHelper.paramSeparator + "bd=" + UserSession.requestBody + UiHelper.paramSeparator + "id=" + activity_main.selectedIsin + UiHelper.paramSeparator + "stime=";
                    // chartBaseUrl is built only on this first selection, and the period labels
                    // below reuse it.
                    loadChartUrl(chartBaseUrl + "one_week");
                } else {
                    loadingFrame.setVisibility(View.GONE);
                }

                hideKeyboard();
            }
        });

        // Info tab: it is the only tab that sets infoTabSelected true and the only one that can
        // restart the address fetch and the poll.
        homeNamadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before any fetch, so a chain started from here passes its first check and
                // keeps running.
                infoTabSelected = true;
                pleaseLoginFrame.setVisibility(View.GONE);

                activity_main.toolbarTitle.setText("اطلاعات سهم - " + activity_main.selectedNamad);

                codalIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_codal_black));
                telegramIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_tlg_black));
                chartIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_chart_black));
                homeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sahm_red));
                msgNazerIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_msgnazer_black));
                historyIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_history_black));
                sahmNegarIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_sahmnegar_black));
                indicatorIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_indicator_black));

                codalTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                telegramTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                chartTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                homeTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamad));
                historyTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                msgNazerTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                sahmNegarTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));
                indicatorTabView.setBackgroundColor(getContext().getResources().getColor(R.color.ViewVertShowNamadOnSelected));

                sahmNegarFrame.setVisibility(View.GONE);
                indicatorFrame.setVisibility(View.GONE);
                historyFrame.setVisibility(View.GONE);
                chartFrame.setVisibility(View.GONE);
                telegramFrame.setVisibility(View.GONE);
                codalFrame.setVisibility(View.GONE);
                msgNazerFrame.setVisibility(View.GONE);
                namadInfoFrame.setVisibility(View.VISIBLE);

                // namadInfoNeedsLoad is true only once the poll has stopped or its addresses
                // failed, so this starts it again; while the poll still runs, this branch only
                // hides the loading frame.
                if (namadInfoNeedsLoad) {
                    loadingFrame.setVisibility(View.VISIBLE);
                    fetchCheckUrls(getContext());
                } else {
                    loadingFrame.setVisibility(View.GONE);
                }

                hideKeyboard();
            }
        });

        // Starts the address fetch for this view. namadInfoNeedsLoad was set false above, so the
        // home tab starts another fetch only after this one fails or the poll chain later stops.
        fetchCheckUrls(getContext());


        //------------------------------->> Sahm Negar Inti

        tradeVolumeRankText = (TextView) view.findViewById(R.id.TxttradeVolumeRank);
        // These views are filled only by loadSahmNegar, once per view.
        tradeVolumeRankGroupText = (TextView) view.findViewById(R.id.TxttradeVolumeRankGroup);
        correlationMainIndexText = (TextView) view.findViewById(R.id.Txtcorrelation_main_index);
        correlationDollarText = (TextView) view.findViewById(R.id.Txtcorrelation_dollar);
        zaribNaghdShavandegiText = (TextView) view.findViewById(R.id.TxtzaribNaghdShavandegi);
        marketValueRankText = (TextView) view.findViewById(R.id.TxtmarketValueRank);
        marketValueRankGroupText = (TextView) view.findViewById(R.id.TxtmarketValueRankGroup);
        monthProfitRankText = (TextView) view.findViewById(R.id.TxtmonthProfitRank);
        monthProfitRankGroupText = (TextView) view.findViewById(R.id.TxtmonthProfitRankGroup);
        sectorPeText = (TextView) view.findViewById(R.id.TxtsectorPE);
        peText = (TextView) view.findViewById(R.id.TxtPE);
        profitAllDaysText = (TextView) view.findViewById(R.id.TxtprofitAllDays);
        profit365DaysText = (TextView) view.findViewById(R.id.Txtprofit365Days);
        profit182DaysText = (TextView) view.findViewById(R.id.Txtprofit182Days);
        profit91DaysText = (TextView) view.findViewById(R.id.Txtprofit91Days);
        profit30DaysText = (TextView) view.findViewById(R.id.Txtprofit30Days);
        profit7DaysText = (TextView) view.findViewById(R.id.Txtprofit7Days);
        alertsText = (TextView) view.findViewById(R.id.Txtalerts);
        indexAffectText = (TextView) view.findViewById(R.id.Txtindex_affect);
        qStatusText = (TextView) view.findViewById(R.id.TxtqStatus);
        statusText = (TextView) view.findViewById(R.id.Txtstatus);

        final ScrollView scrollViewFundamental = (ScrollView)view.findViewById(R.id.Scroll_IncSahmnegar);

        // webview settings
        WebSettings ws = chartWebView.getSettings();
        // The chart page is decoded as UTF-8 by default, runs JavaScript and can be zoomed.
        ws.setDefaultTextEncodingName("utf-8");
        chartWebView.getSettings().setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        // The client moves the overlay and the WebView visibility with the page load and keeps
        // every navigation inside this WebView.
        chartWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The WebView becomes visible only once a page finishes, and the shared overlay is
                // hidden at the same moment.
                chartWebView.setVisibility(View.VISIBLE);
                loadingFrame.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // The WebView's error description is appended to the generic error text. The
                // overlay is hidden at once.
                Toast.makeText(getContext(), getResources().getString(R.string.ErrorMsg) + description, Toast.LENGTH_SHORT).show();
                loadingFrame.setVisibility(View.GONE);
                // The WebView stays visible for 2 s after the error and is then hidden. A later
                // page that finishes shows it again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            chartWebView.setVisibility(View.GONE);
                        }catch (Exception e){e.printStackTrace();}

                    }
                },2000);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link followed from the chart page loads inside the same WebView. Returning
                // true tells the WebView that the URL has been handled.
                chartWebView.loadUrl(url);
                chartWebView.setVisibility(View.VISIBLE);
                return true;
            }

        });

        // Period labels: the tapped label turns red and the other four turn withe, and its range
        // key is appended to chartBaseUrl. The overlay stays up until onPageFinished or
        // onReceivedError runs.
        chart12MonthLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chart12MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.red));
                chart6MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));
                chart3MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));
                chart1MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));
                chart1WeekLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));

                // The range key is appended directly after stime= exactly as spelled. Each label
                // uses one of twele_mount, six_mount, tree_mount, one_mount or one_week.
                String url = chartBaseUrl + "twele_mount";
                loadingFrame.setVisibility(View.VISIBLE);
                chartWebView.loadUrl(url);
            }
        });

        chart6MonthLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                chart12MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));
                chart6MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.red));
                chart3MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));
                chart1MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));
                chart1WeekLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));

                String url = chartBaseUrl + "six_mount";
                loadingFrame.setVisibility(View.VISIBLE);
                chartWebView.loadUrl(url);
            }
        });

        chart3MonthLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chart12MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));
                chart6MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));
                chart3MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.red));
                chart1MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));
                chart1WeekLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));

                String url = chartBaseUrl + "tree_mount";
                loadingFrame.setVisibility(View.VISIBLE);
                chartWebView.loadUrl(url);
            }
        });

        chart1MonthLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                chart12MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));
                chart6MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));
                chart3MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));
                chart1MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.red));
                chart1WeekLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));

                String url = chartBaseUrl + "one_mount";
                loadingFrame.setVisibility(View.VISIBLE);
                chartWebView.loadUrl(url);
            }
        });

        chart1WeekLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chart12MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));
                chart6MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));
                chart3MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));
                chart1MonthLabel.setBackgroundColor(getContext().getResources().getColor(R.color.withe));
                chart1WeekLabel.setBackgroundColor(getContext().getResources().getColor(R.color.red));

                String url = chartBaseUrl + "one_week";
                loadingFrame.setVisibility(View.VISIBLE);
                chartWebView.loadUrl(url);
            }
        });

        // Delayed by 300 ms so that the tab strip has been laid out and has a width before
        // fullScroll moves it to its right end.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                horizontalScroll.fullScroll(View.FOCUS_RIGHT);
            }
        }, 300);


        // The tap does nothing until fetchCheckUrls has built shareUrl from check4.
        namadInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // open the share page in a custom tab
                if (shareUrl != null)
                new CustomTabsIntent.Builder().build()
                        .launchUrl(getContext(), Uri.parse(shareUrl));

            }
        });


        return view;
    }

    /**
     * Stops the info poll together with the view. Pending runnables on infoPoll are dropped, and
     * infoTabSelected is cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The poll ends with the view; the next onCreateView starts it again.
        infoPoll.removeCallbacksAndMessages(null);
        // If fetchCheckUrls answers after this, its scheduled round runs once, and because this
        // flag is false the next check ends the chain.
        infoTabSelected = false;
    }


    /**
     * Loads the main quote for activity_main.selectedIsin into the trade table and order book, then
     * repeats every 4500 ms while the info tab is selected.
     */
    private static void loadNamadInfo(final Context context) {

        // The try covers only building and queuing the request. The next round below is scheduled
        // whether or not this throws.
        try {


            // namadInfoUrl comes from check, and the ISIN is appended with no separator, so the
            // address must end where the ISIN belongs.
            String url = namadInfoUrl + activity_main.selectedIsin;

            // A GET whose body Volley parses into a JSONObject before onResponse runs.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest
                    (Request.Method.GET, url, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    try {

                                        // Cleared at the start of each successful answer, so the
                                        // home tab does not start a second address fetch.
                                        namadInfoNeedsLoad = false;

                                        //--------------------->Trade Table
                                        String AmountOfParValue = response.getString("AmountOfParValue");
                                        // Each field is read with getString, which throws on a
                                        // missing key. That jumps to the outer catch and leaves
                                        // the table, the frame visibility and the overlay as they
                                        // were for this round.
                                        String BaseQuantity = response.getString("BaseQuantity");
                                        String BestAskNumber = response.getString("BestAskNumber");
                                        String BestAskPrice = response.getString("BestAskPrice");
                                        String BestAskQuantity = response.getString("BestAskQuantity");
                                        String BestBidNumber = response.getString("BestBidNumber");
                                        String BestBidPrice = response.getString("BestBidPrice");
                                        String BestBidQuantity = response.getString("BestBidQuantity");

                                        // BidAskList is read as text here and parsed as an array
                                        // further down.
                                        String BidAskList = response.getString("BidAskList");

                                        String Code = response.getString("Code");
                                        String CompanyName = response.getString("CompanyName");

                                        //---------------------> حجم حرید و فروش حقیقی و حقوفی
                                        String CorporationBuyCount = response.getString("CorporationBuyCount");
                                        String CorporationBuyQuantity = response.getString("CorporationBuyQuantity");
                                        String CorporationSellCount = response.getString("CorporationSellCount");
                                        String CorporationSellQuantity = response.getString("CorporationSellQuantity");

                                        String Exchange = response.getString("Exchange");
                                        String FinalPrice = response.getString("FinalPrice");
                                        String FinalPriceChange = response.getString("FinalPriceChange");
                                        String FinalPricePercentChange = response.getString("FinalPricePercentChange");
                                        String FirstTradeDateTime = response.getString("FirstTradeDateTime");
                                        String FirstTradePrice = response.getString("FirstTradePrice");
                                        String FixedPriceTick = response.getString("FixedPriceTick");
                                        String GroupStateId = response.getString("GroupStateId");
                                        String GroupStateTitle = response.getString("GroupStateTitle");
                                        String HighestTradePrice = response.getString("HighestTradePrice");

                                        //---------------------> حجم حرید و فروش حقیقی و حقوفی
                                        String IndividualBuyCount = response.getString("IndividualBuyCount");
                                        String IndividualBuyQuantity = response.getString("IndividualBuyQuantity");
                                        String IndividualSellCount = response.getString("IndividualSellCount");
                                        String IndividualSellQuantity = response.getString("IndividualSellQuantity");

                                        String LastPriceVariationSignId = response.getString("LastPriceVariationSignId");
                                        String LastTradeChange = response.getString("LastTradeChange");
                                        String LastTradeDateTime = response.getString("LastTradeDateTime");
                                        String LastTradePercentChange = response.getString("LastTradePercentChange");
                                        String LastTradePrice = response.getString("LastTradePrice");
                                        String LowerPriceThreshold = response.getString("LowerPriceThreshold");
                                        String LowestTradePrice = response.getString("LowestTradePrice");
                                        String Market = response.getString("Market");
                                        String MaximumOrderQuantity = response.getString("MaximumOrderQuantity");
                                        String MaximumPriceThreshold = response.getString("MaximumPriceThreshold");
                                        String MinimumOrderQuantity = response.getString("MinimumOrderQuantity");
                                        String MinimumPriceThreshold = response.getString("MinimumPriceThreshold");
                                        String Name = response.getString("Name");
                                        String PreviousDayPrice = response.getString("PreviousDayPrice");
                                        String PreviousPriceVariationPercentage = response.getString("PreviousPriceVariationPercentage");
                                        String ReferencePriceVariationPercentage = response.getString("ReferencePriceVariationPercentage");
                                        String ReferencePriceVariationSignId = response.getString("ReferencePriceVariationSignId");
                                        String StateId = response.getString("StateId");

                                        // Compared as strings, so "2" and "8" match only when sent
                                        // exactly like that, with no padding or decimals.
                                        if (StateId.equals("2")) {
                                            stateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_crircle_green));
                                        } else if (StateId.equals("8")) {
                                            stateIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_crircle_red));
                                        }

                                        String StateTitle = response.getString("StateTitle");

                                        //--------------------->ارزش معامله
                                        String TotalTradeValue = response.getString("TotalTradeValue");
                                        //--------------------->تعداد
                                        String TradeNumber = response.getString("TradeNumber");
                                        //--------------------->حجم
                                        String TradesQuantity = response.getString("TradesQuantity");

                                        String TseId = response.getString("TseId");
                                        String UpperPriceThreshold = response.getString("UpperPriceThreshold");

                                        String Value = response.getString("Value");

                                        // For example, LastTradeChange -120 with
                                        // LastTradePercentChange -1.5 gives red text 120.0(1.5).
                                        // The sign picks the color, both values are then made
                                        // absolute, and the float change keeps its .0.
                                        float tmpLastTradePercentChange = Float.parseFloat(LastTradePercentChange);
                                        float tmpLastTradeChange = Float.parseFloat(LastTradeChange);

                                        // A zero or positive percent is shown green, and only a
                                        // negative percent is red.
                                        if (tmpLastTradePercentChange < 0) {
                                            tradeTableB1R2F2.setTextColor(context.getResources().getColor(R.color.red));
                                        } else {
                                            tradeTableB1R2F2.setTextColor(context.getResources().getColor(R.color.green));
                                        }

                                        // The sign is dropped after the color is chosen, so
                                        // direction is shown by color alone.
                                        tmpLastTradePercentChange = Math.abs(tmpLastTradePercentChange);
                                        tmpLastTradeChange = Math.abs(tmpLastTradeChange);

                                        // The pattern #.## keeps at most two decimals and drops
                                        // trailing zeros, so 1.50 shows as 1.5 and 2.0 shows as 2.
                                        DecimalFormat df = new DecimalFormat("#.##");
                                        String LastTradePercentChangeResoult = "";
                                        // After Math.abs the value cannot be negative, so this
                                        // branch only separates zero, which is written as 0.
                                        if (tmpLastTradePercentChange > 0) {
                                            LastTradePercentChangeResoult = df.format(tmpLastTradePercentChange);
                                        } else {
                                            LastTradePercentChangeResoult = "0";
                                        }

                                        //------------------------> assign Namad Info table
                                        tradeTableB1R2F1.setText(DigitUtils.toLatinDigits(DigitUtils.addThousandsSeparators(BestAskPrice)));
                                        // The first row is passed through toLatinDigits. The rows
                                        // after it show the output of addThousandsSeparators as it
                                        // is.
                                        tradeTableB1R2F2.setText(DigitUtils.toLatinDigits(tmpLastTradeChange + "(" + LastTradePercentChangeResoult + ")"));
                                        tradeTableB1R2F3.setText(DigitUtils.toLatinDigits(DigitUtils.addThousandsSeparators(LastTradePrice)));
                                        tradeTableB1R2F4.setText(DigitUtils.toLatinDigits(DigitUtils.addThousandsSeparators(BestBidPrice)));


                                        // The final price change follows the same steps as the
                                        // last-trade change and colors B1R4F2.
                                        float tmpFinalPricePercentChange = Float.parseFloat(FinalPricePercentChange);
                                        float tmpFinalPriceChange = Float.parseFloat(FinalPriceChange);

                                        if (tmpFinalPricePercentChange < 0) {
                                            tradeTableB1R4F2.setTextColor(context.getResources().getColor(R.color.red));
                                        } else {
                                            tradeTableB1R4F2.setTextColor(context.getResources().getColor(R.color.green));
                                        }

                                        tmpFinalPricePercentChange = Math.abs(tmpFinalPricePercentChange);
                                        tmpFinalPriceChange = Math.abs(tmpFinalPriceChange);

                                        DecimalFormat df2 = new DecimalFormat("#.##");
                                        String FinalPricePercentChangeResoult = "";
                                        if (tmpFinalPricePercentChange > 0) {
                                            FinalPricePercentChangeResoult = df2.format(tmpFinalPricePercentChange);
                                        } else {
                                            FinalPricePercentChangeResoult = "0";
                                        }


                                        // The previous day, final and first prices get thousands
                                        // separators only.
                                        tradeTableB1R4F1.setText(DigitUtils.addThousandsSeparators(PreviousDayPrice));
                                        tradeTableB1R4F2.setText(tmpFinalPriceChange + "(" + FinalPricePercentChangeResoult + ")");
                                        tradeTableB1R4F3.setText(DigitUtils.addThousandsSeparators(FinalPrice));
                                        tradeTableB1R4F4.setText(DigitUtils.addThousandsSeparators(FirstTradePrice));
                                        tradeTableB3R1F1.setText(DigitUtils.addThousandsSeparators(LowestTradePrice));
                                        tradeTableB3R1F2.setText(DigitUtils.addThousandsSeparators(HighestTradePrice));
                                        tradeTableB3R2F1.setText(DigitUtils.addThousandsSeparators(LowerPriceThreshold));
                                        tradeTableB3R2F2.setText(DigitUtils.addThousandsSeparators(UpperPriceThreshold));
                                        // The last trade time is shown without formatting.
                                        tradeTableB3R3F1.setText(LastTradeDateTime);


                                        //----------------------> assign PArse BidAskList
                                        try {

                                            // Each element places itself by RowPlace, so the order
                                            // within the array does not matter. A parse failure
                                            // here only stops the order book, because this inner
                                            // catch lets the rest of the update continue.
                                            JSONArray bidAskListArray = new JSONArray(BidAskList);
                                            int bidAskListArrayLength = bidAskListArray.length();
                                            for (int i = 0; i < bidAskListArrayLength; i++) {

                                                JSONObject miniData = bidAskListArray.getJSONObject(i);

                                                String AskNumber = miniData.getString("AskNumber");
                                                String AskOrderCount = miniData.getString("AskOrderCount");
                                                String AskPrice = miniData.getString("AskPrice");
                                                String AskQuantity = miniData.getString("AskQuantity");
                                                String BidNumber = miniData.getString("BidNumber");
                                                String BidOrderCount = miniData.getString("BidOrderCount");
                                                String BidPrice = miniData.getString("BidPrice");
                                                String BidQuantity = miniData.getString("BidQuantity");
                                                String Id = miniData.getString("Id");
                                                String Isin = miniData.getString("Isin");
                                                String RowPlace = miniData.getString("RowPlace");

                                                // A RowPlace outside 1 to 5 matches no case and is
                                                // skipped. A non-numeric RowPlace throws and ends
                                                // the loop through the catch below.
                                                int orderRow = Integer.parseInt(RowPlace);

                                                switch (orderRow) {
                                                    case 1:
                                                        // The order counts, AskNumber and BidNumber, are
                                                        // shown as they are. The quantities and prices get
                                                        // thousands separators.
                                                        tradeTableB4R1F1.setText(AskNumber);
                                                        tradeTableB4R1F2.setText(DigitUtils.addThousandsSeparators(AskQuantity));
                                                        tradeTableB4R1F3.setText(DigitUtils.addThousandsSeparators(AskPrice));
                                                        tradeTableB4R1F4.setText(DigitUtils.addThousandsSeparators(BidPrice));
                                                        tradeTableB4R1F5.setText(DigitUtils.addThousandsSeparators(BidQuantity));
                                                        tradeTableB4R1F6.setText(BidNumber);
                                                        break;
                                                    case 2:
                                                        tradeTableB4R2F1.setText(AskNumber);
                                                        tradeTableB4R2F2.setText(DigitUtils.addThousandsSeparators(AskQuantity));
                                                        tradeTableB4R2F3.setText(DigitUtils.addThousandsSeparators(AskPrice));
                                                        tradeTableB4R2F4.setText(DigitUtils.addThousandsSeparators(BidPrice));
                                                        tradeTableB4R2F5.setText(DigitUtils.addThousandsSeparators(BidQuantity));
                                                        tradeTableB4R2F6.setText(BidNumber);
                                                        break;
                                                    case 3:
                                                        tradeTableB4R3F1.setText(AskNumber);
                                                        tradeTableB4R3F2.setText(DigitUtils.addThousandsSeparators(AskQuantity));
                                                        tradeTableB4R3F3.setText(DigitUtils.addThousandsSeparators(AskPrice));
                                                        tradeTableB4R3F4.setText(DigitUtils.addThousandsSeparators(BidPrice));
                                                        tradeTableB4R3F5.setText(DigitUtils.addThousandsSeparators(BidQuantity));
                                                        tradeTableB4R3F6.setText(BidNumber);
                                                        break;
                                                    case 4:
                                                        tradeTableB4R4F1.setText(AskNumber);
                                                        tradeTableB4R4F2.setText(DigitUtils.addThousandsSeparators(AskQuantity));
                                                        tradeTableB4R4F3.setText(DigitUtils.addThousandsSeparators(AskPrice));
                                                        tradeTableB4R4F4.setText(DigitUtils.addThousandsSeparators(BidPrice));
                                                        tradeTableB4R4F5.setText(DigitUtils.addThousandsSeparators(BidQuantity));
                                                        tradeTableB4R4F6.setText(BidNumber);
                                                        break;
                                                    case 5:
                                                        tradeTableB4R5F1.setText(AskNumber);
                                                        tradeTableB4R5F2.setText(DigitUtils.addThousandsSeparators(AskQuantity));
                                                        tradeTableB4R5F3.setText(DigitUtils.addThousandsSeparators(AskPrice));
                                                        tradeTableB4R5F4.setText(DigitUtils.addThousandsSeparators(BidPrice));
                                                        tradeTableB4R5F5.setText(DigitUtils.addThousandsSeparators(BidQuantity));
                                                        tradeTableB4R5F6.setText(BidNumber);
                                                        break;
                                                }


                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        //----------------------> assign حجم معاملات
                                        tradeTableB2R2F3.setText(DigitUtils.addThousandsSeparators(TradeNumber));
                                        // Volume and value must parse as long. A decimal point or
                                        // an out-of-range value throws to the outer catch, which
                                        // skips the rest of the round, including the frame and
                                        // overlay updates.
                                        tradeTableB2R2F4.setText(CompactNumber.formatCompact(Long.parseLong(TradesQuantity)));
                                        tradeTableB2R2F2.setText(CompactNumber.formatCompact(Long.parseLong(TotalTradeValue)));
                                        // The base quantity is shown with separators and not in
                                        // compact form.
                                        tradeTableB2R2F1.setText(DigitUtils.addThousandsSeparators(BaseQuantity));

                                        //-----------------> Assign Hagugi, only when no separate source for it is configured
                                        if (corporationUrl.equals("")) {
                                            // The inner catch keeps a failure in this table from
                                            // stopping the frame and overlay updates that follow.
                                            try {
                                                // This block does the same as loadCorporationTrades
                                                // except that it leaves out the per-person averages.
                                                volumeMinez.setText(DigitUtils.addThousandsSeparators(IndividualSellQuantity));
                                                volumePlus.setText(DigitUtils.addThousandsSeparators(IndividualBuyQuantity));

                                                hogigiVolumeMinez.setText(DigitUtils.addThousandsSeparators(CorporationSellQuantity));
                                                hogigiVolumePlus.setText(DigitUtils.addThousandsSeparators(CorporationBuyQuantity));

                                                countMinez.setText(DigitUtils.addThousandsSeparators(IndividualSellCount));
                                                countPlus.setText(DigitUtils.addThousandsSeparators(IndividualBuyCount));

                                                hogigiCountMinez.setText(DigitUtils.addThousandsSeparators(CorporationSellCount));
                                                hogigiCountPlus.setText(DigitUtils.addThousandsSeparators(CorporationBuyCount));

                                                // Each share is taken over its own side's total. For
                                                // example, an individual buy of 300 and a corporate
                                                // buy of 100 give 400, so 75% and 25%, and the bars
                                                // get 75 and 25.
                                                double odayedHagigiPlus = Integer.parseInt(IndividualBuyQuantity);
                                                double odayedHogugiPlus = Integer.parseInt(CorporationBuyQuantity);

                                                double harjamPlus = odayedHagigiPlus + odayedHogugiPlus;
                                                // Integer.parseInt throws for quantities above
                                                // 2147483647. That ends this block through its
                                                // catch, and the views later in the block keep their
                                                // last values.
                                                double odayedHagigiDarsadPlus = (odayedHagigiPlus / harjamPlus) * 100;

                                                String tmpDarsadHajmHagigPlus = "(" + DigitUtils.formatDecimal(odayedHagigiDarsadPlus) + "%)";
                                                volumeDarsadPlus.setText(tmpDarsadHajmHagigPlus);

                                                int tmpOdayedHagigiDarsadPlus = (int) odayedHagigiDarsadPlus;
                                                // A share above zero but below 1%, such as 0.4,
                                                // would truncate to 0, so it is raised to 1 to keep
                                                // the bar visible. When both sides are 0 the
                                                // division gives NaN, which casts to 0 and fails the
                                                // > 0 test, so the bar stays at 0.
                                                if (tmpOdayedHagigiDarsadPlus == 0 && odayedHagigiDarsadPlus > 0) {
                                                    tmpOdayedHagigiDarsadPlus = 1;
                                                }

                                                hagigiPlusProgress.setProgress(tmpOdayedHagigiDarsadPlus);


                                                // The corporate buy share uses the same total, so
                                                // the two buy percents add up to 100 whenever the
                                                // total is non-zero.
                                                double odayedHogugiDarsadPlus = (odayedHogugiPlus / harjamPlus) * 100;
                                                String tmpDarsadHajmHogugiPlus = "(" + DigitUtils.formatDecimal(odayedHogugiDarsadPlus) + "%)";
                                                hogigiVolumeDarsadPlus.setText(tmpDarsadHajmHogugiPlus);

                                                int tmpOdayedHogugiDarsadPlus = (int) odayedHogugiDarsadPlus;
                                                if (tmpOdayedHogugiDarsadPlus == 0 && odayedHogugiDarsadPlus > 0) {
                                                    tmpOdayedHogugiDarsadPlus = 1;
                                                }

                                                hogigiPlusProgress.setProgress(tmpOdayedHogugiDarsadPlus);


                                                // The sell side repeats the buy-side arithmetic with
                                                // the sell quantities.
                                                double odayedHagigiMinez = Integer.parseInt(IndividualSellQuantity);
                                                double odayedHogugiMinez = Integer.parseInt(CorporationSellQuantity);

                                                double harjamMinez = odayedHagigiMinez + odayedHogugiMinez;
                                                double odayedHagigiDarsadMinez = (odayedHagigiMinez / harjamMinez) * 100;

                                                String tmpDarsadHajmHagigMinez = "(" + DigitUtils.formatDecimal(odayedHagigiDarsadMinez) + "%)";
                                                volumeDarsadMinez.setText(tmpDarsadHajmHagigMinez);

                                                int tmpOdayedHagigiDarsadMinez = (int) odayedHagigiDarsadMinez;
                                                if (tmpOdayedHagigiDarsadMinez == 0 && odayedHagigiDarsadMinez > 0) {
                                                    tmpOdayedHagigiDarsadMinez = 1;
                                                }

                                                hagigiMinezProgress.setProgress(tmpOdayedHagigiDarsadMinez);

                                                double odayedHogugiDarsadMinez = (odayedHogugiMinez / harjamMinez) * 100;
                                                String tmpDarsadHajmHogugiMinez = "(" + DigitUtils.formatDecimal(odayedHogugiDarsadMinez) + "%)";
                                                hogigiVolumeDarsadMinez.setText(tmpDarsadHajmHogugiMinez);

                                                int tmpOdayedHogugiDarsadMinez = (int) odayedHogugiDarsadMinez;
                                                if (tmpOdayedHogugiDarsadMinez == 0 && odayedHogugiDarsadMinez > 0) {
                                                    tmpOdayedHogugiDarsadMinez = 1;
                                                }

                                                hogigiMinezProgress.setProgress(tmpOdayedHogugiDarsadMinez);


                                                // ---------------> Now Count Hagigi & Hogugi

                                                double countHagigiPlus = Integer.parseInt(IndividualBuyCount);
                                                // Counts get percent text only. None of the progress
                                                // bars is tied to them.
                                                double countHogugiPlus = Integer.parseInt(CorporationBuyCount);

                                                // For example, 60 individual buyers and 20 corporate
                                                // buyers give 80, so 75% and 25%.
                                                double countHarjamPlus = countHagigiPlus + countHogugiPlus;
                                                double countHagigiDarsadPlus = (countHagigiPlus / countHarjamPlus) * 100;
                                                String tmpDarsadCountHagigiPlus = "(" + DigitUtils.formatDecimal(countHagigiDarsadPlus) + "%)";
                                                countDarsadPlus.setText(tmpDarsadCountHagigiPlus);


                                                double countHogugiDarsadPlus = (countHogugiPlus / countHarjamPlus) * 100;
                                                String tmpDarsadCountHogugiPlus = "(" + DigitUtils.formatDecimal(countHogugiDarsadPlus) + "%)";
                                                hogigiCountDarsadPlus.setText(tmpDarsadCountHogugiPlus);


                                                double countHagigiMinez = Integer.parseInt(IndividualSellCount);
                                                double countHogugiMinez = Integer.parseInt(CorporationSellCount);

                                                double countHarjamMinez = countHagigiMinez + countHogugiMinez;
                                                double countHagigiDarsadMinez = (countHagigiMinez / countHarjamMinez) * 100;
                                                String tmpDarsadCountHagigiMinez = "(" + DigitUtils.formatDecimal(countHagigiDarsadMinez) + "%)";
                                                countDarsadMinez.setText(tmpDarsadCountHagigiMinez);


                                                double countHogugiDarsadMinez = (countHogugiMinez / countHarjamMinez) * 100;
                                                String tmpDarsadCountHogugiMinez = "(" + DigitUtils.formatDecimal(countHogugiDarsadMinez) + "%)";
                                                hogigiCountDarsadMinez.setText(tmpDarsadCountHogugiMinez);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }


                                        // A poll answer can arrive after the user has switched
                                        // tabs, and checking infoTabSelected keeps it from showing
                                        // the info frame over another tab.
                                        if (!infoTabSelected){
                                            namadInfoFrame.setVisibility(View.GONE);
                                        }else{
                                            namadInfoFrame.setVisibility(View.VISIBLE);
                                        }

                                        // Hidden on every successful round, so the overlay shown
                                        // by the home tab disappears once the data arrives.
                                        loadingFrame.setVisibility(View.GONE);



                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // The error path hides the overlay and leaves the flag false. The
                            // chain continues anyway, because the next round was scheduled outside
                            // this request.
                            loadingFrame.setVisibility(View.GONE);
                            namadInfoNeedsLoad = false;

                        }
                    });
            // A new request is queued on every round, even if the previous one has not answered
            // yet.
            RequestQueue queue = UiHelper.requestQueue(context);
            queue.add(jsonObjReq);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // keep refreshing while the info tab is shown
        infoPoll.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs when the timer fires, so leaving the tab ends the chain within
                // one 4.5 s interval. The delay counts from when the request was queued, not from
                // its answer.
                if (infoTabSelected) {
                    loadNamadInfo(context);
                } else {
                    // The chain ends here; selecting the info tab again starts it over.
                    namadInfoNeedsLoad = true;
                }
            }
        }, 4500);

    }

    /**
     * Loads the individual and corporate split once from corporationUrl plus the ISIN. It fills
     * the same views that the info poll fills when corporationUrl is empty, and it also works out
     * the average volume per individual buyer and seller. Only the show button of the table calls
     * it.
     */
    private static void loadCorporationTrades(final Context context) {

        // corporationUrl comes from check2, and the ISIN is appended directly, as with
        // namadInfoUrl.
        final String url = corporationUrl + activity_main.selectedIsin;

        Log.d("fdpldtdsd", "url :  " + url);

        // A GET with no body. The JSONObject listener receives the parsed reply.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest
                (Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                try {

                                    Log.d("fdpldtdsd", "data :  " + response);

                                    //---------------------> حجم حرید و فروش حقیقی و حقوفی
                                    String CorporationBuyCount = response.getString("CorporationBuyCount");
                                    // All eight fields must be present, since a missing key throws
                                    // to the catch below before any view changes.
                                    String CorporationBuyQuantity = response.getString("CorporationBuyQuantity");
                                    String CorporationSellCount = response.getString("CorporationSellCount");
                                    String CorporationSellQuantity = response.getString("CorporationSellQuantity");

                                    //---------------------> حجم حرید و فروش حقیقی و حقوفی
                                    String IndividualBuyCount = response.getString("IndividualBuyCount");
                                    String IndividualBuyQuantity = response.getString("IndividualBuyQuantity");
                                    String IndividualSellCount = response.getString("IndividualSellCount");
                                    String IndividualSellQuantity = response.getString("IndividualSellQuantity");

                                    volumeMinez.setText(DigitUtils.addThousandsSeparators(IndividualSellQuantity));
                                    volumePlus.setText(DigitUtils.addThousandsSeparators(IndividualBuyQuantity));

                                    hogigiVolumeMinez.setText(DigitUtils.addThousandsSeparators(CorporationSellQuantity));
                                    hogigiVolumePlus.setText(DigitUtils.addThousandsSeparators(CorporationBuyQuantity));

                                    countMinez.setText(DigitUtils.addThousandsSeparators(IndividualSellCount));
                                    countPlus.setText(DigitUtils.addThousandsSeparators(IndividualBuyCount));

                                    hogigiCountMinez.setText(DigitUtils.addThousandsSeparators(CorporationSellCount));
                                    hogigiCountPlus.setText(DigitUtils.addThousandsSeparators(CorporationBuyCount));


                                    // Uses the same share arithmetic as loadNamadInfo. A parse
                                    // failure on any quantity or count ends the update at that
                                    // point, and the views after it keep their old values.
                                    double odayedHagigiPlus = Integer.parseInt(IndividualBuyQuantity);
                                    double odayedHogugiPlus = Integer.parseInt(CorporationBuyQuantity);

                                    // The buy total is kept for both percents, and the individual
                                    // buy quantity is reused below for the buyer average.
                                    double harjamPlus = odayedHagigiPlus + odayedHogugiPlus;
                                    double odayedHagigiDarsadPlus = (odayedHagigiPlus / harjamPlus) * 100;

                                    String tmpDarsadHajmHagigPlus = "(" + DigitUtils.formatDecimal(odayedHagigiDarsadPlus) + "%)";
                                    volumeDarsadPlus.setText(tmpDarsadHajmHagigPlus);

                                    int tmpOdayedHagigiDarsadPlus = (int) odayedHagigiDarsadPlus;
                                    if (tmpOdayedHagigiDarsadPlus == 0 && odayedHagigiDarsadPlus > 0) {
                                        tmpOdayedHagigiDarsadPlus = 1;
                                    }

                                    hagigiPlusProgress.setProgress(tmpOdayedHagigiDarsadPlus);


                                    double odayedHogugiDarsadPlus = (odayedHogugiPlus / harjamPlus) * 100;
                                    String tmpDarsadHajmHogugiPlus = "(" + DigitUtils.formatDecimal(odayedHogugiDarsadPlus) + "%)";
                                    hogigiVolumeDarsadPlus.setText(tmpDarsadHajmHogugiPlus);

                                    int tmpOdayedHogugiDarsadPlus = (int) odayedHogugiDarsadPlus;
                                    if (tmpOdayedHogugiDarsadPlus == 0 && odayedHogugiDarsadPlus > 0) {
                                        tmpOdayedHogugiDarsadPlus = 1;
                                    }

                                    hogigiPlusProgress.setProgress(tmpOdayedHogugiDarsadPlus);


                                    double odayedHagigiMinez = Integer.parseInt(IndividualSellQuantity);
                                    double odayedHogugiMinez = Integer.parseInt(CorporationSellQuantity);

                                    double harjamMinez = odayedHagigiMinez + odayedHogugiMinez;
                                    double odayedHagigiDarsadMinez = (odayedHagigiMinez / harjamMinez) * 100;

                                    String tmpDarsadHajmHagigMinez = "(" + DigitUtils.formatDecimal(odayedHagigiDarsadMinez) + "%)";
                                    volumeDarsadMinez.setText(tmpDarsadHajmHagigMinez);

                                    int tmpOdayedHagigiDarsadMinez = (int) odayedHagigiDarsadMinez;
                                    if (tmpOdayedHagigiDarsadMinez == 0 && odayedHagigiDarsadMinez > 0) {
                                        tmpOdayedHagigiDarsadMinez = 1;
                                    }

                                    hagigiMinezProgress.setProgress(tmpOdayedHagigiDarsadMinez);

                                    double odayedHogugiDarsadMinez = (odayedHogugiMinez / harjamMinez) * 100;
                                    String tmpDarsadHajmHogugiMinez = "(" + DigitUtils.formatDecimal(odayedHogugiDarsadMinez) + "%)";
                                    hogigiVolumeDarsadMinez.setText(tmpDarsadHajmHogugiMinez);

                                    int tmpOdayedHogugiDarsadMinez = (int) odayedHogugiDarsadMinez;
                                    if (tmpOdayedHogugiDarsadMinez == 0 && odayedHogugiDarsadMinez > 0) {
                                        tmpOdayedHogugiDarsadMinez = 1;
                                    }

                                    hogigiMinezProgress.setProgress(tmpOdayedHogugiDarsadMinez);


                                    // ---------------> Now Count Hagigi & Hogugi

                                    double countHagigiPlus = Integer.parseInt(IndividualBuyCount);
                                    double countHogugiPlus = Integer.parseInt(CorporationBuyCount);

                                    // The count percents come from counts alone, for example 30
                                    // individual and 10 corporate sellers give 75% and 25%.
                                    double countHarjamPlus = countHagigiPlus + countHogugiPlus;
                                    double countHagigiDarsadPlus = (countHagigiPlus / countHarjamPlus) * 100;
                                    countDarsadPlus.setText("(" + DigitUtils.formatDecimal(countHagigiDarsadPlus) + "%)");

                                    double countHogugiDarsadPlus = (countHogugiPlus / countHarjamPlus) * 100;
                                    hogigiCountDarsadPlus.setText("(" + DigitUtils.formatDecimal(countHogugiDarsadPlus) + "%)");

                                    double countHagigiMinez = Integer.parseInt(IndividualSellCount);
                                    double countHogugiMinez = Integer.parseInt(CorporationSellCount);

                                    double countHarjamMinez = countHagigiMinez + countHogugiMinez;
                                    double countHagigiDarsadMinez = (countHagigiMinez / countHarjamMinez) * 100;
                                    countDarsadMinez.setText("(" + DigitUtils.formatDecimal(countHagigiDarsadMinez) + "%)");

                                    double countHogugiDarsadMinez = (countHogugiMinez / countHarjamMinez) * 100;
                                    hogigiCountDarsadMinez.setText("(" + DigitUtils.formatDecimal(countHogugiDarsadMinez) + "%)");


                                    //---------------------------------------> Sarane: average volume per individual buyer and seller
                                    double buyerAverage = odayedHagigiPlus / countHagigiPlus;
                                    // For example, 300000 units bought by 60 individual buyers and
                                    // 200000 sold by 80 individual sellers give a buyer average of
                                    // 5000 and a seller average of 2500.
                                    double sellerAverage = odayedHagigiMinez / countHagigiMinez;

                                    // Both averages are shown rounded to the nearest whole number.
                                    buyerAverageText.setText("" + (int) Math.round(buyerAverage));
                                    sellerAverageText.setText("" + (int) Math.round(sellerAverage));

                                    // The larger average's ratio minus one is shown: 5000 / 2500 -
                                    // 1 = 1.0, with the buy-power text in green2. A larger seller
                                    // average uses the sell-power text in red. Equal averages only
                                    // set the color to black and keep the previous text.
                                    if (buyerAverage > sellerAverage) {
                                        buyerSellerDesText.setText(context.getResources().getString(R.string.TxtGodratKharid) + "  "
                                                + DigitUtils.formatDecimal(buyerAverage / sellerAverage - 1.0) + "  "
                                                + context.getResources().getString(R.string.TxtBishtar));
                                        buyerSellerDesText.setTextColor(context.getResources().getColor(R.color.green2));
                                    } else if (sellerAverage > buyerAverage) {
                                        buyerSellerDesText.setText(context.getResources().getString(R.string.TxtGodratForush) + "  "
                                                + DigitUtils.formatDecimal(sellerAverage / buyerAverage - 1.0) + "  "
                                                + context.getResources().getString(R.string.TxtBishtar));
                                        buyerSellerDesText.setTextColor(context.getResources().getColor(R.color.red));
                                    } else {
                                        buyerSellerDesText.setTextColor(context.getResources().getColor(R.color.black));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    // Errors are ignored here. No message is shown, and the views keep what they
                    // were showing.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        RequestQueue queue = UiHelper.requestQueue(context);
        queue.add(jsonObjReq);

    }


    /**
     * Downloads the indicator page off the main thread, since Android does not allow network
     * access on the main thread. Back on the main thread it cuts the layoutModel value out of the
     * page and hands it to loadIndicators. As an inner class it can call the fragment's getContext
     * and loadIndicators.
     */
    public class IndicatorFetchTask extends AsyncTask<String, Void, Void> {

        /**
         * Used only to read the Indi string resource in the background.
         */
        Context context;

        public IndicatorFetchTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(String... params) {

            try {

                // The page address is the Indi string resource followed by selectedAsset and
                // "/indicator".
                String url = context.getResources().getString(R.string.Indi) + activity_main.selectedAsset + "/indicator";

                // URL.openStream makes a plain GET. readLine strips the line ends, so the page is
                // joined into a single line.
                InputStream inputStream = new URL(url).openStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                // The stream is closed only on this path. When reading throws, the catch below
                // runs instead.
                inputStream.close();

                // If the fetch throws, the catch below empties indicatorJson, so no earlier
                // page (or null) is used.
                indicatorJson = stringBuilder.toString();


            } catch (Exception e) {
                e.printStackTrace();
                indicatorJson = "";
            }

            return null;
        }

        /**
         * onPostExecute runs on the main thread, so the Handler created here posts to the main
         * looper. The parsing waits a further 500 ms.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // keep only the JSON assigned to layoutModel in the page
                    final String DATA_START_MARKER = "var layoutModel =";
                    // The capture runs from just after the marker to the first semicolon after it.
                    final String DATA_END_MARKER = ";";
                    // For example, a page holding var layoutModel = {"a":1}; captures {"a":1} with
                    // its leading space. The match is lazy, so it stops at the first semicolon,
                    // even one inside the value.
                    final String regex = DATA_START_MARKER + "(.*?)" + DATA_END_MARKER;
                    // DOTALL lets the capture cross line breaks, although readLine has already
                    // removed them.
                    Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
                    Matcher matcher = pattern.matcher(indicatorJson);
                    // Each match overwrites indicatorJson, so the last layoutModel on the page
                    // wins. With no match, the whole page is kept and sent.
                    while (matcher.find()) {
                        indicatorJson = matcher.group(1);
                    }
                    try {
                        // The same ISO-8859-1 to UTF-8 re-decoding that the Volley answers get.
                        indicatorJson = new String(indicatorJson.getBytes("ISO-8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    Log.d("fkdsjkf", indicatorJson);

                    // getContext is read when this runs, from the fragment that created the task.
                    loadIndicators(getContext());

                }
            }, 500);

        }
    }

    /**
     * Posts the extracted data to indicatorUrl with the session and symbol fields, and turns the
     * reply's four groups into rows appended to indicatorItems. The list is not cleared here,
     * because resetIndicators does that before a refresh.
     */
    private void loadIndicators(final Context context) {

        try {

            // The address is indicatorUrl followed by actionParam and show.
            final String url = activity_main.indicatorUrl + UiHelper.actionParam + "show";

            RequestQueue requestQueue = UiHelper.requestQueue(context);
            // A POST, so the page data travels as a form field rather than in the URL.
            Request<String> showIndicators = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        indicatorResponse = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        // indicatorNeedsLoad is cleared only when a response arrives. After an error,
                        // the next visit to the indicator tab fetches again.
                        indicatorNeedsLoad = false;
                        // The reply is one JSON object. navasan, hajm, avg and hemayat each hold
                        // an array as text and are parsed again below.
                        JSONObject object = new JSONObject(indicatorResponse);
                        String navasan = object.getString("navasan");
                        String hajm = object.getString("hajm");
                        String avg = object.getString("avg");
                        String hemayat = object.getString("hemayat");
                        // The chart value is not used, but getString throws when it is missing,
                        // and that skips the rest of this handler.
                        object.getString("chart");

                        // the group title is shown on the first item of each group only
                        JSONArray navasanArray = new JSONArray(navasan);
                        int navasanLength = navasanArray.length();
                        // Only the first row of a group carries the group title from resources,
                        // and later rows get an empty title. An empty group adds no rows and so no
                        // title.
                        boolean firstNavasan = true;
                        for (int i = 0; i < navasanLength; i++) {
                            JSONObject miniObject = navasanArray.getJSONObject(i);
                            String name = miniObject.getString("name");
                            String value = miniObject.getString("value");
                            String anState = miniObject.getString("an_state");
                            String anHelp = miniObject.getString("an_help");
                            // The first navasan row carries the TitleIndiTeknikal title.
                            if (firstNavasan) {
                                indicatorItems.add(new IndicatorItem(context.getResources().getString(R.string.TitleIndiTeknikal),
                                        name, value, anState, anHelp));
                                firstNavasan = false;
                            } else {
                                indicatorItems.add(new IndicatorItem("", name, value, anState, anHelp));
                            }
                            // The adapter is notified after each appended row. The full notify at
                            // the end covers the hemayat rows.
                            indicatorAdapter.notifyDataSetChanged();
                        }

                        JSONArray hajmArray = new JSONArray(hajm);
                        int hajmLength = hajmArray.length();
                        boolean firstHajm = true;
                        // The hajm rows are built the same way, and the first one carries
                        // TitleIndiRV.
                        for (int i = 0; i < hajmLength; i++) {
                            JSONObject miniObject = hajmArray.getJSONObject(i);
                            String name = miniObject.getString("name");
                            String value = miniObject.getString("value");
                            String anState = miniObject.getString("an_state");
                            String anHelp = miniObject.getString("an_help");
                            if (firstHajm) {
                                indicatorItems.add(new IndicatorItem(context.getResources().getString(R.string.TitleIndiRV),
                                        name, value, anState, anHelp));
                                firstHajm = false;
                            } else {
                                indicatorItems.add(new IndicatorItem("", name, value, anState, anHelp));
                            }
                            indicatorAdapter.notifyDataSetChanged();
                        }

                        JSONArray avgArray = new JSONArray(avg);
                        int avgLength = avgArray.length();
                        boolean firstAvg = true;
                        // The avg rows have no state field. Their distance value goes where the
                        // other groups put an_help, and the first row carries TitleIndiAvg.
                        for (int i = 0; i < avgLength; i++) {
                            JSONObject miniObject = avgArray.getJSONObject(i);
                            String name = miniObject.getString("name");
                            String value = miniObject.getString("value");
                            String distance = miniObject.getString("distance");
                            if (firstAvg) {
                                indicatorItems.add(new IndicatorItem(context.getResources().getString(R.string.TitleIndiAvg),
                                        name, value, "", distance));
                                firstAvg = false;
                            } else {
                                indicatorItems.add(new IndicatorItem("", name, value, "", distance));
                            }
                            indicatorAdapter.notifyDataSetChanged();
                        }

                        JSONArray hemayatArray = new JSONArray(hemayat);
                        int hemayatLength = hemayatArray.length();
                        // Each hemayat entry expands to seven rows: R3, R2, R1, P, S1, S2 and S3
                        // in that order, with the entry's name as the title of the first row. Two
                        // entries therefore add fourteen rows.
                        for (int i = 0; i < hemayatLength; i++) {
                            JSONObject miniObject = hemayatArray.getJSONObject(i);
                            String name = miniObject.getString("name");
                            String r3 = miniObject.getString("R3");
                            String r2 = miniObject.getString("R2");
                            String r1 = miniObject.getString("R1");
                            String pivot = miniObject.getString("P");
                            String s1 = miniObject.getString("S1");
                            String s2 = miniObject.getString("S2");
                            String s3 = miniObject.getString("S3");
                            // Each label is a resource string plus the level number. The values
                            // get thousands separators.
                            indicatorItems.add(new IndicatorItem(name,
                                    context.getResources().getString(R.string.Resistan) + " 3",
                                    DigitUtils.addThousandsSeparators(r3), "", ""));
                            indicatorItems.add(new IndicatorItem("",
                                    context.getResources().getString(R.string.Resistan) + " 2",
                                    DigitUtils.addThousandsSeparators(r2), "", ""));
                            indicatorItems.add(new IndicatorItem("",
                                    context.getResources().getString(R.string.Resistan) + " 1",
                                    DigitUtils.addThousandsSeparators(r1), "", ""));
                            indicatorItems.add(new IndicatorItem("",
                                    context.getResources().getString(R.string.Playtiv),
                                    DigitUtils.addThousandsSeparators(pivot), "", ""));
                            indicatorItems.add(new IndicatorItem("",
                                    context.getResources().getString(R.string.Supply) + " 1",
                                    DigitUtils.addThousandsSeparators(s1), "", ""));
                            indicatorItems.add(new IndicatorItem("",
                                    context.getResources().getString(R.string.Supply) + " 2",
                                    DigitUtils.addThousandsSeparators(s2), "", ""));
                            indicatorItems.add(new IndicatorItem("",
                                    context.getResources().getString(R.string.Supply) + " 3",
                                    DigitUtils.addThousandsSeparators(s3), "", ""));
                        }

                        // One final notify covers every row appended above, and then the overlay
                        // is hidden.
                        indicatorAdapter.notifyDataSetChanged();
                        loadingFrame.setVisibility(View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // On error the list stays as it was and indicatorNeedsLoad stays true, so the
                    // next tab visit tries again.
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    loadingFrame.setVisibility(View.GONE);
                }
            }) {
                // data carries the text cut from the page. The other fields identify the user
                // session and the symbol.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("asset", activity_main.selectedAsset);
                    params.put("data", indicatorJson);
                    params.put("user_name", UserSession.userName);
                    params.put("token", UserSession.token);
                    params.put("body", UserSession.requestBody);
                    params.put("ag", UserSession.hashmapUrl);
                    params.put("id", activity_main.selectedNamadId);
                    params.put("isin", activity_main.selectedIsin);
                    params.put("namad", activity_main.selectedNamad);

                    return params;
                }
            };

            // The initial timeout is 30 s, with Volley's default retry count and backoff
            // multiplier.
            showIndicators.setRetryPolicy(new DefaultRetryPolicy(30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(showIndicators);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the chart as loaded before the page loads, so a page that fails is not reloaded by
     * selecting the tab again. The period labels still load new pages.
     */
    private void loadChartUrl(String url) {
        chartNeedsLoad = false;
        chartWebView.loadUrl(url);
    }

    /**
     * Removes any recorded load-more row. Then, unless an empty page has ended the list, it asks
     * for the next page of codal items for the selected symbol name. The answer appends rows and
     * sets codalEnd when a page comes back empty.
     */
    private void loadCodal(final Context context) {
        // Cleared at once, so reselecting the tab never repeats the first request.
        codalNeedsLoad = false;


            try {
                // A remove at an index beyond the list throws and is caught, so the page request
                // below is still sent.
                if (codalLoadMoreIndex != 0) {
                    codalItems.remove(codalLoadMoreIndex);
                    codalAdapter.notifyItemRemoved(codalLoadMoreIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        // Once an empty page has set codalEnd, no request is sent, and only the empty-text and
        // adapter updates below run.
        if (!codalEnd) {
            try {
                // Incremented before the request, so the first page is 1. The error handler does
                // not step it back, so the next load-more asks for the page after the failed one.
                codalPage++;

                // The page number goes in the URL and the search term goes in the POST fields.
                final String url = activity_main.codalUrl + UiHelper.actionParam + "search&pageno=" + codalPage;

                StringRequest codalNamadRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The same re-decoding as in fetchCheckUrls, and the result is also
                            // kept in codalResponseJson.
                            response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            codalResponseJson = response;
                            JSONArray array = new JSONArray(response);
                            int arrayLength = array.length();
                            // A non-empty page keeps paging open, and an empty one closes it.
                            if (arrayLength > 0) {
                                codalEnd = false;
                            } else {
                                codalEnd = true;
                            }

                            if (arrayLength > 0) {
                                for (int i = 0; i < arrayLength; i++) {

                                    JSONObject object = array.getJSONObject(i);
                                    try {
                                        String SentDateTime = object.getString("SentDateTime");
                                        String Title = object.getString("Title");
                                        String Url = object.getString("Url");
                                        String PdfUrl = object.getString("PdfUrl");
                                        String ExcelUrl = object.getString("ExcelUrl");
                                        String PublishDateTime = object.getString("PublishDateTime");
                                        String Symbol = object.getString("Symbol");

                                        // The arguments are passed in the order the CodalItem
                                        // constructor takes, which differs from the order the
                                        // fields were read. A row with a missing key is skipped by
                                        // the inner catch.
                                        codalItems.add(new CodalItem(Symbol, Title, SentDateTime, Url, PdfUrl, ExcelUrl, PublishDateTime));
                                        codalAdapter.notifyDataSetChanged();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            }
                            codalEmptyText.setVisibility(codalItems.isEmpty() ? View.VISIBLE : View.GONE);
                            loadingFrame.setVisibility(View.GONE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No retry here. The overlay is hidden and a message is shown.
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        loadingFrame.setVisibility(View.GONE);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_name", UserSession.userName);
                        params.put("search", activity_main.selectedNamad);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.requestBody);
                        params.put("ag", UserSession.hashmapUrl);
                        return params;
                    }
                };
                RequestQueue requestQueue = UiHelper.requestQueue(context);
                requestQueue.add(codalNamadRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The empty text shows while the list has no rows; the answer sets it again.
        if (codalItems.isEmpty()) {
            codalEmptyText.setVisibility(View.VISIBLE);
        } else {
            codalEmptyText.setVisibility(View.GONE);
        }



        // The adapter's loading flag is cleared right after queuing, before any answer arrives.
        codalAdapter.setLoading(false);
        codalAdapter.notifyDataSetChanged();


    }

    /**
     * Removes any recorded load-more row and, unless an empty page has ended the list, requests
     * the next zero-based history page for the selected symbol. A failure retries the same page
     * while the shared retry budget lasts.
     */
    private void loadHistory(final Context context) {

        // Cleared first, so selecting the tab again never repeats the first page.
        historyNeedsLoad = false;

        try {
            // historyIndex 0 is read as "no loading row".
            if (historyIndex != 0) {
                historyItems.remove(historyIndex);
                historyAdapter.notifyItemRemoved(historyIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When historyEnd is set, nothing is sent and the adapter's loading flag is left as it
        // was.
        if (!historyEnd) {
            // History paging is zero-based: the current page is sent and then incremented, so the
            // first request asks for page=0. historyUrl must already hold a query string, since
            // "&page=" is appended.
            final String urlHistory = activity_main.historyUrl + "&page=" + historyPage;
            // Incremented right after the address is built, so a success moves on to the next
            // page.
            historyPage++;

            // A POST that carries the session and symbol fields in its form body.
            StringRequest showHistory = new StringRequest(Request.Method.POST, urlHistory, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        JSONArray historyArray = new JSONArray(response);
                        int historyArrayLength = historyArray.length();
                        // A non-empty page keeps paging open, and an empty one sets historyEnd.
                        if (historyArrayLength > 0) {
                            historyEnd = false;
                        } else {
                            historyEnd = true;
                        }

                        if (historyArrayLength > 0) {

                            // The per-field arrays hold the page's values, and each row is built
                            // from index i right after its fields are read.
                            String[] Change = new String[historyArrayLength];
                            String[] Code = new String[historyArrayLength];
                            String[] ChangePercent = new String[historyArrayLength];
                            String[] Close = new String[historyArrayLength];
                            String[] ClosingYd = new String[historyArrayLength];
                            String[] First = new String[historyArrayLength];
                            String[] High = new String[historyArrayLength];
                            String[] Last = new String[historyArrayLength];
                            String[] Low = new String[historyArrayLength];
                            String[] Quantity = new String[historyArrayLength];
                            String[] Since = new String[historyArrayLength];
                            String[] TradedCount = new String[historyArrayLength];
                            String[] Value = new String[historyArrayLength];

                            for (int i = 0; i < historyArrayLength; i++) {


                                JSONObject miniObject = historyArray.getJSONObject(i);

                                Change[i] = miniObject.getString("Change");
                                // The percent is read from the key ChangePrecent exactly as
                                // spelled here.
                                ChangePercent[i] = miniObject.getString("ChangePrecent");
                                Close[i] = miniObject.getString("Close");
                                ClosingYd[i] = miniObject.getString("ClosingYd");
                                First[i] = miniObject.getString("First");
                                High[i] = miniObject.getString("High");
                                Last[i] = miniObject.getString("Last");
                                Low[i] = miniObject.getString("Low");
                                Quantity[i] = miniObject.getString("Quantity");
                                Since[i] = miniObject.getString("Since");
                                TradedCount[i] = miniObject.getString("TradedCount");
                                Value[i] = miniObject.getString("Value");

                                // The second argument is always an empty string and the last is
                                // always false for rows built here.
                                historyItems.add(new HistoryItem(Change[i], "", ChangePercent[i], Close[i], ClosingYd[i], First[i], High[i], Last[i], Low[i],
                                        Quantity[i], Since[i], TradedCount[i], Value[i], false));
                                historyAdapter.notifyDataSetChanged();

                            }

                        }

                        // The overlay is hidden after every parsed answer, including an empty
                        // page.
                        loadingFrame.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // For example, if page 2 fails, historyPage has already moved to 3. It is
                    // stepped back to 2 so that the retried loadHistory sends 2 again and then
                    // increments it.
                    if (retryCount < 3) {
                        retryCount++;
                        historyPage--;
                        loadHistory(context);
                    } else {
                        // Once the three shared retries are used up, a failure shows the error
                        // message and stops.
                        loadingFrame.setVisibility(View.GONE);
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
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
                    params.put("id", activity_main.selectedNamadId);
                    params.put("isin", activity_main.selectedIsin);
                    params.put("namad", activity_main.selectedNamad);
                    return params;
                }
            };
            UiHelper.requestQueue(context).add(showHistory);

            // The adapter's loading flag is cleared right after queuing, as in the other list
            // loaders.
            historyAdapter.setLoading(false);

        }

    }

    /**
     * Loads the sahm negar summary for the selected symbol and fills the text views from the first
     * element of its array. A failure retries while the shared budget lasts.
     */
    private void loadSahmNegar(final Context context) {
        // Cleared before the request, so even a failed load is not retried by selecting the tab
        // again, only by the error handler below.
        sahmNegarNeedsLoad = false;
        // The address is sahmnegarUrl followed by actionParam and show. The symbol goes in the
        // POST fields.
        final String url = activity_main.sahmnegarUrl + UiHelper.actionParam + "show";

        Log.d("fkdssdfkjksdf",url);

        StringRequest showSahmNegar = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The same ISO-8859-1 to UTF-8 re-decoding as the other loaders.
                    response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    Log.d("fkdssdfkjksdf",response);
                    JSONObject object = new JSONObject(response);

                    // sahmnegar holds an array as text, and only its first element is shown.
                    String sahmNegarResult = object.getString("sahmnegar");
                    JSONArray sahmNegarArray = new JSONArray(sahmNegarResult);
                    int sahmNegarArrayLength = sahmNegarArray.length();

                    // An empty array changes no views, and the overlay is still hidden below.
                    if (sahmNegarArrayLength > 0) {

                        final JSONObject miniObject = sahmNegarArray.getJSONObject(0);

                        // --------------> نظر سهام نگر
                        final String status = miniObject.getString("status");

                        // Every key is read before any view is set. One missing key, including the
                        // keys that are read but not shown, throws and leaves all the views
                        // unchanged.
                        final String qStatus = miniObject.getString("qStatus");

                        final String index_affect = miniObject.getString("index_affect");

                        final String index_affect_rank = miniObject.getString("index_affect_rank");

                        final String alerts_status = miniObject.getString("alerts_status");
                        final String alerts_title = miniObject.getString("alerts_title");


                        // -----------> مالی و ارزش گذاری
                        final String PE = miniObject.getString("PE");
                        final String sectorPE = miniObject.getString("sectorPE");
                        final String profit7Days = miniObject.getString("profit7Days");
                        final String profit30Days = miniObject.getString("profit30Days");
                        final String profit91Days = miniObject.getString("profit91Days");
                        final String profit182Days = miniObject.getString("profit182Days");
                        final String profit365Days = miniObject.getString("profit365Days");
                        final String profitAllDays = miniObject.getString("profitAllDays");


                        //----------> رتبه بندی سهم
                        final String monthProfitRank = miniObject.getString("monthProfitRank");
                        final String monthProfitRankGroup = miniObject.getString("monthProfitRankGroup");
                        final String marketValueRank = miniObject.getString("marketValueRank");
                        final String marketValueRankGroup = miniObject.getString("marketValueRankGroup");
                        final String tradeVolumeRank = miniObject.getString("tradeVolumeRank");
                        final String tradeVolumeRankGroup = miniObject.getString("tradeVolumeRankGroup");

                        final String zaribNaghdShavandegi = miniObject.getString("zaribNaghdShavandegi");
                        final String correlationDollar = miniObject.getString("correlation_dollar");
                        final String correlationOnsTala = miniObject.getString("correlation_ons_tala");
                        final String correlationOilOpec = miniObject.getString("correlation_oil_opec");
                        final String correlationMainIndex = miniObject.getString("correlation_main_index");

                        final String sahamyabPostCount = miniObject.getString("sahamayb_post_count");
                        final String sahamyabPostCountRank = miniObject.getString("sahamayb_post_count_rank");
                        final String sahamyabFollowerCountRank = miniObject.getString("sahamyab_follower_count_rank");
                        final String sahamyabPageVisitRank = miniObject.getString("sahamyab_page_visit_rank");

                        // Status, rating and correlation values are shown exactly as received.
                        statusText.setText(status);
                        qStatusText.setText(qStatus);
                        indexAffectText.setText(index_affect);
                        // The alert is shown as its status and title joined by a dash.
                        alertsText.setText(alerts_status + " - " + alerts_title);
                        peText.setText(PE);
                        sectorPeText.setText(sectorPE);
                        profit7DaysText.setText(profit7Days);
                        profit30DaysText.setText(profit30Days);
                        profit91DaysText.setText(profit91Days);
                        profit182DaysText.setText(profit182Days);
                        profit365DaysText.setText(profit365Days);
                        profitAllDaysText.setText(profitAllDays);

                        monthProfitRankText.setText(monthProfitRank);
                        monthProfitRankGroupText.setText(monthProfitRankGroup);

                        marketValueRankText.setText(marketValueRank);
                        marketValueRankGroupText.setText(marketValueRankGroup);

                        tradeVolumeRankText.setText(tradeVolumeRank);
                        tradeVolumeRankGroupText.setText(tradeVolumeRankGroup);

                        zaribNaghdShavandegiText.setText(zaribNaghdShavandegi);
                        correlationDollarText.setText(correlationDollar);
                        correlationMainIndexText.setText(correlationMainIndex);

                        // Each profit value and the index effect get their text color from
                        // PriceColorizer, which receives the raw string.
                        PriceColorizer.setPriceColor(context,indexAffectText,index_affect);
                        PriceColorizer.setPriceColor(context,profit7DaysText,profit7Days);
                        PriceColorizer.setPriceColor(context,profit30DaysText,profit30Days);
                        PriceColorizer.setPriceColor(context,profit91DaysText,profit91Days);
                        PriceColorizer.setPriceColor(context,profit182DaysText,profit182Days);
                        PriceColorizer.setPriceColor(context,profit365DaysText,profit365Days);
                        PriceColorizer.setPriceColor(context,profitAllDaysText,profitAllDays);

                    }

                    // The overlay is hidden after any parsed answer, whether or not the array had
                    // rows.
                    loadingFrame.setVisibility(View.GONE);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the same shared counter as history. Each retry sends the identical request
                // again, since no page number is involved.
                if (retryCount < 3) {
                    retryCount++;
                    loadSahmNegar(context);
                } else {
                    loadingFrame.setVisibility(View.GONE);
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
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
                params.put("id", activity_main.selectedNamadId);
                params.put("isin", activity_main.selectedIsin);
                params.put("namad", activity_main.selectedNamad);
                return params;
            }
        };

        UiHelper.requestQueue(context).add(showSahmNegar);
    }

    /**
     * Removes any recorded load-more row and, unless an empty page has ended the list, requests
     * the next page of messages from msgNazerUrl. Rows are appended as they arrive.
     */
    private void loadMsgNazer(final Context context) {

        // Cleared first, so reselecting the tab does not repeat page 1.
        msgNazerNeedsLoad = false;

        try {
            // messageIndex 0 is read as "no loading row".
            if (messageIndex != 0) {
                messages.remove(messageIndex);
                messageAdapter.notifyItemRemoved(messageIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When messageEnd is set, nothing else in this method runs.
        if (!messageEnd) {
            try {
                // Incremented before the request, so the first page is 1. A failure leaves it
                // advanced.
                messagePage++;

                // msgNazerUrl comes from check3 and gets "&pageno=" appended, so it must already
                // hold a query string.
                StringRequest getNamadMessages = new StringRequest(Request.Method.POST, msgNazerUrl + "&pageno=" + messagePage, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            JSONArray array = new JSONArray(response);

                            int arrayLength = array.length();
                            // An empty page sets messageEnd, and a non-empty page clears it.
                            if (arrayLength == 0) {
                                messageEnd = true;
                            } else {
                                messageEnd = false;
                            }

                            if (arrayLength > 0) {

                                for (int i = 0; i < arrayLength; i++) {

                                    JSONObject miniObject = array.getJSONObject(i);
                                    String title = miniObject.getString("title");
                                    String time = miniObject.getString("time");
                                    String des = miniObject.getString("des");
                                    // The first argument is always an empty string, and the title,
                                    // description and time follow.
                                    messages.add(new InboxMessage("", title, des, time));
                                    messageAdapter.notifyDataSetChanged();

                                }

                            }

                            // A final notify, then the empty text and overlay are set for the list
                            // as it now stands.
                            messageAdapter.notifyDataSetChanged();
                            msgNazerEmptyText.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);

                            loadingFrame.setVisibility(View.GONE);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        loadingFrame.setVisibility(View.GONE);
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();


                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.requestBody);
                        params.put("ag", UserSession.hashmapUrl);
                        params.put("id", activity_main.selectedNamadId);
                        params.put("isin", activity_main.selectedIsin);
                        params.put("namad", activity_main.selectedNamad);
                        return params;
                    }
                };
                UiHelper.requestQueue(context).add(getNamadMessages);

                // Runs right after queuing, so the empty-text state here reflects the list before
                // the answer.
                messageAdapter.setLoading(false);
                messageAdapter.notifyDataSetChanged();

                if (messages.isEmpty()) {
                    msgNazerEmptyText.setVisibility(View.VISIBLE);
                } else {
                    msgNazerEmptyText.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Removes any recorded load-more row and, unless an empty page has ended the list, requests
     * the next page of posts for the selected symbol. Up to three failed requests in a row are
     * retried on the same page.
     */
    private void loadPosts(final Context context) {
        // telegramNeedsLoad belongs to the tab that shows this post list and is cleared on every
        // call.
        telegramNeedsLoad = false;

        try {
            // postLoadMoreIndex 0 is read as "no loading row".
            if (postLoadMoreIndex != 0) {
                posts.remove(postLoadMoreIndex);
                postAdapter.notifyItemRemoved(postLoadMoreIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When postEnd is set, nothing else in this method runs.
        if (!postEnd) {
            try {
                // Incremented before the request, so the first page is 1.
                postPage++;

                // The address is hashnamadUrl followed by actionParam and one-namad with the page
                // number. The symbol goes in the POST fields.
                final String url = activity_main.hashnamadUrl + UiHelper.actionParam + "one-namad&pageno=" + postPage;

                StringRequest getPosts = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Any answer resets the failure count, even one that later fails to
                            // parse.
                            postRetryCount = 0;

                            response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            postResponseJson = response;
                            JSONArray array = new JSONArray(response);
                            int arrayLength = array.length();
                            // An empty page sets postEnd, and any other page clears it.
                            if (arrayLength == 0) {
                                postEnd = true;
                            } else {
                                postEnd = false;
                            }

                            if (arrayLength > 0) {

                                for (int i = 0; i < arrayLength; i++) {

                                    JSONObject object = array.getJSONObject(i);
                                    String id = object.getString("id");
                                    String chId = object.getString("ch_id");
                                    String des = object.getString("des");
                                    String pic = object.getString("pic");
                                    String sal = object.getString("sal");
                                    String chName = object.getString("ch_name");
                                    String chMembers = object.getString("ch_members");
                                    String chPic = object.getString("ch_pic");
                                    String chFollowed = object.getString("ch_followed");
                                    String namadInText = object.getString("namad_in_text");

                                    // The arguments are passed in the order the ChannelItem
                                    // constructor takes, which differs from the order the fields
                                    // were read.
                                    posts.add(new ChannelItem(id, chId, chName, chMembers, sal, chPic, pic, des, chFollowed, namadInText));
                                    postAdapter.notifyDataSetChanged();
                                }

                            }

                            // The adapter's loading flag is cleared on the answer and was not
                            // cleared when the request was queued.
                            postAdapter.setLoading(false);
                            postAdapter.notifyDataSetChanged();
                            postEmptyText.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
                            loadingFrame.setVisibility(View.GONE);

                        } catch (Exception e) {
                            // A parse failure still clears the loading flag and hides the overlay.
                            e.printStackTrace();
                            postAdapter.setLoading(false);
                            loadingFrame.setVisibility(View.GONE);
                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // For example, if page 3 fails, postPage is stepped back to 2, and the
                        // retried loadPosts increments it and asks for 3 again.
                        if (postRetryCount < 3) {
                            postRetryCount++;
                            postPage--;
                            loadPosts(context);
                        } else {
                            // After three failed retries, only the overlay is hidden. No message
                            // is shown.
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
                        params.put("id", activity_main.selectedNamadId);
                        params.put("isin", activity_main.selectedIsin);
                        return params;
                    }
                };
                // Added to the queue from UiHelper, as every Volley request here is.
                UiHelper.requestQueue(context).add(getPosts);


                // The empty text shows while the list has no posts; the answer sets it again.
                if (posts.isEmpty()) {
                    postEmptyText.setVisibility(View.VISIBLE);
                } else {
                    postEmptyText.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Puts history paging back to page 0 with no end mark, empties the rows and views, and stops
     * the refresh spinner. The refresh listener calls loadHistory right after.
     */
    private static void resetHistory() {
        historyEnd = false;
        historyPage = 0;
        historyItems.clear();
        historyRecycler.removeAllViews();
        historyAdapter.notifyDataSetChanged();
        historySwipeRefresh.setRefreshing(false);
    }

    /**
     * Stops the spinner, then empties the codal rows and sets paging back to page 0 with no
     * loading row and no end mark, so the next loadCodal asks for page 1.
     */
    private static void resetCodal() {
        codalSwipeRefresh.setRefreshing(false);
        codalItems.clear();
        codalLoadMoreIndex = 0;
        codalPage = 0;
        codalEnd = false;
        codalResponseJson = "";
        codalRecycler.removeAllViews();
        codalAdapter.notifyDataSetChanged();
    }

    /**
     * Empties the messages and sets their paging back to page 0 with no loading row and no end
     * mark, so the next loadMsgNazer asks for page 1.
     */
    private static void resetMsgNazer() {
        msgNazerSwipeRefresh.setRefreshing(false);
        messages.clear();
        messageIndex = 0;
        messagePage = 0;
        messageEnd = false;
        messageResponseJson = "";
        msgNazerRecycler.removeAllViews();
        messageAdapter.notifyDataSetChanged();


    }

    /**
     * Sets post paging back to page 0 with no end mark, empties the rows and views, and stops the
     * refresh spinner.
     */
    private static void resetPosts() {
        postEnd = false;
        postPage = 0;
        posts.clear();
        postRecycler.removeAllViews();
        postAdapter.notifyDataSetChanged();
        postSwipeRefresh.setRefreshing(false);
    }

    /**
     * Empties the indicator rows and stops the spinner. indicatorNeedsLoad is left as it is,
     * because the refresh listener starts a fetch directly.
     */
    private static void resetIndicators() {
        indicatorRecycler.removeAllViews();
        indicatorItems.clear();
        indicatorAdapter.notifyDataSetChanged();
        indicatorSwipeRefresh.setRefreshing(false);
    }


    /**
     * Closes the soft keyboard for the window that holds the fragment. historyRecycler is used
     * only for its window token, which any view in that window would also provide.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(historyRecycler.getWindowToken(), 0);
    }

}
