/*
 * Checks the inbox and the FAQ page, both reached from the main drawer. Inbox rows open and close
 * on a tap. Only reading the newest message stores its id in the MyPublicMsg preferences and hides
 * the new-message badges on the row, the toolbar and the drawer. The failure test stops the shared
 * server and starts a new one, and the FAQ test reads the same page its WebView loads from the
 * server.
 */
package com.evvitix.bourseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.StubServer;

// The inbox of public messages (msgs_admin) and the FAQ page
public class InboxFaqTest extends AppTest {

    @Before
    public void rulesAccepted() {
        // The rules flag is saved before launch, so the launcher does not stop at the rules.
        MainScreenTest.prefs("MyPrefers").edit().putString("avalinejra", "true").commit();
    }

    @Test
    public void inboxListsTheMessagesAndReadingTheNewestHidesTheBadges() {
        activity_main main = launch();
        MainScreenTest.drawerItem(main, R.id.DrMenu_RelInbox);
        RecyclerView list = main.findViewById(R.id.RecyclerPublicMsg_Inbox);
        // The server has three public messages.
        waitFor("the messages", () -> list.getChildCount() == 3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.LinMain_Inbox).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.FrmLoading_Inbox).getVisibility());

        View newest = list.getChildAt(0), older = list.getChildAt(1);
        assertEquals("تعطیلی بازار", rowText(newest, R.id.TxtMail_ItemPublicMsg));
        assertEquals("1403/08/20", rowText(newest, R.id.TxtTime_ItemPublicMsg));
        // Only the newest message carries the new badge.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.TxtAlertNew_ItemPublicMsg).getVisibility());
        assertEquals(View.GONE, older.findViewById(R.id.TxtAlertNew_ItemPublicMsg).getVisibility());
        // The message body stays hidden until its row is tapped.
        assertEquals(View.GONE, newest.findViewById(R.id.TxtDes_ItemPublicMsg).getVisibility());

        // an older message opens and closes and leaves the badges
        older.performClick();
        assertEquals(View.VISIBLE, older.findViewById(R.id.TxtDes_ItemPublicMsg).getVisibility());
        assertEquals("نسخه جدید برنامه با بخش نقشه بازار منتشر شد.", rowText(older, R.id.TxtDes_ItemPublicMsg));
        assertEquals("پنهان", rowText(older, R.id.TxtMore_ItemPublicMsg));
        older.performClick();
        assertEquals(View.GONE, older.findViewById(R.id.TxtDes_ItemPublicMsg).getVisibility());
        assertEquals("مشاهده", rowText(older, R.id.TxtMore_ItemPublicMsg));
        // Opening an older message stores no id, so the toolbar badge stays.
        assertNull(MainScreenTest.prefs("MyPublicMsg").getString("msgid", null));
        assertEquals(View.VISIBLE, main.findViewById(R.id.RelTxtNumber_ToolBar).getVisibility());

        // the newest one is stored as read
        newest.performClick();
        assertEquals("بازار روز پنجشنبه تعطیل است. جزئیات", rowText(newest, R.id.TxtDes_ItemPublicMsg));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.TxtDes_ItemPublicMsg).getVisibility());
        // The stored id is the newest message's, "3".
        assertEquals("3", MainScreenTest.prefs("MyPublicMsg").getString("msgid", null));
        assertEquals(View.GONE, newest.findViewById(R.id.TxtAlertNew_ItemPublicMsg).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.RelTxtNumber_ToolBar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.DrMenu_RelTxtNumberRelInbox).getVisibility());
    }

    @Test
    public void inboxWithoutTheServerToastsTheErrorAndKeepsLoading() throws Exception {
        // With the server stopped, every request from the app fails.
        server.stop();
        try {
            activity_main main = launch();
            MainScreenTest.drawerItem(main, R.id.DrMenu_RelInbox);
            waitFor("the error toast", () -> main.getString(R.string.ErrorMsg).equals(ShadowToast.getTextOfLatestToast()));
            // After the failure the loading frame stays up and the list is never shown.
            assertTrue(main.findViewById(R.id.FrmLoading_Inbox).isShown());
            assertFalse(main.findViewById(R.id.LinMain_Inbox).isShown());
        } finally {
            // The new server is stored in the shared field, so the class's stopServer stops this
            // one.
            server = StubServer.start();
        }
    }

    @Test
    public void faqShowsThePageOfMoreQuesion() throws Exception {
        activity_main main = launch();
        MainScreenTest.drawerItem(main, R.id.DrMenu_RelMoreQuestion);
        WebView web = main.findViewById(R.id.WebView_FrMoreQuesion);
        assertTrue(web.isShown());

        String url = main.getString(R.string.more_quesion);
        // The address comes from the app's resources and points at the server.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // the page the WebView loads from the stub
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("سوالات متداول"));
            assertTrue(page, page.contains("چگونه اشتراک تهیه کنم؟"));
        }
        // the loading dialog closes when the page has loaded
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a link in the page opens inside the WebView
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "#q2"));
        assertEquals(url + "#q2", shadowOf(web).getLastLoadedUrl());
    }
}
