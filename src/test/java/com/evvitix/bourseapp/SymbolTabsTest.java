/*
 * Drives the main screen's bottom tabs end to end under Robolectric against the in-process
 * StubServer: the symbol list with paging, search, pull-to-refresh and opening a symbol, the
 * followed-symbols gate and its feeds, the index chart with its popup, and the filters. Each test
 * launches activity_main, clicks into a tab, then polls with waitFor or settle until the lists
 * reach the expected counts, because the app gets its rows from the server over HTTP and they
 * arrive later. Faves, paid status and failNext flags live in the server's memory, so freshServer
 * replaces the server after every test. StubServer.key and activity_main's selected fields are
 * static and outlive a test, which is why the key swap below is undone in a finally block.
 */
package com.evvitix.bourseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvitix.bourseapp.Others.activity_show_namad;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

// The bottom tabs: symbols, followed symbols, index chart and filters
public class SymbolTabsTest extends AppTest {


    // every test starts from the seed: no faves, no paid account
    @After
    public void freshServer() throws Exception {
        // stop(0) frees the fixed port 8085 before StubServer.start binds it again, and start
        // reseeds the users from stubs/data.json, so faves, setPaid marks and pending failNext
        // entries are gone for the next test.
        server.stop();
        server = StubServer.start();
    }

