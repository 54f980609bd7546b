/*
 * Opens the symbol page from the launcher's symbol list and checks its header and each tab against
 * the stub server. The tabs covered are the polled quote, chart periods, paged posts,
 * announcements, supervisor messages, history, the indicators that need a login and a paid
 * account, and the summary tab. start() sets the server's paid date and the stored login before
 * launch. open() taps the row and builds the page from the intent activity_main started. cover()
 * and uncover() take activity_main through its lifecycle around a page that finishes to send the
 * user elsewhere. The static main and pageController carry the current pair between these steps.
 */
package com.evvitix.bourseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.Others.activity_show_namad;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

// The symbol page: opened from the symbol list, its header and its eight tabs
public class SymbolPageTest extends AppTest {

    /**
     * Assigned by open() or directly by a test, and read by uncover() to check which fragment came
     * back.
     */
    static activity_main main;
    /**
     * Kept so a test can drive the page's own lifecycle, as the first test does when it destroys
     * the page.
     */
    static ActivityController<activity_show_namad> pageController;

    // a saved login the launcher restores (paid or not), or a guest; the rules popup already accepted
    static void start(Boolean paid) {
        // Boolean.TRUE.equals treats null as not paid, so both a guest and an unpaid user leave
        // the server without a paid date. Only null also clears the stored username and token.
        server.setPaid(USER, Boolean.TRUE.equals(paid) ? "1404/12/29" : null);
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).edit()
                .putString("username", paid == null ? null : USER).putString("t", paid == null ? null : server.token(USER))
                .putString("avalinejra", "T").commit();
    }

    // the launcher, then a tap on the symbol in the symbol list
    static activity_show_namad open(String namad) {
        main = launch();
        RecyclerView list = main.findViewById(R.id.Recycler_Frg1);
        waitFor("the symbol list", () -> list.getChildCount() > 0);
        row(list, namad).findViewById(R.id.RelMain_ItemListNamad).performClick();
        // Robolectric records the intent instead of starting the activity. The page is built from
        // that recorded intent, and setup() runs it through create, start and resume.
        pageController = Robolectric.buildActivity(activity_show_namad.class, shadowOf(main).getNextStartedActivity()).setup();
        return pageController.get();
    }

    // activity_main covered by the page as on a device: paused, stopped and its state saved
    static void cover() {
        // Pausing, stopping and saving state as a device would means the later restart and resume
        // take the same path they take on return.
        mainController.pause().stop().saveInstanceState(new Bundle());
    }

    // the page finished: activity_main comes back and shows the screen its gate opened
    static void uncover(String tag, String title) {
        // Restarting and resuming runs whatever activity_main does on return. Idling the main
        // looper lets the fragment switch finish before the tag and the toolbar title are checked.
        mainController.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
        assertEquals(title, activity_main.toolbarTitle.getText().toString());
    }

    /**
     * Advances the main looper's clock and runs what falls due, so poll and paging delays pass
     * without real waiting.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void symbolListOpensThePageWhoseQuoteFollowsTheMarket() throws Exception {
        start(null);
        // the page's addresses fail once: the error shows, and the info tab asks them again
        server.failNext("show_sahm");
        activity_show_namad page = open("فولاد");
        assertEquals("فولاد", text(page, R.id.TxtTitle_ShowNamad));
        assertEquals("فولاد مبارکه اصفهان", text(page, R.id.TxtCompany_ShowNamad));
        // The failed request leaves the error toast and a hidden loading frame. Tapping the info
        // tab is what asks again.
        waitFor("the error", () -> page.getString(R.string.ErrorMsg).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.findViewById(R.id.FrmLoading_ShowNamad).isShown());
        click(page, R.id.LinHome_ShowNamad);
        // The server's 5330 is shown grouped as 5,330.
        waitFor("the quote", () -> text(page, R.id.TxtB1R2F3).equals("5,330"));
        assertEquals("5,340", text(page, R.id.TxtB1R2F1));
        assertFalse(page.findViewById(R.id.FrmLoading_ShowNamad).isShown());

        // polled while shown
        server.setQuote("IRO1FOLD0001", "LastTradePrice", "5400");
        // No tap is needed; the next poll picks up the changed last trade price.
        waitFor("the next poll", () -> text(page, R.id.TxtB1R2F3).equals("5,400"));
        // another tab for longer than a poll, then back: the polling starts again
        click(page, R.id.LinCodal_ShowNamad);
        // Two six-second steps with a price change between them. While another tab shows, the
        // price stays at 5,400, so polling has stopped; returning to the info tab starts it again
        // and 5,450 appears.
        idle(6);
        server.setQuote("IRO1FOLD0001", "LastTradePrice", "5450");
        idle(6);
        assertEquals("5,400", text(page, R.id.TxtB1R2F3));
        click(page, R.id.LinHome_ShowNamad);
        waitFor("the polling again", () -> text(page, R.id.TxtB1R2F3).equals("5,450"));
        // Put back so the wait after back can expect 5,330 again.
        server.setQuote("IRO1FOLD0001", "LastTradePrice", "5330");

        // the per-trader detail
        click(page, R.id.LinShowTblHagigiHogugi_ShowNamad);
        // Unlike the quote, the per-trader values are shown without grouping.
        waitFor("the detail", () -> text(page, R.id.TxtSaraneKharidHagigi).equals("17570"));
        assertEquals("25618", text(page, R.id.TxtSaraneForushHagigi));
        assertTrue(text(page, R.id.TxtDesGodratSarane).startsWith(page.getString(R.string.TxtGodratForush)));

        // open in the browser
        click(page, R.id.RelTsetmc_IncNamadInfo);
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser address ends with the isin and id, and fetching it from the stub server
        // returns the symbol's title.
        assertTrue(browser.getDataString().endsWith("&is=IRO1FOLD0001&id=1"));
        assertTrue(get(browser.getDataString()).contains("فولاد - فولاد مبارکه اصفهان"));

        // back puts back the title the symbol list had
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals("نمادها", activity_main.toolbarTitle.getText().toString());
        // once closed, the page polls no more
        TextView last = page.findViewById(R.id.TxtB1R2F3);
        // Waits for the poll already due to bring back 5,330 before the page is destroyed.
        waitFor("the last quote", () -> last.getText().toString().equals("5,330"));
        pageController.pause().stop().destroy();
        server.setQuote("IRO1FOLD0001", "LastTradePrice", "5400");
        // A hundred one-second looper steps with short real sleeps give any leftover poll time to
        // run. The text staying at 5,330 shows that no poll ran after destroy.
        for (int i = 0; i < 100; i++) {
            idle(1);
            Thread.sleep(20);
        }
        assertEquals("5,330", last.getText().toString());
        server.setQuote("IRO1FOLD0001", "LastTradePrice", "5330");
    }

    @Test
    public void chartTabLoadsEachPeriod() throws Exception {
        start(null);
        activity_show_namad page = open("فولاد");
        click(page, R.id.LinChart_ShowNamad);
        WebView chart = page.findViewById(R.id.WebView_ChartNamad);
        assertTrue(chart.isShown());
        // The chart tab loads its WebView with the isin and the one_week period by default.
        assertTrue(shadowOf(chart).getLastLoadedUrl().endsWith("&id=IRO1FOLD0001&stime=one_week"));
        // the last five trading days of the week; all twelve days within a year
        assertTrue(get(shadowOf(chart).getLastLoadedUrl()).contains("one_week (5)"));

        int[] labels = {R.id.Txt12Mount_IncNamadChart, R.id.Txt6Mount_IncNamadChart, R.id.Txt3Mount_IncNamadChart,
                R.id.Txt1Mount_IncNamadChart, R.id.Txt1Week_IncNamadChart};
        // Each label maps to the stime value at the same index. The spellings are compared as they
        // stand, so a changed period name fails here.
        String[] periods = {"twele_mount", "six_mount", "tree_mount", "one_mount", "one_week"};
        for (int i = 0; i < labels.length; i++) {
            click(page, labels[i]);
            assertTrue(shadowOf(chart).getLastLoadedUrl().endsWith("&stime=" + periods[i]));
        }
        click(page, R.id.Txt12Mount_IncNamadChart);
        assertTrue(get(shadowOf(chart).getLastLoadedUrl()).contains("twele_mount (12)"));
    }

    @Test
    public void postsTabPagesAndRefreshes() throws Exception {
        start(false);
        // page 1 fails once and is asked again
        server.failNext("one-namad");
        activity_show_namad page = open("فولاد");
        click(page, R.id.LinTlg_ShowNamad);
        RecyclerView posts = page.findViewById(R.id.Recycler_IncNamadPost);
        // the two posts naming the symbol; page 2 is empty and ends the paging
        waitFor("the posts", () -> posts.getAdapter().getItemCount() == 2 && posts.getChildCount() > 0);
        // Three seconds of looper time let the page ask for page 2. The count staying at two shows
        // the empty page added nothing and ended the paging.
        idle(3);
        waitFor("the end of the posts", () -> posts.getAdapter().getItemCount() == 2 && posts.getChildCount() > 0);
        // The empty-list message stays hidden because the first page had posts.
        assertFalse(page.findViewById(R.id.TxtMsgEmpity_IncNamadPost).isShown());

        // After a pull-to-refresh the list must hold the same two posts, not four, so the refresh
        // replaces the rows rather than appending them.
        pull(page.findViewById(R.id.Swipe_IncNamadPost));
        waitFor("the posts again", () -> posts.getAdapter().getItemCount() == 2 && posts.getChildCount() > 0);
    }

    @Test
    public void codalTabPagesAndATapOpensTheAnnouncement() throws Exception {
        start(null);
        activity_show_namad page = open("فولاد");
        click(page, R.id.LinCodal_ShowNamad);
        RecyclerView codal = page.findViewById(R.id.Recycler_IncNamadCodal);
        // Page 1 holds at least ten announcements. Scrolling to the last one and idling loads page
        // 2 for eleven in all, and a further idle adds nothing.
        waitFor("page 1", () -> codal.getAdapter().getItemCount() >= 10 && codal.getChildCount() > 0);
        codal.scrollToPosition(codal.getAdapter().getItemCount() - 1);
        idle(3);
        waitFor("page 2", () -> codal.getAdapter().getItemCount() == 11 && codal.getChildCount() > 0);
        idle(3);
        waitFor("the end", () -> codal.getAdapter().getItemCount() == 11);
        assertFalse(page.findViewById(R.id.TxtMsgEmpity_IncNamadCodal).isShown());

        // Rows are recycled, so the first announcement is searched for only after scrolling back
        // to the top.
        codal.scrollToPosition(0);
        waitFor("the first row", () -> visibleTexts(codal).contains("صورتهای مالی میاندوره ای"));
        row(codal, "صورتهای مالی میاندوره ای").findViewById(R.id.MainRel_ItemCodal).performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        // The tapped announcement opens in the browser by its id path, and the stub returns its
        // full title.
        assertTrue(browser.getDataString().endsWith("/codal/1/1"));
        assertTrue(get(browser.getDataString()).contains("فولاد: اطلاعات و صورتهای مالی میاندوره ای"));
    }

    @Test
    public void supervisorMessagesShowNewestFirstAndOpen() {
        start(null);
        activity_show_namad page = open("فولاد");
        click(page, R.id.LinMsgNazer_ShowNamad);
        RecyclerView messages = page.findViewById(R.id.Recycler_IncNamadMsgNazer);
        // Exactly two messages are expected, both laid out. The wait after the idle shows the
        // count stays at two, so no further page was added.
        waitFor("the messages", () -> messages.getAdapter().getItemCount() == 2 && messages.getChildCount() == 2);
        idle(3);
        waitFor("the end of the messages", () -> messages.getAdapter().getItemCount() == 2 && messages.getChildCount() == 2);
        // Newest first: the expected latest message sits in the first row.
        assertTrue(visibleTexts(messages.getChildAt(0)).contains("بازگشایی نماد فولاد"));
        assertFalse(page.findViewById(R.id.TxtMsgEmpity_IncNamadMsgNazer).isShown());

        View first = messages.getChildAt(0);
        // Tapping a message expands it, so its description shows and the more label switches to
        // its hide text.
        first.findViewById(R.id.MainRel_ItemPayam).performClick();
        assertEquals("پنهان", rowText(first, R.id.TxtMore_ItemPayam));
        assertTrue(first.findViewById(R.id.TxtDes_ItemPayam).isShown());
    }

    @Test
    public void historyTabAsksAFailedPageAgainAndPages() {
        start(null);
        server.failNext("history");
        activity_show_namad page = open("فولاد");
        click(page, R.id.LinHistory_ShowNamad);
        RecyclerView history = page.findViewById(R.id.Recycler_IncHistory);
        // page 0 failed once and is asked again, then page 1 when the end shows
        waitFor("page 0", () -> history.getAdapter().getItemCount() >= 10 && history.getChildCount() > 0);
        // The newest trading day is in the first row.
        assertTrue(visibleTexts(history.getChildAt(0)).contains("1403/08/22"));
        history.scrollToPosition(history.getAdapter().getItemCount() - 1);
        idle(3);
        // Page 1 adds two rows for twelve in all, and the oldest day is in the last of them.
        waitFor("page 1", () -> history.getAdapter().getItemCount() == 12 && history.getChildCount() > 0);
        history.scrollToPosition(11);
        waitFor("the oldest day", () -> visibleTexts(history).contains("1403/08/07"));
    }

    @Test
    public void indicatorsAskALoginThenAPaidAccount() {
        start(null);
        activity_show_namad page = open("فولاد");
        click(page, R.id.LinIndicator_ShowNamad);
        // A guest gets the please-login panel in place of the indicators.
        assertTrue(page.findViewById(R.id.FrmPleaseLogin_ShowNamad).isShown());
        assertFalse(page.findViewById(R.id.FrmIndicator_ShowNamad).isShown());
        assertEquals(page.getString(R.string.TitleMsgPleaseLogin), text(page, R.id.TxtMsg_IncPleaseSignin));
        // leaving the tab hides the panel
        click(page, R.id.LinCodal_ShowNamad);
        assertFalse(page.findViewById(R.id.FrmPleaseLogin_ShowNamad).isShown());
        assertTrue(page.findViewById(R.id.FrmCodal_ShowNamad).isShown());
        click(page, R.id.LinIndicator_ShowNamad);
        // activity_main is covered before the tap, so it comes back through restart and resume as
        // it would after the page finishes on a device.
        cover();
        click(page, R.id.BtnLogin_IncPleaseSignin);
        assertTrue(page.isFinishing());
        // The page finishes, and activity_main shows the fragment tagged 9 under the login title.
        uncover("9", "ورود به حساب کاربری");
    }

    @Test
    public void indicatorsOfAnUnpaidAccountPointToTheSubscription() {
        start(false);
        activity_show_namad unpaid = open("فولاد");
        click(unpaid, R.id.LinIndicator_ShowNamad);
        // An unpaid account gets a different message, no login button and a buy button.
        assertEquals(unpaid.getString(R.string.TitleMsgPleaseLogin2), text(unpaid, R.id.TxtMsg_IncPleaseSignin));
        assertFalse(unpaid.findViewById(R.id.BtnLogin_IncPleaseSignin).isShown());
        assertEquals(unpaid.getString(R.string.TitleBtnBuyAcc), text(unpaid, R.id.BtnBuy_IncPleaseSignin));
        cover();
        click(unpaid, R.id.BtnBuy_IncPleaseSignin);
        assertTrue(unpaid.isFinishing());
        // The buy button leads to the fragment tagged 5 under the subscription title.
        uncover("5", "اشتراک");
    }

    @Test
    public void paidAccountGetsTheIndicatorsOfTheSymbolsPage() {
        start(true);
        activity_show_namad page = open("فولاد");
        click(page, R.id.LinIndicator_ShowNamad);
        assertFalse(page.findViewById(R.id.FrmPleaseLogin_ShowNamad).isShown());
        RecyclerView indicators = page.findViewById(R.id.Recycler_IncIndicator);
        // RSI, the day's volume, three averages and seven pivot rows
        waitFor("the indicators", () -> indicators.getAdapter().getItemCount() == 12 && indicators.getChildCount() > 0);
        // The first row is the RSI row, under the technical-indicator heading.
        View rsi = indicators.getChildAt(0);
        assertTrue(visibleTexts(rsi).contains(page.getString(R.string.TitleIndiTeknikal)));
        assertTrue(visibleTexts(rsi).contains("RSI"));
        assertFalse(page.findViewById(R.id.FrmLoading_ShowNamad).isShown());
    }

    @Test
    public void aPageWithoutAnAssetTellsTheIndicatorErrorAndSahmNegarAsksAgain() {
        start(true);
        // Launched directly because this page is reached from the heatmap rather than through
        // open().
        main = launch();
        // a heatmap cell opens it as a filter's stock does: by isin, with no symbol id and no asset code
        click(main, R.id.DrMenu_RelHeatmap);
        RecyclerView groups = main.findViewById(R.id.Recycler_Heatmap);
        waitFor("the heatmap", () -> groups.getAdapter().getItemCount() == 4 && groups.getChildCount() > 1);
        HeatmapTest.cell(groups, 0).findViewById(R.id.LinMain_ItemHeatmap).performClick();
        // The page is built from the intent that the heatmap tap started.
        activity_show_namad page = next(main, activity_show_namad.class);
        // The quote still loads when the page is opened by isin alone.
        waitFor("the quote by isin", () -> text(page, R.id.TxtB1R2F3).length() > 0);
        click(page, R.id.LinIndicator_ShowNamad);
        // Without an asset code the indicator request ends in the error toast, and the loading
        // frame is hidden.
        waitFor("the error", () -> page.getString(R.string.ErrorMsg).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.findViewById(R.id.FrmLoading_ShowNamad).isShown());

        // sahm negar: a failed answer is asked again
        server.failNext("sahmnegar");
        click(page, R.id.LinSahmNegar_ShowNamad);
        // The first summary request fails and the test waits for the second answer, which supplies
        // the status, P/E, alerts and correlation.
        waitFor("the summary", () -> text(page, R.id.Txtstatus).equals("مثبت"));
        assertEquals("6.8", text(page, R.id.TxtPE));
        assertEquals("عادی - بدون هشدار", text(page, R.id.Txtalerts));
        assertEquals("0.88", text(page, R.id.Txtcorrelation_main_index));
    }
}
