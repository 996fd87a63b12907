/*
 * Holds the goods list of one promotion. Each item reuses the fields of RetailCodeBean's
 * PtSsuInfosBean and adds a spec description.
 */
package com.brivivo.delivery.place.bean;

import java.util.List;

/**
 * 促销活动商品列表
 */
public class PromotionDetailsBean {

    public DataBean data;

    public static class DataBean {
        public String type;
        public List<AppEndGoodsClientSsuSpecVosBean> appEndGoodsClientSsuSpecVos;

        public static class AppEndGoodsClientSsuSpecVosBean extends RetailCodeBean.DataBean.PtSsuInfosBean {
            public String ssuSkuSpecDesc;
        }
    }
}
