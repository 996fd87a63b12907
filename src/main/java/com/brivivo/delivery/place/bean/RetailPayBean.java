/*
 * Holds a retail payment response as a tree of plain mutable objects. The top level carries a
 * success flag, a code and a message, and data leads through DataBean to BuildOrderVoBean.
 * BuildOrderVoBean holds order numbers, payment type and method codes with their names, a creation
 * time, a pay link and three money objects. Nothing is computed here: every accessor reads or
 * writes one field, so each value is exactly what a caller or mapper set. A reader walks
 * getData(), then getBuildOrderVo(), then the money getters, and any level may still be null if it
 * was never set.
 */
package com.brivivo.delivery.place.bean;

/**
 * There is no constructor logic or validation, and fields start as false or null, so a half-filled
 * response can exist and callers must check each level before going deeper.
 */
public class RetailPayBean {

    /**
     * success and code are independent fields with nothing keeping them consistent, so a caller
     * that checks only one of them learns only what was set for that one.
     */
    private boolean success;
    private String message;
    private DataBean data;
    private String code;

    /**
     * Named isSuccess rather than getSuccess, following the JavaBeans rule for boolean properties,
     * so bean-based tools see a property called success; renaming it changes that property name.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Wraps one BuildOrderVoBean. As a static nested class it can be created without a
     * RetailPayBean instance, e.g. new RetailPayBean.DataBean().
     */
    public static class DataBean {

        private BuildOrderVoBean buildOrderVo;

        public BuildOrderVoBean getBuildOrderVo() {
            return buildOrderVo;
        }

        public void setBuildOrderVo(BuildOrderVoBean buildOrderVo) {
            this.buildOrderVo = buildOrderVo;
        }

        /**
         * Identifiers, codes and the creation time are all kept as String, so no parsing or format
         * check happens here. The three money fields are separate objects, and each may be null.
         */
        public static class BuildOrderVoBean {

            private String createTime;
            private OrdCommodityPriceBean ordCommodityPrice;
            private String ordOrderMchId;
            private String ordOrderNo;
            private OrdOrderTotalPriceBean ordOrderTotalPrice;
            private String ordPaymentMethod;
            private String ordPaymentMethodName;
            private String ordPaymentType;
            private String ordPaymentTypeName;
            private String outerOrderNum;
            /**
             * Kept as a plain String; getPayURl and setPayURl use this exact casing, so any
             * name-based mapping must match it as written.
             */
            private String payURl;
            private ReplayMoneyBean replayMoney;

            public ReplayMoneyBean getReplayMoney() {
                return replayMoney;
            }

            public void setReplayMoney(ReplayMoneyBean replayMoney) {
                this.replayMoney = replayMoney;
            }

            /**
             * ReplayMoneyBean, OrdOrderTotalPriceBean and OrdCommodityPriceBean have the same five
             * fields but are distinct types. A value of one cannot be assigned to a field of
             * another, and a change to one class does not carry over to the others.
             */
            public static class ReplayMoneyBean{

                /**
                 * amount (a double) and cent and centFactor (ints) are set independently, and no
                 * code here derives one from another, so they can disagree if a writer sets only
                 * some of them.
                 */
                private int cent;
                private String currency;
                private String standardString;
                private double amount;
                private int centFactor;

                public int getCent() {
                    return cent;
                }

                public void setCent(int cent) {
                    this.cent = cent;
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

                public double getAmount() {
                    return amount;
                }

                public void setAmount(double amount) {
                    this.amount = amount;
                }

                public int getCentFactor() {
                    return centFactor;
                }

                public void setCentFactor(int centFactor) {
                    this.centFactor = centFactor;
                }
            }

            public String getOuterOrderNum() {
                return outerOrderNum;
            }

            public void setOuterOrderNum(String outerOrderNum) {
                this.outerOrderNum = outerOrderNum;
            }

            public String getOrdOrderMchId() {
                return ordOrderMchId;
            }

            public void setOrdOrderMchId(String ordOrderMchId) {
                this.ordOrderMchId = ordOrderMchId;
            }

            public String getOrdOrderNo() {
                return ordOrderNo;
            }

            public void setOrdOrderNo(String ordOrderNo) {
                this.ordOrderNo = ordOrderNo;
            }

            /**
             * Returns the stored object itself, so changes a caller makes through it show up in
             * this order.
             */
            public OrdOrderTotalPriceBean getOrdOrderTotalPrice() {
                return ordOrderTotalPrice;
            }

            public void setOrdOrderTotalPrice(OrdOrderTotalPriceBean ordOrderTotalPrice) {
                this.ordOrderTotalPrice = ordOrderTotalPrice;
            }

            public OrdCommodityPriceBean getOrdCommodityPrice() {
                return ordCommodityPrice;
            }

            public void setOrdCommodityPrice(OrdCommodityPriceBean ordCommodityPrice) {
                this.ordCommodityPrice = ordCommodityPrice;
            }

            public String getOrdPaymentType() {
                return ordPaymentType;
            }

            public void setOrdPaymentType(String ordPaymentType) {
                this.ordPaymentType = ordPaymentType;
            }

            public String getOrdPaymentMethod() {
                return ordPaymentMethod;
            }

            public void setOrdPaymentMethod(String ordPaymentMethod) {
                this.ordPaymentMethod = ordPaymentMethod;
            }

            public String getOrdPaymentMethodName() {
                return ordPaymentMethodName;
            }

            public void setOrdPaymentMethodName(String ordPaymentMethodName) {
                this.ordPaymentMethodName = ordPaymentMethodName;
            }

            public String getOrdPaymentTypeName() {
                return ordPaymentTypeName;
            }

            public void setOrdPaymentTypeName(String ordPaymentTypeName) {
                this.ordPaymentTypeName = ordPaymentTypeName;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getPayURl() {
                return payURl;
            }

            public void setPayURl(String payURl) {
                this.payURl = payURl;
            }


            /**
             * Holds the value behind getOrdOrderTotalPrice. Nothing in this class ties it to the
             * commodity price, so the total and the commodity price are whatever was set for each.
             */
            public static class OrdOrderTotalPriceBean {

                private double amount;
                private int cent;
                private int centFactor;
                private String currency;
                private String standardString;

                public int getCent() {
                    return cent;
                }

                public void setCent(int cent) {
                    this.cent = cent;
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

                public double getAmount() {
                    return amount;
                }

                public void setAmount(double amount) {
                    this.amount = amount;
                }

                public int getCentFactor() {
                    return centFactor;
                }

                public void setCentFactor(int centFactor) {
                    this.centFactor = centFactor;
                }
            }

            /**
             * Holds the value behind getOrdCommodityPrice; its currency and standardString are
             * free strings with no check against the amount fields.
             */
            public static class OrdCommodityPriceBean {

                private double amount;
                private int cent;
                private int centFactor;
                private String currency;
                private String standardString;

                public int getCent() {
                    return cent;
                }

                public void setCent(int cent) {
                    this.cent = cent;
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

                public double getAmount() {
                    return amount;
                }

                public void setAmount(double amount) {
                    this.amount = amount;
                }

                public int getCentFactor() {
                    return centFactor;
                }

                public void setCentFactor(int centFactor) {
                    this.centFactor = centFactor;
                }
            }
        }
    }
}
