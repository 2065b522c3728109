/*
 * Checks the Mine tab of the main screen against the test backend. After login and a membership
 * upgrade, the first test reads the account, the member label and the balances. It then taps each
 * row and compares the started intent's class with the expected screen. The second test shows that
 * an empty member details answer leaves the label blank. In both tests the tab's view is taken
 * from the fragment after the tab button is clicked and the looper has idled.
 */
package com.valmero.bitmore.fragments.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.valmero.bitmore.MyWebViewActivity;
import com.valmero.bitmore.activities.car.CarActivity;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.activities.user.FeedBackActivity;
import com.valmero.bitmore.activities.user.UserInfoActivity;
import com.valmero.bitmore.activities.user.mine.InviteAllyActivity;
import com.valmero.bitmore.activities.user.mine.MemberUpHeiDetailActivity;
import com.valmero.bitmore.activities.user.mine.MineTest;
import com.valmero.bitmore.activities.user.mine.MineWalletActivity;
import com.valmero.bitmore.activities.user.mine.OrderActivity;
import com.valmero.bitmore.activities.user.mine.StatisticsActivity;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MineFragmentTest extends MineTest {

    @Test
    public void showsAccountAndMemberLabelAndOpensItsRows() {
        logIn();
        // Upgrading the membership before the screen opens is what gives the seed user the gold
        // card label the tab shows.
        post("membership/scancodeupgrade", form("password", "VIP-2024-0001"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine_rbtn).performClick();
        idle();
        final View tab = fragment(main, MineFragment.class).getView();
        waitFor("the account", () -> PHONE.equals(text(tab, R.id.user_name_tv)));
        waitFor("the member label", () -> "金卡".equals(text(tab, R.id.member_tv)));
        assertEquals("车主小王", text(tab, R.id.user_name_tv1));
        assertEquals("0.03", text(tab, R.id.point));
        assertEquals("3", text(tab, R.id.money));

        // Intents the Home tab started on opening are drained first, so each row's tap is matched
        // with its own intent.
        while (nextStarted() != null) {
            // what the home tab started
        }
        // Each row pairs a view id with the class its tap must start. The order3 row and the
        // policy row also carry extras that are checked below.
        Object[][] rows = {{R.id.user_info_ll, UserInfoActivity.class}, {R.id.mine_wallet_ll, MineWalletActivity.class},
                {R.id.mine_car_ll, CarActivity.class}, {R.id.mine_order_ll, OrderActivity.class}, {R.id.order3, OrderActivity.class},
                {R.id.mine_ll3, StatisticsActivity.class}, {R.id.mine_ll1, InviteAllyActivity.class},
                {R.id.mine_ll2, MemberUpHeiDetailActivity.class}, {R.id.toushu_ll, FeedBackActivity.class},
                {R.id.about_ll, MyWebViewActivity.class}, {R.id.policy_ll, MyWebViewActivity.class}};
        for (Object[] row : rows) {
            tab.findViewById((Integer) row[0]).performClick();
            Intent started = nextStarted();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            if (row[0].equals(R.id.order3)) {
                // The order3 shortcut opens the order screen at position 2.
                assertEquals(2, started.getIntExtra("position", -1));
            } else if (row[0].equals(R.id.policy_ll)) {
                assertEquals("https://api.vendor.example/data/upload/html/userprivacy.html", started.getStringExtra("url"));
            }
        }
        tab.findViewById(R.id.customer_service_ll).performClick();
        // Customer service opens a dialog titled with the service phone text instead of starting a
        // screen.
        assertEquals("客服电话", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_title));
    }

    @Test
    public void memberDetailsWithNothingOnFileLeaveTheLabelBlank() {
        logIn();
        backend.answerEmpty("v_shop/membership/users/details");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine_rbtn).performClick();
        idle();
        final View tab = fragment(main, MineFragment.class).getView();
        // The wait for the call and the settle make sure the blank label comes from the empty
        // answer and not from a load that is still pending.
        waitFor("the member details", () -> backend.calls("v_shop/membership/users/details") > 0);
        settle();
        assertEquals("", text(tab, R.id.member_tv));
    }
}
