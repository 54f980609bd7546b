/*
 * Handles a tap on the second plan row by parsing the payment-server JSON array from the buy_acc
 * reply. More than one entry shows UiHelper's options popup anchored to plan2Layout, passing the
 * discount and help2 texts. Otherwise the browser opens the first entry's "link".
 */
package com.evvitix.bourseapp.buyaccount;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evvitix.bourseapp.Extention.UiHelper;
import com.evvitix.bourseapp.Extention.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

class PlanTwoClickListener implements View.OnClickListener {
    final BuyAccountResponseListener responseListener;
    final String linksJson;
    final String discountText;
    final String payHelp;

    PlanTwoClickListener(BuyAccountResponseListener responseListener, String linksJson, String discountText, String payHelp) {
        this.responseListener = responseListener;
        this.linksJson = linksJson;
        this.discountText = discountText;
        this.payHelp = payHelp;
    }

    @Override
    public void onClick(View view) {
        try{

            JSONArray payServers = new JSONArray(linksJson);

            if(payServers.length() > 1){

                UiHelper.showPayOptionsPopup(responseListener.context, responseListener.fragment.plan2Layout,
                        discountText , linksJson, payHelp);
            }else{
                // The URL is link + UserSession.userName, so "L" and "u1" give "Lu1". An empty
                // array throws at getJSONObject(0), is printed by the catch, and nothing opens.
                JSONObject jsonObject = payServers.getJSONObject(0);
                String link = jsonObject.getString("link");

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(link + UserSession.userName));
                responseListener.context.startActivity(browserIntent);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
