/*
 * Covers two screens opened from the main drawer. One is the currency screen with its currency,
 * gold and metal tabs, and the other is the processing screen with its scrolling tab strip. The
 * tests check rows and column titles from the server's data, which tabs load on opening and which
 * load on a tap, and what a pull reloads. They also check that failures forced on the server stop
 * the spinners with the error toast.
 */
package com.evvitix.bourseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvitix.bourseapp.Others.activity_currency;
import com.evvitix.bourseapp.Others.activity_pardazesh;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import stubs.StubServer;

public class CurrencyProcessingTest extends AppTest {

    /**
     * Waits until the list has laid out at least one row, and returns it so the call can be
     * chained.
     */
    static RecyclerView shown(RecyclerView list) {
        waitFor("rows", () -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void currencyTabsListTheirRowsAndAPullReloadsAllThree() throws Exception {
        activity_main main = launch();
        click(main, R.id.DrMenu_RelArz);
        activity_currency arz = next(main, activity_currency.class);
        View screen = arz.getWindow().getDecorView();

        // The currency tab loads as the screen opens, without a tap.
        shown(arz.findViewById(R.id.Recycler_ActArz));
        String texts = visibleTexts(screen);
        assertTrue(texts, texts.contains("دلار آمریکا") && texts.contains("612,000") && texts.contains("قیمت (ریال)"));
        // Once its rows are in, the first tab's spinner has stopped.
        assertFalse(((SwipeRefreshLayout) arz.findViewById(R.id.SwipeRecycler_ActArz)).isRefreshing());

        click(arz, R.id.TabTala_ActArz);
        shown(arz.findViewById(R.id.RecyclerGold_ActArz));
        texts = visibleTexts(screen);
        assertTrue(texts, texts.contains("سکه امامی") && !texts.contains("دلار آمریکا") && texts.contains("تغییر (ریال)"));

        click(arz, R.id.TabFelezat_ActArz);
        shown(arz.findViewById(R.id.RecyclerFelezat_ActArz));
        texts = visibleTexts(screen);
        assertTrue(texts, texts.contains("انس طلا") && texts.contains("2,651.4") && texts.contains("قیمت (دلار)") && texts.contains("تغییر (دلار)"));

        SwipeRefreshLayout metals = arz.findViewById(R.id.SwipeRecyclerFelezat_ActArz);
        // Pulling the metals tab reloads all three tabs: the currency list is emptied at once and,
        // after the reply, each tab again holds three rows.
        pull(metals);
        // Checked before any idling, so no reply has arrived yet and the clearing alone shows
        // here.
        assertEquals(0, ((RecyclerView) arz.findViewById(R.id.Recycler_ActArz)).getAdapter().getItemCount());
        waitFor("the reload", () -> !metals.isRefreshing());
        for (int id : new int[]{R.id.Recycler_ActArz, R.id.RecyclerGold_ActArz, R.id.RecyclerFelezat_ActArz})
            assertEquals(3, ((RecyclerView) arz.findViewById(id)).getAdapter().getItemCount());
    }

    @Test
    public void currencyFailureStopsTheSpinnersWithAMessage() {
        activity_main main = launch();
        String key = StubServer.key;
        // With this key changed, every list request on the screen is expected to end in the error
        // toast.
        StubServer.key = "wrong";
        try {
            click(main, R.id.DrMenu_RelArz);
            activity_currency arz = next(main, activity_currency.class);
            SwipeRefreshLayout gold = arz.findViewById(R.id.SwipeRecyclerGold_ActArz);
            // The gold tab's spinner stopping shows the failure was handled there too.
            waitFor("the error", () -> !gold.isRefreshing());
            assertEquals(arz.getString(R.string.ErrorMsg), ShadowToast.getTextOfLatestToast());
            // On failure the lists stay empty rather than keeping stale rows.
            assertEquals(0, ((RecyclerView) arz.findViewById(R.id.Recycler_ActArz)).getAdapter().getItemCount());
        } finally {
            // Restored even when an assertion fails, because the field is static and later tests
            // depend on it.
            StubServer.key = key;
        }
    }

    @Test
    public void processingTabsShowTheirTablesLoadedOnTheFirstTap() throws Exception {
        activity_main main = launch();
        click(main, R.id.DrMenu_RelPardazesh);
        activity_pardazesh screen = next(main, activity_pardazesh.class);
        RecyclerView strip = screen.findViewById(R.id.RecyclerTabs_ActPardazesh);
        shown(strip);
        // Tab 1 is loaded as the screen opens.
        assertTrue(visibleTexts(shown(screen.findViewById(R.id.RecyclerTab1_ActPardazesh))).contains("فولاد"));

        // tab 2 (returns) comes with tab 1; tab 3 (profit growth) loads on its first tap
        tab(screen, R.string.Title03);
        String texts = visibleTexts(shown(screen.findViewById(R.id.RecyclerTab2_ActPardazesh)));
        assertTrue(texts, texts.contains("بازدهی") && texts.contains("31.0"));
        tab(screen, R.string.Title04);
        texts = visibleTexts(shown(screen.findViewById(R.id.RecyclerTab3_ActPardazesh)));
        assertTrue(texts, texts.contains("شپنا") && texts.contains("25.6") && !texts.contains("خودرو"));
        // swipeTab1 is a static field of the activity; it goes GONE once another tab is showing.
        assertEquals(View.GONE, activity_pardazesh.swipeTab1.getVisibility());

        // the arrows scroll the strip, which is wider than the screen
        LinearLayoutManager tabs = (LinearLayoutManager) strip.getLayoutManager();
        int last = tabs.findLastVisibleItemPosition();
        // Before any arrow tap, the strip shows no tab beyond position 3.
        assertTrue(last < 4);
        click(screen, R.id.ImgLeftArrow_ActPardazesh);
        // The scroll happens over looper frames, so the test polls the layout manager.
        waitFor("the strip to scroll", () -> tabs.findLastVisibleItemPosition() > last);
        tab(screen, R.string.Title01);
        texts = visibleTexts(shown(screen.findViewById(R.id.RecyclerTab5_ActPardazesh)));
        assertTrue(texts, texts.contains("مجمع عمومی فوق العاده") && texts.contains("09:30"));
        int first = tabs.findFirstVisibleItemPosition();
        click(screen, R.id.ImgRightArrow_ActPardazesh);
        waitFor("the strip to scroll back", () -> tabs.findFirstVisibleItemPosition() < first);

        // tab 4 came with tab 3: a second visit loads nothing; a pull reloads without doubling
        tab(screen, R.string.Title05);
        // Tab 4's rows came with tab 3, so opening it starts no request and shows no spinner.
        assertFalse(activity_pardazesh.swipeTab4.isRefreshing());
        RecyclerView falls = shown(screen.findViewById(R.id.RecyclerTab4_ActPardazesh));
        assertTrue(visibleTexts(falls).contains("خودرو"));
        pull(activity_pardazesh.swipeTab4);
        waitFor("the reload", () -> !activity_pardazesh.swipeTab4.isRefreshing());
        // Two rows after the pull, as before, so the reload replaces the rows rather than
        // appending them.
        assertEquals(2, falls.getAdapter().getItemCount());

        // a reply without its list stops the spinner with the error, so a pull can try again
        String[] actions = {"shakhes", "roshd", "majame"};
        SwipeRefreshLayout[] swipes = {activity_pardazesh.swipeTab1, activity_pardazesh.swipeTab4, activity_pardazesh.swipeTab5};
        for (int i = 0; i < actions.length; i++) {
            SwipeRefreshLayout swipe = swipes[i];
            // Makes the server answer the next such request badly, once.
            server.failNext("bad " + actions[i]);
            // Cleared so that the assertion below can only see the toast from this round.
            ShadowToast.reset();
            pull(swipe);
            waitFor("the failed " + actions[i], () -> !swipe.isRefreshing());
            assertEquals(screen.getString(R.string.ErrorMsg), ShadowToast.getTextOfLatestToast());
        }
    }

    // Taps the strip's tab with this label, scrolling the strip to it first
    static void tab(activity_pardazesh screen, int label) {
        // Tries strip positions 0 to 4; at each one it scrolls, flushes the layout and searches
        // the tabs laid out at that point.
        RecyclerView strip = screen.findViewById(R.id.RecyclerTabs_ActPardazesh);
        String text = screen.getString(label);
        for (int i = 0; i < 5; i++) {
            strip.scrollToPosition(i);
            // Idles once so the scroll is laid out before the children are read.
            waitFor("the strip", () -> true);
            for (int c = 0; c < strip.getChildCount(); c++)
                if (visibleTexts(strip.getChildAt(c)).contains(text)) {
                    // The click listener is on this inner view, not on the row's root.
                    strip.getChildAt(c).findViewById(R.id.RelMain_ItemSahmTabs).performClick();
                    waitFor("the tap", () -> true);
                    return;
                }
        }
        // Reached when no position in the strip showed the label.
        throw new AssertionError("no tab " + text);
    }
}
