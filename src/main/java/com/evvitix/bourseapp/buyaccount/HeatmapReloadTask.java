/*
 * Runnable that calls loadHeatmap on the listener's fragment with the listener's context, used for
 * the delayed second step.
 */
package com.evvitix.bourseapp.buyaccount;

class HeatmapReloadTask implements Runnable {
    final HeatmapResponseListener responseListener;

    HeatmapReloadTask(HeatmapResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void run() {
        responseListener.fragment.loadHeatmap(responseListener.context);
    }
}
