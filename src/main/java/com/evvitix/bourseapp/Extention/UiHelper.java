/*
 * Holds shared pieces for the app's UI and networking. The string constants are the parts
 * UrlBuilder joins into endpoint URLs, plus the salt that RequestSigner mixes into the signed
 * body. A lazily created Volley queue serves every request. wrapHtmlBody styles HTML for
 * right-to-left display. The popup helpers each inflate a layout into a full-screen, focusable
 * PopupWindow centred on the anchor view v. Some of them read UserSession state when a button is
 * pressed. startResendCountdown swaps a countdown label and a resend button over two minutes.
 */
package com.evvitix.bourseapp.Extention;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evvitix.bourseapp.Others.activity_buy_tahlil;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.adapter.PayAdapter;
import com.evvitix.bourseapp.data.PayItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UiHelper {

    /**
     * UrlBuilder composes baseUrl + "/app/" + path + "?key=" + suffix from these. actionParam
     * starts with "&", so activities can append it to an already-built URL.
     */
    public static String appPath = "/app/";
    public static String querySeparator = "?";
    public static String paramSeparator = "&";
    public static String keyParam = "key=";
    public static String actionParam = "&action=";
    public static String salt = "YOUR_SALT";
    private static RequestQueue requestQueue;

    // The app's one request queue: its threads start once and serve every request.
    public static RequestQueue requestQueue(Context context) {
        // Uses the application context, so the cached queue does not keep the first calling
        // activity alive.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    // Prepends the font/RTL style and adds <body> tags if the content lacks them
    public static String wrapHtmlBody(String content) {
        // The checks ignore case. The closing test looks for "</body" without ">", so "</BODY >"
        // also counts as present. For example, "<p>x</p>" lacks both tags and comes back as style
        // + "<body><p>x</p></body>".
        boolean needBodyOpen = !content.toLowerCase().contains("<body>");
        boolean needBodyClose = !content.toLowerCase().contains("</body");

        StringBuilder sb = new StringBuilder();
        // The style block always goes before any content, even when content already has its own
        // <body> tag.
        sb.append("<style type=\"text/css\">")
                .append("@font-face {")
                .append("font-family: CustomFont;")
                .append("src: url(\"file:///android_asset/vazir.ttf\")")
                .append("}")
                .append("body {")
                .append("font-family: CustomFont;")
                .append("font-size: 13px;")
                .append("text-align: justify;")
                .append("}")
                .append("*{direction: rtl;text-align: justify;")
                .append("background-color:#fff;")
                .append("}")
                .append("</style>");

        if (needBodyOpen) {
            sb.append("<body>");
        }
        sb.append(content);
        if (needBodyClose) {
            sb.append("</body>");
        }

        return sb.toString();
    }

    /**
     * Puts text in the title view and hides the second text view. Any failure, such as a missing
     * view id, is printed and no popup appears.
     */
    public static void showMessagePopup(final Context context, final View v, final String text) {
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            View popup2 = inflater.inflate(R.layout.popup_show_msg, null);
            // MATCH_PARENT in both directions makes the popup cover the whole window. Focusable
            // lets it take key and touch input away from the activity.
            final PopupWindow popupWindow = new PopupWindow(popup2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.update();

            Button btn = popup2.findViewById(R.id.PopupShowMsg_BtnOk);
            TextView txt1 = popup2.findViewById(R.id.PopupShowMsg_TxtTitle);
            TextView txt2 = popup2.findViewById(R.id.PopupShowMsg_Txt2);

            txt1.setText(text);
            txt2.setVisibility(View.GONE);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

            popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows text with an accept and a decline button. Accepting saves "avalinejra" = "true" in
     * pref. Declining ends the process with System.exit(0).
     */
    public static void showRulesPopup(final Context context, final View v, final String text, final SharedPreferences pref) {
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            View popup2 = inflater.inflate(R.layout.popup_show_rols, null);
            final PopupWindow popupWindow = new PopupWindow(popup2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.update();

            Button btnOk = popup2.findViewById(R.id.PopupShowRols_BtnOk);
            Button btnNo = popup2.findViewById(R.id.PopupShowRols_BtnNo);
            TextView txtTitle = popup2.findViewById(R.id.PopupShowRols_Txt2);

            txtTitle.setText(text);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor edit = pref.edit();
                    // apply() updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    edit.putString("avalinejra", "true");
                    edit.apply();
                    popupWindow.dismiss();
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.exit(0);
                    popupWindow.dismiss();
                }
            });

            popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the other popups, this one has no try/catch, so inflation or lookup errors reach the
     * caller. The text is shown with Persian digits, and the price row is hidden.
     */
    public static void showPayPopup(final Context context, final View v, final String text, final String link) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View popup2 = inflater.inflate(R.layout.popup_pay, null);
        final PopupWindow popupWindow = new PopupWindow(popup2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.update();


        Button btnPay = popup2.findViewById(R.id.BtnPay_PopupPay);
        Button btnNo = popup2.findViewById(R.id.BtnNo_PopupPay);
        TextView txtTitel = popup2.findViewById(R.id.TxtHelp_ItemPay);
        LinearLayout linPrice = popup2.findViewById(R.id.LinPricee_PopupPay);

        linPrice.setVisibility(View.GONE);

        txtTitel.setText(DigitUtils.toPersianDigits(text));

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        btnPay.setText("پرداخت");
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link opens only when loginState is "T" and activity_buy_tahlil.priceSignal
                // is non-empty. Logged in with an empty priceSignal does nothing. Logged out shows
                // a toast. The popup closes in every case.
                if (UserSession.loginState.equals("T")){
                    if (!activity_buy_tahlil.priceSignal.equals("")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        context.startActivity(browserIntent);
                    }

                }else {
                    Toast.makeText(context, "جهت پرداخت ابتدا باید وارد شوید", Toast.LENGTH_LONG).show();
                }
                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * mygetcash must be a JSON array of objects with "title" and "link". For example,
     * [{"title":"A","link":"L1"},{"title":"B","link":"L2"}] gives rows (A, L1, "T") and (B, L2,
     * "F"). Malformed JSON is caught and printed, and no popup is shown. mablagh goes into the
     * price view, and Titel into the help text.
     */
    public static void showPayOptionsPopup(final Context context, final View v, String mablagh, String mygetcash, String Titel) {
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            View popup2 = inflater.inflate(R.layout.popup_pay, null);
            final PopupWindow popupWindow = new PopupWindow(popup2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.update();


            Button btnPay = popup2.findViewById(R.id.BtnPay_PopupPay);
            Button btnNo = popup2.findViewById(R.id.BtnNo_PopupPay);
            TextView txtPrice = popup2.findViewById(R.id.TxtPrice_PopupPay);
            TextView txtTitel = popup2.findViewById(R.id.TxtHelp_ItemPay);


            final RecyclerView rv = popup2.findViewById(R.id.Recycler_PopupPay);
            final List<PayItem> items = new ArrayList<PayItem>();
            rv.setLayoutManager(new LinearLayoutManager(context));
            final PayAdapter payAdapter = new PayAdapter(items, context, rv);
            rv.setAdapter(payAdapter);

            JSONArray temp = new JSONArray(mygetcash);
            for (int i = 0; i < temp.length(); i++) {
                JSONObject cur = temp.getJSONObject(i);
                String _id = cur.getString("title");
                String _alarm = cur.getString("link");


                // The first option starts selected
                if (i == 0)
                    items.add(new PayItem("", _id, _alarm, "T"));
                else
                    items.add(new PayItem("", _id, _alarm, "F"));

                // Notifies after each row, so the list redraws once per parsed item.
                payAdapter.notifyDataSetChanged();
            }

            txtTitel.setText(Titel);

            txtPrice.setText(mablagh);

            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The browser URL is the adapter's selectedValue followed by
                    // UserSession.userName. Both buttons reset selectedValue to empty afterwards.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(payAdapter.selectedValue + UserSession.userName));
                    payAdapter.selectedValue = "";
                    context.startActivity(browserIntent);
                    popupWindow.dismiss();
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payAdapter.selectedValue = "";
                    popupWindow.dismiss();
                }
            });

            popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides resendBtn and shows countdownLabel, ticking every second for 120 seconds, then swaps
     * them back. Calling it again starts another independent timer on the same views.
     */
    public static void startResendCountdown(final TextView countdownLabel, final TextView resendBtn ) {
        countdownLabel.setVisibility(View.VISIBLE);
        resendBtn.setVisibility(View.GONE);

        new CountDownTimer(120_000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 119999 ms remaining shows as 119 seconds.
                countdownLabel.setText(
                        "تا " +
                                (millisUntilFinished / 1000) +
                                " ثانیه دیگر پیام کد تایید را دریافت خواهید کرد"
                );
            }

            @Override
            public void onFinish() {
                countdownLabel.setVisibility(View.GONE);
                resendBtn.setVisibility(View.VISIBLE);
            }
        }.start();
    }
}
