/*
 * Shows the help text from the buy_acc reply in a popup when the help layout is tapped. The popup
 * is anchored to that layout and uses the context held by the response listener.
 */
package com.evvitix.bourseapp.buyaccount;

import android.view.View;

import com.evvitix.bourseapp.Extention.UiHelper;

class HelpClickListener implements View.OnClickListener {
    final BuyAccountResponseListener responseListener;
    final String helpText;

    HelpClickListener(BuyAccountResponseListener responseListener, String helpText) {
        this.responseListener = responseListener;
        this.helpText = helpText;
    }

    @Override
    public void onClick(View view) {
        UiHelper.showMessagePopup(responseListener.context, responseListener.fragment.helpLayout, helpText);
    }
}
