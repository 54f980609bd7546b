/*
 * Checks the analysis purchase screen opened from the drawer: its prices, its paged list of
 * signals, reloads, the pay popups with the pay URLs they open, share choice with search,
 * logged-out behaviour and recovery after a server error. start and openAnalysis launch the main
 * screen and open the analysis screen from it; signals walks the list through all its pages and
 * returns only once paging has ended, so it is called again after every reload. popup and pay find
 * the latest popup window and press its pay button, which must also close it.
 */
package com.evvitix.bourseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvitix.bourseapp.Others.activity_buy_tahlil;
import com.evvitix.bourseapp.Others.activity_list_sahm_signal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.StubServer;

public class SignalsTest extends AppTest {


    /**
     * Chains start and the openAnalysis that takes the main screen.
     */
    static activity_buy_tahlil openAnalysis(boolean loggedIn) {
        return openAnalysis(start(loggedIn));
    }

    static activity_main start(boolean loggedIn) {
        // the stub gives its signals to a paid account only
        if (loggedIn)
            signIn(true);
        return launch();
    }

    static activity_buy_tahlil openAnalysis(activity_main main) {
        // The drawer item must be visible before the click; StartTest shows that its visibility
        // comes from the settings.
        assertEquals(View.VISIBLE, main.findViewById(R.id.DrMenu_RelReqTahlil).getVisibility());
        click(main, R.id.DrMenu_RelReqTahlil);
        return next(main, activity_buy_tahlil.class);
    }

