/*
 * Payment data whose nested amounts, such as ordPricing and thirdPayAmount, and whose list
 * ordPaymentMethodPriceList all reuse PayBean, so one type serves as wrapper, list entry and
 * amount.
 */
package com.brivivo.delivery.place.bean;

import java.io.Serializable;
import java.util.List;

public class PayBean implements Serializable {
    public PayBean data;
    public String amount;

    public String ordPayMethod;
    public String ordPayMethodName;
    public String ordPayImage;
    public String outOrderNo;
    public String qrCode;
    public PayBean ordPricing;
    public boolean isSelect;
    public String ordPaymentType;
    public List<PayBean> ordPaymentMethodPriceList;
    public PayBean thirdPayVO;
    public PayBean thirdPayAmount;
    public PayBean otherPricesOfOrderVO;
    public PayBean ordOrderTotalPrice;
    /**
     * A double that defaults to 0.0 when absent.
     */
    public double gradeRebateRedio;
    public PayBean ordTotalDiscountAmount;
    public PayBean ordMarketPrice;
    public PayBean ordCommodityPrice;

    public String phase;

}
