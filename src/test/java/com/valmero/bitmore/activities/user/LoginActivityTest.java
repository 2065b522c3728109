/*
 * Checks log-in by phone and SMS code: a full log-in with the code backend issued, the form checks
 * that stop before any request, the server's wrong-code answer, and the skip taken for a stored
 * token. type and clickText act on the log-in screen's own views, while backend.lastCode and
 * backend.calls read back what backend recorded.
 */
package com.valmero.bitmore.activities.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.utils.UserStore;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Log-in by phone and SMS code. */
public class LoginActivityTest extends AppTest {

    @Test
    public void logInWithTheIssuedCodeOpensTheMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_name_et, PHONE);
        TextView send = login.findViewById(R.id.send_capture_tv);
        send.performClick();
        // Sending the code is asynchronous, so the toast is waited for. After it, the button
        // counts down and cannot be clicked.
        waitFor("the code to be sent", () -> "验证码已发送至您的手机".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.getText().toString().endsWith("秒后重新获取"));
        assertFalse(send.isClickable());

        // The code entered is the one backend issued for this phone.
        type(login, R.id.capture_et, backend.lastCode(PHONE));
        // Ticks the agreement, which the form requires before logging in.
        login.findViewById(R.id.checked_iv).performClick();
        clickText(login, "登录");
        waitFor("the main screen", () -> login.isFinishing());
        // A successful log-in starts the main screen and stores a token.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(UserStore.getUserInfo().getToken());
    }

    @Test
    public void formErrorsSendNothingAndAWrongCodeShowsTheServersError() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each click leaves one thing missing, and they are checked in this order: the phone, the
        // code, then the consent. Each refusal toast is read at once.
        clickText(login, "登录");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.user_name_et, PHONE);
        clickText(login, "登录");
        assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.capture_et, "0000");
        clickText(login, "登录");
        assertEquals("请勾选同意注册协议和隐私政策", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.checked_iv).performClick();
        clickText(login, "登录");
        waitFor("the server's error", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one log-in request was made, the last attempt, so the three refusals before it
        // sent nothing.
        assertEquals(1, backend.calls("app/users/enter"));
        assertFalse(login.isFinishing());
        assertNull(UserStore.getUserInfo().getToken());
    }

    @Test
    public void aStoredTokenSkipsTheForm() {
        logIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a stored token, setup alone forwards to the main screen and finishes the log-in
        // screen.
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** Clicks the view that shows just the text. */
    private static void clickText(LoginActivity login, String text) {
        ArrayList<View> views = new ArrayList<>();
        login.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches views whose text only contains the text, ignoring case,
        // so the results are filtered to an exact match. get() throws if no view matches.
        views.stream().filter(view -> text.equals(((TextView) view).getText().toString())).findFirst().get().performClick();
    }
}