    static RecyclerView signals(activity_buy_tahlil screen) {
        RecyclerView list = screen.findViewById(R.id.RecyclerSignals_ActBuySignal);
        // 12 signals: page 1 has 10; scrolling to its end loads page 2 with the other 2
        waitFor("page 1 of the signals", () -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        // Scrolling to index 9, the last row of page 1, triggers the load of page 2.
        list.scrollToPosition(9);
        waitFor("page 2 of the signals", () -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        waitFor("the last signal", () -> visibleTexts(list).contains("سیگنال شماره ۱۲"));
        // the load-more of the end asks for page 3, which is empty: its answer ends the paging
        waitFor("the empty page 3", () -> {
            try {
                // lastPageReached is read with getBoolean(null), so it is a static field, read by
                // reflection; renaming it breaks this helper.
                Field end = activity_buy_tahlil.class.getDeclaredField("lastPageReached");
                end.setAccessible(true);
                return end.getBoolean(null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        return list;
    }

    static PopupWindow popup() {
        // The popup is taken from the whole application, so it is the latest one shown by any
        // screen.
        waitFor("the pay popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String popupText(PopupWindow popup) {
        return rowText(popup.getContentView(), R.id.TxtHelp_ItemPay);
    }

    static void pay(PopupWindow popup) {
        popup.getContentView().findViewById(R.id.BtnPay_PopupPay).performClick();
        assertTrue(!popup.isShowing());
    }

    @Test
    public void analysisShowsPricesAndSignalsAndTheOfferOpensThePayLink() {
        activity_buy_tahlil screen = openAnalysis(true);
        RecyclerView list = signals(screen);
        // The prices show Persian digits with thousands separators, while the popup amounts are
        // written without separators.
        assertEquals("۲۵۰,۰۰۰ تومان", text(screen, R.id.TxtSignal_ActBuySignal));
        assertEquals("۹۰۰,۰۰۰ تومان", text(screen, R.id.TxtSignalOffer_ActBuySignal));
        assertTrue(text(screen, R.id.TxtDes_ActBuySignal).startsWith("با خرید سیگنال"));
        list.scrollToPosition(0);
        waitFor("the first signal", () -> visibleTexts(list).contains("ورود در محدوده"));

        // Counts request dispatchers before the reload, so the reload can be seen to reuse its
        // request queue.
        long queues = dispatchers();
        // the reload clears the list before its answer comes
        screen.findViewById(R.id.RelRefresh_ActBuyTahlil).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        signals(screen);
        assertEquals("no new request queue", queues, dispatchers());

        click(screen, R.id.RelSignalOffer_ActBuySignal);
        PopupWindow offer = popup();
        assertTrue(popupText(offer), popupText(offer).endsWith("مبلغ قابل پرداخت : ۹۰۰۰۰۰ تومان"));
        pay(offer);
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The pay link carries the user id, post=2 for the offer and s=0 for no share; the share
        // flow below gives post=1 and s=3.
        assertEquals("http://127.0.0.1:" + server.port() + "/pay?id=" + USER + "&post=2&s=0", link.getDataString());
    }

    @Test
    public void aShareIsChosenFromTheListAndItsSignalOpensThePayLink() throws Exception {
        activity_buy_tahlil analysis = openAnalysis(true);
        signals(analysis);
        click(analysis, R.id.RelBuySignalSham_ActBuySignal);
        activity_list_sahm_signal screen = next(analysis, activity_list_sahm_signal.class);
        RecyclerView list = screen.findViewById(R.id.RecyclerList_ActListSahm);
        waitFor("the shares", () -> list.getChildCount() == 4);

        MenuItem search = ((Toolbar) screen.findViewById(R.id.toolbar_ActListSahm)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView box = (SearchView) search.getActionView();
        box.setQuery("شپ", false);
        // The query must leave exactly one matching row, counted both in the adapter and in the
        // laid-out children.
        waitFor("the search", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("شپنا", rowText(list.getChildAt(0), R.id.TxtNamad_ItemListV2));

        list.getChildAt(0).findViewById(R.id.RelAdd_ItemListV2).performClick();
        PopupWindow choice = popup();
        assertTrue(popupText(choice), popupText(choice).startsWith("نماد انتخابی : شپنا") && popupText(choice).endsWith(": ۲۵۰۰۰۰ تومان"));
        pay(choice);
        assertEquals("http://127.0.0.1:" + server.port() + "/pay?id=" + USER + "&post=1&s=3",
                shadowOf(screen).getNextStartedActivity().getDataString());

        // Clearing the query brings back all four shares.
        box.setQuery("", false);
        waitFor("the whole list", () -> list.getAdapter().getItemCount() == 4);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.Swipe);
        pull(swipe);
        // The pull empties the list at once, before the reload answer brings the four shares back.
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor("the reload", () -> !swipe.isRefreshing() && list.getAdapter().getItemCount() == 4);

        // back: the analysis screen reloads its signals
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        RecyclerView signals = analysis.findViewById(R.id.RecyclerSignals_ActBuySignal);
        // Closing the share screen makes the analysis screen empty its signals and load them from
        // page 1 again.
        assertEquals(0, signals.getAdapter().getItemCount());
        signals(analysis);
    }

    @Test
    public void withoutLoginThereAreNoSignalsAndPayAsksToLogIn() {
        activity_buy_tahlil screen = openAnalysis(false);
        waitFor("the prices", () -> screen.findViewById(R.id.RelSignalOffer_ActBuySignal).getVisibility() == View.VISIBLE);
        // Without a login the no-signal text is shown once the prices arrive.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.TxtNoSignal_ActBuySignal).getVisibility());

        click(screen, R.id.RelSignalOffer_ActBuySignal);
        pay(popup());
        // Paying while logged out only shows a toast, and no pay link is opened.
        assertEquals("جهت پرداخت ابتدا باید وارد شوید", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void afterAFailureReloadShowsTheScreenAgain() {
        activity_main main = start(true);
        String key = StubServer.key;
        // A wrong key makes the server reject the requests; the finally block restores it even if
        // the wait fails, so later tests get the real key.
        StubServer.key = "wrong";
        activity_buy_tahlil screen = openAnalysis(main);
        try {
            waitFor("the disconnect panel", () -> screen.findViewById(R.id.LinDisconnect).getVisibility() == View.VISIBLE);
        } finally {
            StubServer.key = key;
        }
        assertEquals(View.GONE, screen.findViewById(R.id.Scroll_ActBuySignal).getVisibility());
        assertEquals(screen.getString(R.string.ErrorMsg), ShadowToast.getTextOfLatestToast());

        click(screen, R.id.LinRload);
        // The reload button shows the content view again right away, before the signals arrive.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Scroll_ActBuySignal).getVisibility());
        signals(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.LinDisconnect).getVisibility());
    }
}
