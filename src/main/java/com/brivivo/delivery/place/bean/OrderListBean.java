/*
 * Order list data in which list and orderProductListVO hold further OrderListBean entries, and
 * totals such as totalAmount, ordOrderTotalPrice and ordOrderTotalNum nest the same class, as does
 * pageInfo.
 */
package com.brivivo.delivery.place.bean;

import java.io.Serializable;
import java.util.List;

public class OrderListBean implements Serializable {

    public OrderListBean data;

    public String ordOrderNo;
    public String ordOrderMchName;
    public String ordCommodityNum;

    public String ordPaymentStatus;
    public OrderListBean totalAmount;
    public OrderListBean ordCommodityPrice;
    public String createTime;
    public String quantity;
    public String amount;
    public String totalNum;
    public String ordRefundTradeNo;
    public String ordDeliveryUserName;
    public String ordEntrustUserId;
    public String ordDeliveryUserId;
    public String isFinish;
    /**
     * A primitive boolean, so it starts false on every new instance.
     */
    public boolean isSelect;
    public String ordAbnormalNote;
    public String ordPaymentMethod;
    public String ordOrderStatus;
    public String ordOrderStatusName;
    public String ordDeliveryAddress;

    public OrderListBean ordOrderTotalPrice;//订单总计

    public OrderListBean pageInfo;
    public OrderListBean ordOrderTotalNum;

    public List<OrderListBean> list;

    public List<OrderListBean> orderProductListVO;
    public String ordOrderMchImage;
    public String returnOrderNo;

    /**
     * Both lists hold plain strings and stay null unless assigned.
     */
    public List<String> ordOrderTypeList;
    public List<String> ordOrderNos;
}