    @Test
    public void symbolListPagesSearchesClearsAndOpensTheSymbolPage() throws Exception {
        activity_main main = launch();
        RecyclerView list = main.findViewById(R.id.Recycler_Frg1);
        // the first page holds the four symbols; the load-more asks for page 2, which is empty
        settle(list, 4);
        // Rows come in seed order, so row 0 is the first symbol in data.json; reordering the seed
        // breaks this check.
        assertEquals("فولاد", rowText(list, 0, R.id.TxtNamad_ItemListNamad));

        EditText search = main.findViewById(R.id.ETxtSeach_Frg1);
        search.setText("خودرو");
        // Both counts are needed because the adapter can change before the RecyclerView lays out
        // its child, and rowText reads the laid-out child.
        waitFor("the search", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("ایران خودرو", rowText(list, 0, R.id.TxtCompany_ItemListNamad));
        // RelSearch_Frg1 acts as the clear button: it empties the text and all four rows return.
        click(main, R.id.RelSearch_Frg1);
        waitFor("the cleared search", () -> list.getAdapter().getItemCount() == 4);
        assertEquals("", search.getText().toString());

        // Refreshing must reuse the existing request queue; the count is compared only after
        // settle, once the refresh and its load-more requests have run.
        long queues = dispatchers();
        pull(main.findViewById(R.id.Swipe_Frg1));
        settle(list, 4);
        assertEquals("no new request queue", queues, dispatchers());

        // Row 1 is ایران خودرو with id 2; the click fills activity_main's static selected fields,
        // then starts activity_show_namad, which Robolectric records instead of launching, so
        // getNextStartedActivity can read it.
        list.getChildAt(1).findViewById(R.id.RelMain_ItemListNamad).performClick();
        assertEquals(activity_show_namad.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", activity_main.selectedNamadId);
        assertEquals("IRO1IKCO0001", activity_main.selectedIsin);
        assertEquals("ایران خودرو", activity_main.selectedCompany);
        assertEquals("65883838195688438", activity_main.selectedAsset);
        assertEquals("خودرو", activity_main.selectedNamad);
    }

    @Test
    public void searchWhileTheNextPageLoadsSkipsTheLoadingRow() {
        activity_main main = launch();
        RecyclerView list = main.findViewById(R.id.Recycler_Frg1);
        // Five items means the four symbols plus the load-more row, caught while page 2 is still
        // pending; the search must leave only the matching symbol, without that loading row.
        waitFor("the loading row", () -> list.getAdapter().getItemCount() == 5);
        ((EditText) main.findViewById(R.id.ETxtSeach_Frg1)).setText("فولاد");
        waitFor("the search", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("فولاد مبارکه اصفهان", rowText(list, 0, R.id.TxtCompany_ItemListNamad));
    }

    @Test
    public void followedSymbolsGateSendsGuestsAndUnpaidAccountsOn() {
        activity_main main = launch();
        // As a guest the followed tab shows the please-login frame; login then opens the fragment
        // tagged 9 and buy the one tagged 8.
        click(main, R.id.frag0);
        assertEquals(main.getString(R.string.TitleMsgPleaseLogin), text(main, R.id.TxtMsg_IncPleaseSignin));
        assertEquals(View.VISIBLE, main.findViewById(R.id.FrmPleaseLogin_Frg0).getVisibility());
        click(main, R.id.BtnLogin_IncPleaseSignin);
        assertTrue(shown(main, "9"));
        click(main, R.id.BtnBuy_IncPleaseSignin);
        assertTrue(shown(main, "8"));

        clearSession();
        signIn(false);
        // A fresh launch picks up the new session: a signed-in but unpaid account gets the second
        // message, no login button, and buy opens the fragment tagged 5.
        main = launch();
        click(main, R.id.frag0);
        assertEquals(main.getString(R.string.TitleMsgPleaseLogin2), text(main, R.id.TxtMsg_IncPleaseSignin));
        assertEquals(View.GONE, main.findViewById(R.id.BtnLogin_IncPleaseSignin).getVisibility());
        click(main, R.id.BtnBuy_IncPleaseSignin);
        assertTrue(shown(main, "5"));
    }

    @Test
    public void paidAccountAddsASymbolOnceSeesItsPostsAndRemovesIt() {
        // Only a paid account gets an answer from multi-namad (the server replies 403 otherwise);
        // with no faves yet the first feed is empty.
        signIn(true);
        activity_main main = launch();
        click(main, R.id.frag0);
        RecyclerView feed = main.findViewById(R.id.RecyclerNamad_Frg0);
        waitFor("the empty feed", () -> main.findViewById(R.id.FrmLoading_Frg0).getVisibility() == View.GONE);
        assertEquals(0, feed.getAdapter().getItemCount());

        click(main, R.id.RelAdd_Frg0);
        // The add button opens a PopupWindow; Robolectric's shadow application hands back the
        // latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView symbols = popup.getContentView().findViewById(R.id.Recycler_PopupListNamad);
        settle(symbols, 4);
        ((EditText) popup.getContentView().findViewById(R.id.ETxtSeach_PopupListNamad)).setText("خودرو");
        waitFor("the search", () -> symbols.getAdapter().getItemCount() == 1 && symbols.getChildCount() == 1);
        View row = symbols.getChildAt(0);
        row.findViewById(R.id.RelImgAdd_ItemListNamadFrAdd).performClick();
        // The add sends add-fave with type namad and id 2; the check mark appears only once the
        // server answers state T.
        waitFor("the add", () -> row.findViewById(R.id.ImgCheckrd_ItemListNamadFrAdd).getVisibility() == View.VISIBLE);
        assertEquals("نماد به لیست دنبال شده ها اضافه شد", ShadowToast.getTextOfLatestToast());
        // The server keeps faves in a set that refuses the same "namad:2" twice, so the second add
        // gets the already-followed message.
        row.findViewById(R.id.RelImgAdd_ItemListNamadFrAdd).performClick();
        waitFor("the second add", () -> "این نماد قبلا دنبال شده است".equals(ShadowToast.getTextOfLatestToast()));

        popup.getContentView().findViewById(R.id.RelClose_PopupListNamad).performClick();
        assertFalse(popup.isShowing());
        // Closing the popup reloads the feed, which now holds the one post naming symbol 2.
        waitFor("the refreshed feed", () -> feed.getChildCount() == 1);
        assertEquals("اخبار کدال", rowText(feed, 0, R.id.TxtCahnnelName_ItemPost));

        click(main, R.id.Tab3_Frg0);
        RecyclerView faves = main.findViewById(R.id.RecyclerNamads_Frg0);
        waitFor("the favourites", () -> faves.getChildCount() > 0);
        assertEquals(1, faves.getAdapter().getItemCount());
        assertEquals("خودرو", rowText(faves, 0, R.id.TxtTitle_ItemCnList));
        // Tab3 lists what list-fave returns; the delete button sends the row id, the "namad:2"
        // text the server stored, to remove-fave.
        faves.getChildAt(0).findViewById(R.id.RelIconDel_ItemCnList).performClick();
        waitFor("the removal", () -> faves.getAdapter().getItemCount() == 0);
        assertEquals("از لیست دنبال شده ها حذف شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addedSymbolStaysCheckedWhenItsRowIsDrawnAgainAndTheBackKeyClosesThePopup() {
        signIn(true);
        activity_main main = launch();
        click(main, R.id.frag0);
        RecyclerView feed = main.findViewById(R.id.RecyclerNamad_Frg0);
        waitFor("the empty feed", () -> main.findViewById(R.id.FrmLoading_Frg0).getVisibility() == View.GONE);
        click(main, R.id.RelAdd_Frg0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView symbols = popup.getContentView().findViewById(R.id.Recycler_PopupListNamad);
        settle(symbols, 4);
        EditText search = popup.getContentView().findViewById(R.id.ETxtSeach_PopupListNamad);
        search.setText("خودرو");
        waitFor("the search", () -> symbols.getAdapter().getItemCount() == 1 && symbols.getChildCount() == 1);
        symbols.getChildAt(0).findViewById(R.id.RelImgAdd_ItemListNamadFrAdd).performClick();
        waitFor("the add", () -> "نماد به لیست دنبال شده ها اضافه شد".equals(ShadowToast.getTextOfLatestToast()));
        // the cleared search draws the rows again
        search.setText("");
        waitFor("the cleared search", () -> symbols.getAdapter().getItemCount() == 4);
        // After the cleared search the followed symbol is row 1 again, and its check mark must
        // still show when that row is drawn anew.
        assertEquals(View.VISIBLE, rowAt(symbols, 1).findViewById(R.id.ImgCheckrd_ItemListNamadFrAdd).getVisibility());

        View window = popup.getContentView().getRootView();
        // Back goes to the popup's root view as a down and up pair; the popup must close and leave
        // the add button visible, and the feed still settles at its one post.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.RelAdd_Frg0).getVisibility());
        settle(feed, 1);
    }

    @Test
    public void paidAccountSeesPostsOfFollowedChannelsPagedAndRefreshed() throws Exception {
        signIn(true);
        // Channel 101 is followed by calling the server directly before launch; the symbol fields
        // stay empty because the server reads only type and id for a channel fave.
        SupportTest.post("faves?add-fave", "user_name", USER, "token", server.token(USER), "type", "channel", "id", "101", "cn_name", "x",
                "n_company", "", "n_isin", "", "n_asset", "");
        activity_main main = launch();
        click(main, R.id.frag0);
        // a followed channel is not a followed symbol
        waitFor("the symbols' feed", () -> main.findViewById(R.id.FrmLoading_Frg0).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.RecyclerNamad_Frg0)).getAdapter().getItemCount());
        // Tab2 shows the posts of followed channels: two posts of channel 101, each marked as
        // followed because the server sets ch_followed from the same fave.
        click(main, R.id.Tab2_Frg0);
        RecyclerView feed = main.findViewById(R.id.RecyclerChannel_Frg0);
        settle(feed, 2);
        assertEquals("کانال تحلیل بورس", rowText(feed, 0, R.id.TxtCahnnelName_ItemPost));
        assertEquals("دنبال شده", rowText(feed, 0, R.id.TxtFollow_ItemPost));

        // page 2 can't be read: the error shows, and the feed's end asks for the next page again
        SwipeRefreshLayout swipe = main.findViewById(R.id.SwipeChannel_Frg0);
        pull(swipe);
        // The refresh loads page 1 again, and reaching the end of the two-row list asks for page
        // 2, which appears as a third, loading item.
        waitFor("page 1 and the loading row", () -> feed.getAdapter().getItemCount() == 3);
        // "bad multi-namad" makes the next multi-namad request get an empty JSON object instead of
        // an array; the app must show ErrorMsg, drop the loading row and keep page 1.
        server.failNext("bad multi-namad");
        waitFor("page 2's error", () -> main.getString(R.string.ErrorMsg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, feed.getAdapter().getItemCount());
        assertFalse(main.findViewById(R.id.FrmLoading_Frg0).isShown());
        // Halving the swipe layout's height leaves only part of row 0 on screen, so scrolling to
        // position 1 reaches the end again and asks for page 2; page 2 is empty this time and the
        // feed settles at two.
        swipe.getLayoutParams().height = feed.getChildAt(0).getHeight() / 2;
        swipe.requestLayout();
        waitFor("the short feed", () -> true);
        feed.scrollToPosition(1);
        waitFor("the loading row again", () -> feed.getAdapter().getItemCount() == 3);
        settle(feed, 2);
    }

    @Test
    public void indexTabChartsIndexOneAndTwoOverTheRangesAndTheChosenIndex() throws Exception {
        activity_main main = launch();
        click(main, R.id.frag3);
        WebView chart = main.findViewById(R.id.WebView_Frg3);
        // The index tab loads the chart-shakhes page into the WebView; index 1 with no stime is
        // drawn over one week.
        assertTrue(shadowOf(chart).getLastLoadedUrl().endsWith("&id=1"));
        click(main, R.id.Tab2_Frg3);
        // Tab2 picks index 2 and Txt1Mount the one_mount range; get fetches the same URL to check
        // the title the server draws as "index title - range".
        click(main, R.id.Txt1Mount_Frg3);
        String url = shadowOf(chart).getLastLoadedUrl();
        assertTrue(url, url.endsWith("&id=2&stime=one_mount"));
        assertTrue(get(url).contains("شاخص کل هم وزن - یک ماه"));

        // Tab4 opens the popup filled from shakhes_list; choosing its third row closes it and
        // reloads the chart for that index, back over one week although one month was picked
        // before.
        click(main, R.id.Tab4_Frg3);
        waitFor("the index list", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView indices = popup.getContentView().findViewById(R.id.PopupListShakhes_Recycler);
        waitFor("the index rows", () -> indices.getChildCount() == 3);
        assertEquals("شاخص صنعت", rowText(indices.getChildAt(2), R.id.TxtTitleCat_ItemShakhes));
        indices.getChildAt(2).findViewById(R.id.RelMain_ItemShakhes).performClick();
        assertFalse(popup.isShowing());
        assertTrue(get(shadowOf(chart).getLastLoadedUrl()).contains("شاخص صنعت - یک هفته"));
    }

    @Test
    public void filterShowsItsStocksRefreshesThemOpensOneAndGoesBack() {
        activity_main main = launch();
        click(main, R.id.frag4);
        RecyclerView filters = main.findViewById(R.id.Recycler_Frg4);
        settle(filters, 3);
        assertEquals("ورود پول حقیقی", rowText(filters, 1, R.id.TxtTitle_ItemListFilter));

        // The row click hides nothing yet: the stocks panel shows only after filter select
        // answers, with its rows and the update time the server sends.
        filters.getChildAt(1).findViewById(R.id.RelMain_ItemListFilter).performClick();
        RecyclerView stocks = main.findViewById(R.id.RecyclerShowFilter_Frg4);
        waitFor("the stocks", () -> main.findViewById(R.id.LinShowFilter_Frg4).getVisibility() == View.VISIBLE);
        settle(stocks, 3);
        assertTrue(text(main, R.id.TxtUpdateTime_Frg4).startsWith("بروز شده در : "));
        assertEquals("خودرو", rowText(stocks, 1, R.id.TxtNamad_ItemShowFilter));

        // As on the symbol tab, a pull must show the loading frame and reuse the request queue.
        long queues = dispatchers();
        pull(main.findViewById(R.id.SwipeShowFilter_Frg4));
        assertEquals(View.VISIBLE, main.findViewById(R.id.FrmLoading_Frg4).getVisibility());
        waitFor("the reload", () -> main.findViewById(R.id.FrmLoading_Frg4).getVisibility() == View.GONE);
        settle(stocks, 3);
        assertEquals("no new request queue", queues, dispatchers());

        // Filter rows carry the isin in tse_id, so the symbol page opens keyed by isin; row 2 is
        // شپنا.
        stocks.getChildAt(2).findViewById(R.id.MainRel_ItemShowFilter).performClick();
        assertEquals(activity_show_namad.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("IRO1PNES0001", activity_main.selectedIsin);
        assertEquals("شپنا", activity_main.selectedNamad);

        // Back hides the stocks panel and shows the filter list's swipe layout again.
        click(main, R.id.RelBackFilterShow_Frg4);
        assertEquals(View.GONE, main.findViewById(R.id.LinShowFilter_Frg4).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.Swipe_Frg4).getVisibility());
    }

    @Test
    public void symbolListThatCannotLoadShowsTheErrorAfterItsRetries() {
        activity_main main = launch();
        RecyclerView list = main.findViewById(R.id.Recycler_Frg1);
        settle(list, 4);
        // Every /app request must carry the static key; with another key the server answers 403 to
        // each try, and the finally restores it because freshServer does not reset this static
        // field.
        String key = StubServer.key;
        StubServer.key = "another key";
        try {
            pull(main.findViewById(R.id.Swipe_Frg1));
            waitFor("the error", () -> main.getString(R.string.ErrorMsg).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StubServer.key = key;
        }
        // A refresh that fails leaves the list empty and the loading frame hidden.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.FrmLoading_Frg1).getVisibility());
    }

    // ---- helpers ----

    // waits until the list shows exactly these rows and its load-more round (2 s, then the empty next page) is over
    static void settle(RecyclerView list, int rows) {
        // The 4500 ms floor outlasts the 2 s load-more delay plus the empty page-2 reply, so a
        // count matched earlier, before that request ends, is not taken. On timeout the message
        // adds what was seen, such as "4 rows: 5 items, 4 shown after" the elapsed ms, where the
        // fifth item is a loading row.
        long from = SystemClock.uptimeMillis();
        try {
            waitFor(rows + " rows", () -> SystemClock.uptimeMillis() > from + 4500 && list.getAdapter().getItemCount() == rows
                    && list.getChildCount() > 0);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + list.getAdapter().getItemCount() + " items, " + list.getChildCount()
                    + " shown after " + (SystemClock.uptimeMillis() - from) + " ms");
        }
    }

    static String rowText(RecyclerView list, int row, int id) {
        // Indexes laid-out child views, not adapter positions, so the row must be on screen.
        return rowText(list.getChildAt(row), id);
    }

    static boolean shown(activity_main main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // False when no fragment has this tag or it is attached but not visible.
        return f != null && f.isVisible();
    }
}
