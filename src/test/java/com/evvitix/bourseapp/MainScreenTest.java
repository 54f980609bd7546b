/*
 * Drives the main activity under Robolectric and checks its drawer, bottom tabs, drawer screens,
 * back key, share and social links, inbox badge and logout. Each test starts an activity through
 * launch() after rulesAccepted has written the MyPrefers value that StartTest sees the rules
 * popup's OK button store. The tests then click views by id and assert on the toolbar title, on
 * fragment visibility looked up by string tag, on started intents and toasts, and on the static
 * UserSession fields. Drawer state is always read through drawerOpen, which draws a frame first,
 * and usually inside waitFor so the slide can finish.
 */
package com.evvitix.bourseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.evvitix.bourseapp.Extention.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// activity_main: drawer, bottom tabs, drawer screens, back key, share, social links, inbox badge, logout
public class MainScreenTest extends AppTest {

    /**
     * The exact toast text shown on the first back press at the root screen; it is compared with
     * the latest toast, so a change to the app's wording must be copied here.
     */
    static final String EXIT_TOAST = "به منظور خروج دوباره کلیک کنید";

    /**
     * Runs before every test, so each screen here starts as if the rules were already accepted;
     * commit() rather than apply() makes the write finish before launch reads it.
     */
    @Before
    public void rulesAccepted() {
        prefs("MyPrefers").edit().putString("avalinejra", "true").commit();
    }

