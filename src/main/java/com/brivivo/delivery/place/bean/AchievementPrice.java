/*
 * Same shape as AchievementMerchant: data holds an info list whose entries carry three string
 * totals, each with a getter and a setter, so a JSON mapper can fill it field by field.
 */
package com.brivivo.delivery.place.bean;

import java.util.List;

/**
 * 日周月 实时总额
 */
public class AchievementPrice {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Null until set; the getter returns it as stored, so callers check for null or an empty
         * list before reading entry 0.
         */
        private List<InfoBean> info;

        public List<InfoBean> getInfo() {
            return info;
        }

        public void setInfo(List<InfoBean> info) {
            this.info = info;
        }

        public static class InfoBean {

            /**
             * Totals are strings, so a decimal amount keeps its text exactly as received until the
             * reader parses it.
             */
            private String jr_order_total_price;
            private String bz_order_total_price;
            private String by_order_total_price;

            public String getJr_order_total_price() {
                return jr_order_total_price;
            }

            public void setJr_order_total_price(String jr_order_total_price) {
                this.jr_order_total_price = jr_order_total_price;
            }

            public String getBz_order_total_price() {
                return bz_order_total_price;
            }

            public void setBz_order_total_price(String bz_order_total_price) {
                this.bz_order_total_price = bz_order_total_price;
            }

            public String getBy_order_total_price() {
                return by_order_total_price;
            }

            public void setBy_order_total_price(String by_order_total_price) {
                this.by_order_total_price = by_order_total_price;
            }
        }
    }
}
