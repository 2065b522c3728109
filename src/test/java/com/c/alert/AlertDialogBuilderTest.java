/*
 * Drives AlertDialogBuilder under Robolectric in its normal and bottom-sheet styles. Each test
 * starts a bare activity, shows a dialog, fetches it through ShadowDialog, and finds its views by
 * id. After a click it idles the main looper so that posted work runs, then checks that the
 * listener fired and the dialog closed.
 */
package com.c.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wmore.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogBuilderTest {

    @Test
    public void normalDialogShowsTextsAndPositiveButtonRunsListenerThenCloses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<String> clicks = new ArrayList<>();
        new AlertDialogBuilder(activity)
                .setStyle(AlertDialogBuilder.Style.NORMAL)
                .setTitle("提示")
                .setMessage("是否确定注销账户？")
                .setPositiveButton(v -> clicks.add("ok"))
                .setNegativeButton(v -> clicks.add("cancel"))
                .show();
        // The latest dialog is the one show() just opened, since each test builds exactly one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("是否确定注销账户？", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_neg).getVisibility());

        dialog.findViewById(R.id.btn_pos).performClick();
        // Runs whatever the click posted to the main looper, so the listener and the dismissal
        // have both happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // "[ok]" shows that exactly one callback ran and that it was the positive one, not cancel.
        assertEquals("[ok]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bottomSheetListsItemsAndReportsTheTappedOne() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final int[] tapped = {-1};
        new AlertDialogBuilder(activity)
                .setStyle(AlertDialogBuilder.Style.BOTTOM)
                .addItems(new String[]{"功能建议", "车位问题", "其他"})
                .setOnItemClickListener((view, position) -> tapped[0] = position)
                .show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_content);
        // measure(0, 0) passes UNSPECIFIED specs. Without a layout pass the layout manager creates
        // no rows, and findViewByPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals("车位问题", ((TextView) row.findViewById(R.id.tv_text)).getText().toString());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is the second entry of the array, matching the row whose text was checked
        // above.
        assertEquals(1, tapped[0]);
        assertFalse(dialog.isShowing());
    }
}
