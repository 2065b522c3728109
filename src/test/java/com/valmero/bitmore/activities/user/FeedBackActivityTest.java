/*
 * Checks the feedback screen: choosing a category from a bottom sheet and submitting, and the
 * refusal of empty content. open logs in and waits until type_tv shows the first category, so both
 * tests start from a screen whose categories have loaded.
 */
package com.valmero.bitmore.activities.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.valmero.bitmore.activities.user.mine.MineTest;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FeedBackActivityTest extends MineTest {

    private FeedBackActivity open() {
        logIn();
        final FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        waitFor("the categories", () -> "功能建议".equals(text(feedback, R.id.type_tv)));
        return feedback;
    }

    @Test
    public void submitsContentUnderTheChosenCategory() {
        final FeedBackActivity feedback = open();
        feedback.findViewById(R.id.type_tv).performClick();
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.rv_content);
        // The sheet lists four categories, and row 2, the third, is 支付问题.
        assertEquals(4, sheet.getAdapter().getItemCount());
        row(sheet, 2).performClick();
        assertEquals("支付问题", text(feedback, R.id.type_tv));
        ((EditText) feedback.findViewById(R.id.suggest_et)).setText("支付后没有收到发票");
        clickText(feedback, "提交");
        // Submitting goes to the server, so the success toast is waited for. The screen then
        // finishes.
        waitFor("the answer", () -> "提交成功".equals(toast()));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void emptyContentIsRefused() {
        FeedBackActivity feedback = open();
        clickText(feedback, "提交");
        // This toast is read at once, with no wait, and the screen stays open.
        assertEquals("请输入反馈的内容", toast());
        assertFalse(feedback.isFinishing());
    }
}