    /**
     * Opens the application's private preferences file of that name; tests use it both to seed
     * values before launch and to check what logout leaves behind.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // draws a frame, which moves the drawer's slide on, and tells whether it is open
    static boolean drawerOpen(activity_main main) {
        // A 1x1 bitmap is enough because only the drawing pass matters here, not the pixels.
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // Only the right_drawer view is checked, so a drawer on another edge would not count as
        // open.
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.right_drawer));
    }

    // the menu button opens the drawer, then the item is tapped
    static void drawerItem(activity_main main, int id) {
        click(main, R.id.RelIcMenu_ToolBar);
        // The item is clicked only once the drawer reports open, so the click does not land while
        // the drawer is still sliding in.
        waitFor("the drawer", () -> drawerOpen(main));
        click(main, id);
    }

    @Test
    public void drawerOpensAndTheBackKeyClosesIt() {
        activity_main main = launch();
        assertFalse(drawerOpen(main));

        click(main, R.id.RelIcMenu_ToolBar);
        waitFor("the drawer open", () -> drawerOpen(main));

        // With the drawer open, the back press must only close it and must not start the two-press
        // exit, hence the isFinishing check after the wait.
        main.onBackPressed();
        waitFor("the drawer closed", () -> !drawerOpen(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void bottomTabsSwitchWithTheirTitles() {
        activity_main main = launch();
        // Parallel arrays: titles[i] is the toolbar title and tags[i] the fragment tag for
        // tabs[i]; frag1 is visited last so the test ends on the start tab.
        int[] tabs = {R.id.frag0, R.id.frag2, R.id.frag3, R.id.frag4, R.id.frag1};
        String[] titles = {"نماد های دنبال شده", "هشتگ بورس", "شاخص", "فیلتر", "نمادها"};
        String[] tags = {"0", "2", "3", "4", "1"};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            assertEquals(titles[i], text(main, R.id.TxtTitle_ToolBar));
            // Only tags already added are checked, because a tab's fragment can be null until its
            // tab is first shown. For i = 1 (frag2), fragment "2" must be visible and "0" hidden;
            // the tag itself is the assertion message.
            for (String tag : tags)
                if (main.getSupportFragmentManager().findFragmentByTag(tag) != null)
                    assertEquals(tag, tag.equals(tags[i]), !main.getSupportFragmentManager().findFragmentByTag(tag).isHidden());
        }
    }

    @Test
    public void recreatedScreenShowsOneTabOnly() {
        launch();
        click(mainController.get(), R.id.frag2);
        activity_main main = mainController.recreate().get();
        // The condition is always true, so this call serves only for the pending work waitFor lets
        // run before it returns.
        waitFor("the recreated screen", () -> true);
        // After recreation exactly one fragment may be visible, and the start tab with its title
        // and frag1 selection is shown, not the frag2 tab that was open before.
        assertEquals(1, visibleFragments(main));
        assertEquals("نمادها", text(main, R.id.TxtTitle_ToolBar));
        assertEquals(R.id.frag1, ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        click(main, R.id.frag2);
        assertEquals("هشتگ بورس", text(main, R.id.TxtTitle_ToolBar));
        // A tab switch after recreation must still hide the start tab's fragment "1".
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("1").isHidden());
    }

    @Test
    public void drawerScreensOpenWithTitleAndBackRestoresTheTitle() {
        activity_main main = launch();
        // Starting from the frag3 tab means back must return to its title and to fragment "3", not
        // to the start tab.
        click(main, R.id.frag3);
        int[] items = {R.id.DrMenu_RelSupport, R.id.DrMenu_RelMoreQuestion, R.id.DrMenu_RelNews, R.id.DrMenu_RelHeatmap, R.id.DrMenu_RelInbox};
        String[] titles = {"پشتیبانی", "سوالات متداول", "اخبار بورسی", "نقشه بازار", "صندوق پیام ها"};
        // The tags do not follow the drawer order; for example the heatmap item uses "10" and the
        // inbox "6".
        String[] tags = {"11", "12", "13", "10", "6"};
        for (int i = 0; i < items.length; i++) {
            drawerItem(main, items[i]);
            // drawerItem returns right after the click, so the drawer is still closing and must
            // settle before the title is read.
            waitFor("the drawer closed", () -> !drawerOpen(main));
            assertEquals(titles[i], text(main, R.id.TxtTitle_ToolBar));
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("3").isHidden());
            // While a drawer screen is shown, the toolbar swaps the menu icon for the back icon;
            // the checks after the back click expect the reverse.
            assertEquals(View.VISIBLE, main.findViewById(R.id.RelIcBack_ToolBar).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.RelIcMenu_ToolBar).getVisibility());

            click(main, R.id.RelIcBack_ToolBar);
            assertEquals("شاخص", text(main, R.id.TxtTitle_ToolBar));
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(tags[i]).isHidden());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("3").isVisible());
            assertEquals(View.GONE, main.findViewById(R.id.RelIcBack_ToolBar).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.RelIcMenu_ToolBar).getVisibility());
        }
    }

    @Test
    public void drawerScreenOpenedOverAnotherHidesItAndBackGoesToTheTab() {
        activity_main main = launch();
        drawerItem(main, R.id.DrMenu_RelSupport);
        // Opening a second drawer screen over the first must hide the first ("11") and show the
        // second ("12").
        drawerItem(main, R.id.DrMenu_RelMoreQuestion);
        waitFor("the drawer closed", () -> !drawerOpen(main));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("11").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("12").isVisible());

        // Back goes straight to the tab fragment "1", not to the first drawer screen, so only one
        // level of drawer history is kept.
        click(main, R.id.RelIcBack_ToolBar);
        assertEquals("نمادها", text(main, R.id.TxtTitle_ToolBar));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("11").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("12").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("1").isVisible());
    }

    @Test
    public void backKeyExitsOnASecondPressWithinTwoSeconds() throws Exception {
        activity_main main = launch();

        main.onBackPressed();
        // The first press only warns with the toast and leaves the activity running.
        assertEquals(EXIT_TOAST, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Thread.sleep uses the real clock, so the wait has to outlast the two-second window; 2100
        // ms leaves a 100 ms margin.
        Thread.sleep(2100);
        // Clearing the toast record makes the next assertion prove that a new toast was shown, not
        // the old one.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("a press after 2 s only warns again", EXIT_TOAST, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // This press comes right after the previous one, inside the window, so the activity
        // finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareAppSendsTheMessageAndLink() {
        activity_main main = launch();
        drawerItem(main, R.id.DrMenu_RelShare);

        // Share opens a chooser with its own title that wraps an ACTION_SEND intent; the text is a
        // newline, ShareMsg, two newlines, ShareLink and two more newlines.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("انتخاب کنید", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(main.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("\n" + main.getString(R.string.ShareMsg) + "\n\n" + main.getString(R.string.ShareLink) + "\n\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void instagramAndTelegramOpenTheSettingsLinks() {
        activity_main main = launch();
        drawerItem(main, R.id.DrMenu_ImgInsta);
        Intent insta = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, insta.getAction());
        assertEquals("https://instagram.com/bourse_sample", insta.getDataString());

        // The drawer is not reopened for the second icon; the test relies on it staying open after
        // the first icon starts its activity.
        click(main, R.id.DrMenu_ImgTelegram);
        Intent telegram = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("https://t.me/bourse_sample", telegram.getDataString());
    }

    @Test
    public void inboxBadgeShowsUnlessTheStoredIdIsTheNewestMessage() {
        activity_main main = launch();
        // UserSession.msgPublicId holds the newest message id the server reported at launch, here
        // "3".
        assertEquals("3", UserSession.msgPublicId);
        assertEquals("nothing read yet", View.VISIBLE, main.findViewById(R.id.DrMenu_RelTxtNumberRelInbox).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.RelTxtNumber_ToolBar).getVisibility());

        // The badge hides only when the id stored in MyPublicMsg equals the newest one; the second
        // launch builds a new activity, which reads the stored value as it starts.
        prefs("MyPublicMsg").edit().putString("msgid", "3").commit();
        main = launch();
        assertEquals("the newest read", View.GONE, main.findViewById(R.id.DrMenu_RelTxtNumberRelInbox).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.RelTxtNumber_ToolBar).getVisibility());
    }

    @Test
    public void logoutClearsTheSessionAndTheSavedLogin() {
        // A saved username with a token from server.token makes launch restore a logged-in
        // session, checked as loginState "T".
        prefs("MyPrefers").edit().putString("username", "09120000001").putString("t", server.token("09120000001")).commit();
        activity_main main = launch();
        assertEquals("T", UserSession.loginState);
        // Support is opened first so that its tickets show, and logout can be seen to switch it
        // back to the link view.
        drawerItem(main, R.id.DrMenu_RelSupport);
        waitFor("the tickets", () -> main.findViewById(R.id.LinMain_Tiket).isShown());

        drawerItem(main, R.id.DrMenu_RelExitAcc);

        // Logout resets the session fields to "F" and empty strings and switches the drawer to its
        // signed-out texts and items.
        assertEquals("F", UserSession.loginState);
        assertEquals("F", UserSession.accountState);
        assertEquals("", UserSession.token);
        assertEquals("", UserSession.userName);
        assertEquals(main.getString(R.string.NoSignup), text(main, R.id.DrMenu_TxtName));
        assertEquals(main.getString(R.string.NoAccount), text(main, R.id.DrMenu_TxtTimeAcc));
        assertEquals(View.GONE, main.findViewById(R.id.DrMenu_RelExitAcc).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.DrMenu_RelBuyAcc).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.DrMenu_RelLogin).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.DrMenu_RelRegister).getVisibility());
        // The saved values are overwritten with empty strings, not removed; with a null default, a
        // removed key would read null and fail these checks.
        assertEquals("", prefs("MyPrefers").getString("username", null));
        assertEquals("", prefs("MyPrefers").getString("t", null));
        // Running the main looper's pending tasks lets the support screen redraw for the
        // logged-out state before it is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("support shows its link again", main.findViewById(R.id.RelTlgSupport_Tiket).isShown());

        // The empty saved values must not count as a login on the next start.
        launch();
        assertEquals("the next start stays logged out", "F", UserSession.loginState);
    }
}
