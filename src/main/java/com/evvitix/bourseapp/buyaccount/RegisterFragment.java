/*
 * Runs a two-step sign-up screen: a form collecting name, 11-character mobile number and password,
 * then a panel for entering the activation code sent to that number. registerUser, resendCode and
 * verifyCode each POST form fields through Volley to activity_main.usersUrl with a different
 * action suffix and parse only the first object of a JSON array reply. registerUser must succeed
 * first, because it stores the user name in UserSession that resendCode and verifyCode send. A
 * verified code fills UserSession, saves user name and token to SharedPreferences and asks
 * activity_main to refresh its UI.
 */
package com.evvitix.bourseapp.buyaccount;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.activity_main;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterFragment extends Fragment {
    /**
     * Opened in onCreateView and reopened in verifyCode before writing, both times from the same
     * private file named by Mypref_name.
     */
    SharedPreferences preferences;
    // نوار بارگذاری (ProgressDialog) برای نمایش وضعیت در زمان ارسال اطلاعات به سرور
    private ProgressDialog progressDialog;
    // نام فایل ترجیحات (Preferences) که در آن دادهها ذخیره میشوند
    private String Mypref_name = "MyPrefers";
    // عناصر تعاملی مانند فرم، دکمهها، متنها و ورودی‌ها
    private static LinearLayout LinRegister_UserRegister;
    /**
     * These view fields are static so the static resetForm can reach them without an instance;
     * they hold the views from the most recent onCreateView and are null until it has run.
     */
    private static LinearLayout LinEncode_UserRegister;
    private static EditText Edit_TxtName_UserRegister;
    private static EditText Edit_TxtMobile_UserRegister;
    private static EditText Edit_TxtPass_UserRegister;
    private static EditText Edit_TxtEncode_UserRegister;
    private RelativeLayout RelSubmitRegister_UserRegister;
    private RelativeLayout RelSubmitEncode_UserRegister;
    private TextView TxtMsgEnCode_UserRegister;
    private TextView TxtTimer_UserRegister;
    private TextView TxtNotGetSms_UserRegister;
    private RelativeLayout RelBtnEditMobile_UserRegister;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.user_regester, container, false);

        LinRegister_UserRegister = view.findViewById(R.id.LinRegister_UserRegister);
        LinEncode_UserRegister = view.findViewById(R.id.LinEncode_UserRegister);
        RelSubmitRegister_UserRegister = view.findViewById(R.id.RelSubmitRegister_UserRegister);
        RelSubmitEncode_UserRegister = view.findViewById(R.id.RelSubmitEncode_UserRegister);
        RelBtnEditMobile_UserRegister = view.findViewById(R.id.RelBtnEditMobile_UserRegister);
        TxtMsgEnCode_UserRegister = view.findViewById(R.id.TxtMsgEnCode_UserRegister);
        TxtTimer_UserRegister = view.findViewById(R.id.TxtTimer_UserRegister);
        TxtNotGetSms_UserRegister = view.findViewById(R.id.TxtNotGetSms_UserRegister);
        // Returns from the code panel to the form so the number can be retyped; the code field
        // keeps whatever it held.
        RelBtnEditMobile_UserRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinRegister_UserRegister.setVisibility(View.VISIBLE);
                LinEncode_UserRegister.setVisibility(View.GONE);
            }
        });

        // getContext() is non-null here because onCreateView runs while the fragment is attached.
        preferences = getContext().getSharedPreferences(Mypref_name, Context.MODE_PRIVATE);

        Edit_TxtName_UserRegister = view.findViewById(R.id.EditTxtName_UserRegister);
        Edit_TxtMobile_UserRegister = view.findViewById(R.id.EditTxtMobile_UserRegister);
        Edit_TxtPass_UserRegister = view.findViewById(R.id.EditTxtPass_UserRegister);
        Edit_TxtEncode_UserRegister = view.findViewById(R.id.EditTxtEncode_UserRegister);

        RelSubmitRegister_UserRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Prefixing "" turns the Editable into a String; no trimming happens, so a name of
                // only spaces still counts as filled in.
                String name = "" + Edit_TxtName_UserRegister.getText();
                String mobile = "" + Edit_TxtMobile_UserRegister.getText();
                String pass = "" + Edit_TxtPass_UserRegister.getText();
                // The suffix after UiHelper.actionParam selects the server action: "new" here,
                // "resend_encode" and "enable" in the other two requests.
                String adrs = activity_main.usersUrl + UiHelper.actionParam + "new";
                // Only the length is checked: an 11-character entry passes, 10 or 12 characters
                // show the toast; name and password only need to be non-empty.
                if (mobile.length() == 11) {
                    if (pass.length() > 0 && name.length() > 0) {
                        // A new dialog replaces the shared field on each submit; registerUser's
                        // response or error listener dismisses it, and resendCode replaces and
                        // dismisses the same field.
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage("لطفا شکیبا باشید!");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        registerUser(adrs, name, mobile, pass);
                    } else
                        Toast.makeText(getContext(), "لطفا تمام بخش را وارد نمایید", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "شماره موبایل خود را صحیح وارد نمایید", Toast.LENGTH_LONG).show();
                }

            }
        });

        TxtNotGetSms_UserRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode(getContext());

            }
        });

        RelSubmitEncode_UserRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty code shows a toast and sends nothing.
                if (Edit_TxtEncode_UserRegister.getText().toString().length() > 0) {
                    String encode = "" + Edit_TxtEncode_UserRegister.getText().toString();
                    verifyCode(encode);
                } else {
                    Toast.makeText(getContext(), "لطفا کد فعال سازی را وارد نمایید", Toast.LENGTH_LONG).show();
                }

            }
        });

        return view;
    }

    private void registerUser(final String adrs, final String name, final String username, final String pass) {

        StringRequest strRequest = new StringRequest(Request.Method.POST, adrs, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // UTF-8 رسپانس تبدیل
                    String Data = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                    String token, msg, user_name, login;
                    JSONArray arr = new JSONArray(Data);
                    arr.length();
                    // JSON تجزیه (فقط خانه اول آرایه)
                    JSONObject obj = arr.getJSONObject(0);
                    // JSONObject.getString throws if a key is absent, so a reply missing any of
                    // these four keys falls into the catch block.
                    msg = obj.getString("msg");
                    user_name = obj.getString("user_name");
                    token = obj.getString("token");
                    login = obj.getString("login");
                    // Success needs login "E" and the server echoing the same mobile number that
                    // was sent as user_name.
                    if (login.equals("E") && user_name.equals(username)) {
                        UserSession.userName = user_name;
                        UserSession.token = token;
                        LinRegister_UserRegister.setVisibility(View.GONE);
                        LinEncode_UserRegister.setVisibility(View.VISIBLE);
                        UiHelper.startResendCountdown(TxtTimer_UserRegister,
                                TxtNotGetSms_UserRegister);
                        // The prompt is the two string resources with the mobile number between
                        // them.
                        String ms = "" + getContext().getResources().getString(R.string.TitleRegister4) +
                                UserSession.userName + getContext().getResources().getString(R.string.TitleRegister5);
                        TxtMsgEnCode_UserRegister.setText(ms);
                        Edit_TxtName_UserRegister.setText("");
                        Edit_TxtMobile_UserRegister.setText("");
                        Edit_TxtPass_UserRegister.setText("");
                    } else {
                        // The server message is shown in a popup anchored to the submit button,
                        // and the form keeps its input for another try.
                        UiHelper.showMessagePopup(getContext(), RelSubmitRegister_UserRegister, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the dialog closes on parse failures too.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressDialog.dismiss();
                Log.d("dsfjkjfki", error + "");
                Toast.makeText(getContext(), getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams to build the form-encoded POST body, so these keys become
                // the request fields.
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", name);
                map.put("user_name", username);
                map.put("pass", pass);
                // Every request also carries UserSession.hashmapUrl as "ag".
                map.put("ag", UserSession.hashmapUrl);
                return map;
            }
        };
        UiHelper.requestQueue(getContext()).add(strRequest);
    }

    /**
     * Depends on UserSession.userName having been set by a successful registerUser() call.
     */
    private void resendCode(Context context) {
        // Shown before the request is built; both listeners dismiss it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("لطفا شکیبا باشید!");
        progressDialog.setCancelable(false);
        progressDialog.show();
        String adrs = activity_main.usersUrl + UiHelper.actionParam + "resend_encode";
        Log.d("frlogin", "Address: " + adrs);
        StringRequest strRequest = new StringRequest(Request.Method.POST, adrs, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // تبدیل رسپانس به UTF-8
                    response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    String Data = response;
                    Log.d("fpipsofipod", "Data: " + Data);
                    // JSON تبدیل رسپانس به آرایه

                    JSONArray arr = new JSONArray(Data);
                    // استخراج وضعیت و پیام از JSON
                    // (فقط همان یک خانه آرایه پردازش می‌شود)
                    String msg = "", state = "";
                    JSONObject obj = arr.getJSONObject(0);
                    state = obj.getString("state");
                    msg = obj.getString("msg");
                    // State "T" puts the server message in the code panel's text; anything else
                    // shows it as a popup.
                    if (state.equals("T")) {
                        TxtMsgEnCode_UserRegister.setText(msg);
                    } else {
                        UiHelper.showMessagePopup(context, TxtMsgEnCode_UserRegister, msg);
                    }
                    // The countdown restarts whatever the state, but not when parsing throws,
                    // since this call sits inside the try.
                    UiHelper.startResendCountdown(TxtTimer_UserRegister,
                            TxtNotGetSms_UserRegister);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_name", UserSession.userName);
                map.put("ag", UserSession.hashmapUrl);
                return map;
            }
        };
        UiHelper.requestQueue(context).add(strRequest);
    }

    /**
     * Unlike the other two requests, this one shows no progress dialog.
     */
    private void verifyCode(final String code) {
        String adrs = activity_main.usersUrl + UiHelper.actionParam + "enable";
        StringRequest strRequest = new StringRequest(Request.Method.POST, adrs, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // تبدیل رسپانس به UTF-8
                    response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    String Data = response;

                    // JSON تبدیل رسپانس به آرایه
                    JSONArray arr = new JSONArray(Data);
                    // استخراج و تنظیم توکن، پیام و نام کاربر از JSON
                    // (فقط همان یک خانه آرایه پردازش می‌شود)

                    String token = "", msg = "", name = "",
                            login_state = "", account_state = "", tosal = "", user_name = "";
                    JSONObject obj = arr.getJSONObject(0);
                    login_state = obj.getString("login");
                    msg = obj.getString("msg");
                    // Only login "T" counts as verified; any other value skips straight to the
                    // popup below.
                    if (login_state.equals("T")) {

                        token = obj.getString("token");
                        tosal = obj.getString("tosal");
                        // The key is read as "stete_account", exactly as the reply is expected to
                        // spell it.
                        account_state = obj.getString("stete_account");
                        name = obj.getString("name");
                        // These three reads keep no value, but because getString throws on a
                        // missing key, the success path needs "sal", "state_user" and "uptime" in
                        // the reply.
                        obj.getString("sal");
                        obj.getString("state_user");
                        user_name = obj.getString("user_name");
                        obj.getString("uptime");

                        UserSession.userName = user_name;
                        UserSession.accountName = name;
                        UserSession.token = token;
                        UserSession.subscriptionEnd = tosal;
                        // loginState is set to the literal "T" rather than copied from the reply,
                        // which is always "T" in this branch.
                        UserSession.loginState = "T";
                        UserSession.accountState = account_state;
                        // پارامترها را در تنظیمات برنامه (SharedPreferences) ذخیره می‌کند
                        preferences = getContext().getSharedPreferences(Mypref_name, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();

                        // Only the user name and the token (key "t") are persisted. apply() writes
                        // asynchronously. Name and account state live only in memory.
                        editor.putString("username", UserSession.userName);
                        editor.putString("t", token);
                        editor.apply();

                        // After persisting, the keyboard is closed and activity_main's static
                        // methods refresh the toolbar, the tab fragments and the account menu.
                        hideKeyboard();
                        activity_main.restoreToolbar();
                        activity_main.refreshTabFragments();
                        activity_main.updateAccountMenu();

                    } else
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);

                    // Runs on both outcomes, so the server message appears as a popup after
                    // success as well as after a rejected code.
                    UiHelper.showMessagePopup(getContext(), RelSubmitRegister_UserRegister, msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // The error path only shows a toast; the code panel and its input stay as they
                // were.
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_name", UserSession.userName);
                map.put("encode", code);
                map.put("ag", UserSession.hashmapUrl);
                return map;
            }
        };
        UiHelper.requestQueue(getContext()).add(strRequest);
    }

    void hideKeyboard() {
        // Any view in the window supplies a usable window token; the edit-mobile button is used
        // here with no flags.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(RelBtnEditMobile_UserRegister.getWindowToken(), 0);
    }

    /**
     * Clears all four fields and brings back the form panel; calling it before any onCreateView
     * throws NullPointerException on the null static fields.
     */
    public static void resetForm() {
        LinRegister_UserRegister.setVisibility(View.VISIBLE);
        LinEncode_UserRegister.setVisibility(View.GONE);
        Edit_TxtName_UserRegister.setText("");
        Edit_TxtMobile_UserRegister.setText("");
        Edit_TxtPass_UserRegister.setText("");
        Edit_TxtEncode_UserRegister.setText("");
    }
}
