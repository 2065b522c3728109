package com.valmero.bitmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmero.bitmore.backend.BackendServer;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.http.HttpManager;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.wmore.app.R;
import com.wmore.app.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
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
        if (!(ReflectionHelpers.getField(HttpManager.getExistingInstance(), "executor") instanceof CountingExecutor)) {
            ReflectionHelpers.setField(HttpManager.getExistingInstance(), "executor", new CountingExecutor());
        }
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

    /** Answers the screen's last permission request as granted, the way the system hands the answer in. */
    protected static void grantLastRequest(Activity screen) throws Exception {
        answerLastRequest(screen, true);
    }

    /** Answers the screen's last permission request as granted or denied, the way the system hands the answer in. */
    protected static void answerLastRequest(Activity screen, boolean granted) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (granted) {
            shadowOf(screen.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(screen, request.requestCode, answer);
        idle();
    }

    /** Waits for the WeChat stand-in's answer (the started WXPayEntryActivity) and hands it to the app. */
    protected static void deliverWxAnswer() {
        Robolectric.buildActivity(WXPayEntryActivity.class, waitForStarted(WXPayEntryActivity.class)).setup();
    }

    /**
     * Waits until none of the app's HTTP requests is in flight and their answers have been handed
     * over, also those of requests that the answers start.
     */
    protected static void settle() {
        CountingExecutor requests = ReflectionHelpers.getField(HttpManager.getExistingInstance(), "executor");
        waitFor("the app's requests", () -> requests.unfinished.get() == 0 && idleAndStillDone(requests));
    }

    private static boolean idleAndStillDone(CountingExecutor requests) {
        idle();
        return requests.unfinished.get() == 0;
    }

    /**
     * HttpManager's pool for tests: one thread, so answers reach the main looper in the order the
     * requests were made, however busy the machine (a late answer to an earlier request, e.g. the
     * order reload of onResume, would otherwise undo what a later one showed). It counts each
     * request from its hand-over until its answer is posted (a pool's own active count misses a
     * request that no thread has taken yet).
     */
    private static final class CountingExecutor extends ThreadPoolExecutor {
        final AtomicInteger unfinished = new AtomicInteger();

        CountingExecutor() {
            super(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "HttpManager");
                thread.setDaemon(true);
                return thread;
            });
        }

        @Override
        public void execute(Runnable request) {
            unfinished.incrementAndGet();
            super.execute(request);
        }

        @Override
        protected void afterExecute(Runnable request, Throwable thrown) {
            unfinished.decrementAndGet();
        }
    }

    /** The text the TextView of this id shows. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Lays the list out on a tall screen and answers its row at the position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position, row);
        return row;
    }

    /** The showing dialog with this message (txt_msg of AlertDialogBuilder, msg_tv, or an AlertDialog's), or null. */
    protected static Dialog dialogSaying(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && (message.equals(textOrNull(dialog, R.id.txt_msg))
                    || message.equals(textOrNull(dialog, R.id.msg_tv))
                    || message.equals(textOrNull(dialog, android.R.id.message)))) {
                return dialog;
            }
        }
        return null;
    }

    private static String textOrNull(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** Waits for a showing dialog with this message and answers it. */
    protected static Dialog waitForDialog(String message) {
        waitFor("dialog " + message, () -> dialogSaying(message) != null);
        return dialogSaying(message);
    }

    /** The screen's fragment of this type. */
    protected static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static Map<String, String> form(String... pairs) {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1]);
        }
        return form;
    }

    /**
     * Posts through the app's HttpManager as the stored user, as another screen or device would;
     * answers the data, failing on an error answer.
     */
    protected static String post(String path, Map<String, String> form) {
        String[] answer = answer(path, form);
        assertEquals(path, "ok", answer[1]);
        return answer[0];
    }

    /** The stored user's account as app/account/details answers it. */
    protected static JsonObject account() {
        return new JsonParser().parse(post("app/account/details", null)).getAsJsonObject();
    }

    /** As post, but answers null on an error answer. */
    protected static String call(String path, Map<String, String> form) {
        return answer(path, form)[0];
    }

    /** The data and "ok", or null and the error message. */
    private static String[] answer(String path, Map<String, String> form) {
        final String[] answer = new String[2];
        HttpManager.getExistingInstance().postFormData(path, form, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String data, String msg) {
                answer[0] = data;
                answer[1] = "ok";
            }

            @Override
            public void onError(String msg) {
                answer[1] = msg;
            }
        });
        waitFor(path, () -> answer[1] != null);
        return answer;
    }

    /** Lets the main looper run what is due now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
