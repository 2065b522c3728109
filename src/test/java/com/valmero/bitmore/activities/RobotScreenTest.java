package com.valmero.bitmore.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.valmero.bitmore.AppTest;
import com.wmore.app.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tests of the robot screens: opens screens as the app does, finds the dialogs they
 * show, and fires their poll timers (which run on the wall clock) without waiting for them.
 */
public abstract class RobotScreenTest extends AppTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void playPromptsSilently() {
        // The voice prompts are device audio: every sound plays as one second of silence.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    /** Opens the screen the intent names, as the system does when a screen starts it. */
    protected <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Takes the screen through pause, stop and destroy, as the system does once the user has left it. */
    protected void leave(Activity screen) {
        for (ActivityController<?> each : screens) {
            if (each.get() == screen) {
                each.pause().stop().destroy();
            }
        }
    }

    /** The intent a robot screen gets from its openers. */
    protected static Intent robotIntent(Class<?> screen, int type, int orderId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", type)
                .putExtra("order_id", orderId);
    }

    /** The next screen this one started, after the ones of other classes. */
    protected static Intent started(Activity from, Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Answers the shown dialog with the message by its confirm button. */
    protected static void confirm(String message) {
        waitForDialog(message).findViewById(R.id.btn_pos).performClick();
        idle();
    }

    /**
     * Ends one period of the screen's poll timer (a scheduled executor posting the message to the
     * screen's handler), as the timer's thread does; false while the screen runs no such timer.
     */
    protected static boolean tick(Activity screen, String timer, String handler, int what) {
        try {
            if (field(screen, timer) == null) {
                return false;
            }
            ((Handler) field(screen, handler)).sendEmptyMessage(what);
            idle();
            return true;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
