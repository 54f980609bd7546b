/*
 * Checks what the app shows when it starts: the symbol list on the start tab, a saved login
 * restored into UserSession and the drawer, and the drawer items and rules popup driven by the
 * server's settings. With the NATIVE graphics mode Robolectric draws real pixels, so the first
 * test can save a picture of the start screen. No rules value is written beforehand here, so the
 * rules popup appears on launch.
 */
package com.evvitix.bourseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.Extention.UserSession;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheFirstTabWithTheStubsSymbols() throws Exception {
        activity_main main = launch();
        RecyclerView list = main.findViewById(R.id.Recycler_Frg1);
        waitFor("the symbol list", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);

        View screen = main.getWindow().getDecorView();
        String texts = visibleTexts(screen);
        // Prints the visible texts to the test output for reading; only the two contains checks
        // decide the result.
        System.out.println("== The start screen's visible texts\n" + texts);
        assertTrue(texts.contains("نمادها"));
        assertTrue(texts.contains("فولاد"));

        // The bitmap is sized to the decor view; the PNG goes to target/ relative to the working
        // directory, and FileOutputStream throws if that directory does not exist.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: target/start.png");
    }

    @Test
    public void savedLoginIsRestored() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).edit()
                .putString("username", "09120000001").putString("t", server.token("09120000001")).commit();

        activity_main main = launch();

        // A restored login gives loginState "T" but accountState "F", and the drawer shows the
        // name with the username in parentheses.
        assertEquals("T", UserSession.loginState);
        assertEquals("F", UserSession.accountState);
        assertEquals("علی رضایی (09120000001)", text(main, R.id.DrMenu_TxtName));
        assertEquals(View.VISIBLE, main.findViewById(R.id.DrMenu_RelExitAcc).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.DrMenu_RelLogin).getVisibility());
    }

    @Test
    public void settingsDecideTheDrawerAndTheRulesPopup() {
        activity_main main = launch();

        assertEquals(View.VISIBLE, main.findViewById(R.id.DrMenu_RelHeatmap).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.DrMenu_RelReqTahlil).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.DrMenu_ImgInsta).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.DrMenu_ImgTelegram).getVisibility());
        assertTrue(((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getMenu().findItem(R.id.frag4).isVisible());

        // The popup text must equal UserSession.msgRules, and pressing OK must store the value
        // that MainScreenTest writes before every test.
        waitFor("the rules popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow rules = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(UserSession.msgRules, rowText(rules.getContentView(), R.id.PopupShowRols_Txt2));
        assertTrue(UserSession.msgRules.startsWith("قوانین"));
        rules.getContentView().findViewById(R.id.PopupShowRols_BtnOk).performClick();
        assertTrue(main.getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).contains("avalinejra"));
    }
}
