/*
 * Serves as page wrapper, list item and nested value at once. The fields list, appSsuListVoList
 * and gifts hold more CommodityNewBean, while ssuMarketPrice, ssuPricing and the partner fields
 * nest CartShopBean instead, so price values are read through two different types.
 */
package com.brivivo.delivery.place.bean;

import java.io.Serializable;
import java.util.List;

public class CommodityNewBean implements Serializable {
    public CommodityNewBean data;
    public String total;

    public List<CommodityNewBean> list;
    public List<CommodityNewBean> appSsuListVoList;
    public String quantity;
    public String ssuCode;
    public String ssuId;
    /**
     * ssu_name and ssuName are separate fields, so a mapper fills whichever name the JSON uses and
     * the other stays null.
     */
    public String ssu_name;
    public String ssuName;
    public String ssuImgMain;
    public String ssuAlias;
    public String ssuSkuSpecDesc;
    public CartShopBean ssuMarketPrice;
    public CommodityNewBean ssuSellingAvailableNum;//当前可售
    public CommodityNewBean ssuSellingPrice;
    public CartShopBean ssuPricing;
    public String ssuStatus;

    public String amount;
    public double num;
    public double gradeMarketRadio;
    public double gradeOnlineRatio;
    public double promotionReductionPrice;
    public List<CommodityNewBean> gifts;
    public String eventMark;
    public String eventVOList;
    public CartShopBean partnerProductNum;
    public CartShopBean partnerProductPrice;
    public String ssuPartnerId;
    public CommodityNewBean lastPurchasePrice;
    /**
     * This is a boxed Boolean: it is null until set, and unboxing it in a condition while null
     * throws NullPointerException.
     */
    public Boolean isSelect;//是否选中
    public CommodityNewBean productNum;//数量
    public CommodityNewBean customPrice;//自定义价格
    public CommodityNewBean pageInfo;
}
