/*
 * Exercises the support screen that is opened from the drawer. When logged out it offers only a
 * contact link; when logged in it lists the user's tickets from the stub server and opens their
 * threads. Helpers open the screen with or without a stored login, tap a list row by its visible
 * text, fill and submit the ticket form, and post straight to the server's app endpoint. That last
 * helper lets a test create a user and tickets without the app. Every test starts from a fresh
 * launch, and the @Before step stores avalinejra in MyPrefers before it.
 */
package com.evvitix.bourseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubs.StubServer;

// Support (TicketFragment): the support link when logged out, the user's tickets and their threads when logged in
public class SupportTest extends AppTest {


    /**
     * Runs before each test, so every launch finds avalinejra already stored.
     */
    @Before
    public void rulesAccepted() {
        MainScreenTest.prefs("MyPrefers").edit().putString("avalinejra", "true").commit();
    }

    /**
     * With a null user no login is stored and the method returns as soon as the screen is opened.
     * With a user it also waits until the ticket list is shown with at least one row, so callers
     * can read the list at once.
     */
    static activity_main openSupport(String user) {
        if (user != null)
            MainScreenTest.prefs("MyPrefers").edit().putString("username", user).putString("t", server.token(user)).commit();
        activity_main main = launch();
        MainScreenTest.drawerItem(main, R.id.DrMenu_RelSupport);
        if (user != null)
            waitFor("the tickets", () -> main.findViewById(R.id.LinMain_Tiket).isShown() && ((RecyclerView) main.findViewById(R.id.RecyclerPrivateMsg_Tiket)).getChildCount() > 0);
        return main;
    }

    /**
     * Joins the visible texts under the view with this id. The thread checks search the result for
     * sender, text and time separated by newlines.
     */
    static String texts(activity_main main, int id) {
        return visibleTexts(main.findViewById(id));
    }

