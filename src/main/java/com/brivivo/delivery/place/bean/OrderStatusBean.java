/*
 * Order status code and name pairs, with data and list nesting more OrderStatusBean entries.
 */
package com.brivivo.delivery.place.bean;

import java.io.Serializable;
import java.util.List;

public class OrderStatusBean implements Serializable {

    public OrderStatusBean data;
    public List<OrderStatusBean> list;
    public String orderStatus;
    public String orderStatusName;

}
