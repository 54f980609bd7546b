/*
 * Drives account flows in the main activity under Robolectric: registration with an SMS code,
 * login, login of an account not yet enabled, editing the mobile number, and the three-step
 * forgotten-password form. Each test launches the activity, fills fields with type, presses
 * buttons with click, and waits with waitFor on each step that needs a server answer. Form checks
 * made before any request are asserted straight away from the latest toast. Results are read from
 * view text and visibility, the latest popup, the static UserSession fields and MyPrefers, where
 * the username and the token under "t" are kept.
 */
package com.evvitix.bourseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvitix.bourseapp.Extention.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AccountTest extends AppTest {

    /**
     * Runs before every test, so each one starts with "avalinejra" set to "true" in MyPrefers;
     * commit() writes synchronously, so the value is there before launch() creates the activity.
     */
    @Before
    public void rulesAccepted() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).edit()
                .putString("avalinejra", "true").commit();
    }

    /**
     * Sets the text of the EditText with this id; a view of another type makes the cast throw
     * ClassCastException.
     */
    static void type(activity_main main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /**
     * True only for View.VISIBLE, so INVISIBLE and GONE both read as not shown.
     */
    static boolean shown(activity_main main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the latest popup window's title text, or "" when no popup has been shown, so
     * conditions such as popupText().equals(...) can be polled before the popup appears without a
     * null check.
     */
    static String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? "" : rowText(popup.getContentView(), R.id.PopupShowMsg_TxtTitle);
    }

    /**
     * Fills mobile and password and presses submit; the form's own checks may answer with a toast
     * before any request is made.
     */
    static void login(activity_main main, String mobile, String pass) {
        type(main, R.id.EditTxtMobile_UserLogin, mobile);
        type(main, R.id.EditTxtPass_UserLogin, pass);
        click(main, R.id.RelSubmitLogin_UserLogin);
    }

    static void register(activity_main main, String name, String mobile, String pass) {
        type(main, R.id.EditTxtName_UserRegister, name);
        type(main, R.id.EditTxtMobile_UserRegister, mobile);
        type(main, R.id.EditTxtPass_UserRegister, pass);
        click(main, R.id.RelSubmitRegister_UserRegister);
    }

    /**
     * Registers a new number, enters the code server.lastSmsCode gives for it, and expects the
     * account enabled: loginState "T", the name and number in the drawer, no active subscription
     * with the buy entry visible, and the server's token stored under "t".
     */
    @Test
    public void registerThenTheSmsCodeLogsIn() {
        activity_main main = launch();
        click(main, R.id.DrMenu_RelRegister);
        assertEquals("ثبت نام", text(main, R.id.TxtTitle_ToolBar));

        register(main, "سارا محمدی", "09121112233", "abcd");
        waitFor("the code form", () -> shown(main, R.id.LinEncode_UserRegister));
        assertEquals("کد تایید برای شماره 09121112233 ارسال گردید\nکد تایید را وارد نمایید", text(main, R.id.TxtMsgEnCode_UserRegister));
        assertTrue(text(main, R.id.TxtTimer_UserRegister).endsWith("ثانیه دیگر پیام کد تایید را دریافت خواهید کرد"));

        type(main, R.id.EditTxtEncode_UserRegister, server.lastSmsCode("09121112233"));
        click(main, R.id.RelSubmitEncode_UserRegister);
        waitFor("the login", () -> "T".equals(UserSession.loginState));

        assertEquals("حساب کاربری شما فعال شد", popupText());
        assertEquals("سارا محمدی (09121112233)", text(main, R.id.DrMenu_TxtName));
        assertEquals("اشتراک فعالی ندارید", text(main, R.id.DrMenu_TxtTimeAcc));
        assertTrue(shown(main, R.id.DrMenu_RelBuyAcc));
        assertEquals(server.token("09121112233"), main.getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).getString("t", ""));
    }

    /**
     * setPaid runs before launch, so the login answer already carries the subscription end date
     * the drawer shows. The toolbar title checked afterwards is the one from before the login
     * screen opened, since a successful login returns there.
     */
    @Test
    public void loginShowsTheAccountInTheDrawerAndIsSaved() {
        server.setPaid("09120000001", "1404/12/29");
        activity_main main = launch();
        String title = text(main, R.id.TxtTitle_ToolBar);
        click(main, R.id.DrMenu_RelLogin);
        assertEquals("ورود به حساب کاربری", text(main, R.id.TxtTitle_ToolBar));

        login(main, "09120000001", "1234");
        waitFor("the login", () -> "T".equals(UserSession.loginState));

        assertEquals("T", UserSession.accountState);
        assertEquals("علی رضایی (09120000001)", text(main, R.id.DrMenu_TxtName));
        assertEquals("اتمام اشتراک : 1404/12/29", text(main, R.id.DrMenu_TxtTimeAcc));
        assertEquals(View.GONE, main.findViewById(R.id.DrMenu_RelLogin).getVisibility());
        assertEquals(title, text(main, R.id.TxtTitle_ToolBar));
        SharedPreferences prefs = main.getSharedPreferences("MyPrefers", Context.MODE_PRIVATE);
        assertEquals("09120000001", prefs.getString("username", ""));
        assertEquals(server.token("09120000001"), prefs.getString("t", ""));
        // Clears the paid date so later tests see this number without a subscription.
        server.setPaid("09120000001", null);
    }

    /**
     * The test treats 09120000002 as registered but not enabled, so login swaps the login form for
     * the code form instead of logging in.
     */
    @Test
    public void loginOfAnAccountNotEnabledAsksForTheSmsCode() {
        activity_main main = launch();
        click(main, R.id.DrMenu_RelLogin);
        login(main, "09120000002", "1234");
        waitFor("the code form", () -> shown(main, R.id.LinEncode_UserLogin));
        assertEquals(View.GONE, main.findViewById(R.id.LinLogin_UserLogin).getVisibility());
        assertTrue(text(main, R.id.TxtTimer_UserLogin).endsWith("ثانیه دیگر پیام کد تایید را دریافت خواهید کرد"));

        // the code is sent again 2.5 s later
        waitFor("the resent code", () -> server.lastSmsCode("09120000002") != null);
        waitFor("its message", () -> text(main, R.id.TxtMsgEnCode_UserLogin).equals("کد تایید دوباره به شماره 09120000002 ارسال شد"));
        // Advances the main looper's clock by two minutes so the countdown ends, which hides the
        // timer and shows the SMS-not-received link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(View.GONE, main.findViewById(R.id.TxtTimer_UserLogin).getVisibility());
        assertTrue(shown(main, R.id.TxtNotGetSms_UserLogin));
        // its "SMS not received" link sends the code again
        ((TextView) main.findViewById(R.id.TxtMsgEnCode_UserLogin)).setText("");
        click(main, R.id.TxtNotGetSms_UserLogin);
        waitFor("the code sent again", () -> text(main, R.id.TxtMsgEnCode_UserLogin).equals("کد تایید دوباره به شماره 09120000002 ارسال شد"));

        type(main, R.id.EditTxtEncode_UserLogin, server.lastSmsCode("09120000002"));
        click(main, R.id.RelSubmitEncode_UserLogin);
        waitFor("the login", () -> "T".equals(UserSession.loginState));
        assertEquals("حساب کاربری شما فعال شد", popupText());
        assertEquals("مریم احمدی (09120000002)", text(main, R.id.DrMenu_TxtName));
        assertEquals("09120000002", main.getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).getString("username", ""));
    }

    /**
     * After the code form appears, the edit-mobile button goes back to an emptied form; the same
     * number then shows the same button on the login side.
     */
    @Test
    public void editMobileGoesBackToTheForm() {
        activity_main main = launch();
        click(main, R.id.DrMenu_RelRegister);
        register(main, "نیما", "09125556677", "pw");
        waitFor("the code form", () -> shown(main, R.id.LinEncode_UserRegister));
        click(main, R.id.RelBtnEditMobile_UserRegister);
        assertTrue(shown(main, R.id.LinRegister_UserRegister));
        assertEquals(View.GONE, main.findViewById(R.id.LinEncode_UserRegister).getVisibility());
        assertEquals("", text(main, R.id.EditTxtMobile_UserRegister));

        // the number is registered but not enabled: login asks for the code
        click(main, R.id.DrMenu_RelLogin);
        login(main, "09125556677", "pw");
        waitFor("the code form", () -> shown(main, R.id.LinEncode_UserLogin));
        click(main, R.id.RelBtnEditMobile_UserLogin);
        assertTrue(shown(main, R.id.LinLogin_UserLogin));
        assertEquals(View.GONE, main.findViewById(R.id.LinEncode_UserLogin).getVisibility());
    }

    /**
     * One button, BtnLogin_ActForgetPassword, submits every step: the mobile number, then the
     * code, then the new password, and its label changes with the step. The new password is then
     * proven by logging in with it.
     */
    @Test
    public void forgotPasswordInThreeStepsWithSmsNotReceived() {
        activity_main main = launch();
        click(main, R.id.DrMenu_RelLogin);
        click(main, R.id.TxtForgetPass_UserLogin);
        assertTrue(shown(main, R.id.ScrollForgetPass));
        assertEquals(View.GONE, main.findViewById(R.id.ScrollLogin).getVisibility());

        type(main, R.id.EditTxtUser_ActForgetPassword, "09120000003");
        click(main, R.id.BtnLogin_ActForgetPassword);
        waitFor("step 2", () -> shown(main, R.id.LinCode_ActForgetPassword));
        assertEquals("کد تایید برای شماره   09120000003 ارسال گردید\nکد تایید را وارد نمایید", text(main, R.id.TxtTitleCode_ActForgetPassword));

        // no SMS: after two minutes the code can be sent again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("پیامک را دریافت نکردم", text(main, R.id.TxtNoGetSms__ActForgetPassword));
        // Pressing the resend button restarts the countdown and hides the button until the
        // countdown runs out again.
        click(main, R.id.BtnNoGetSms_ActForgetPassword);
        waitFor("the countdown again", () -> text(main, R.id.TxtNoGetSms__ActForgetPassword).startsWith("تا "));
        assertEquals(View.GONE, main.findViewById(R.id.BtnNoGetSms_ActForgetPassword).getVisibility());

        type(main, R.id.EditTxtCode_ActForgetPassword, server.lastSmsCode("09120000003"));
        click(main, R.id.BtnLogin_ActForgetPassword);
        waitFor("step 3", () -> shown(main, R.id.LinPass_ActForgetPassword));
        assertEquals("تغییر رمز ورود", text(main, R.id.TxtBtnLogin_ActForgetPassword));

        type(main, R.id.EditTxtPass_ActForgetPassword, "9876");
        click(main, R.id.BtnLogin_ActForgetPassword);
        waitFor("the login form", () -> shown(main, R.id.ScrollLogin));
        assertEquals("رمز ورود جدید با موفقیت ثبت گردید", ShadowToast.getTextOfLatestToast());

        login(main, "09120000003", "9876");
        waitFor("the login", () -> "T".equals(UserSession.loginState));
    }

    /**
     * Bad input is caught by the form itself, so the toast is asserted at once, with no waitFor,
     * for a ten-digit mobile and for an empty password. A wrong password reaches the server, whose
     * message comes in a popup while the user stays logged out.
     */
    @Test
    public void loginChecksTheFormThenShowsTheServersMessage() {
        activity_main main = launch();
        click(main, R.id.DrMenu_RelLogin);
        login(main, "0912000000", "1234");
        assertEquals("شماره موبایل خود را صحیح وارد نمایید", ShadowToast.getTextOfLatestToast());
        login(main, "09120000001", "");
        assertEquals("لطفا تمام بخش را وارد نمایید", ShadowToast.getTextOfLatestToast());

        login(main, "09120000001", "0000");
        waitFor("the message", () -> popupText().equals("شماره موبایل یا رمز ورود اشتباه است"));
        assertNotEquals("T", UserSession.loginState);
        assertTrue(shown(main, R.id.DrMenu_RelLogin));
    }

    /**
     * 09120000001 is already registered, so the register request is refused and the form stays;
     * 09120000009 is new and gets the code form.
     */
    @Test
    public void registerChecksTheFormThenShowsTheServersMessage() {
        activity_main main = launch();
        click(main, R.id.DrMenu_RelRegister);
        register(main, "علی", "0912000000", "1234");
        assertEquals("شماره موبایل خود را صحیح وارد نمایید", ShadowToast.getTextOfLatestToast());
        register(main, "", "09120000009", "1234");
        assertEquals("لطفا تمام بخش را وارد نمایید", ShadowToast.getTextOfLatestToast());

        register(main, "علی", "09120000001", "1234");
        waitFor("the message", () -> popupText().equals("این شماره موبایل قبلا ثبت شده است"));
        assertTrue(shown(main, R.id.LinRegister_UserRegister));

        // a wrong SMS code does not log in
        register(main, "علی", "09120000009", "1234");
        waitFor("the code form", () -> shown(main, R.id.LinEncode_UserRegister));
        // Submitting with the code field empty is refused locally with a toast; the wrong code "1"
        // reaches the server and gets a popup.
        click(main, R.id.RelSubmitEncode_UserRegister);
        assertEquals("لطفا کد فعال سازی را وارد نمایید", ShadowToast.getTextOfLatestToast());
        type(main, R.id.EditTxtEncode_UserRegister, "1");
        click(main, R.id.RelSubmitEncode_UserRegister);
        waitFor("the message", () -> popupText().equals("کد تایید اشتباه است"));
        assertNotEquals("T", UserSession.loginState);
    }

    /**
     * Each step refuses an empty field with a toast, asserted at once. Server refusals also come
     * as toasts here, so those are awaited; the unknown-number and wrong-code messages come as
     * toasts, not popups as in login.
     */
    @Test
    public void forgotPasswordChecksEachStep() {
        activity_main main = launch();
        click(main, R.id.DrMenu_RelLogin);
        click(main, R.id.TxtForgetPass_UserLogin);
        click(main, R.id.BtnLogin_ActForgetPassword);
        assertEquals("نام کاربری را وارد نمایید", ShadowToast.getTextOfLatestToast());
        type(main, R.id.EditTxtUser_ActForgetPassword, "09129999999");
        click(main, R.id.BtnLogin_ActForgetPassword);
        waitFor("the message", () -> "کاربری با این شماره موبایل یافت نشد".equals(ShadowToast.getTextOfLatestToast()));

        type(main, R.id.EditTxtUser_ActForgetPassword, "09120000001");
        click(main, R.id.BtnLogin_ActForgetPassword);
        waitFor("step 2", () -> shown(main, R.id.LinCode_ActForgetPassword));
        click(main, R.id.BtnLogin_ActForgetPassword);
        assertEquals("کد تایید را وارد نمایید", ShadowToast.getTextOfLatestToast());
        type(main, R.id.EditTxtCode_ActForgetPassword, "1");
        click(main, R.id.BtnLogin_ActForgetPassword);
        waitFor("the message", () -> "کد تایید اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the form at step 2, with the password step still hidden.
        assertTrue(shown(main, R.id.LinCode_ActForgetPassword));
        assertEquals(View.GONE, main.findViewById(R.id.LinPass_ActForgetPassword).getVisibility());
    }
}
