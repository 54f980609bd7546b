/*
 * Handles the check reply for HeatmapFragment. It reads the first array element's check value into
 * the fragment's heatmapUrl, then posts HeatmapReloadTask to run 1.5 seconds later so the fragment
 * loads from that address.
 */
package com.evvitix.bourseapp.buyaccount;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

class HeatmapResponseListener implements Response.Listener<String>
{
    final HeatmapFragment fragment;
    final Context context;

    HeatmapResponseListener(HeatmapFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Turns the string back into its bytes with ISO-8859-1 and decodes them as UTF-8,
            // which recovers the text when Volley decoded the reply as ISO-8859-1 because no
            // charset was given.
            String dataResult = new String(response.getBytes("ISO-8859-1"), "UTF-8");
            JSONArray jA = new JSONArray(dataResult);

            // With an empty array heatmapUrl keeps its old value, yet the delayed load still runs.
            if (jA.length() > 0) {

                JSONObject jO = jA.getJSONObject(0);

                try {
                    // A missing check key is caught here, so heatmapUrl keeps its old value and
                    // the delayed load is still scheduled.
                    fragment.heatmapUrl = jO.getString("check");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Handler() binds to the looper of the thread running onResponse; if the reply is not
            // a JSON array, the outer catch skips this and no load follows.
            Handler handler = new Handler();
            handler.postDelayed(new HeatmapReloadTask(this), 1500);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
