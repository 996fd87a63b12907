/*
 * Cart and order data in one flat class. Money and count values such as ordCommodityPrice are
 * themselves CartShopBean instances, so the same type serves as envelope, nested value and list
 * element. Any field a given response does not use is left null or 0.
 */
package com.brivivo.delivery.place.bean;

import java.io.Serializable;
import java.util.List;

public class CartShopBean implements Serializable {
    public CartShopBean data;
    public int quantity;
    public double gradeOnlineRatio;
    public double gradeMarketRadio;
    public String cartMchId;
    public String cartMchName;
    public CartShopBean ordCommodityPrice;//订单金额总计：订单总商品数量*分级客户线上段售价
    public CartShopBean ordOrderTotalNum;//订单总商品数量
    public CartShopBean ordTotalDiscountAmount;//订单总折扣金额：（市场价 - 分级客户线上段售价）* 订单商品总数量
    /**
     * For the whole bean to survive Java serialization, ssuCodes, the CommodityNewBean lists and
     * their elements must all be Serializable.
     */
    public List<String> ssuCodes;
    public String amount;
    public String ordPaymentMethod;
    public String ordPaymentType;
    public String ordOrderNote;
    public String siteId;

    public List<CartShopBean> appPartnerListVoList;//合伙人列表
    public List<CommodityNewBean> appSsuListVoList;//商品列表
    public List<CommodityNewBean> ssuList;

    public String productNum;
    public List<CommodityNewBean> productSsuVoList;
    public String cartOrderSource;
    public String ssuCode;
    public List<CommodityNewBean> queryCartPartnerListVO;
    public String eventVOList;

    public CartShopBean ordOrigCost;
    public String ssuSellingPrice;




}
