/*
 * Runs a fixed chain. It restores the saved user name and token and posts a settings request. Once
 * that answers or fails, it posts a token login if a token was saved. Last, it starts
 * activity_main and finishes. Every failure path still moves on, so the app always reaches
 * activity_main, with the default "F" states when a step failed. The request queue and the users
 * URL are kept in fields because the second request reuses both.
 */
package com.evvitix.bourseapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UrlBuilder;
import com.evvitix.bourseapp.Extention.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Launcher: loads the app settings, restores the saved login, then opens activity_main.
 */
public class activity_splash extends AppCompatActivity {

    private RequestQueue queue;
    private String usersUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing keys default to "", so token is never null and restoreLogin can call isEmpty on
        // it.
        SharedPreferences prefs = getSharedPreferences("MyPrefers", MODE_PRIVATE);
        UserSession.userName = prefs.getString("username", "");
        UserSession.token = prefs.getString("t", "");
        // Both states start as "F" on every launch; only a successful token login below replaces
        // them.
        UserSession.loginState = "F";
        UserSession.accountState = "F";

        queue = Volley.newRequestQueue(this);
        usersUrl = new UrlBuilder(getResources().getString(R.string.wsb)).getUsersUrl() + UiHelper.actionParam;
        // The login is started from this request's listeners rather than queued beside it, so the
        // settings are stored before activity_main opens.
        queue.add(new StringRequest(Request.Method.POST, usersUrl + "settings", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Volley decodes the body as ISO-8859-1 when the response names no charset.
                    // Turning it back into those bytes and decoding them as UTF-8 restores Persian
                    // text.
                    JSONObject settings = new JSONObject(new String(response.getBytes("ISO-8859-1"), "UTF-8"));
                    // getString throws at the first missing key, so the fields after it keep their
                    // earlier values and the flow still continues to restoreLogin.
                    UserSession.heatMapEnabled = settings.getString("En_HeatMap");
                    UserSession.filtersEnabled = settings.getString("En_Filters");
                    UserSession.tahlilSignalEnabled = settings.getString("En_TahlilSignal");
                    UserSession.instagramLink = settings.getString("En_Instagram");
                    UserSession.telegramLink = settings.getString("En_Telegram");
                    UserSession.telegramAdminId = settings.getString("TlgAdminId");
                    UserSession.supportLink = settings.getString("SupportLink");
                    UserSession.msgPublicId = settings.getString("MsgPublicId");
                    UserSession.msgRules = settings.getString("MsgRols");
                    UserSession.secret = settings.getString("secret");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                restoreLogin();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                restoreLogin();
            }
        }));
    }

    // The token login of the saved user name and token, as BuyAccountFragment sends it
    private void restoreLogin() {
        // No saved token means no saved login, so the second request is skipped.
        if (UserSession.token.isEmpty()) {
            openMain();
            return;
        }
        queue.add(new StringRequest(Request.Method.POST, usersUrl + "login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The login answer is an array whose first object describes the user.
                    JSONObject user = new JSONArray(new String(response.getBytes("ISO-8859-1"), "UTF-8")).getJSONObject(0);
                    // Any other value leaves the "F" states set in onCreate; on "T" the token from
                    // the answer replaces UserSession.token.
                    if (user.getString("login").equals("T")) {
                        UserSession.subscriptionEnd = user.getString("tosal");
                        UserSession.accountState = user.getString("stete_account");
                        UserSession.accountName = user.getString("name");
                        UserSession.token = user.getString("token");
                        UserSession.loginState = "T";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                openMain();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                openMain();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", UserSession.userName);
                params.put("token", UserSession.token);
                return params;
            }
        });
    }

    private void openMain() {
        // finish removes the launcher from the back stack, so back from activity_main does not
        // return here.
        startActivity(new Intent(this, activity_main.class));
        finish();
    }
}
