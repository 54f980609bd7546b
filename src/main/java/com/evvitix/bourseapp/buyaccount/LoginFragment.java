/*
 * Runs the login screen: mobile-number sign-in, account activation by an SMS code, and a
 * three-step password reset, each sent as a Volley POST to activity_main.usersUrl plus
 * UiHelper.actionParam plus an action name. Click handlers set up in onCreateView check the input,
 * often show a non-cancelable ProgressDialog, and call one of the request methods. Each reply
 * handler re-decodes the body as UTF-8, then updates UserSession, SharedPreferences and
 * activity_main, or shows and hides the login, activation and reset panels. Some views and
 * forgetStep are static so the static resetLoginView can restore the first screen, and forgetStep
 * is shared by both reset buttons and sendChangePassword's reply handler.
 */
package com.evvitix.bourseapp.buyaccount;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.activity_main;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    /**
     * Static so resetLoginView can clear them without an instance; every onCreateView overwrites
     * them with the widgets of the newest inflated view.
     */
    private static EditText encodeInput, mobileInput, passInput, forgetUserInput, forgetCodeInput, forgetNewPassInput;
    private RelativeLayout loginButtonLayout, forgetSubmitButton, noSmsButton, submitEncodeLayout, editMobileButton;
    private static LinearLayout loginLayout, encodeLayout;
    private LinearLayout forgetUserLayout, forgetCodeLayout, forgetPassLayout;
    /**
     * One dialog field shared by every request; each dismiss in a reply or error handler closes
     * whichever dialog was created last. resendEncode and submitEncode neither create nor dismiss
     * one.
     */
    private ProgressDialog progressDialog;
    private TextView forgetPassText, noSmsText, forgetSubmitText, forgetTitleText;
    private TextView timerText, encodeMsgText, notGetSmsText;
    /**
     * The click handlers switch these two between VISIBLE and GONE in pairs, so the login screen
     * and the reset screen are shown one at a time.
     */
    private static ScrollView loginScroll, forgetPassScroll;
    private TextView loginLinkText;
    private SharedPreferences prefs;
    /**
     * SharedPreferences file name; sendLogin and submitEncode write the keys "username" and "t"
     * into it after a successful reply.
     */
    private String prefsName = "MyPrefers";
    // Current step of the forgot-password flow: 1 = user name, 2 = SMS code, 3 = new password
    private static int forgetStep = 1;
    /**
     * Copies of the URL and the three reset fields from the last reset submit click; noSmsButton
     * sends them again with the step set back to 1.
     */
    private String changePassUrl, forgetUser, forgetCode, forgetNewPass;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.user_login, container, false);

        submitEncodeLayout = view.findViewById(R.id.RelSubmitEncode_UserLogin);
        encodeInput = view.findViewById(R.id.EditTxtEncode_UserLogin);
        mobileInput = view.findViewById(R.id.EditTxtMobile_UserLogin);
        passInput = view.findViewById(R.id.EditTxtPass_UserLogin);
        loginButtonLayout = view.findViewById(R.id.RelSubmitLogin_UserLogin);
        loginLayout = view.findViewById(R.id.LinLogin_UserLogin);
        encodeLayout = view.findViewById(R.id.LinEncode_UserLogin);
        loginScroll = view.findViewById(R.id.ScrollLogin);
        forgetPassText = view.findViewById(R.id.TxtForgetPass_UserLogin);
        timerText = view.findViewById(R.id.TxtTimer_UserLogin);
        encodeMsgText = view.findViewById(R.id.TxtMsgEnCode_UserLogin);
        notGetSmsText = view.findViewById(R.id.TxtNotGetSms_UserLogin);
        editMobileButton = view.findViewById(R.id.RelBtnEditMobile_UserLogin);

        // A request is sent only when the mobile text is exactly 11 characters and the password is
        // not empty. For example, a 10-character number shows the mobile toast and sends nothing.
        loginButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String g_umob = mobileInput.getText() + "";
                String g_upass = passInput.getText() + "";
                String url = activity_main.usersUrl + UiHelper.actionParam + "login";
                int phoneLength = g_umob.length();

                if (phoneLength == 11) {
                    int passLength = g_upass.length();
                    if (passLength > 0) {
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage("لطفا شکیبا باشید!");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        sendLogin(url, g_umob, g_upass);
                        // Set from the typed mobile before the reply arrives; resendEncode and
                        // submitEncode read it as user_name, so the activation flow uses this
                        // number until a "T" reply stores the server's user_name.
                        UserSession.userName = g_umob;

                    } else {
                        Toast.makeText(getContext(), "لطفا تمام بخش را وارد نمایید", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "شماره موبایل خود را صحیح وارد نمایید", Toast.LENGTH_LONG).show();
                }

            }
        });
        // Opens the reset screen without touching forgetStep, so reopening it resumes at the step
        // already reached.
        forgetPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgetPassScroll.setVisibility(View.VISIBLE);
                loginScroll.setVisibility(View.GONE);
            }
        });


        forgetUserInput = view.findViewById(R.id.EditTxtUser_ActForgetPassword);
        forgetCodeInput = view.findViewById(R.id.EditTxtCode_ActForgetPassword);
        forgetNewPassInput = view.findViewById(R.id.EditTxtPass_ActForgetPassword);
        forgetUserLayout = view.findViewById(R.id.LinUser_ActForgetPassword);
        forgetCodeLayout = view.findViewById(R.id.LinCode_ActForgetPassword);
        forgetPassLayout = view.findViewById(R.id.LinPass_ActForgetPassword);
        forgetSubmitButton = view.findViewById(R.id.BtnLogin_ActForgetPassword);
        noSmsButton = view.findViewById(R.id.BtnNoGetSms_ActForgetPassword);
        forgetTitleText = view.findViewById(R.id.TxtTitleCode_ActForgetPassword);
        noSmsText = view.findViewById(R.id.TxtNoGetSms__ActForgetPassword);
        forgetSubmitText = view.findViewById(R.id.TxtBtnLogin_ActForgetPassword);
        loginLinkText = view.findViewById(R.id.TxtLogin_FogetPass);
        forgetPassScroll = view.findViewById(R.id.ScrollForgetPass);


        // Returns to the login screen; the reset panel and its fields keep their state.
        loginLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgetPassScroll.setVisibility(View.GONE);
                loginScroll.setVisibility(View.VISIBLE);
            }
        });

        // Reads all three fields on every click but checks only the field for the current step.
        // For example, at step 2 an empty code shows a toast, while code "1234" posts step "2"
        // with that code and the user name still in the first field.
        forgetSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userStr = forgetUserInput.getText().toString();
                String codeStr = forgetCodeInput.getText().toString();
                String passStr = forgetNewPassInput.getText().toString();
                // EditText.length() is the text length, so these match the lengths of the strings
                // read above.
                int userLength = forgetUserInput.length();
                int codeLength = forgetCodeInput.length();
                int passLength = forgetNewPassInput.length();
                String url = activity_main.usersUrl + UiHelper.actionParam + "change_pass";

                // Remembered so the "no SMS received" button can restart the flow
                changePassUrl = url;
                forgetUser = userStr;
                forgetCode = codeStr;
                forgetNewPass = passStr;

                if (forgetStep == 1) {
                    if (userLength == 0) {
                        Toast.makeText(getContext(), "نام کاربری را وارد نمایید", Toast.LENGTH_LONG).show();
                    } else {
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage("در حال بررسی! لطفا شکیبا باشید");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // The step is sent as the string "1", "2" or "3".
                        sendChangePassword(url, userStr, forgetStep + "", codeStr, passStr);
                    }
                } else if (forgetStep == 2) {
                    if (codeLength == 0) {
                        Toast.makeText(getContext(), "کد تایید را وارد نمایید", Toast.LENGTH_LONG).show();
                    } else {

                        // Unlike step 1, no new dialog is created here, so the dismiss in the
                        // reply handler acts on the dialog made by an earlier request.
                        sendChangePassword(url, userStr, forgetStep + "", codeStr, passStr);
                    }
                } else if (forgetStep == 3) {

                    if (passLength == 0) {
                        Toast.makeText(getContext(), "رمز ورود جدید را وارد نمایید", Toast.LENGTH_LONG).show();
                    } else {
                        sendChangePassword(url, userStr, forgetStep + "", codeStr, passStr);
                    }
                }

            }
        });
        // Hides itself and resends step 1 with the stored values; a "T" reply then moves to step 2
        // again and starts a new 120-second countdown, whose finish shows this button again.
        noSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noSmsButton.setVisibility(View.GONE);

                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("در حال بررسی! لطفا شکیبا باشید");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Must be reset before the call, so the request carries "1" and the reply
                // handler's increment lands on 2.
                forgetStep = 1;
                hideKeyboard();
                sendChangePassword(changePassUrl, forgetUser, forgetStep + "", forgetCode, forgetNewPass);

            }
        });
        // Goes back from the activation form to the login form so the mobile number can be
        // changed.
        editMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginLayout.setVisibility(View.VISIBLE);
                encodeLayout.setVisibility(View.GONE);
            }
        });
        // Asks the server to send the activation code again; after an "E" login reply this text
        // view is handed to UiHelper.startResendCountdown.
        notGetSmsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendEncode(getContext());
            }
        });
        // The code is sent as typed, with no empty check.
        submitEncodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String encodeStr = encodeInput.getText().toString();

                submitEncode(encodeStr);
            }
        });


        return view;
    }

    /**
     * Posts user_name, pass and ag. The reply is a JSON array whose first object holds "login" and
     * "msg": "T" means signed in, "E" means the account needs activation, and any other value
     * shows msg.
     */
    private void sendLogin(String reqUrl, final String gUserName, final String gPass) {
        UiHelper.requestQueue(getContext()).add(new StringRequest(Request.Method.POST, reqUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Server text arrives decoded as ISO-8859-1; re-decode it as UTF-8
                            String respond_utf8 = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            JSONArray jsonArray = new JSONArray(respond_utf8);
                            // Only the first element is read; an empty array throws a
                            // JSONException, which the catch below prints, and the dialog is still
                            // dismissed.
                            JSONObject jsonObj = jsonArray.getJSONObject(0);
                            String login = jsonObj.getString("login");
                            String msg = jsonObj.getString("msg");
                            Log.d("fidfdoicposd", "login: " + login);
                            if (login.equals("T")) {
                                String subscription = jsonObj.getString("tosal");
                                String accounState = jsonObj.getString("stete_account");
                                String accountName = jsonObj.getString("name");
                                // These values are read and dropped. getString throws on a missing
                                // key, so every key read here must be present, or the catch runs
                                // before any session state changes.
                                jsonObj.getString("sal");
                                String tokenCode = jsonObj.getString("token");
                                jsonObj.getString("state_user");
                                String userName = jsonObj.getString("user_name");
                                jsonObj.getString("uptime");


                                UserSession.userName = userName;
                                UserSession.token = tokenCode;
                                UserSession.subscriptionEnd = subscription;
                                UserSession.accountState = accounState;
                                UserSession.accountName = accountName;
                                UserSession.loginState = "T";

                                // Stores the login name as typed under "username" and the token
                                // under "t"; apply writes to disk in the background.
                                prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("username", gUserName);
                                editor.putString("t", tokenCode);
                                editor.apply();
                                hideKeyboard();
                                // Puts the subscription end and "name (user)" into activity_main's
                                // static views, then refreshes its toolbar, tabs and account menu.
                                activity_main.accountTimeText.setText("اتمام اشتراک : " + UserSession.subscriptionEnd);
                                activity_main.accountNameText.setText(UserSession.accountName + " (" + UserSession.userName + ")");
                                activity_main.restoreToolbar();
                                activity_main.refreshTabFragments();
                                activity_main.updateAccountMenu();

                            } else if (login.equals("E")) {
                                // Account not activated yet: switch to the activation code form
                                loginLayout.setVisibility(View.GONE);
                                encodeLayout.setVisibility(View.VISIBLE);
                                UiHelper.startResendCountdown(timerText, notGetSmsText);
                                // Handler() binds to the current thread's Looper; Volley delivers
                                // replies on the main thread, so run executes there. Exceptions
                                // from the delayed call are caught and printed.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        try {
                                            Log.d("dsfhjdsfkjsdf", "run 1");
                                            resendEncode(getContext());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 2500);

                            } else {
                                // A msg of zero or one character shows nothing.
                                if (msg.length() > 1) {

                                    UiHelper.showMessagePopup(getContext(), loginButtonLayout, msg);
                                }
                            }

                        } catch (Exception ex) {

                            ex.printStackTrace();
                        }
                        Log.d("dsfhjdsfkjsdf", "run 2");
                        // Reached after both a handled reply and a caught exception, so a
                        // malformed body still closes the dialog.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failure: closes the dialog and shows the generic
                        // ErrorMsg string.
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), LoginFragment.this.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> MyData = new HashMap<>();

                MyData.put("user_name", gUserName);
                MyData.put("pass", gPass);
                MyData.put("ag", UserSession.hashmapUrl);

                return MyData;
            }
        });
    }

    /**
     * The change_pass reply is plain text rather than JSON. "T" advances one step; any other text
     * is shown to the user as is.
     */
    private void sendChangePassword(String reqUrl, final String gUserName, final String gStep, final String codeForget, final String gNewPass) {
        Log.d("dfocx", "run");
        UiHelper.requestQueue(getContext()).add(new StringRequest(Request.Method.POST, reqUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Same re-decoding as sendLogin; the StandardCharsets overloads throw no
                        // checked exception, so no try is needed.
                        response = new String(response.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                        if (response.equals("T")) {
                            // Exactly one of the three checks below matches the new value 2, 3 or
                            // 4. For example, at step 1 a "T" reply gives 2, which shows the code
                            // form and starts the timer.
                            forgetStep = forgetStep + 1;

                            if (forgetStep == 2) {

                                String userStr = forgetUserInput.getText().toString();
                                forgetTitleText.setText("کد تایید برای شماره   " + userStr + " ارسال گردید\nکد تایید را وارد نمایید");
                                forgetUserLayout.setVisibility(View.GONE);
                                forgetCodeLayout.setVisibility(View.VISIBLE);
                                forgetSubmitText.setText("تایید");
                                noSmsText.setVisibility(View.VISIBLE);
                                // Counts 120000 ms in 1000 ms ticks. Integer division truncates,
                                // so 45900 ms left shows 45. On finish the text changes and
                                // noSmsButton appears.
                                CountDownTimer timer = new CountDownTimer(120000, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        noSmsText.setText("تا " + millisUntilFinished / 1000 + " ثانیه دیگر پیام کد تایید را دریافت خواهید کرد");
                                    }
                                    public void onFinish() {
                                        noSmsText.setText("پیامک را دریافت نکردم");
                                        noSmsButton.setVisibility(View.VISIBLE);
                                    }
                                };
                                timer.start();

                            }
                            // Code accepted: hides the SMS hint and button and shows the
                            // new-password field.
                            if (forgetStep == 3) {

                                noSmsText.setVisibility(View.GONE);
                                noSmsButton.setVisibility(View.GONE);
                                forgetSubmitText.setText("تغییر رمز ورود");
                                forgetCodeLayout.setVisibility(View.GONE);
                                forgetPassLayout.setVisibility(View.VISIBLE);
                            }
                            // Password changed: shows a toast, returns to login, and puts the
                            // reset panel back to step 1; the input texts are not cleared here.
                            if (forgetStep == 4) {

                                Toast.makeText(getContext(), "رمز ورود جدید با موفقیت ثبت گردید", Toast.LENGTH_LONG).show();
                                forgetPassScroll.setVisibility(View.GONE);
                                loginScroll.setVisibility(View.VISIBLE);
                                resetForgetPass();
                            }

                        } else {
                            // Any other body is shown as is and forgetStep is unchanged, so the
                            // same step can be tried again.
                            Toast.makeText(getContext(), response, Toast.LENGTH_LONG).show();
                        }
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), LoginFragment.this.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> MyData = new HashMap<>();

                // All four fields go in every step's request; fields not needed at a step may be
                // empty strings.
                MyData.put("user_name", gUserName);
                MyData.put("step", gStep);
                MyData.put("code_forget", codeForget);
                MyData.put("new_pass", gNewPass);
                MyData.put("ag", UserSession.hashmapUrl);

                return MyData;
            }
        });
    }
    /**
     * Requests a new activation code for UserSession.userName. The reply is a JSON array whose
     * first object has "state" and "msg": on "T" msg is shown in encodeMsgText, otherwise in a
     * popup anchored there.
     */
    private void resendEncode(final Context context) {
        Log.d("dsfhjdsfkjsdf", "run 3");
        String reqUrl = activity_main.usersUrl + UiHelper.actionParam + "resend_encode";
        UiHelper.requestQueue(context).add(new StringRequest(Request.Method.POST, reqUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    String respond_new = new String(response.getBytes("ISO-8859-1"),
                            "UTF-8");
                    Log.d("sdfljsdlfds", "Data: " + respond_new);
                    JSONArray jsonArray = new JSONArray(respond_new);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String state = jsonObject.getString("state");
                    String msg = jsonObject.getString("msg");

                    if (state.equals("T")) {
                        encodeMsgText.setText(msg);
                    } else {
                        UiHelper.showMessagePopup(context, encodeMsgText, msg);

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the captured context parameter rather than getContext.
                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();

                param.put("user_name", UserSession.userName);
                param.put("ag", UserSession.hashmapUrl);
                return param;
            }
        });
    }
    /**
     * Posts user_name, the typed code as encode, and ag to the "enable" action. On a "T" reply it
     * sets the same session fields and preferences as sendLogin, but saves the server's user_name.
     */
    private void submitEncode(final String encodeCode) {
        String reqUrl = activity_main.usersUrl + UiHelper.actionParam + "enable";
        UiHelper.requestQueue(getContext()).add(new StringRequest(Request.Method.POST, reqUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    String respond_new = new String(response.getBytes("ISO-8859-1"),
                            "UTF-8");
                    JSONArray jsonArray = new JSONArray(respond_new);
                    JSONObject jsonObj = jsonArray.getJSONObject(0);
                    String login = jsonObj.getString("login");
                    String msg = jsonObj.getString("msg");

                    if (login.equals("T")) {
                        String tokenCode = jsonObj.getString("token");
                        String subscription = jsonObj.getString("tosal");
                        String accounState = jsonObj.getString("stete_account");
                        String accountName = jsonObj.getString("name");
                        jsonObj.getString("sal");
                        jsonObj.getString("state_user");
                        String userName = jsonObj.getString("user_name");
                        jsonObj.getString("uptime");

                        UserSession.userName = userName;
                        UserSession.accountName = accountName;
                        UserSession.token = tokenCode;
                        UserSession.subscriptionEnd = subscription;
                        UserSession.loginState = "T";
                        UserSession.accountState = accounState;

                        // Both preference values come from this reply: UserSession.userName was
                        // just set from the server's user_name.
                        prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("username", UserSession.userName);
                        editor.putString("t", tokenCode);
                        editor.apply();
                        hideKeyboard();
                        activity_main.restoreToolbar();
                        activity_main.refreshTabFragments();
                        activity_main.updateAccountMenu();
                    } else {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
                    }
                    // The popup with msg is shown after either branch, anchored to
                    // editMobileButton.
                    UiHelper.showMessagePopup(getContext(), editMobileButton, msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();

                param.put("user_name", UserSession.userName);
                param.put("encode", encodeCode);
                param.put("ag", UserSession.hashmapUrl);
                return param;
            }
        });
    }

    /**
     * Any view in the same window supplies a usable token; loginButtonLayout is used.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(loginButtonLayout.getWindowToken(), 0);
    }
    /**
     * Restores the reset panel to its step-1 layout and step counter; field texts stay.
     */
    private void resetForgetPass() {
        forgetSubmitText.setText("تایید");
        noSmsText.setVisibility(View.GONE);
        noSmsButton.setVisibility(View.GONE);
        forgetPassLayout.setVisibility(View.GONE);
        forgetCodeLayout.setVisibility(View.GONE);
        forgetUserLayout.setVisibility(View.VISIBLE);
        forgetStep = 1;
    }
    /**
     * Static reset to the first login screen: clears all six inputs and forgetStep. It works on
     * the static references from the latest onCreateView, so a view must have been inflated before
     * it is called.
     */
    public static void resetLoginView() {
        forgetStep = 1;
        loginScroll.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.VISIBLE);
        encodeLayout.setVisibility(View.GONE);
        forgetPassScroll.setVisibility(View.GONE);
        encodeInput.setText("");
        mobileInput.setText("");
        passInput.setText("");
        forgetUserInput.setText("");
        forgetNewPassInput.setText("");
        forgetCodeInput.setText("");
    }
}
