/*
 * Extends BaseDataBean, so a response keeps success, message and state, while data holds further
 * DeliveryLineBean entries.
 */
package com.brivivo.delivery.place.bean;

import java.util.List;

public class DeliveryLineBean extends BaseDataBean {
    public List<DeliveryLineBean> data;
    public String mchId;
    public String id;
    public String name;
    public String sId;
    public String code;
    public boolean isSelect;
    public String lineId;
    public String lineName;
    public String belong;

}
