/*
 * Checks the splash screen's first-run agreement dialog and its later runs. The dialog's two links
 * open the web page screen with a title and an address. Accepting stores agree = 1, and the
 * countdown then opens log-in. Declining closes the screen and leaves the flag at 0. With the flag
 * already 1, no dialog shows and the skip control goes straight to log-in.
 */
package com.valmero.bitmore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.MyWebViewActivity;
import com.valmero.bitmore.activities.user.LoginActivity;
import com.valmero.bitmore.utils.json.PrefsHelper;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The splash screen and its agreement dialog on the first run. */
public class StartActivityTest extends AppTest {

    @Test
    public void firstRunAgreementLinksAndAcceptOpenLogIn() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The dialog is raised during setup, before any click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.agrre1).performClick();
        assertPage(shadowOf(start).getNextStartedActivity(), "服务协议",
                "https://api.parking.example/data/upload/html/useragree.html");
        dialog.findViewById(R.id.agrre2).performClick();
        assertPage(shadowOf(start).getNextStartedActivity(), "隐私政策",
                "https://api.parking.example/data/upload/html/userprivacy.html");

        dialog.findViewById(R.id.ok_tv).performClick();
        assertFalse(dialog.isShowing());
        // The flag is read back from the store the screen writes, with 0 as the default when the
        // key is absent.
        assertEquals(1, PrefsHelper.getInstance().getInt("agree", 0));
        // The countdown opens the log-in screen after a second.
        waitFor("the log-in screen", () -> start.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notUseCloses() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.not_use_tv).performClick();
        assertTrue(start.isFinishing());
        assertEquals(0, PrefsHelper.getInstance().getInt("agree", 0));
    }

    @Test
    public void laterRunSkipsTheDialogAndSkipOpensLogIn() {
        // commit stores the flag before setup, where the screen reads it.
        PrefsHelper.getInstance().put("agree", 1).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Null means no dialog has been shown in this test.
        assertNull(ShadowDialog.getLatestDialog());
        // The skip button holds the countdown text.
        ((View) start.findViewById(R.id.time_tv).getParent()).performClick();
        // Skipping finishes the screen at once, without waiting out the countdown.
        assertTrue(start.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Checks that the intent opens the web page screen with the given title and address extras.
     */
    private static void assertPage(Intent intent, String title, String url) {
        assertEquals(MyWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(url, intent.getStringExtra("url"));
    }
}