    // taps the visible row that shows the text
    static void tapRow(activity_main main, int list, String text) {
        // Only the rows currently laid out are searched, so a row scrolled out of view is not
        // found and the method fails with the texts it did see.
        RecyclerView rows = main.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (visibleTexts(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError("no row " + text + " in " + visibleTexts(rows));
    }

    // sends the form and answers the reply popup with OK; returns the popup's text
    static String send(activity_main main, String title, String text) {
        ((EditText) main.findViewById(R.id.EditTxtTitle_SendTiket)).setText(title);
        ((EditText) main.findViewById(R.id.EditTxtDes_SendTiket)).setText(text);
        // The latest popup before submitting is kept so the wait can tell the reply popup from one
        // shown earlier. The comparison is by reference, so any new popup ends the wait.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(main, R.id.LinBtnSubmit_SendTiket);
        waitFor("the reply popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The reply text is read before OK is pressed, so the caller gets the message even though
        // this helper answers the popup itself.
        String reply = rowText(popup, R.id.PopupShowMsg_TxtTitle);
        popup.findViewById(R.id.PopupShowMsg_BtnOk).performClick();
        return reply;
    }

    /**
     * Takes name/value pairs, so fields must have an even count. For action users?new the address
     * becomes /app/users?key=...&action=new, so the part before ? names the resource and the part
     * after it is the action. The body starts with an extra & that substring(1) drops, so an empty
     * field list fails there.
     */
    static String post(String action, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2)
            body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/app/" + action.replace("?", "?key=" + StubServer.key + "&action=")).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.substring(1).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request and returns the reply as UTF-8. An error
        // status makes getInputStream throw, so a failed call fails the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void loggedOutShowsTheSupportLink() {
        // No login is stored, so the screen falls back to the contact panel and hides both the
        // new-message button and the list.
        activity_main main = openSupport(null);

        assertEquals(View.VISIBLE, main.findViewById(R.id.RelTlgSupport_Tiket).getVisibility());
        assertEquals("https://t.me/bourse_support", text(main, R.id.TxtSupportId_Tiket));
        assertFalse(main.findViewById(R.id.RelNewMsg_Tiket).isShown());
        assertFalse(main.findViewById(R.id.LinMain_Tiket).isShown());

        // The contact button starts a plain ACTION_VIEW intent with the same link the screen
        // shows.
        click(main, R.id.RelBtnContactSupport_Tiket);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://t.me/bourse_support", link.getDataString());
    }

    @Test
    public void ticketsListAndAThreadWithSupportsReply() {
        activity_main main = openSupport(USER);
        String list = texts(main, R.id.RecyclerPrivateMsg_Tiket);
        assertTrue(list, list.contains("مشکل در نمایش نمودار"));
        assertTrue(list, list.contains("تمدید اشتراک"));

        tapRow(main, R.id.RecyclerPrivateMsg_Tiket, "مشکل در نمایش نمودار");
        waitFor("the thread", () -> texts(main, R.id.FrmShowTiket_Tiket).contains("مشکل برطرف شد"));
        String thread = texts(main, R.id.FrmShowTiket_Tiket);
        // Each message reads as sender, text and time on separate lines, so these checks cover
        // their order as well as their contents.
        assertTrue(thread, thread.contains("کاربر\nنمودار نماد فولاد باز نمی شود.\n۱۴۰۳/۰۸/۰۲ ۱۰:۱۵"));
        assertTrue(thread, thread.contains("پشتیبان\nسلام، مشکل برطرف شد. لطفا برنامه را به روز کنید.\n۱۴۰۳/۰۸/۰۲ ۱۲:۴۰"));
        assertTrue(main.findViewById(R.id.RelNewMsg_ShowTiket).isShown());
        assertFalse(main.findViewById(R.id.TxtMsgCloseTiket_ShowTiket).isShown());

        // a closed ticket shows its thread without the answer button
        click(main, R.id.RelTxtBackInbox_ShowTiket);
        // The back control returns to the list inside the same screen, without reopening it.
        assertTrue(main.findViewById(R.id.LinMain_Tiket).isShown());
        tapRow(main, R.id.RecyclerPrivateMsg_Tiket, "تمدید اشتراک");
        waitFor("the closed thread", () -> texts(main, R.id.FrmShowTiket_Tiket).contains("اشتراک شما تمدید شد."));
        assertTrue(main.findViewById(R.id.TxtMsgCloseTiket_ShowTiket).isShown());
        assertFalse(main.findViewById(R.id.RelNewMsg_ShowTiket).isShown());
    }

    @Test
    public void aFailedListIsAskedAgainAndAFailedThreadShowsTheError() {
        // The first list request fails, yet the list still fills, which shows the screen asks for
        // it again.
        server.failNext("all");
        activity_main main = openSupport(USER);
        assertTrue(texts(main, R.id.RecyclerPrivateMsg_Tiket).contains("مشکل در نمایش نمودار"));

        server.failNext("select_tiket");
        ShadowToast.reset();
        tapRow(main, R.id.RecyclerPrivateMsg_Tiket, "مشکل در نمایش نمودار");
        // A failed thread request ends with the error toast and a hidden loading frame, while the
        // thread frame stays shown.
        waitFor("the error toast", () -> main.getString(R.string.ErrorMsg).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.findViewById(R.id.FrmLoading_Tiket).isShown());
        assertTrue(main.findViewById(R.id.FrmShowTiket_Tiket).isShown());
    }

    @Test
    public void newTicketNeedsTitleAndTextThenJoinsTheList() {
        activity_main main = openSupport(USER);
        click(main, R.id.RelNewMsg_Tiket);
        assertTrue(main.findViewById(R.id.LinTitle_SendTiket).isShown());

        ShadowToast.reset();
        // Submitting the empty form shows the required-fields toast and marks both the title and
        // the text as missing.
        click(main, R.id.LinBtnSubmit_SendTiket);
        assertEquals("لطفا فیلد های اجباری را تکمیل نمایید", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ImgTxt1_SendTiket).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ImgTxt2_SendTiket).getVisibility());

        String reply = send(main, "خطای ورود", "پس از ورود برنامه بسته می شود.");
        assertTrue(reply, reply.startsWith("تیکت شما با شماره "));
        waitFor("the list again", () -> texts(main, R.id.RecyclerPrivateMsg_Tiket).contains("خطای ورود"));
        // After a successful send the form closes and its title field is cleared, and the reloaded
        // list holds the new ticket.
        assertFalse(main.findViewById(R.id.FrmSendTiket_Tiket).isShown());
        assertEquals("", text(main, R.id.EditTxtTitle_SendTiket));

        tapRow(main, R.id.RecyclerPrivateMsg_Tiket, "خطای ورود");
        waitFor("its thread", () -> texts(main, R.id.FrmShowTiket_Tiket).contains("پس از ورود برنامه بسته می شود."));
    }

