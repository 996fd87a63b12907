/*
 * Product-edit data in which nested prices and stock counts, such as ssuSellingPrice and
 * ssuSellingAvailableNum, are instances of the same class, and gradePriceList holds a list of it
 * too.
 */
package com.brivivo.delivery.place.bean;

import java.io.Serializable;
import java.util.List;

public class CommodityEditBean implements Serializable {
    public CommodityEditBean data;
    public String quantity;
    public String ssuGradeId;
    public String ssuCode;
    public CommodityEditBean productNum;//分配数量
    public CommodityEditBean ssuMarketPrice;//市场价
    public CommodityEditBean ssuSellingPrice;//线上段售价
    public CommodityEditBean ssuSaleStock;//线下销售
    public CommodityEditBean ssuBookedNum;//预定中
    public CommodityEditBean ssuSellingLockedNum;//已锁定
    public CommodityEditBean ssuSellingAvailableNum;//当前可售
    public CommodityEditBean ssuPricing;
    public String ssuStatus;

    public String amount;
    public List<CommodityEditBean> gradePriceList;
    /**
     * These ratios are doubles that default to 0.0 when absent, while quantity and amount are
     * text, so any arithmetic needs parsing first.
     */
    public double gradeMarketRadio;
    public double gradeOnlineRatio;
    public String ssuGradeName;
    public CommodityEditBean ssuGradePrice;
    public String upShelfTime;
    public String downShelfTime;
}
