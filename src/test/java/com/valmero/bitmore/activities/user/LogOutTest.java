/*
 * Checks the two ways a session ends: the server turning down the stored token on the main
 * screen's requests, and the exit button on the profile. In both, assertLoggedOut takes the next
 * activity the screen started and expects the log-in screen opened as a new task, with the stored
 * token gone.
 */
package com.valmero.bitmore.activities.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Log-out: forced by an expired token, and from the profile. */
public class LogOutTest extends AppTest {

    @Test
    public void anExpiredTokenLogsOut() {
        // Saved straight into the store so the log-in screen forwards to the main screen, whose
        // requests then carry this token.
        UserStore.saveUserInfo(JsonUtils.fromJson("{\"token\":\"expired\",\"is_reg\":2}", UserInfo.class));
        MainActivity main = openMain();
        waitFor("the log-out", () -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertLoggedOut(main);
    }

    @Test
    public void exitFromTheProfileLogsOut() {
        logIn();
        MainActivity main = openMain();
        // The mine tab holds the profile entry, and idle lets the tab switch run first.
        main.findViewById(R.id.main_mine_rbtn).performClick();
        idle();
        main.findViewById(R.id.user_info_ll).performClick();
        // The profile is built from the intent the main screen started for it.
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The profile asks for the account without a token of its own: the stored one goes along.
        waitFor("the account", () -> PHONE.equals(((TextView) profile.findViewById(R.id.phone_tv)).getText().toString()));
        ArrayList<View> exit = new ArrayList<>();
        // The exit button is found by its text.
        profile.getWindow().getDecorView().findViewsWithText(exit, "退出登录", View.FIND_VIEWS_WITH_TEXT);
        exit.get(0).performClick();
        assertLoggedOut(profile);
    }

    private static MainActivity openMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private static void assertLoggedOut(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags are compared for equality, so exactly these two must be set: the log-in screen
        // starts a new task and clears the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // The stored user remains, but without a token.
        assertNull(UserStore.getUserInfo().getToken());
    }
}
