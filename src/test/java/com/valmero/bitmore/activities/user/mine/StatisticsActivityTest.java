/*
 * Drives the profit statistics screen against the test backend. It waits for the shown balance,
 * confirms a withdrawal through the dialog, and then follows the statistics row into the records
 * screen, which is built from the intent the first screen started. Each step waits for a visible
 * result before the next tap.
 */
package com.valmero.bitmore.activities.user.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StatisticsActivityTest extends MineTest {

    @Test
    public void withdrawsTheProfitAndListsTheRecords() {
        logIn();
        final StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        // The withdraw tap follows only once the seeded profit of 12.50 is on screen.
        waitFor("the profit", () -> "12.50元".equals(text(statistics, R.id.money_tv)));
        statistics.findViewById(R.id.withdraw_btn).performClick();
        assertEquals("是否确认提现！", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // Confirming brings the balance to 0.00. The toast is read only after that, so it is the
        // one the withdrawal raised.
        waitFor("the withdrawal", () -> "0.00元".equals(text(statistics, R.id.money_tv)));
        assertEquals("提现成功", toast());

        statistics.findViewById(R.id.statistics_ll).performClick();
        // The records screen is set up from the very intent the statistics row started, so any
        // extras it carried reach the screen.
        StatisticsOrderActivity records = Robolectric.buildActivity(StatisticsOrderActivity.class,
                shadowOf(statistics).getNextStartedActivity()).setup().get();
        final RecyclerView list = records.findViewById(R.id.rv);
        // Three records are expected. The new withdrawal is on top, pending review and carrying
        // the whole 12.50. It is followed by a completed record and a profit-share row.
        waitFor("the records", () -> list.getAdapter().getItemCount() == 3);
        View withdrawal = row(list, 0);
        assertTrue(text(withdrawal, R.id.order_num_tv).startsWith("提现订单：W"));
        assertEquals("待审核", text(withdrawal, R.id.status_tv));
        assertEquals("¥12.50", text(withdrawal, R.id.money_tv));
        assertEquals("已完成", text(row(list, 1), R.id.status_tv));
        assertEquals("分润时间:", text(row(list, 2), R.id.tips1));
    }
}
