/*
 * Opens the messenger and the lessons screens from the main drawer and checks what they load from
 * the test server. A test signs in with signIn(false) or stays a guest through
 * HashtagPostsTest.guest(), and that choice decides whether the messenger profile shows the user's
 * posts or a login prompt. next(...) takes the activity the previous click started, so every
 * screen is built from the intent the app really sent. The lesson test also reads the video
 * player's private player field by reflection to check the media URL, play state and the seek
 * buttons.
 */
package com.evvitix.bourseapp;

import static com.evvitix.bourseapp.HashtagPostsTest.guest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvitix.bourseapp.Learn.activity_learn_list;
import com.evvitix.bourseapp.Learn.activity_video_player;
import com.evvitix.bourseapp.Messanger.activity_messanger;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

// The messenger and the lessons, both from the drawer
public class MessengerLessonsTest extends AppTest {

    @Test
    public void messengerShowsTheUsersPostsAndItsFourTabs() {
        // Signs in with false, where SignalsTest passes true to get a paid account.
        signIn(false);
        activity_main main = launch();
        click(main, R.id.DrMenu_RelMessanger);
        activity_messanger messenger = next(main, activity_messanger.class);

        RecyclerView grid = messenger.findViewById(R.id.RecyclerPosts_FrgMess1);
        // Two posts are expected, and a child count above zero makes sure the rows were actually
        // laid out, not only counted.
        waitFor("the user's posts", () -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() > 0);
        assertTrue(messenger.findViewById(R.id.LinMain_FrgMess1).isShown());
        assertFalse(messenger.findViewById(R.id.FrmLoading_FrgMess1).isShown());

        BottomNavigationView tabs = messenger.findViewById(R.id.bottom_navigation_Mess);
        int[] ids = {R.id.frag2, R.id.frag3, R.id.frag4, R.id.frag1};
        String[] titles = {"ارسال پست", "جستجئ", "بازار نمونه", "پروفایل"};
        // The expected tag is (i + 1) % 4 + 1: frag2 gives "2", frag3 "3", frag4 "4", and for
        // frag1 (4 % 4) + 1 gives "1".
        for (int i = 0; i < ids.length; i++) {
            tabs.setSelectedItemId(ids[i]);
            waitFor("tab " + titles[i], () -> true);
            assertEquals(titles[i], text(messenger, R.id.TxtTitle_ToolBarMess));
            assertTrue(messenger.getSupportFragmentManager().findFragmentByTag(String.valueOf((i + 1) % 4 + 1)).isVisible());
        }
        // Ending on the profile tab must show the post grid again.
        assertTrue(grid.isShown());
    }

    @Test
    public void messengerProfileAsksGuestsToLogIn() {
        guest();
        activity_main main = launch();
        click(main, R.id.DrMenu_RelMessanger);
        activity_messanger messenger = next(main, activity_messanger.class);
        assertTrue(messenger.findViewById(R.id.FrmPleaseLogin_FrgMess1).isShown());
        assertFalse(messenger.findViewById(R.id.LinMain_FrgMess1).isShown());
    }

