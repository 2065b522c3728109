/*
 * Tests the goods tab of the main screen. openTab builds MainActivity, switches to the tab and
 * waits until both the goods and the user's account have loaded; tests then click rows of the list
 * found by row. Chosen goods go either to a checkout screen, which is given the chosen items, or
 * to an Alipay payment inside the tab. A user without a delivery address is sent to the profile
 * before anything can be added.
 */
package com.valmero.bitmore.fragments.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.activities.goods.GoodsPayActivity;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.activities.user.UserInfoActivity;
import com.valmero.bitmore.model.Goods;
import com.valmero.bitmore.model.GoodsPayParams;
import com.valmero.bitmore.model.UserInfo;
import com.valmero.bitmore.utils.UserStore;
import com.valmero.bitmore.utils.json.JsonUtils;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The goods tab "省钱密道" of MainActivity. */
public class PickUpNewFragmentTest extends AppTest {
    private MainActivity main;
    private View tab;

    @Test
    public void chosenGoodsGoToTheCheckout() {
        logIn();
        // The seed has three goods, and this tab has no order row, so row 0 is the first item.
        openTab(3);
        assertEquals("省钱密道", text(tab, R.id.title_tv));
        assertEquals(View.GONE, tab.findViewById(R.id.pay_ll).getVisibility());
        // Two of the first item and one of the second: 2 × 39.00 + 25.00 = 103.00, matching the
        // prices in the detail dialogs.
        row(0).findViewById(R.id.add_iv).performClick();
        row(0).findViewById(R.id.add_iv).performClick();
        row(1).findViewById(R.id.add_iv).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.pay_ll).getVisibility());
        assertEquals("103.00", text(tab, R.id.pay_money_tv));
        assertEquals("立即支付", text(tab, R.id.to_pay_tv));

        tab.findViewById(R.id.to_pay_tv).performClick();
        // The first activity started must be the checkout; its GoodsPayParams carries only goods
        // with a count, two here.
        Intent checkout = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsPayActivity.class.getName(), checkout.getComponent().getClassName());
        List<Goods> chosen = ((GoodsPayParams) checkout.getSerializableExtra("bean")).getList();
        assertEquals(2, chosen.size());
        assertEquals("车载香薰", chosen.get(0).getName());
        assertEquals(2, chosen.get(0).getNum());
        assertEquals(1, chosen.get(1).getNum());
    }

    @Test
    public void alipayPaidGoodsShowTheSuccessAndClearTheChoice() {
        logIn();
        openTab(3);
        row(0).findViewById(R.id.add_iv).performClick();
        // Alipay is picked in the panel, and payNextPaid makes the pay click succeed.
        tab.findViewById(R.id.ali_ll).performClick();
        PayTask.payNextPaid();
        tab.findViewById(R.id.pay_btn).performClick();
        waitForDialog("支付成功,请取货").findViewById(R.id.btn_pos).performClick();
        // After the success dialog is confirmed, the pay bar hides and the count returns to 0.
        waitFor("the choice cleared", () -> tab.findViewById(R.id.pay_ll).getVisibility() == View.GONE);
        assertEquals("0", text(row(0), R.id.num_tv));
    }

    @Test
    public void addingWithoutAnAddressOpensTheProfile() {
        // Logs in as another phone, whose account lacks a delivery address, instead of calling
        // logIn().
        UserStore.saveUserInfo(JsonUtils.fromJson(backend.logIn("13900000000"), UserInfo.class));
        openTab(3);
        // Drops the activities started while opening, so the next one read comes from the add
        // click.
        shadowOf(main).clearNextStartedActivities();
        row(0).findViewById(R.id.add_iv).performClick();
        assertEquals("购物之前请先填写收货地址。", ShadowToast.getTextOfLatestToast());
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The add is refused, so the count stays at 0.
        assertEquals("0", text(row(0), R.id.num_tv));
    }

    @Test
    public void emptyShopSaysGoodsComeSoonUntilTheyCome() {
        logIn();
        // A deep copy, since the live list is emptied in place.
        JsonArray goods = backend.goods().deepCopy();
        while (backend.goods().size() > 0) {
            backend.goods().remove(0);
        }
        openTab(0);
        View empty = tab.findViewById(R.id.empty_llayout);
        waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("亲，商品马上上新！", text(tab, R.id.empty_tv));

        backend.goods().addAll(goods);
        // Clicking the empty view reloads the goods; the three restored items show and the empty
        // view hides.
        empty.performClick();
        waitFor("the goods", () -> ((RecyclerView) tab.findViewById(R.id.rv)).getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void goodsDetailDialogShowsTheItem() {
        logIn();
        openTab(3);
        row(1).findViewById(R.id.iv).performClick();
        // Tapping the picture opens the detail dialog, which is then the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        assertEquals("洗车券", text(content, R.id.name_tv));
        assertEquals("合作洗车店标准洗车一次。", text(content, R.id.msg_tv));
        assertEquals("25.00", text(content, R.id.price_tv));
        assertEquals("会员价，无积分", text(content, R.id.points_tv));
        ViewPager pages = (ViewPager) ((ViewGroup) content.findViewById(R.id.banner_vp)).getChildAt(0);
        // This item has one banner page, against two for the item in the other test.
        assertEquals(1, pages.getAdapter().getCount());
    }

    private void openTab(int goods) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_car_rbtn).performClick();
        idle();
        Fragment goodsTab = fragment(main, PickUpNewFragment.class);
        tab = goodsTab.getView();
        RecyclerView list = tab.findViewById(R.id.rv);
        // The account (for its delivery address) and the goods load side by side.
        waitFor("the goods and the account", () -> list.getAdapter().getItemCount() == goods
                && ReflectionHelpers.getField(goodsTab, "userInfo") != null);
    }

    private View row(int position) {
        return row(tab.findViewById(R.id.rv), position);
    }
}
