/*
 * Wraps one page of rows, with one row type shared by two kinds of record, so each screen reads
 * only the fields of its own kind. Every field is a String, amounts and status codes included, so
 * callers compare text such as "2" rather than numbers.
 */
package com.valmero.bitmore.model.order;

import java.util.List;

/**
 * One page of month-card orders ("amonthrent/orders") or of profit-share and withdrawal
 * records ("membership/dividend").
 */
public class OrderListResponse2 {

    /**
     * No code here assigns this list, so a caller gets null unless it was filled from outside;
     * check for null before iterating.
     */
    private List<OrderListItem> lists;

    public List<OrderListItem> getLists() {
        return lists;
    }

    /**
     * One row. Month cards read pay_status ("2" paid) and the parking fields; records read
     * type ("1" profit share), stated ("0" pending, "1" done, "2" rejected) and amount.
     */
    public static class OrderListItem {

        private String order_sn;
        private String pay_status;
        private String pay_time;
        /**
         * Amounts stay server text with no parsing here; a screen that needs a number must parse
         * the text and handle a null or malformed value itself.
         */
        private String real_amount;
        private String parking_name;
        private String month_day;
        private String month_amount;
        private String plate_no;
        private String type;
        /**
         * Any value other than "0", "1" or "2" falls outside the states the class comment names.
         */
        private String stated;
        private String created_at;
        private String amount;

        public String getOrder_sn() {
            return order_sn;
        }

        public String getPay_status() {
            return pay_status;
        }

        public String getPay_time() {
            return pay_time;
        }

        public String getReal_amount() {
            return real_amount;
        }

        public String getParking_name() {
            return parking_name;
        }

        public String getMonth_day() {
            return month_day;
        }

        public String getMonth_amount() {
            return month_amount;
        }

        public String getPlate_no() {
            return plate_no;
        }

        public String getType() {
            return type;
        }

        public String getStated() {
            return stated;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getAmount() {
            return amount;
        }
    }
}
