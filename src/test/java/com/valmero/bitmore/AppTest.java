package com.valmero.bitmore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.valmero.bitmore.backend.BackendServer;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.wmore.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's tests: the backend stand-in runs fresh for each test at the address of the
 * app's setting, and the app's own MyApp, HttpManager and screens talk to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The user of the backend's seed. */
    protected static final String PHONE = "13800138000";

    protected BackendServer backend;

    @Before
    public void startBackend() {
        String address = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        backend = BackendServer.start(Uri.parse(address).getPort());
    }

    @After
    public void stopBackend() throws Exception {
        // Answers still on their way belong to this test, not to the next one.
        settle();
        backend.stop();
        // EventBus keeps its default instance for the whole JVM; screens of an earlier test must
        // not receive this test's events.
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Logs the seed user in on the backend and stores the user as the log-in screen does. */
    protected UserInfo logIn() {
        UserInfo user = JsonUtils.fromJson(backend.logIn(PHONE), UserInfo.class);
        UserStore.saveUserInfo(user);
        return user;
    }

    /**
     * Runs the main looper until the condition holds (HTTP answers arrive from other threads); a
     * condition that throws (a view not filled yet) counts as not holding.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            RuntimeException last = null;
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what, last);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the screen has been started and answers its Intent; screens started meanwhile
     * for other targets (e.g. the permission prompt) are passed over.
     */
    protected static Intent waitForStarted(Class<? extends Activity> screen) {
        final Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            for (Intent i = app.getNextStartedActivity(); i != null && found[0] == null; i = app.getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits until none of the app's HTTP requests is in flight and their answers have been handed over. */
    protected static void settle() {
        ThreadPoolExecutor requests = ReflectionHelpers.getField(HttpManager.getExistingInstance(), "executor");
        waitFor("the app's requests", () -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        idle();
    }

    /** Lets the main looper run what is due now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
