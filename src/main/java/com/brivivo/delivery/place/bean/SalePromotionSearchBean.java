/*
 * Holds a top-level list of promotions, each with an id, name, type name, description, and start
 * and end times as strings.
 */
package com.brivivo.delivery.place.bean;

import java.util.List;

/**
 * 促销活动列表
 */
public class SalePromotionSearchBean {

    public List<DataBean> data;

    public static class DataBean {
        public int id;
        public String eventName;
        public String eventTypeName;
        public String describe;
        public String startTime;
        public String endTime;
    }
}
