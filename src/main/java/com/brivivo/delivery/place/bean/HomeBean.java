/*
 * Summary figures whose prices nest HomeBean; unlike most sibling beans it is not Serializable.
 */
package com.brivivo.delivery.place.bean;

public class HomeBean {
    public HomeBean data;

    public String name;
    public int icon;
    public String amount;
    public String ordCommodityNum;
    public HomeBean ordCommodityPrice;
    public String ordOrderTotalNum;
    public HomeBean ordOrderTotalPrice;
}
