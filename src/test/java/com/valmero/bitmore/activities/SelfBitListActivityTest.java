/*
 * Checks the private-spot path from the main screen with an order on device 391 already in the
 * backend. The entry appears, and its list shows the one device with its battery and online state.
 * The device's control screen shows its figures. Each of the five command buttons opens a hint,
 * and the test waits until the backend's device record holds the matching operation code before
 * closing the hint. Every screen is built by hand from the intent its opener started.
 */
package com.valmero.bitmore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.activities.main.MainActivity;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SelfBitListActivityTest extends AppTest {

    @Test
    public void ownSpotIsListedAndItsRobotTakesTheFiveCommands() {
        logIn();
        // Added before the main screen is built, so that screen's first load already sees the
        // order.
        backend.addOrder(PHONE, 391, 8, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View entry = main.findViewById(R.id.self_ll);
        waitFor("the private-spot entry", () -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();
        SelfBitListActivity list = Robolectric.buildActivity(SelfBitListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        RecyclerView devices = list.findViewById(R.id.right_rv);
        waitFor("own devices", () -> devices.getAdapter().getItemCount() == 1);
        // The list has no window in the test, so it is measured and laid out at a fixed 1080 by
        // 2000 pixels before a child exists at index 0.
        devices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        devices.layout(0, 0, 1080, 2000);
        View row = devices.getChildAt(0);
        assertEquals("私人车位P1", text(row, R.id.name_tv));
        assertEquals("当前电量：18%", text(row, R.id.state_tv));
        assertEquals("在线", text(row, R.id.status_tv));
        row.findViewById(R.id.root_view).performClick();

        MineControlPickActivity spot = Robolectric.buildActivity(MineControlPickActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Views are read from the decor view, which holds the whole window.
        View screen = spot.getWindow().getDecorView();
        waitFor("the spot's figures", () -> text(screen, R.id.today_tv).equals("今日停车收费：4.00"));
        assertEquals("私人车位P1", text(screen, R.id.position_tv));
        assertTrue(text(screen, R.id.num_tv).endsWith("PV0391"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.status1).getVisibility());
        assertEquals("18%", text(screen, R.id.ele_tv));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.status3).getVisibility());
        assertEquals("本月停车收费：4.00", text(screen, R.id.month_tv));

        JsonObject robot = device(391);
        int[] buttons = {R.id.check1, R.id.check2, R.id.check3, R.id.check4, R.id.check5};
        // Codes follow button order: check1 sends 5, check2 sends 3, check3 sends 4, check4 sends
        // 2 and check5 sends 1. Each hint shares its index with its code.
        int[] statuses = {5, 3, 4, 2, 1};
        String[] hints = {"检查电量！", "二维码抬起！", "二维码落下！", "正在移入！", "正在回位！"};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            Dialog hint = ShadowDialog.getLatestDialog();
            assertEquals(hints[i], ((TextView) hint.findViewById(R.id.txt_msg)).getText().toString());
            final int status = statuses[i];
            // robot is the backend's live record, so the wait sees the operation the app's request
            // writes. status is copied to a final local for the lambda.
            waitFor("command " + status, () -> robot.has("operation") && robot.get("operation").getAsInt() == status);
            // The hint is closed before the next button is pressed.
            hint.findViewById(R.id.btn_pos).performClick();
        }
    }

    /**
     * Looks the device up by id among lot 3's spots and fails the test instead of returning null
     * when it is absent.
     */
    private JsonObject device(int id) {
        for (JsonElement spot : backend.lot(3).getAsJsonArray("spots")) {
            if (spot.getAsJsonObject().get("id").getAsInt() == id) {
                return spot.getAsJsonObject();
            }
        }
        throw new AssertionError("no device " + id);
    }
}
