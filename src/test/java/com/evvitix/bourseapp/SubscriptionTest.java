/*
 * Drives the subscription screen that activity_main opens from the drawer, using a login stored
 * before launch. Each test writes the username and a server token into MyPrefers, launches the
 * app, opens the screen and waits for its plans. The tests then check three things. First, the
 * texts of the three plans and their struck-through old prices. Second, the payment addresses each
 * plan opens, which carry the plan, gateway and username. Third, how the complete-purchase button
 * reflects the account state the stub server returns, before and after the user is marked paid.
 */
package com.evvitix.bourseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.Extention.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SubscriptionTest extends AppTest {

    // the saved login of a user restored at start, then the drawer's subscription screen
    static activity_main openSubscription(String user) {
        // commit() writes synchronously, so the login is already stored when launch() starts the
        // activity that reads it. The token comes from the same server the screen then queries.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).edit()
                .putString("avalinejra", "true").putString("username", user).putString("t", server.token(user)).commit();
        activity_main main = launch();
        click(main, R.id.DrMenu_RelBuyAcc);
        // The plans are filled from a server reply, so nothing is read until Scroll_BuyAcc has
        // become visible.
        waitFor("the plans", () -> main.findViewById(R.id.Scroll_BuyAcc).getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void threePlansWithStruckOldPricesAndTheHelp() {
        activity_main main = openSubscription("09120000003");

        assertEquals("اشتراک", text(main, R.id.TxtTitle_ToolBar));
        assertEquals("رضا کریمی (09120000003)", text(main, R.id.TxtUserName_BuyAcc));
        assertEquals("تمام اشتراک : 1403/06/31(منقضی شده) ", text(main, R.id.TxtTime_BuyAcc));
        assertEquals(View.GONE, main.findViewById(R.id.FrmLoading_BuyAcc).getVisibility());
        // Row i of plans pairs with row i of ids, giving the title, old price, new price and
        // discount of each plan in that order. The nested loop compares them cell by cell.
        String[][] plans = {
                {"اشتراک یک ماهه", "۱۵۰,۰۰۰ تومان", "۱۲۰,۰۰۰ تومان", "۲۰٪ تخفیف"},
                {"اشتراک سه ماهه", "۴۰۰,۰۰۰ تومان", "۳۰۰,۰۰۰ تومان", "۲۵٪ تخفیف"},
                {"اشتراک یک ساله", "۱,۴۰۰,۰۰۰ تومان", "۹۸۰,۰۰۰ تومان", "۳۰٪ تخفیف"}};
        int[][] ids = {
                {R.id.Txtm1title_BuyAcc, R.id.Txtm1_BuyAcc, R.id.Txtm1p_BuyAcc, R.id.Txtm1off_BuyAcc},
                {R.id.Txtm2title_BuyAcc, R.id.Txtm2_BuyAcc, R.id.Txtm2p_BuyAcc, R.id.Txtm2off_BuyAcc},
                {R.id.Txtm3title_BuyAcc, R.id.Txtm3_BuyAcc, R.id.Txtm3p_BuyAcc, R.id.Txtm3off_BuyAcc}};
        for (int i = 0; i < plans.length; i++)
            for (int j = 0; j < 4; j++)
                assertEquals(plans[i][j], text(main, ids[i][j]));
        // Each old price must carry exactly one StrikethroughSpan that ends at the last character,
        // so a span that covers only part of the price fails here.
        for (int id : new int[]{R.id.Txtm1_BuyAcc, R.id.Txtm2_BuyAcc, R.id.Txtm3_BuyAcc}) {
            Spanned old = (Spanned) ((TextView) main.findViewById(id)).getText();
            StrikethroughSpan[] spans = old.getSpans(0, old.length(), StrikethroughSpan.class);
            assertEquals(1, spans.length);
            assertEquals(old.length(), old.getSpanEnd(spans[0]));
        }
        // Only the word for support is required in the description; the rest of its text is not
        // pinned.
        assertTrue(text(main, R.id.TxtDes_BuyAcc).contains("پشتیبانی"));

        click(main, R.id.RelHelp_BuyAcc);
        // The help text shows in the same popup that AccountTest reads.
        assertEquals("پس از پرداخت، دکمه «تکمیل خرید» را بزنید تا اشتراک شما به روز شود.", AccountTest.popupText());
    }

    @Test
    public void aPlanWithOneLinkOpensItWithTheUserName() {
        activity_main main = openSubscription("09120000003");
        click(main, R.id.LinAcc1_BuyAcc);

        // A plan with a single gateway skips the picker and starts an ACTION_VIEW intent at once.
        // Its query holds plan=1, gw=1 and the username.
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("http://127.0.0.1:" + server.port() + "/pay?plan=1&gw=1&u=09120000003", pay.getDataString());
    }

    @Test
    public void aPlanWithSeveralLinksOpensThePickedOne() {
        activity_main main = openSubscription("09120000003");
        click(main, R.id.LinAcc2_BuyAcc);

        View content = SignalsTest.popup().getContentView();
        assertEquals("۲۵٪ تخفیف", rowText(content, R.id.TxtPrice_PopupPay));
        assertEquals("یکی از درگاه های پرداخت را انتخاب کنید.", rowText(content, R.id.TxtHelp_ItemPay));
        RecyclerView rows = content.findViewById(R.id.Recycler_PopupPay);
        // The gateway rows are bound after the popup shows, so the test waits for at least two
        // rows before using the second one.
        waitFor("the links", () -> rows.getChildCount() > 1);
        assertEquals("درگاه زرین پال", rowText(rows.getChildAt(1), R.id.TxtTitle_ItemPay));
        rows.getChildAt(1).findViewById(R.id.LinMain_ItemPay).performClick();
        // Picking a row moves the tick to it, so the second row shows its check mark and the first
        // hides it. The pay button then opens that gateway with gw=2 and closes the popup.
        waitFor("the tick", () -> rows.getChildAt(1).findViewById(R.id.ImgChecked_ItemPay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.ImgChecked_ItemPay).getVisibility());
        content.findViewById(R.id.BtnPay_PopupPay).performClick();

        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals("http://127.0.0.1:" + server.port() + "/pay?plan=2&gw=2&u=09120000003", pay.getDataString());
        assertTrue(!SignalsTest.popup().isShowing());
    }

    @Test
    public void completePurchaseShowsTheStateTheServerGives() {
        activity_main main = openSubscription("09120000001");
        click(main, R.id.TxtCompletBuy_BuyAcc);
        waitFor("the reply", () -> main.findViewById(R.id.TxtCompletBuy_BuyAcc).getVisibility() == View.VISIBLE);
        // With no paid date on the server, the reply leaves accountState at F and the expiry line
        // ending in the expired marker.
        assertEquals("F", UserSession.accountState);
        assertTrue(text(main, R.id.TxtTime_BuyAcc).endsWith("(منقضی شده) "));
        assertEquals("علی رضایی (09120000001)", text(main, R.id.TxtUserName_BuyAcc));
        assertEquals(View.GONE, main.findViewById(R.id.RelLoading_BuyAcc).getVisibility());

        // The paid date changes only the next reply. It is cleared right after that reply arrives,
        // so the server holds no paid date once this test ends.
        server.setPaid("09120000001", "1404/12/29");
        click(main, R.id.TxtCompletBuy_BuyAcc);
        waitFor("the reply", () -> main.findViewById(R.id.TxtCompletBuy_BuyAcc).getVisibility() == View.VISIBLE);
        server.setPaid("09120000001", null);
        // The second reply sets accountState to T and writes the new date both on this screen and
        // in the drawer.
        assertEquals("T", UserSession.accountState);
        assertEquals("تمام اشتراک : 1404/12/29", text(main, R.id.TxtTime_BuyAcc));
        assertEquals("اتمام اشتراک : 1404/12/29", text(main, R.id.DrMenu_TxtTimeAcc));
    }
}
