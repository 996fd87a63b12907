/*
 * Mapping class for a response shaped as data, then an info list, then three string fields per
 * entry, with getter and setter pairs at each level. Values stay strings, so any number parsing is
 * left to the reader.
 */
package com.brivivo.delivery.place.bean;

import java.util.List;

/**
 * 日周月 新增商家数量
 */
public class AchievementMerchant {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Null until set; getInfo returns it as stored, so callers check for null or empty before
         * reading an entry.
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
             * Kept as String with no default, so an absent field reads as null.
             */
            private String jr_newsfs;
            private String bz_newsfs;
            private String by_newsfs;

            public String getJr_newsfs() {
                return jr_newsfs;
            }

            public void setJr_newsfs(String jr_newsfs) {
                this.jr_newsfs = jr_newsfs;
            }

            public String getBz_newsfs() {
                return bz_newsfs;
            }

            public void setBz_newsfs(String bz_newsfs) {
                this.bz_newsfs = bz_newsfs;
            }

            public String getBy_newsfs() {
                return by_newsfs;
            }

            public void setBy_newsfs(String by_newsfs) {
                this.by_newsfs = by_newsfs;
            }
        }
    }
}
