/*
 * Base class for the app's Robolectric tests. Each test class gets one stub server, and the
 * UserSession statics are cleared before every test. The helpers launch the app, drive its views
 * and wait on it. A test calls signIn before launch so the launcher finds a saved login, and
 * launch keeps the built main activity in mainController. With the looper paused, work posted to
 * the main thread runs only while a helper idles it, so waitFor is what lets replies from the
 * server reach the screens.
 */
package com.evvitix.bourseapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;
import com.evvitix.bourseapp.Extention.UserSession;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

// Runs the app under Robolectric against the stub backend, as a user starts it
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    /**
     * Shared by every test in a class; a test that stops it must put a started one back, because
     * stopServer stops whatever is stored here.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per test class, so anything set on it with setPaid or failNext stays in
        // place for the later tests of that class.
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void clearSession() {
        // These fields are static, so without this reset a login left by one test would still be
        // there in the next test in the same JVM.
        UserSession.userName = UserSession.token = UserSession.accountName = UserSession.subscriptionEnd = null;
        UserSession.loginState = UserSession.accountState = null;
    }

    // activity_main as launch() last built it, for tests that drive its lifecycle
    protected static ActivityController<activity_main> mainController;

    /**
     * The seeded user; signIn saves the token the server holds for this name.
     */
    protected static final String USER = "09120000001";

    // The saved login of the seeded user, paid or not, as the launcher restores it; the rules are accepted
    protected static void signIn(boolean paid) {
        // A non-null end value marks the account as paid and null marks it unpaid, both on the
        // server side.
        server.setPaid(USER, paid ? "1404/12/29" : null);
        // commit() rather than apply(), so the preferences are written before launch() starts the
        // launcher that reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).edit()
                .putString("username", USER).putString("t", server.token(USER)).putString("avalinejra", "T").commit();
    }

    // What a pull on the list does: the SwipeRefreshLayout's own listener
    protected static void pull(SwipeRefreshLayout swipe) {
        try {
            // mListener is private, so reflection is needed to call the same listener a swipe
            // gesture would fire.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // The spinner is set first, as a gesture would do, so a test can wait for
            // isRefreshing() to turn false as its sign that the reload finished.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // If the library renames the field, every pull fails here with the reflective cause.
            throw new RuntimeException(e);
        }
    }

    // The shown row that holds this text
    protected static View row(RecyclerView list, String text) {
        // Only children that are laid out are searched, so a row scrolled off screen is not found;
        // use rowAt for that.
        for (int i = 0; i < list.getChildCount(); i++)
            if (visibleTexts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        // The message lists every visible text, so a failure shows what the list actually held.
        throw new AssertionError("no row with " + text + " in " + visibleTexts(list));
    }

    // The row at this position, scrolled into view
    protected static View rowAt(RecyclerView list, int position) {
        // scrollToPosition only asks for a layout; the view holder exists only after the looper
        // idles, which is why the next line waits for it.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // Idles the main looper until the condition holds, while the app's requests go to the stub
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The 15-second limit is wall-clock time, because replies come from real server threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Moves the paused looper's clock 20 ms forward, running posted and delayed work; the
            // sleep gives the network threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever became due as the condition turned true; tests call waitFor
        // with () -> true just to flush the looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The live dispatcher threads of all request queues: each queue started adds four
    protected static long dispatchers() {
        // Tests compare this count before and after a pull; an unchanged count shows the refresh
        // reused its request queue.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    // The screens a recreated activity shows at once
    protected static long visibleFragments(FragmentActivity activity) {
        // Fragments that are hidden or have no visible view are not counted.
        return activity.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).count();
    }

    // The launcher, then the activity it starts
    protected static activity_main launch() {
        // setup() takes the launcher through create, start and resume, and the launcher may start
        // the main activity only later, so the started intent is polled.
        Activity splash = Robolectric.buildActivity(activity_splash.class).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent it found.
        waitFor("activity_main", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // Building from the launcher's own intent keeps any extras it passed.
        mainController = Robolectric.buildActivity(activity_main.class, next[0]).setup();
        return mainController.get();
    }

    /**
     * getNextStartedActivity removes that intent from the shadow's queue, so each started activity
     * can be taken only once.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        // Fails with the id instead of a NullPointerException when the screen lacks the view.
        assertTrue("no view " + id, view != null);
        view.performClick();
        // Runs work the click posted, but does not wait for network replies; use waitFor for
        // those.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // A page the stub serves, as the app's web views and browser links fetch it
    protected static String get(String url) throws Exception {
        // A blocking HTTP read on the test thread, not through the looper.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // The texts a user sees on the screen
    protected static String visibleTexts(View view) {
        StringBuilder sb = new StringBuilder();
        // isShown() is false when the view or any ancestor is not visible, so a whole hidden
        // subtree adds nothing.
        if (!view.isShown())
            return "";
        // Walks the tree depth first, one line per non-empty text, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }
}
