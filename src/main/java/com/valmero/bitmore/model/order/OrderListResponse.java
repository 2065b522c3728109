package com.valmero.bitmore.model.order;

import com.valmero.bitmore.model.Goods;
import java.util.List;

/**
 * One page of goods orders from "v_shop/orders".
 */
public class OrderListResponse {

    private List<Order> lists;

    public List<Order> getLists() {
        return lists;
    }

    /**
     * One goods order: order_status 0 open, 1 done; an open order with pay_status 1 waits for pick-up,
     * any other pay_status was refunded.
     */
    public static class Order {

        private String order_sn;
        private int order_status;
        private int pay_status;
        private String created_at;
        private List<OrderGoods> goods;

        public String getOrder_sn() {
            return order_sn;
        }

        public int getOrder_status() {
            return order_status;
        }

        public int getPay_status() {
            return pay_status;
        }

        public String getCreated_at() {
            return created_at;
        }

        public List<OrderGoods> getGoods() {
            return goods;
        }

        /**
         * One goods line of an order: name, num and shop_price.
         */
        public static class OrderGoods extends Goods {

        }
    }
}
