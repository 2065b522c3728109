/*
 * Tests the wallet screen and its recharge history. The wallet must show the 88.00 balance, and
 * its two text buttons must open the recharge and history screens. recharge() creates orders: it
 * posts an app Alipay order for an offer id to the backend and settles it as paid. Those orders
 * fill the history, which is then checked for paging of ten rows and for refresh.
 */
package com.valmero.bitmore.activities.user.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valmero.bitmore.activities.WalletHistoryActivity;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

public class MineWalletActivityTest extends MineTest {

    /** A recharge the provider reported paid. */
    private void recharge(String offer) {
        post("app/wallets/orders", form("discount_id", offer, "package", "app", "type", "alipay"));
        backend.settleLastPayment();
    }

    @Test
    public void showsTheBalanceAndOpensRechargeAndHistory() {
        logIn();
        final MineWalletActivity wallet = Robolectric.buildActivity(MineWalletActivity.class).setup().get();
        waitFor("the balance", () -> "88.00".equals(text(wallet, R.id.money_tv)));
        clickText(wallet, "充值");
        assertEquals(RechargeDiscountActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        clickText(wallet, "充值记录");
        assertEquals(WalletHistoryActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyLoadsPagesAndRefreshes() {
        logIn();
        // Eleven recharges of offer 12 make a first page of 10 rows and a second page of 1.
        for (int i = 0; i < 11; i++) {
            recharge("12");
        }
        WalletHistoryActivity history = Robolectric.buildActivity(WalletHistoryActivity.class).setup().get();
        final RecyclerView list = history.findViewById(R.id.rv);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        View first = row(list, 0);
        // Each such row shows ¥100.00 paid with ¥10.00 given, under the bonus-amount label.
        assertEquals("¥100.00", text(first, R.id.money_tv));
        assertEquals("¥10.00", text(first, R.id.reward_tv));
        assertEquals("赠送金额:", text(first, R.id.tips_tv));

        BGARefreshLayout refresh = history.findViewById(R.id.srlayout);
        // Calls load-more on the screen directly with its refresh layout, the way a pull past the
        // end would.
        history.onBGARefreshLayoutBeginLoadingMore(refresh);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 11);

        // After a recharge of offer 1, refreshing returns the list to a first page of 10. That
        // recharge then heads the list, showing its reward as 3 days under the parking-days label.
        recharge("1");
        refresh.beginRefreshing();
        waitFor("the refreshed first page", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("3天", text(row(list, 0), R.id.reward_tv));
        assertEquals("赠送车位使用天数:", text(row(list, 0), R.id.tips_tv));
    }
}
