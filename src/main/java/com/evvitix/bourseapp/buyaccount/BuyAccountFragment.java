/*
 * Shows the account-purchase screen. On creation it fills the user name and subscription line from
 * UserSession, then posts a "buy_acc" request; BuyAccountResponseListener uses the reply to fill
 * three plan rows and reveal the scroll content. The complete-purchase button posts a "login"
 * request that refreshes UserSession, the two header texts, the main activity's account views and
 * the stored credentials. Both requests read their form fields from UserSession when Volley builds
 * the body. On failure each request resends itself a fixed number of times, then hides its loading
 * view and shows a toast.
 */
package com.evvitix.bourseapp.buyaccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.activity_main;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyAccountFragment extends Fragment {
    /**
     * SharedPreferences file name, opened in private mode after a successful login to store the
     * user name and token.
     */
    private String prefsName = "MyPrefers";
    private SharedPreferences _myPrefs;
    /**
     * Counts buy_acc retries. It is package-private so BuyAccountResponseListener can reset it to
     * 0 on a reply; with the limit of 3 in the error handler, one request plus at most three
     * retries are sent.
     */
    int buyRetryCount;
    /**
     * Counts login retries and is reset on every login reply; the error handler allows four
     * retries, so up to five requests go out in a row.
     */
    int loginRetryCount ;
    /**
     * Plan rows and their text views are package-private because BuyAccountResponseListener writes
     * to them and the plan click listeners anchor popups on them.
     */
    LinearLayout plan1Layout , plan2Layout , plan3Layout;
    RelativeLayout helpLayout;
    ScrollView contentScroll;
    FrameLayout buyLoadingFrame;
    TextView m1Title , m2Title , m3Title , m1OldPrice , m2OldPrice , m3OldPrice , m1Price ,
            m2Price , m3Price , m1Discount , m2Discount , m3Discount  , descriptionText;

    private TextView userNameText, subscriptionText;
    private TextView completeBuyButton;
    private RelativeLayout loginLoadingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buy_acc, container, false);

        // Counters start at 0 each time the view is built, so a recreated view gets the full retry
        // allowance.
        buyRetryCount = 0;
        loginRetryCount = 0;

        contentScroll = view.findViewById(R.id.Scroll_BuyAcc);
        buyLoadingFrame = view.findViewById(R.id.FrmLoading_BuyAcc);
        helpLayout = view.findViewById(R.id.RelHelp_BuyAcc);

        //  hide content at start
        buyLoadingFrame.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);

        plan1Layout = view.findViewById(R.id.LinAcc1_BuyAcc);
        plan2Layout = view.findViewById(R.id.LinAcc2_BuyAcc);
        plan3Layout = view.findViewById(R.id.LinAcc3_BuyAcc);

        userNameText = view.findViewById(R.id.TxtUserName_BuyAcc);
        subscriptionText = view.findViewById(R.id.TxtTime_BuyAcc);

        m1Title = view.findViewById(R.id.Txtm1title_BuyAcc);
        m2Title = view.findViewById(R.id.Txtm2title_BuyAcc);
        m3Title = view.findViewById(R.id.Txtm3title_BuyAcc);

        m1OldPrice = view.findViewById(R.id.Txtm1_BuyAcc);
        m2OldPrice = view.findViewById(R.id.Txtm2_BuyAcc);
        m3OldPrice = view.findViewById(R.id.Txtm3_BuyAcc);

        m1Price = view.findViewById(R.id.Txtm1p_BuyAcc);
        m2Price = view.findViewById(R.id.Txtm2p_BuyAcc);
        m3Price = view.findViewById(R.id.Txtm3p_BuyAcc);

        m1Discount = view.findViewById(R.id.Txtm1off_BuyAcc);
        m2Discount = view.findViewById(R.id.Txtm2off_BuyAcc);
        m3Discount = view.findViewById(R.id.Txtm3off_BuyAcc);

        descriptionText = view.findViewById(R.id.TxtDes_BuyAcc);
        completeBuyButton = view.findViewById(R.id.TxtCompletBuy_BuyAcc);
        loginLoadingLayout = view.findViewById(R.id.RelLoading_BuyAcc);

        // The subscription line is set only when an end date is known; otherwise the layout's own
        // text stays.
        if(UserSession.subscriptionEnd != null && !UserSession.subscriptionEnd.equals("")){
            String time = "تمام اشتراک : " + UserSession.subscriptionEnd;


            // An account state of "F" appends a fixed suffix to the same line; the login reply
            // applies the same rule.
            if(UserSession.accountState.equals("F")){
                time += "(منقضی شده) " ;
            }

            subscriptionText.setText(time);
        }

        // The name shows as "accountName (userName)", e.g. accountName "A" and userName "u1" give
        // "A (u1)".
        if(UserSession.accountName != null && !UserSession.accountName.equals("")){
            String name = UserSession.accountName + " (" + UserSession.userName + ")";
            userNameText.setText(name);
        }

        // Sent once per view creation; the scroll content stays hidden and the loading frame shown
        // until the reply is handled.
        requestBuyAccount(getContext());

        completeBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the button for a loading layout and clears the header texts; a successful
                // login puts the button back and refills both texts.
                loginLoadingLayout.setVisibility(View.VISIBLE);
                completeBuyButton.setVisibility(View.GONE);
                userNameText.setText("");
                subscriptionText.setText("در حال دریافت ...");
                requestLogin(getContext());
            }
        });

        return view;
    }


    //  request get buy links and descriptions
    private void requestBuyAccount(Context context){
        // The URL is usersUrl + UiHelper.actionParam + "buy_acc"; any exception while building or
        // queueing is printed, and no request is sent.
        try{
            String baseAddress = activity_main.usersUrl;
            String actionName = "buy_acc";
            String url = baseAddress + UiHelper.actionParam + actionName;

            RequestQueue rq = UiHelper.requestQueue(context);
            // Success handling lives in BuyAccountResponseListener, which gets this fragment so it
            // can reach its views and retry counter.
            StringRequest request = new StringRequest(Request.Method.POST, url, new BuyAccountResponseListener(this, context), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Trace: the first failure sees 0, sets 1 and resends; the fourth failure sees
                    // 3, so the loading frame is hidden and a toast shown while the content stays
                    // hidden.
                    if (buyRetryCount < 3) {
                        buyRetryCount++;
                        requestBuyAccount(context);
                    } else {
                        buyLoadingFrame.setVisibility(View.GONE);
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                }
            }){
                // Sent as form fields user_name, token, body and ag. They are read from
                // UserSession when Volley builds the body, so a retry picks up values changed in
                // the meantime.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("user_name" , UserSession.userName);
                    params.put("token" , UserSession.token);
                    params.put("body" , UserSession.requestBody);
                    params.put("ag" , UserSession.hashmapUrl);

                    return params;
                }
            };

            rq.add(request);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same URL scheme with "login" and posts user_name, token and ag, with no body field.
     */
    private void requestLogin(Context context){
        try{
            String baseAddress = activity_main.usersUrl;
            String actionName = "login";
            String url = baseAddress + UiHelper.actionParam + actionName;

            RequestQueue rq = UiHelper.requestQueue(context);
            // Clears the shared queue's cache before each login attempt, retries included.
            rq.getCache().clear();

            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try{

                        // Any reply, even a failed login, resets the retry allowance.
                        loginRetryCount = 0;

                        // Re-encodes the string as ISO-8859-1 bytes and decodes them as UTF-8, so
                        // a body Volley decoded as Latin-1 is read as UTF-8 text. Only the first
                        // object of the top-level array is used.
                        String responseString = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        JSONObject responseObject = new JSONArray(responseString).getJSONObject(0);

                        // The state is stored before it is checked. When it isn't "T", nothing
                        // else changes, and the views stay as the click handler left them.
                        String loginState = responseObject.getString("login");
                        UserSession.loginState = loginState;

                        if(loginState.equals("T")){

                            // Each getString throws JSONException when its key is absent. All of
                            // these keys must therefore be present, including "sal" whose value is
                            // discarded, or the catch skips the session and view updates.
                            String userTime = responseObject.getString("tosal");
                            String userState = responseObject.getString("stete_account");
                            String accountName = responseObject.getString("name");
                            responseObject.getString("sal");
                            String token = responseObject.getString("token");
                            String msg = responseObject.getString("msg");
                            String stateUser = responseObject.getString("state_user");
                            String userName = responseObject.getString("user_name");
                            String upTime = responseObject.getString("uptime");

                            // The session is updated first because the texts below and the main
                            // activity's refresh calls read from UserSession.
                            UserSession.userName = userName;
                            UserSession.token = token;
                            UserSession.subscriptionEnd = userTime;
                            UserSession.accountName = accountName;
                            UserSession.accountState = userState;
                            UserSession.loginState = "T";

                            String timeText = "تمام اشتراک : " + UserSession.subscriptionEnd;
                            if(UserSession.accountState.equals("F")){
                                timeText += "(منقضی شده) " ;
                            }

                            subscriptionText.setText(timeText);
                            String name2 = UserSession.accountName + " (" + UserSession.userName + ")";
                            userNameText.setText(name2);

                            // Static calls on the main activity so its account texts and menu
                            // reflect the new session.
                            activity_main.updateAccountTexts();
                            activity_main.updateAccountMenu();

                            // Persists the user name and token under "username" and "t"; apply()
                            // writes asynchronously without blocking the UI thread.
                            _myPrefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
                            SharedPreferences.Editor myPrefsEditor = _myPrefs.edit();

                            myPrefsEditor.putString("username", userName);
                            myPrefsEditor.putString("t" , token);

                            // کمیت نهایی
                            myPrefsEditor.apply();

                            // Only a successful login hides the loading layout and returns the
                            // button here.
                            loginLoadingLayout.setVisibility(View.GONE);
                            completeBuyButton.setVisibility(View.VISIBLE);
                        }

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Trace: counts 0 to 3 each trigger a resend; the fifth failure sees 4 and
                    // restores the button with an error toast.
                    if (loginRetryCount < 4) {
                        loginRetryCount++;
                        requestLogin(context);
                    } else {
                        loginLoadingLayout.setVisibility(View.GONE);
                        completeBuyButton.setVisibility(View.VISIBLE);
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("user_name" , UserSession.userName);
                    params.put("token" , UserSession.token);
                    params.put("ag" , UserSession.hashmapUrl);

                    return params;
                }
            };

            rq.add(request);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
