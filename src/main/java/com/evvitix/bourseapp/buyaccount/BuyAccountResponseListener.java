/*
 * Handles the buy_acc reply by re-decoding it as UTF-8, taking the first object of the JSON array
 * and reading fifteen plan fields plus three help texts. The plan fields are m1 to m3, each with
 * its p, off, title and links keys. It writes these into the fragment's views and reveals the
 * content, then attaches one click listener per plan row and one for help, each holding the raw
 * strings it needs. All keys are read before any view changes, so a missing key leaves the loading
 * frame shown.
 */
package com.evvitix.bourseapp.buyaccount;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StrikethroughSpan;
import android.view.View;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

class BuyAccountResponseListener implements Response.Listener<String> {
    /**
     * The fragment whose package-private views and retry counter this listener writes. The context
     * is reused by the plan and help listeners to show popups and start activities.
     */
    final BuyAccountFragment fragment;
    final Context context;

    BuyAccountResponseListener(BuyAccountFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        try{

            // Resets the fragment's buy retry counter on any reply, so later failures get the full
            // allowance.
            fragment.buyRetryCount = 0;

            // Same Latin-1-to-UTF-8 re-decoding as the login reply in the fragment.
            String responseString = new String(response.getBytes("ISO-8859-1"), "UTF-8");
            JSONObject responseObject = new JSONArray(responseString).getJSONObject(0);

            String m1Txt = responseObject.getString("m1");
            String m1pTxt = responseObject.getString("m1p");
            String m1offTxt = responseObject.getString("m1off");
            String m1titleTxt = responseObject.getString("m1title");
            String m1linksTxt = responseObject.getString("m1links");

            String m2Txt = responseObject.getString("m2");
            String m2pTxt = responseObject.getString("m2p");
            String m2offTxt = responseObject.getString("m2off");
            String m2titleTxt = responseObject.getString("m2title");
            String m2linksTxt = responseObject.getString("m2links");

            String m3Txt = responseObject.getString("m3");
            String m3pTxt = responseObject.getString("m3p");
            String m3offTxt = responseObject.getString("m3off");
            String m3titleTxt = responseObject.getString("m3title");
            String m3linksTxt = responseObject.getString("m3links");

            String helpTxt = responseObject.getString("help");
            String payHelp = responseObject.getString("help2");
            String descriptionTxt = responseObject.getString("help3");

            // HTML parsing has its own try, so a failure there still lets the plans fill in;
            // LinkMovementMethod makes links in the description clickable.
            try{
                fragment.descriptionText.setText(Html.fromHtml(descriptionTxt));
                fragment.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
            }catch (Exception ex){
                ex.printStackTrace();
            }

            fragment.m1Title.setText(m1titleTxt);
            fragment.m2Title.setText(m2titleTxt);
            fragment.m3Title.setText(m3titleTxt);

            // Each old price is struck through over its whole length, from 0 to length().
            SpannableString spanStr1 = new SpannableString(m1Txt);
            spanStr1.setSpan(new StrikethroughSpan() , 0 , m1Txt.length() , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            SpannableString spanStr2 = new SpannableString(m2Txt);
            spanStr2.setSpan(new StrikethroughSpan() , 0 , m2Txt.length() , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            SpannableString spanStr3 = new SpannableString(m3Txt);
            spanStr3.setSpan(new StrikethroughSpan() , 0 , m3Txt.length() , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            fragment.m1OldPrice.setText(spanStr1);
            fragment.m2OldPrice.setText(spanStr2);
            fragment.m3OldPrice.setText(spanStr3);

            fragment.m1Price.setText(m1pTxt);
            fragment.m2Price.setText(m2pTxt);
            fragment.m3Price.setText(m3pTxt);

            fragment.m1Discount.setText(m1offTxt);
            fragment.m2Discount.setText(m2offTxt);
            fragment.m3Discount.setText(m3offTxt);

            //  show content
            fragment.contentScroll.setVisibility(View.VISIBLE);
            fragment.buyLoadingFrame.setVisibility(View.GONE);

            // Each plan keeps its own links JSON and discount text; all three share the help2
            // text.
            fragment.plan1Layout.setOnClickListener(new PlanOneClickListener(this, m1linksTxt, m1offTxt, payHelp));
            fragment.plan2Layout.setOnClickListener(new PlanTwoClickListener(this, m2linksTxt, m2offTxt, payHelp));
            fragment.plan3Layout.setOnClickListener(new PlanThreeClickListener(this, m3linksTxt, m3offTxt, payHelp));


            //  Help Button Function
            fragment.helpLayout.setOnClickListener(new HelpClickListener(this, helpTxt));

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
