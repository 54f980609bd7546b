/*
 * Shows a web page whose address comes from a string resource, with a cancelable progress dialog
 * until the page finishes. JavaScript and zoom are on, links open inside the same WebView, and
 * load errors show a toast plus an alert with the error text.
 */
package com.evvitix.bourseapp.buyaccount;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evvitix.bourseapp.R;

public class MoreQuestionsFragment extends Fragment {

  private WebView webView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_quesion, container, false);

        webView = (WebView)view.findViewById(R.id.WebView_FrMoreQuesion);

        String url = getContext().getResources().getString(R.string.more_quesion);

        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        settings.setSupportZoom(true);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Created empty; its title and message are set only when a load error occurs.
        final AlertDialog dialog = builder.create();

        dialog.setCancelable(true);

        // Shown at once, before loadUrl; cancelable, so the user can dismiss it if the page never
        // finishes.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "",
                "در حال بارگذاری...");
        progressDialog.setCancelable(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // onPageFinished can fire more than once, for example after a followed link, so
                // the isShowing check turns later calls into no-ops.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getContext(), getResources().getString(R.string.ErrorMsg)+description, Toast.LENGTH_SHORT).show();
                dialog.setTitle("Error");
                dialog.setMessage(description);
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every clicked URL in this WebView, and returning true keeps the system
                // from handing it to another app.
                view.loadUrl( url );
                return true;
            }
        });

        webView.loadUrl(url);




        return view;

    }
}
