package com.valmero.bitmore.activities.user.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.utils.http.HttpManager;
import com.wmore.app.wxapi.WXPayEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared steps of the tests of the mine tab's screens: clicks, what the user sees, calls through
 * the app's HttpManager (for set-up and for reading the account back), and the WeChat answer.
 */
public abstract class MineTest extends AppTest {

    /** Clicks the view that shows exactly this text (buttons with android:onClick and no id). */
    protected static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The row at the position of a list, after laying the list out. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected static Map<String, String> form(String... pairs) {
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1]);
        }
        return form;
    }

    /** Posts through the app's HttpManager as the stored user; answers the data, failing on an error answer. */
    protected static String post(String path, Map<String, String> form) {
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
        assertEquals(path, "ok", answer[1]);
        return answer[0];
    }

    /** The stored user's account as app/account/details answers it. */
    protected static JsonObject account() {
        return new JsonParser().parse(post("app/account/details", null)).getAsJsonObject();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the WeChat stand-in's answer (the started WXPayEntryActivity) and hands it to the app. */
    protected static void deliverWxAnswer() {
        Robolectric.buildActivity(WXPayEntryActivity.class, waitForStarted(WXPayEntryActivity.class)).setup();
    }
}