    @Test
    public void answerToAThreadShowsInTheThread() {
        activity_main main = openSupport(USER);
        tapRow(main, R.id.RecyclerPrivateMsg_Tiket, "مشکل در نمایش نمودار");
        waitFor("the thread", () -> main.findViewById(R.id.RelNewMsg_ShowTiket).isShown());

        click(main, R.id.RelNewMsg_ShowTiket);
        // An answer opens the same form without its title row.
        assertFalse("an answer has no title", main.findViewById(R.id.LinTitle_SendTiket).isShown());
        ShadowToast.reset();
        click(main, R.id.LinBtnSubmit_SendTiket);
        assertEquals("لطفا فیلد های اجباری را تکمیل نمایید", ShadowToast.getTextOfLatestToast());
        // Only the text marker appears here, because an answer needs no title.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ImgTxt2_SendTiket).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ImgTxt1_SendTiket).getVisibility());

        // An empty title is passed because an answer form has no title to fill.
        assertEquals("پاسخ شما ثبت شد", send(main, "", "بعد از به روز رسانی درست شد، ممنون."));
        RecyclerView thread = main.findViewById(R.id.Recycler_ShowTiket);
        // The new answer is last in the thread and may lie past the laid-out rows, so each check
        // first scrolls to the current last item.
        waitFor("the answer at the end of the thread", () -> {
            thread.scrollToPosition(thread.getAdapter().getItemCount() - 1);
            return texts(main, R.id.FrmShowTiket_Tiket).contains("کاربر\nبعد از به روز رسانی درست شد، ممنون.");
        });
    }

    @Test
    public void ticketListPagesOnScrollAndRefreshes() throws Exception {
        // A fresh user gets exactly twelve tickets, so the list needs two pages of ten.
        String user = "09120000009";
        // The user is created, then enabled with the code the server recorded for its SMS, so its
        // token works for the ticket posts below.
        post("users?new", "user_name", user, "name", "کاربر آزمون", "pass", "1234");
        post("users?enable", "user_name", user, "encode", server.lastSmsCode(user));
        for (int i = 1; i <= 12; i++)
            post("tiket?new", "user_name", user, "token", server.token(user), "tit", "سوال " + i, "des", "متن " + i, "child_id", "");

        activity_main main = openSupport(user);
        RecyclerView list = main.findViewById(R.id.RecyclerPrivateMsg_Tiket);
        // The first page holds ten of the twelve tickets, newest first. Question 12 is therefore
        // on it, shown with the Persian digits the list uses for the Latin 12 that was posted.
        assertEquals("the first page", 10, list.getAdapter().getItemCount());
        assertTrue(texts(main, R.id.RecyclerPrivateMsg_Tiket).contains("سوال ۱۲"));

        list.scrollToPosition(9);
        // Scrolling near the end loads the next page, and each check scrolls again because the
        // count grows. The newline after the first question's title keeps it from matching
        // questions ten to twelve, which start with the same digit.
        waitFor("the second page", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return texts(main, R.id.RecyclerPrivateMsg_Tiket).contains("سوال ۱\n");
        });

        post("tiket?new", "user_name", user, "token", server.token(user), "tit", "سوال تازه", "des", "متن", "child_id", "");
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling that
        // listener directly runs the screen's refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.SwipePrivateMsg_Tiket))).onRefresh();
        list.scrollToPosition(0);
        waitFor("the refreshed list", () -> texts(main, R.id.RecyclerPrivateMsg_Tiket).contains("سوال تازه"));
        // After the refresh the list holds only the first page again, ten items, with the newest
        // ticket among them.
        assertEquals(10, list.getAdapter().getItemCount());
    }
}
