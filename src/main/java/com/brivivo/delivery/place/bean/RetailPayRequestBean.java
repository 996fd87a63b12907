/*
 * Carries the data for a retail pay request: order source, payment type and method, an order
 * number and note, an event field, and a list of ssuList entries. Each entry has a quantity, an
 * id, a code, a custom price and a selling-price money object. Like the response bean, it only
 * stores values, with nothing computed, defaulted or checked.
 */
package com.brivivo.delivery.place.bean;

import java.util.List;

public class RetailPayRequestBean {

    private String cartOrderSource;

    private String ordPaymentType;

    /**
     * Declared as a single String even though the name ends in List, so whatever the caller puts
     * here travels as one text value; nothing here builds or splits it.
     */
    private String eventVOList;

    private String ordPaymentMethod;
    private String orderNumber;
    private String ordOrderNote;
    private List<SsuListBean> ssuList;

    public String getCartOrderSource() {
        return cartOrderSource;
    }

    public void setCartOrderSource(String cartOrderSource) {
        this.cartOrderSource = cartOrderSource;
    }

    public String getOrdPaymentType() {
        return ordPaymentType;
    }

    public void setOrdPaymentType(String ordPaymentType) {
        this.ordPaymentType = ordPaymentType;
    }

    public String getEventVOList() {
        return eventVOList;
    }

    public void setEventVOList(String eventVOList) {
        this.eventVOList = eventVOList;
    }

    public String getOrdPaymentMethod() {
        return ordPaymentMethod;
    }

    public void setOrdPaymentMethod(String ordPaymentMethod) {
        this.ordPaymentMethod = ordPaymentMethod;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrdOrderNote() {
        return ordOrderNote;
    }

    public void setOrdOrderNote(String ordOrderNote) {
        this.ordOrderNote = ordOrderNote;
    }

    /**
     * Returns the stored list itself, not a copy. The field stays null until setSsuList is called,
     * so a caller adding items must set a list first.
     */
    public List<SsuListBean> getSsuList() {
        return ssuList;
    }

    public void setSsuList(List<SsuListBean> ssuList) {
        this.ssuList = ssuList;
    }

    /**
     * One ssuList entry. productNum and ssuId are ints and default to 0 when unset, so a 0 cannot
     * be told apart from a missing value.
     */
    public static class SsuListBean {

        /**
         * customPrice is a String while ssuSellingPrice is a money object; no code here relates
         * them, so both are kept exactly as set.
         */
        private String customPrice;
        private int productNum;
        private String ssuCode;
        private int ssuId;
        private SsuSellingPriceBean ssuSellingPrice;

        public String getCustomPrice() {
            return customPrice;
        }

        public void setCustomPrice(String customPrice) {
            this.customPrice = customPrice;
        }

        public int getProductNum() {
            return productNum;
        }

        public void setProductNum(int productNum) {
            this.productNum = productNum;
        }

        public String getSsuCode() {
            return ssuCode;
        }

        public void setSsuCode(String ssuCode) {
            this.ssuCode = ssuCode;
        }

        public int getSsuId() {
            return ssuId;
        }

        public void setSsuId(int ssuId) {
            this.ssuId = ssuId;
        }

        public SsuSellingPriceBean getSsuSellingPrice() {
            return ssuSellingPrice;
        }

        public void setSsuSellingPrice(SsuSellingPriceBean ssuSellingPrice) {
            this.ssuSellingPrice = ssuSellingPrice;
        }

        /**
         * Has the same five fields as the money types in RetailPayBean but is a separate class, so
         * a response price object cannot be assigned here directly.
         */
        public static class SsuSellingPriceBean {

            private double amount;
            private int cent;
            private int centFactor;
            private String currency;
            private String standardString;

            public double getAmount() {
                return amount;
            }

            public void setAmount(double amount) {
                this.amount = amount;
            }

            public int getCent() {
                return cent;
            }

            public void setCent(int cent) {
                this.cent = cent;
            }

            public int getCentFactor() {
                return centFactor;
            }

            public void setCentFactor(int centFactor) {
                this.centFactor = centFactor;
            }

            public String getCurrency() {
                return currency;
            }

            public void setCurrency(String currency) {
                this.currency = currency;
            }

            public String getStandardString() {
                return standardString;
            }

            public void setStandardString(String standardString) {
                this.standardString = standardString;
            }
        }
    }
}
