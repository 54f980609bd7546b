/*
 * Opens the news screen from the drawer as a guest and checks its three rows: expanding a row,
 * opening its link, fetching a link by id when a row has none, and pull-to-refresh.
 * server.failNext makes one named request fail, and the last two tests check that the screen asks
 * again and still ends with links and texts shown.
 */
package com.evvitix.bourseapp;

import static com.evvitix.bourseapp.HashtagPostsTest.guest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

// The news screen from the drawer
public class NewsTest extends AppTest {

    /**
     * Clicks the drawer item without opening the drawer first, then waits until three rows are
     * counted and laid out.
     */
    static RecyclerView openNews(activity_main main) {
        click(main, R.id.DrMenu_RelNews);
        RecyclerView news = main.findViewById(R.id.Recycler_news);
        waitFor("the news", () -> news.getAdapter().getItemCount() == 3 && news.getChildCount() > 0);
        return news;
    }

    @Test
    public void newsListShowsTextsAndOpensLinks() {
        guest();
        activity_main main = launch();
        RecyclerView news = openNews(main);
        assertEquals("اخبار بورسی", text(main, R.id.TxtTitle_ToolBar));

        // a tap shows the row's text, a second one hides it
        View first = rowAt(news, 0);
        TextView more = first.findViewById(R.id.TxtMore_ItemNews);
        // A tap on the row toggles the label of its more text between two values and shows or
        // hides the description.
        first.findViewById(R.id.MainRel_ItemNews).performClick();
        assertEquals("پنهان", more.getText().toString());
        assertTrue(first.findViewById(R.id.TxtDesItemNews).isShown());
        assertTrue(visibleTexts(first).contains("شاخص کل بورس تهران امروز"));
        first.findViewById(R.id.LinBtnShowNews_ItemNews).performClick();
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.com/news/1", tab.getDataString());
        first.findViewById(R.id.MainRel_ItemNews).performClick();
        assertEquals("مشاهده", more.getText().toString());
        assertTrue(!first.findViewById(R.id.TxtDesItemNews).isShown());

        // a news item without a link fetches it by id
        View second = rowAt(news, 1);
        second.findViewById(R.id.MainRel_ItemNews).performClick();
        second.findViewById(R.id.LinBtnShowNews_ItemNews).performClick();
        // A one-element array lets the lambda keep the intent it took, since
        // getNextStartedActivity removes the intent it returns and a lambda cannot assign a local
        // variable.
        Intent[] fetched = new Intent[1];
        waitFor("the fetched link", () -> (fetched[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("https://example.com/news/2", fetched[0].getDataString());

        // The pull must end with the same three rows, so a refresh replaces the list instead of
        // appending to it.
        pull(main.findViewById(R.id.Swipe_news));
        waitFor("the news again", () -> news.getAdapter().getItemCount() == 3 && news.getChildCount() > 0);
    }

    @Test
    public void aFailedNewsLinkIsAskedAgainAndLeavesNoDialog() {
        guest();
        activity_main main = launch();
        View second = rowAt(openNews(main), 1);
        // Only the next select_news request fails; the link still opening shows that the app asked
        // again.
        server.failNext("select_news");
        second.findViewById(R.id.MainRel_ItemNews).performClick();
        second.findViewById(R.id.LinBtnShowNews_ItemNews).performClick();
        waitFor("the fetched link", () -> shadowOf(main).getNextStartedActivity() != null);
        // No dialog recorded by Robolectric may still be showing after the retry, so a loading
        // dialog must have been closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing());
    }

    @Test
    public void aFailedNewsPageIsAskedAgain() {
        guest();
        activity_main main = launch();
        // The failure is set before the screen opens, so the first news request fails and the row
        // text only appears after a retry.
        server.failNext("show");
        RecyclerView news = openNews(main);
        assertTrue(visibleTexts(rowAt(news, 0)).contains("رشد ۱.۲ درصدی شاخص کل"));
    }
}
