/*
 * Holds the shopping cart reply as a tree: data, then partner groups, then promotion groups. Each
 * promotion group has a prompt naming the promotion and lists the goods it covers. Each good
 * carries a code, name, image, spec, sale status and a local selected flag, plus prices and counts
 * that reuse the types of PtSsuInfosBean. All fields are private and reached through getters and
 * setters, so the property names those accessors form are the JSON keys a parser matches; renaming
 * an accessor changes which key it fills.
 */
package com.brivivo.delivery.place.bean;

import com.brivivo.delivery.place.bean.RetailCodeBean.DataBean.PtSsuInfosBean;

import java.util.List;

/**
 * 购物车详情（按促销分组），商品序列化后按CommodityNewBean解析
 */
public class ShortCartBean {

    /**
     * Null when the reply has no data object, so each level of the walk down to the goods may need
     * a null check.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Outer grouping of the cart; each entry splits its goods further by promotion.
         */
        private List<AppPartnerListVoListBean> appPartnerListVoList;

        public List<AppPartnerListVoListBean> getAppPartnerListVoList() {
            return appPartnerListVoList;
        }

        public void setAppPartnerListVoList(List<AppPartnerListVoListBean> appPartnerListVoList) {
            this.appPartnerListVoList = appPartnerListVoList;
        }

        /**
         * One group of the cart, holding nothing but its list of promotion groups.
         */
        public static class AppPartnerListVoListBean {

            /**
             * Goods under the same promotion stay together, with that promotion's prompt kept
             * beside them rather than repeated on every item.
             */
            private List<PromotionListBean> promotionList;

            public List<PromotionListBean> getPromotionList() {
                return promotionList;
            }

            public void setPromotionList(List<PromotionListBean> promotionList) {
                this.promotionList = promotionList;
            }

            /**
             * Pairs one promotion's prompt with the goods it applies to. The prompt and the list
             * are separate fields, so either can be null independently.
             */
            public static class PromotionListBean {

                private PromptBean prompt;
                private List<AppSsuListVoListBean> appSsuListVoList;

                public PromptBean getPrompt() {
                    return prompt;
                }

                public void setPrompt(PromptBean prompt) {
                    this.prompt = prompt;
                }

                public List<AppSsuListVoListBean> getAppSsuListVoList() {
                    return appSsuListVoList;
                }

                public void setAppSsuListVoList(List<AppSsuListVoListBean> appSsuListVoList) {
                    this.appSsuListVoList = appSsuListVoList;
                }

                /**
                 * Describes the promotion heading a group: its event id, its name and the prompt
                 * text shown for it.
                 */
                public static class PromptBean {

                    /**
                     * An int, so it reads 0 when the reply leaves it out.
                     */
                    private int eventId;
                    private String eventName;
                    private String prompt;

                    public int getEventId() {
                        return eventId;
                    }

                    public void setEventId(int eventId) {
                        this.eventId = eventId;
                    }

                    public String getEventName() {
                        return eventName;
                    }

                    public void setEventName(String eventName) {
                        this.eventName = eventName;
                    }

                    public String getPrompt() {
                        return prompt;
                    }

                    public void setPrompt(String prompt) {
                        this.prompt = prompt;
                    }
                }

                /**
                 * One cart item. Apart from the select flag, its fields come from the reply. Items
                 * are read back as CommodityNewBean after serializing, so these property names
                 * decide which values carry over to that type.
                 */
                public static class AppSsuListVoListBean {

                    /**
                     * Defaults to false, so an item parses unselected unless the reply sets
                     * select.
                     */
                    private boolean select;//本地勾选
                    /**
                     * Being an int, a missing value reads 0, not 1.
                     */
                    private int ssuStatus;//1可售
                    private String ssuCode;
                    private String ssuName;
                    private String ssuImgMain;
                    private String ssuSkuSpecDesc;
                    /**
                     * Price and count types are borrowed from PtSsuInfosBean, so cart items and
                     * scanned goods share one representation of money and quantity.
                     */
                    private PtSsuInfosBean.SsuMarketPriceBean ssuMarketPrice;
                    private PtSsuInfosBean.SsuSellingPriceBean ssuSellingPrice;
                    private PtSsuInfosBean.ProductNumBean productNum;
                    private PtSsuInfosBean.ProductNumBean limitedNum;//限购
                    private PtSsuInfosBean.ProductNumBean ssuSellingAvailableNum;

                    /**
                     * The boolean getter is named isSelect, so the JSON property it maps to is
                     * select, not isSelect.
                     */
                    public boolean isSelect() {
                        return select;
                    }

                    /**
                     * Changes only this object; the class holds no link back to the reply it was
                     * parsed from.
                     */
                    public void setSelect(boolean select) {
                        this.select = select;
                    }

                    public int getSsuStatus() {
                        return ssuStatus;
                    }

                    public void setSsuStatus(int ssuStatus) {
                        this.ssuStatus = ssuStatus;
                    }

                    public String getSsuCode() {
                        return ssuCode;
                    }

                    public void setSsuCode(String ssuCode) {
                        this.ssuCode = ssuCode;
                    }

                    public String getSsuName() {
                        return ssuName;
                    }

                    public void setSsuName(String ssuName) {
                        this.ssuName = ssuName;
                    }

                    public String getSsuImgMain() {
                        return ssuImgMain;
                    }

                    public void setSsuImgMain(String ssuImgMain) {
                        this.ssuImgMain = ssuImgMain;
                    }

                    public String getSsuSkuSpecDesc() {
                        return ssuSkuSpecDesc;
                    }

                    public void setSsuSkuSpecDesc(String ssuSkuSpecDesc) {
                        this.ssuSkuSpecDesc = ssuSkuSpecDesc;
                    }

                    public PtSsuInfosBean.SsuMarketPriceBean getSsuMarketPrice() {
                        return ssuMarketPrice;
                    }

                    public void setSsuMarketPrice(PtSsuInfosBean.SsuMarketPriceBean ssuMarketPrice) {
                        this.ssuMarketPrice = ssuMarketPrice;
                    }

                    public PtSsuInfosBean.SsuSellingPriceBean getSsuSellingPrice() {
                        return ssuSellingPrice;
                    }

                    public void setSsuSellingPrice(PtSsuInfosBean.SsuSellingPriceBean ssuSellingPrice) {
                        this.ssuSellingPrice = ssuSellingPrice;
                    }

                    public PtSsuInfosBean.ProductNumBean getProductNum() {
                        return productNum;
                    }

                    public void setProductNum(PtSsuInfosBean.ProductNumBean productNum) {
                        this.productNum = productNum;
                    }

                    public PtSsuInfosBean.ProductNumBean getLimitedNum() {
                        return limitedNum;
                    }

                    public void setLimitedNum(PtSsuInfosBean.ProductNumBean limitedNum) {
                        this.limitedNum = limitedNum;
                    }

                    public PtSsuInfosBean.ProductNumBean getSsuSellingAvailableNum() {
                        return ssuSellingAvailableNum;
                    }

                    public void setSsuSellingAvailableNum(PtSsuInfosBean.ProductNumBean ssuSellingAvailableNum) {
                        this.ssuSellingAvailableNum = ssuSellingAvailableNum;
                    }
                }
            }
        }
    }
}
