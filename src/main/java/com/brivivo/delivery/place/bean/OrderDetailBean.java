/*
 * Order detail data in one self-nesting class. Amounts such as ordMarketPrice and
 * ordOrderTotalPrice are OrderDetailBean instances, orderVO nests another instance, and gifts,
 * giveaway and orderProductListVO list further instances. One type therefore covers order header,
 * product lines and return data.
 */
package com.brivivo.delivery.place.bean;

import java.io.Serializable;
import java.util.List;

public class OrderDetailBean implements Serializable {
    public OrderDetailBean data;
    public String amount;
    public String ordProductSsuName;//商品名称
    public String ordProductSsuImgMain;//商品图片
    /**
     * Each price-like field is a nested object rather than a number, so reading its value needs a
     * null check on the field first.
     */
    public OrderDetailBean ordMarketPrice;//市场价
    public OrderDetailBean ordProductBuyPrice;//线上段售价
    public OrderDetailBean ordProductNum;//数量
    public String ordProductSsuCode;//商品编号
    public String ordSpecifications;//规格
    public OrderDetailBean returnPrice;//退货单价

    public String ordOrderMchName;
    public String ordDeliveryUserName;
    public String ordDeliveryPhone;
    public String ordDeliveryAddress;
    public String ordOrderNo;
    public String ordPaymentStatusName;
    public String createTime;

    public String ordPaymentMethodName;
    public String ordPaymentedTime;
    public OrderDetailBean orderVO;

    public OrderDetailBean returnOrderPrice;

    public String ordPaymentStatus;
    public String ordPaymentType;
    public String ordPaymentTypeName;
    public OrderDetailBean ordTotalDiscountAmount;//总折扣金额
    public OrderDetailBean ordCommodityPrice;//订单总金额
    public OrderDetailBean ordOrderTotalNum;//总数量
    public String ordRefundTradeNo;//退款
    public String ordOrderNote;
    public String ordOrderStatusName;
    public String ordPaymentMethod;
    public String ordOrderStatus;
    public String isFinish;
    public String ordAbnormalNote;
    /**
     * quantity and amount are text, while promotionReductionPrice is a double and giftNum an int,
     * so absent numeric fields read as 0 and absent text fields as null.
     */
    public String quantity;
    public String ordLineName;
    public OrderDetailBean ordOrderTotalPrice;//订单总计
    public double promotionReductionPrice;
    public OrderDetailBean paymentAmount;

    public String giftName;
    public int giftNum;

    public OrderDetailBean returnNum;

    public String returnOrderNo;//退货
    /**
     * returnProductNum is text while returnNum is a nested object, and each is filled
     * independently.
     */
    public String returnProductNum;//退货
    public String returnType;
    public String returnReason;
    public String ordDeliveryName;
    public String ssuCode;
    public OrderDetailBean ordBusinessRebateAmount;

    public List<OrderDetailBean> gifts;

    public List<OrderDetailBean> orderProductListVO;
    public List<OrderDetailBean> giveaway;
    public String ordDeliveryUserId;
    public OrderDetailBean productNum;
    public OrderDetailBean giveawaynum;
    public String giveawayname;
    public String ordLineId;
}
