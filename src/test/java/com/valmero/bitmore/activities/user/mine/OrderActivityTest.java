/*
 * Tests the orders screen and its three tabs: parking, goods and annual rent. Parking orders come
 * from backend.addOrder. Goods and annual-rent orders are posted and settled through pay(). The
 * first test enters from the main screen's mine tab through order3 and checks paging of ten and
 * refresh. The second checks the empty notice and its retry. The third swaps the adapter's
 * listener to capture row clicks.
 */
package com.valmero.bitmore.activities.user.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmero.bitmore.AppTest;
import com.valmero.bitmore.activities.main.MainActivity;
import com.valmero.bitmore.adapter.OrderAdapter;
import com.valmero.bitmore.fragments.order.OrderListFragment;
import com.valmero.bitmore.fragments.order.OrderListFragment1;
import com.valmero.bitmore.fragments.order.OrderListFragment2;
import com.valmero.bitmore.model.order.OrderBean;
import com.wmore.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

public class OrderActivityTest extends AppTest {

    @Test
    public void threeTabsListTheirOrdersWithRefreshAndLoadMore() {
        logIn();
        for (int i = 0; i < 11; i++) {
            // Eleven parking orders fill a first page of 10 and leave 1 for load-more.
            backend.addOrder(PHONE, 101, 8, 1);
        }
        pay("v_shop/payment", "goods", "[{\"id\":1,\"num\":2}]", "pay_type", "2");
        pay("amonthrent/payment", "plate_no", "沪A12345", "parking_id", "1", "type", "alipay");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine_rbtn).performClick();
        // Lets pending work run after switching to the mine tab, before order3 is looked up and
        // clicked.
        idle();
        main.findViewById(R.id.order3).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, opened).setup().get();

        // The tab layout's first child holds the tab views, whose titles texts() joins with single
        // spaces.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) orders.findViewById(R.id.tab_layout)).getChildAt(0);
        assertEquals("停车订单 商品订单 年租订单", texts(tabs));
        // Opening from order3 starts on the third tab, index 2.
        assertEquals(2, ((ViewPager) orders.findViewById(R.id.content_vp)).getCurrentItem());

        OrderListFragment parking = fragment(orders, OrderListFragment.class);
        waitFor("first page of parking orders", () -> rows(parking) == 10);
        assertTrue(texts(row(parking, 0)).contains("订单完成"));
        BGARefreshLayout refresh = parking.getView().findViewById(R.id.srlayout);
        parking.onBGARefreshLayoutBeginLoadingMore(refresh);
        waitFor("second page", () -> rows(parking) == 11);

        // After a new order and a refresh, the list is back to 10 rows and row 0 holds the new
        // order's number, so the newest order comes first.
        int newest = backend.addOrder(PHONE, 102, 8, 1);
        refresh.beginRefreshing();
        waitFor("refreshed first page", () -> rows(parking) == 10
                && texts(row(parking, 0)).contains(backend.order(newest).get("order_sn").getAsString()));

        OrderListFragment1 goods = fragment(orders, OrderListFragment1.class);
        waitFor("goods order", () -> rows(goods) == 1);
        // Row text is joined by texts(). The row shows the goods line bought with num 2 as X2 at
        // ¥39.00.
        assertTrue(texts(row(goods, 0)), texts(row(goods, 0)).contains("车载香薰    X2 ¥39.00"));

        OrderListFragment2 rent = fragment(orders, OrderListFragment2.class);
        waitFor("annual-rent order", () -> rows(rent) == 1);
        assertTrue(texts(row(rent, 0)), texts(row(rent, 0)).contains("支付完成"));
        assertTrue(texts(row(rent, 0)).contains("沪A12345"));
    }

    @Test
    public void anEmptyListRetriesAndGivesWayToTheOrders() {
        logIn();
        // Position 0 opens the first tab. All three list fragments are still found, and each shows
        // its empty notice while no orders exist.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("position", 0);
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        Fragment[] lists = {fragment(orders, OrderListFragment.class), fragment(orders, OrderListFragment1.class),
                fragment(orders, OrderListFragment2.class)};
        for (Fragment list : lists) {
            View empty = list.getView().findViewById(R.id.empty_llayout);
            waitFor("the empty notice", () -> empty.getVisibility() == View.VISIBLE);
        }

        backend.addOrder(PHONE, 101, 8, 1);
        pay("v_shop/payment", "goods", "[{\"id\":1,\"num\":2}]", "pay_type", "2");
        pay("amonthrent/payment", "plate_no", "沪A12345", "parking_id", "1", "type", "alipay");
        // Tapping each empty notice reloads that list. The test waits for its single order and
        // checks the notice is gone again.
        for (Fragment list : lists) {
            View empty = list.getView().findViewById(R.id.empty_llayout);
            empty.performClick();
            waitFor("the order", () -> rows(list) == 1);
            assertEquals(View.GONE, empty.getVisibility());
        }
    }

    @Test
    public void tappingAnOrderRowHandsThatOrderToTheListener() {
        logIn();
        int order = backend.addOrder(PHONE, 101, 8, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("position", 0);
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        OrderListFragment parking = fragment(orders, OrderListFragment.class);
        waitFor("the order", () -> rows(parking) == 1);

        final List<String> clicks = new ArrayList<>();
        RecyclerView list = parking.getView().findViewById(R.id.rv);
        // Replaces the adapter's field named listener by reflection. Only onOrderClick records, as
        // the order number and position, so the expected list is one entry at position 0.
        ReflectionHelpers.setField(list.getAdapter(), "listener", new OrderAdapter.OrderActionListener() {
            @Override
            public void onOrderAction(OrderBean data, int position) {
            }

            @Override
            public void onOrderDelete(OrderBean data, int position) {
            }

            @Override
            public void onOrderClick(OrderBean data, int position) {
                clicks.add(data.getOrder_sn() + " at " + position);
            }
        });
        row(parking, 0).performClick();
        assertEquals("[" + backend.order(order).get("order_sn").getAsString() + " at 0]", clicks.toString());
    }

    /** Pays through the backend as the goods and annual-fee screens do, and settles it as the provider's notice would. */
    private void pay(String path, String... fields) {
        post(path, form(fields));
        assertNotNull(path, backend.settleLastPayment());
    }

    /**
     * Reads the count from the adapter of the fragment's rv, so the fragment's view must already
     * exist.
     */
    private static int rows(Fragment list) {
        RecyclerView rv = list.getView().findViewById(R.id.rv);
        return rv.getAdapter().getItemCount();
    }

    private static View row(Fragment list, int position) {
        return row(list.getView().findViewById(R.id.rv), position);
    }

    /** The texts a user reads in the view, in order, separated by spaces. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                String text = child.getVisibility() == View.VISIBLE ? texts(child) : "";
                if (!text.isEmpty()) {
                    out.append(out.length() > 0 ? " " : "").append(text);
                }
            }
        }
        return out.toString();
    }
}
