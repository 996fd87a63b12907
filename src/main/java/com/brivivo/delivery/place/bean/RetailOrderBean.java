/*
 * Holds the retail settlement reply: scanned goods grouped by partner, and order totals that reuse
 * the price and quantity types of PtSsuInfosBean. It also carries the promotion result, made of
 * money off and free gifts.
 */
package com.brivivo.delivery.place.bean;

import com.brivivo.delivery.place.bean.RetailCodeBean.DataBean.PtSsuInfosBean;

import java.util.List;

/**
 * 零售结算
 */
public class RetailOrderBean {

    public DataBean data;

    public static class DataBean {
        public String fsinfoStr;//原样回传的fsinfo
        public List<AppPartnerListVoListBean> appPartnerListVoList;
        public PtSsuInfosBean.SsuSellingPriceBean ordCommodityPrice;
        public PtSsuInfosBean.SsuMarketPriceBean ordTotalSsuMarketPrice;
        public PtSsuInfosBean.ProductNumBean ordOrderTotalNum;
        public CxinfoBean cxinfo;//促销

        /**
         * Each item extends PtSsuInfosBean without adding fields, so a scanned item and a settled
         * item carry the same data.
         */
        public static class AppPartnerListVoListBean {
            public List<AppSsuListVoListBean> appSsuListVoList;
        }

        public static class CxinfoBean {
            public PtSsuInfosBean.SsuSellingPriceBean reduceMoney;//满减
            public List<GiftVoListBean> giftVoList;//满赠

            public static class GiftVoListBean {
                public String gifeName;
                public PtSsuInfosBean.ProductNumBean gifeQuantity;
            }
        }
    }

    /**
     * 扫码商品，结算前后同一结构
     */
    public static class AppSsuListVoListBean extends PtSsuInfosBean {
    }
}