    @Test
    public void recreatedMessengerShowsOneTabOnly() {
        guest();
        activity_main main = launch();
        click(main, R.id.DrMenu_RelMessanger);
        // The controller is built by hand from the started intent instead of through next(),
        // because recreate needs the controller.
        ActivityController<activity_messanger> controller = Robolectric.buildActivity(activity_messanger.class, shadowOf(main).getNextStartedActivity()).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.bottom_navigation_Mess)).setSelectedItemId(R.id.frag3);
        activity_messanger messenger = controller.recreate().get();
        waitFor("the recreated messenger", () -> true);
        // After recreation only one fragment may be visible and the profile tab is selected again,
        // not frag3; as a guest, that tab shows the login prompt.
        assertEquals(1, visibleFragments(messenger));
        assertTrue(messenger.findViewById(R.id.FrmPleaseLogin_FrgMess1).isShown());
        assertEquals(R.id.frag1, ((BottomNavigationView) messenger.findViewById(R.id.bottom_navigation_Mess)).getSelectedItemId());
    }

    @Test
    public void lessonsRefreshAndPlayInATabAndThePlayer() throws Exception {
        guest();
        activity_main main = launch();
        click(main, R.id.DrMenu_RelLearnBourse);
        activity_learn_list learn = next(main, activity_learn_list.class);
        RecyclerView lessons = learn.findViewById(R.id.Recycler_ActLearnList);
        waitFor("the lessons", () -> lessons.getAdapter().getItemCount() == 3 && lessons.getChildCount() > 0);
        pull(learn.findViewById(R.id.Swipe_ActLearnList));
        // After the pull the count is still three, so a refresh replaces the rows instead of
        // appending to them.
        waitFor("the lessons again", () -> lessons.getAdapter().getItemCount() == 3 && lessons.getChildCount() > 0);

        View lesson = rowAt(lessons, 0);
        assertTrue(visibleTexts(lesson).contains("آشنایی با بازار بورس"));
        lesson.findViewById(R.id.RelBtnPlay_ItemLearnVideo).performClick();
        String url = "http://127.0.0.1:" + server.port() + "/video/1.mp4";
        activity_video_player video = next(learn, activity_video_player.class);
        // the player alone, no browser tab beside it
        assertNull(shadowOf(learn).getNextStartedActivity());

        // The player is a private field, so it is read by reflection; renaming it breaks this
        // test.
        Field field = activity_video_player.class.getDeclaredField("player");
        field.setAccessible(true);
        SimpleExoPlayer player = (SimpleExoPlayer) field.get(video);
        assertNotNull(player);
        assertEquals(url, player.getCurrentMediaItem().playbackProperties.uri.toString());
        // Waits until the server has actually received the request for this file, so the player
        // really fetched the lesson.
        waitFor("the stub to serve the lesson", () -> server.served("/video/1.mp4"));

        // play/pause
        assertTrue(player.getPlayWhenReady());
        click(video, R.id.RelPuse_ActVideoPlayer);
        assertFalse(player.getPlayWhenReady());
        click(video, R.id.RelPuse_ActVideoPlayer);
        assertTrue(player.getPlayWhenReady());
        // The third click leaves the player paused, so the position does not move on its own
        // during the seek checks below.
        click(video, R.id.RelPuse_ActVideoPlayer);

        // +15 s once the length is known, -15 s, and near the start back to 0
        waitFor("the lesson's length", () -> player.getDuration() > 0);
        click(video, R.id.Rel15SecNext_ActVideoPlayer);
        click(video, R.id.Rel15SecNext_ActVideoPlayer);
        // Two forward clicks from 0 give 15000 + 15000 = 30000 ms.
        assertEquals(30000, player.getCurrentPosition());
        click(video, R.id.Rel15SecAfter_ActVideoPlayer);
        assertEquals(15000, player.getCurrentPosition());
        player.seekTo(10000);
        click(video, R.id.Rel15SecAfter_ActVideoPlayer);
        // From 10000 ms a 15000 ms step back would be negative, so the position stops at 0.
        assertEquals(0, player.getCurrentPosition());

        click(video, R.id.ImgBack_ActVideoPlayer);
        assertTrue(video.isFinishing());
        click(learn, R.id.RelIcBack_ToolBarActLearnList);
        assertTrue(learn.isFinishing());
    }

    @Test
    public void lessonsStopLoadingWhenTheNetworkStaysDown() {
        guest();
        activity_main main = launch();
        // Port 1 has nothing listening, so the lessons request fails; marketUrl is a static field,
        // so every later read in this test sees the changed value.
        activity_main.marketUrl = "http://127.0.0.1:1/app/market?key=x";
        click(main, R.id.DrMenu_RelLearnBourse);
        activity_learn_list learn = next(main, activity_learn_list.class);
        SwipeRefreshLayout swipe = learn.findViewById(R.id.Swipe_ActLearnList);
        waitFor("the spinner to stop", () -> !swipe.isRefreshing());
        assertEquals(learn.getString(R.string.ErrorMsg), ShadowToast.getTextOfLatestToast());
    }
}
