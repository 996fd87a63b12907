/*
 * Holds the maintenance feedback options, each with a type name, a numeric id and a selected flag.
 */
package com.brivivo.delivery.place.bean;

import java.util.List;

/**
 * 维护反馈选项
 */
public class SaleMaintainList {

    public DataBean data;

    public static class DataBean {
        public List<ListBean> list;

        public static class ListBean {
            public String typeName;
            public int typeNameId;
            public boolean isSelect;
        }
    }
}
