/*
 * Exercises the hashtag tab and the last-posts screen for a guest who has only accepted the rules,
 * for an unpaid account and for a paid one. Paid accounts get the paged tag grid, a tag's posts
 * shown over the tab, and post rows whose picture, follow, share and symbol-chip actions are
 * traced to the activity, toast or text they produce. Other accounts get a gate or a popup
 * instead. Refreshes also compare dispatcher threads to check that a pull reuses its request
 * queue.
 */
package com.evvitix.bourseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvitix.bourseapp.Others.activity_last_post;
import com.evvitix.bourseapp.Others.activity_show_namad;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;


// The hashtags tab, a tag's posts, the last posts and the post rows they show
public class HashtagPostsTest extends AppTest {


    /**
     * Saves only the rules flag, with no user name or token, so the launcher starts without a
     * login.
     */
    static void guest() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).edit()
                .putString("avalinejra", "T").commit();
    }

    /**
     * Selecting the item fires the navigation listener; the idle that follows lets the fragment
     * change run.
     */
    static void openTab(activity_main main, int tab) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        waitFor("the tab", () -> true);
    }

    @Test
    public void paidAccountPagesTheTagsAndOpensATagsPosts() {
        signIn(true);
        activity_main main = launch();
        openTab(main, R.id.frag2);

        RecyclerView tags = main.findViewById(R.id.RecyclerListHash_Frg2);
        // 12 tags: page 1 holds 10, the grid asks page 2 on its own
        waitFor("both pages of tags", () -> tags.getAdapter().getItemCount() == 12 && tags.getChildCount() > 0);
        long queues = dispatchers();
        pull(main.findViewById(R.id.SwipeListHash_Frg2));
        waitFor("the tags again", () -> tags.getAdapter().getItemCount() == 12 && tags.getChildCount() > 0);
        // The same count after the pull shows the refresh added no Volley queue.
        assertEquals("no new request queue", queues, dispatchers());

        // The click listener sits on this inner view of the tag row.
        row(tags, "#تحلیل_تکنیکال").findViewById(R.id.MainRel_ItemHashtag).performClick();
        // The posts screen is added by a fragment transaction, so its list exists only after the
        // looper runs.
        waitFor("the tag's posts", () -> main.findViewById(R.id.Recycler_ShowHashtag) != null);
        RecyclerView posts = main.findViewById(R.id.Recycler_ShowHashtag);
        waitFor("the tag's posts", () -> posts.getChildCount() > 0);
        assertEquals("#تحلیل_تکنیکال", text(main, R.id.TxtTitle_ToolBar));
        // Fragment "2" is the tags tab, hidden while fragment "7", the posts screen, shows.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("2").isVisible());
        pull(main.findViewById(R.id.Swipe_ShowHashtag));
        // This tag has 3 posts, and the pull brings the same 3 back.
        waitFor("the posts again", () -> posts.getAdapter().getItemCount() == 3 && posts.getChildCount() > 0);

        click(main, R.id.RelIcBack_ToolBar);
        assertEquals("هشتگ بورس", text(main, R.id.TxtTitle_ToolBar));
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("7").isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("2").isVisible());

        // another tag reuses the posts screen with that tag's posts
        row(tags, "#فولاد").findViewById(R.id.MainRel_ItemHashtag).performClick();
        // The same RecyclerView is reused; it now holds this tag's single post in place of the
        // previous 3.
        waitFor("the other tag's posts", () -> posts.getAdapter().getItemCount() == 1 && posts.getChildCount() > 0);
        assertTrue(visibleTexts(posts).contains("کانال تحلیل بورس"));
        // The post body goes into a WebView through loadDataWithBaseURL, so it is read from the
        // shadow and not from the view tree.
        assertTrue(shadowOf((WebView) posts.findViewById(R.id.WebDes_ItemPost)).getLastLoadDataWithBaseURL().data.contains("#فولاد در محدوده"));
    }

    @Test
    public void aTagPageThatCantBeReadLetsTheGridAskForTheNextOne() {
        signIn(true);
        activity_main main = launch();
        openTab(main, R.id.frag2);
        RecyclerView tags = main.findViewById(R.id.RecyclerListHash_Frg2);
        // 11 = the 10 tags of page 1 + the loading row shown while page 2 is asked for.
        waitFor("page 1 and the loading row", () -> tags.getAdapter().getItemCount() == 11);
        // Page 2's reply fails to read, so the loading row goes and the count falls back to 10.
        server.failNext("bad tag-list");
        waitFor("page 2 dropped", () -> tags.getAdapter().getItemCount() == 10);

        // in a grid too short for all the rows, scrolling to the end once the reply is in asks for the next page again
        View grid = main.findViewById(R.id.SwipeListHash_Frg2);
        // The grid is shrunk to one row's height so the rows no longer fit, and reaching the end
        // needs a scroll.
        grid.getLayoutParams().height = tags.getChildAt(0).getHeight();
        grid.requestLayout();
        waitFor("the loading row again", () -> {
            // Each pass scrolls to row 9 when row 0 is on top and back to 0 otherwise; arriving at
            // the end again is what makes the grid ask for the next page.
            tags.scrollToPosition(tags.getChildAdapterPosition(tags.getChildAt(0)) == 0 ? 9 : 0);
            return tags.getAdapter().getItemCount() == 11;
        });
        // Page 3 comes back empty, so the loading row is removed and the count returns to 10.
        waitFor("page 3, empty", () -> tags.getAdapter().getItemCount() == 10);
    }

    @Test
    public void guestsAndUnpaidAccountsGetTheGate() {
        guest();
        activity_main main = launch();
        openTab(main, R.id.frag2);
        assertTrue(main.findViewById(R.id.FrmPleaseLogin_Frg2).isShown());
        assertEquals(main.getString(R.string.TitleMsgPleaseLogin), text(main, R.id.TxtMsg_IncPleaseSignin));
        // For a guest, login opens fragment "9"; back is pressed before trying buy.
        click(main, R.id.BtnLogin_IncPleaseSignin);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("9"));
        click(main, R.id.RelIcBack_ToolBar);
        click(main, R.id.BtnBuy_IncPleaseSignin);
        // Buy as a guest opens fragment "8".
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("8"));

        signIn(false);
        // Launches again so the new activity reads the unpaid login that was just saved.
        main = launch();
        openTab(main, R.id.frag2);
        assertEquals(main.getString(R.string.TitleMsgPleaseLogin2), text(main, R.id.TxtMsg_IncPleaseSignin));
        assertFalse(main.findViewById(R.id.BtnLogin_IncPleaseSignin).isShown());
        assertEquals(main.getString(R.string.TitleBtnBuyAcc), text(main, R.id.BtnBuy_IncPleaseSignin));
        click(main, R.id.BtnBuy_IncPleaseSignin);
        // Buy as an unpaid user opens fragment "5", not the guest's "8".
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("5"));
        // No tag rows were loaded behind the gate.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.RecyclerListHash_Frg2)).getAdapter().getItemCount());
    }

    @Test
    public void lastPostsNeedALoginAndAPaidAccount() {
        guest();
        activity_main main = launch();
        click(main, R.id.DrMenu_RelLastPost);
        // A guest gets the login popup in place of the screen.
        assertEquals(main.getString(R.string.MsgLoginAlet), AccountTest.popupText());

        signIn(false);
        main = launch();
        click(main, R.id.DrMenu_RelLastPost);
        assertEquals(main.getString(R.string.MsgBuyAlet), AccountTest.popupText());
        // The unpaid user gets the buy popup, and no activity is started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void postRowShowsThePostAndFollowsSharesAndOpens() {
        signIn(true);
        activity_main main = launch();
        // The first request for page 1 fails; the screen asks for it again.
        server.failNext("lastpost");
        click(main, R.id.DrMenu_RelLastPost);
        activity_last_post last = next(main, activity_last_post.class);
        RecyclerView posts = last.findViewById(R.id.Recycler_ActLastPost);
        // page 1 failed once and is asked again: its four posts show, none skipped
        waitFor("the last posts", () -> posts.getAdapter().getItemCount() == 4 && posts.getChildCount() > 0);

        View post = posts.getChildAt(0);
        assertEquals("کانال تحلیل بورس", rowText(post, R.id.TxtCahnnelName_ItemPost));
        // The member count is shown in Persian digits with grouping.
        assertEquals("۱۲,۴۰۰", rowText(post, R.id.TxtMember_ItemPost));
        assertEquals("۱۰ دقیقه پیش", rowText(post, R.id.TxtTime_ItemPost));
        String html = shadowOf((WebView) post.findViewById(R.id.WebDes_ItemPost)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<p>#فولاد در محدوده حمایتی"));

        // the attached picture opens full screen
        post.findViewById(R.id.ImgAttach_ItemPost).performClick();
        Intent picture = shadowOf(last).getNextStartedActivity();
        assertEquals(activity_show_img.class.getName(), picture.getComponent().getClassName());
        // The picture address is built from the server's own host and port.
        assertEquals("http://127.0.0.1:" + server.port() + "/img/1001.png", picture.getStringExtra("picurl"));
        ImageView shown = Robolectric.buildActivity(activity_show_img.class, picture).setup().get().findViewById(R.id.Img_ActShowImg);
        // The picture loads asynchronously from the server, so the test waits for a drawable.
        waitFor("the picture", () -> shown.getDrawable() != null);

        // follow the channel; its other post says so after a refresh, and a second tap only tells
        TextView follow = post.findViewById(R.id.TxtFollow_ItemPost);
        assertEquals("دنبال کردن", follow.getText().toString());
        follow.performClick();
        // The label changes only when the follow reply arrives.
        waitFor("the follow", () -> follow.getText().toString().equals("دنبال شده"));
        assertEquals("کانال به لیست دنبال شده ها اضافه شد", ShadowToast.getTextOfLatestToast());
        long queues = dispatchers();
        pull(last.findViewById(R.id.Swipe_ActLastPost));
        waitFor("the posts again", () -> posts.getAdapter().getItemCount() == 4 && posts.getChildCount() > 0);
        // The same dispatcher count means the refresh reused the queue.
        assertEquals("no new request queue", queues, dispatchers());
        assertFalse(((SwipeRefreshLayout) last.findViewById(R.id.Swipe_ActLastPost)).isRefreshing());
        // rowAt scrolls row 3 into view; that row is the channel's other post, and it now shows as
        // followed.
        TextView other = rowAt(posts, 3).findViewById(R.id.TxtFollow_ItemPost);
        assertEquals("دنبال شده", other.getText().toString());
        other.performClick();
        // A tap on a followed label only toasts and sends nothing.
        assertEquals(last.getString(R.string.MsgFollowed), ShadowToast.getTextOfLatestToast());
        assertEquals("دنبال کردن", rowText(rowAt(posts, 1), R.id.TxtFollow_ItemPost));

        // share the text without its tags
        rowAt(posts, 0).findViewById(R.id.ImgMenuGap_ItemPost).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow popup is never really shown, so its item listener is called directly.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_share));
        Intent chooser = shadowOf(last).getNextStartedActivity();
        // The started intent is a chooser; the SEND intent it wraps is read from EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text starts with the post text, without the HTML tags the WebView got.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("#فولاد در محدوده حمایتی"));

        // the symbol chips: a tap opens that symbol
        RecyclerView chips = rowAt(posts, 3).findViewById(R.id.RecyclerListNamad_ItemPost);
        // The chips are laid out inside the row asynchronously; this post carries two symbols.
        waitFor("the chips", () -> chips.getChildCount() == 2);
        row(chips, "7745894403636165").findViewById(R.id.RelMain_ItemPostNamadList).performClick();
        assertEquals(activity_show_namad.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
        // The tap stores the symbol in activity_main's static field before the symbol screen
        // starts.
        assertEquals("شپنا", activity_main.selectedNamad);
        click(last, R.id.RelIcBack_ActLastPost);
        // The back icon finishes the activity.
        assertTrue(last.isFinishing());
    }
}
