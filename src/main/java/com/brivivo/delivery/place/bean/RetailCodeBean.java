/*
 * Holds a nested result record made only of private fields with matching getters and setters, with
 * no logic, validation or derived values anywhere in the file. The top level carries a success
 * flag, a code and a message and wraps one DataBean. That DataBean adds its own status flags and
 * text plus a list of PtSsuInfosBean entries. Each entry holds item attributes and references to
 * small nested holders, three for money-like values and four for count-like values. Every setter
 * stores exactly the value passed in, so callers own any consistency between fields and must
 * null-check nested objects they have not set.
 */
package com.brivivo.delivery.place.bean;

import java.util.ArrayList;

/**
 * Top-level wrapper. A freshly constructed instance has success false, code, message and data
 * null, and nothing in the class changes that until a setter is called.
 */
public class RetailCodeBean {

    /**
     * This flag is separate from DataBean's own success flag. Setting one never changes the other,
     * so a reader must decide which one to check.
     */
    private boolean success;
    /**
     * Here the code is a String, while DataBean keeps its code as a plain Object, so the two
     * cannot be compared without a cast or conversion.
     */
    private String code;
    private String message;
    /**
     * Stays null until setData is called. A chained call such as getData().getPtSsuInfos() on an
     * unset wrapper therefore throws NullPointerException.
     */
    private DataBean data;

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

    /**
     * Stores the given reference as is, so later changes made through that DataBean are visible
     * through getData, and passing null clears it.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Inner payload, declared static so it can be created without an enclosing RetailCodeBean
     * instance. It keeps its own success flag and message alongside those of the wrapper.
     */
    public static class DataBean {

        /**
         * processing, fail and success are three independent booleans that all default to false.
         * No code here keeps them mutually exclusive, so all three can be true, or all false, at
         * once.
         */
        private boolean processing;
        private boolean fail;
        private boolean success;
        /**
         * Free-form status text. Nothing ties its value to the three boolean flags above.
         */
        private String status;
        private String message;
        /**
         * Typed as Object, so any value can be stored. getCode hands it back uncast, and callers
         * must check its runtime type themselves.
         */
        private Object code;
        /**
         * The declared type is ArrayList rather than List, so only an ArrayList or a subclass can
         * be passed to the setter. The field stays null until set, which is distinct from an empty
         * list.
         */
        private ArrayList<PtSsuInfosBean> ptSsuInfos;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Object getCode() {
            return code;
        }

        public void setCode(Object code) {
            this.code = code;
        }

        /**
         * Returns the stored list itself, so adding or removing entries through the result changes
         * what this bean holds.
         */
        public ArrayList<PtSsuInfosBean> getPtSsuInfos() {
            return ptSsuInfos;
        }

        /**
         * Keeps the caller's list by reference without copying. Later edits to that list show
         * through getPtSsuInfos, and null is accepted.
         */
        public void setPtSsuInfos(ArrayList<PtSsuInfosBean> ptSsuInfos) {
            this.ptSsuInfos = ptSsuInfos;
        }

        /**
         * Reports only the stored flag. It does not inspect status or the list contents.
         */
        public boolean isProcessing() {
            return processing;
        }

        public void setProcessing(boolean processing) {
            this.processing = processing;
        }

        public boolean isFail() {
            return fail;
        }

        public void setFail(boolean fail) {
            this.fail = fail;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        /**
         * One item entry in the list. Primitive int fields default to 0 and reference fields to
         * null, so an unset id reads as 0 rather than as absent, and a caller cannot tell an unset
         * id from a stored 0.
         */
        public static class PtSsuInfosBean {

            /**
             * An int id, so values beyond Integer.MAX_VALUE cannot be held here.
             */
            private int ssuId;
            private String ssuName;
            private String ssuCode;
            private int ssuSkuId;
            private int ssuPartnerId;
            private String ssuSkuCode;
            private int ssuComId;
            /**
             * The brand id is a String while the sibling ids are ints, so callers comparing or
             * sorting ids must handle the two kinds separately.
             */
            private String ssuBrandId;
            private String ssuBrandName;
            /**
             * The category levels follow the pattern Rootid/Rootname, Fstid/Fstname, Secid/Secname
             * and Thdid/Thdname. Each id and its name are set independently, and nothing keeps a
             * pair in step.
             */
            private int ssuCategoryRootid;
            private String ssuCategoryRootname;
            private int ssuCategoryFstid;
            private String ssuCategoryFstname;
            private int ssuCategorySecid;
            private String ssuCategorySecname;
            private int ssuCategoryThdid;
            private String ssuCategoryThdname;
            private int ssuUnitId;
            private String ssuUnit;
            private String ssuSpec;
            private String ssuAlias;
            private String ssuImgMain;
            /**
             * Plain int with a default of 0. No constants or checks in this file limit its range.
             */
            private int ssuStatus;
            /**
             * The six holder fields below start null. Each must be set explicitly before it is
             * read through, for example getSsuSellingPrice().getCent().
             */
            private SsuSellingPriceBean ssuSellingPrice;
            private SsuMarketPriceBean ssuMarketPrice;
            private SsuPricingBean ssuPricing;
            private SsuSellingAvailableNumBean ssuSellingAvailableNum;
            private SsuSellingLockedNumBean ssuSellingLockedNum;
            private SsuBookedNumBean ssuBookedNum;
            private int sourceType;
            /**
             * Shelf, create and update times are kept as raw Strings. This class does no parsing
             * or ordering, so any format checks fall to the caller.
             */
            private String ssuShelfTime;
            private int ssuSiteId;
            private String ssuManufacturerId;
            private String ssuManufacturerName;
            /**
             * The Object-typed fields from here down accept any value, including null. Their
             * getters return them uncast, so code reading them has to test the runtime type first.
             */
            private Object ssuModelId;
            private Object ssuModelName;
            private Object ssuManufacturingDate;
            private Object ssuExpirationDate;
            private Object storageTemperature;
            private String ssuIsMark;
            private String createTime;
            private String updateTime;
            private Object comId;
            private Object comName;
            private Object firstEntryName;
            private Object secondEntryName;
            /**
             * ssuNameSpell is a String while the other Spell fields are Object, so only this one
             * can be used as text without a cast.
             */
            private String ssuNameSpell;
            private Object ssuBrandNameSpell;
            private Object ssuAliasSpell;
            private Object ssuManufacturerNameSpell;
            private Object specialPrice;
            /**
             * The field is named isAdd, but its accessors are isAdd() and setAdd(). Under
             * JavaBeans naming rules the resulting property is called add, not isAdd.
             */
            private boolean isAdd;
            private ProductNumBean productNum;

            /**
             * Returns the stored flag, which is false until setAdd(true) is called.
             */
            public boolean isAdd() {
                return isAdd;
            }

            /**
             * Assigns through the field name directly, because the parameter is named add and does
             * not shadow it.
             */
            public void setAdd(boolean add) {
                isAdd = add;
            }


            /**
             * Declared after the methods but still an ordinary instance field with a null default.
             * It is a String that stands apart from the three money holders, and no code here
             * converts between them.
             */
            private String customPrice;

            public String getCustomPrice() {
                return customPrice;
            }

            public void setCustomPrice(String customPrice) {
                this.customPrice = customPrice;
            }

            /**
             * Returns null until setProductNum is called, unlike the int fields, which read as 0.
             */
            public ProductNumBean getProductNum() {
                return productNum;
            }

            /**
             * Stores the holder by reference, so updating its num or quantity later changes what
             * this entry reports.
             */
            public void setProductNum(ProductNumBean productNum) {
                this.productNum = productNum;
            }

            public int getSsuId() {
                return ssuId;
            }

            public void setSsuId(int ssuId) {
                this.ssuId = ssuId;
            }

            /**
             * Returns whatever object was stored, or null. No conversion to String is done here.
             */
            public Object getFirstEntryName() {
                return firstEntryName;
            }

            public void setFirstEntryName(Object firstEntryName) {
                this.firstEntryName = firstEntryName;
            }

            public Object getSecondEntryName() {
                return secondEntryName;
            }

            public void setSecondEntryName(Object secondEntryName) {
                this.secondEntryName = secondEntryName;
            }

            public String getSsuName() {
                return ssuName;
            }

            public void setSsuName(String ssuName) {
                this.ssuName = ssuName;
            }

            public String getSsuCode() {
                return ssuCode;
            }

            public void setSsuCode(String ssuCode) {
                this.ssuCode = ssuCode;
            }

            /**
             * Like the other int getters, this returns 0 when the value was never set.
             */
            public int getSsuSkuId() {
                return ssuSkuId;
            }

            public void setSsuSkuId(int ssuSkuId) {
                this.ssuSkuId = ssuSkuId;
            }

            public int getSsuPartnerId() {
                return ssuPartnerId;
            }

            public void setSsuPartnerId(int ssuPartnerId) {
                this.ssuPartnerId = ssuPartnerId;
            }

            public String getSsuSkuCode() {
                return ssuSkuCode;
            }

            public void setSsuSkuCode(String ssuSkuCode) {
                this.ssuSkuCode = ssuSkuCode;
            }

            public int getSsuComId() {
                return ssuComId;
            }

            public void setSsuComId(int ssuComId) {
                this.ssuComId = ssuComId;
            }

            /**
             * Returns a String id, which may be null, unlike the int ids that default to 0.
             */
            public String getSsuBrandId() {
                return ssuBrandId;
            }

            public void setSsuBrandId(String ssuBrandId) {
                this.ssuBrandId = ssuBrandId;
            }

            public String getSsuBrandName() {
                return ssuBrandName;
            }

            public void setSsuBrandName(String ssuBrandName) {
                this.ssuBrandName = ssuBrandName;
            }

            public int getSsuCategoryRootid() {
                return ssuCategoryRootid;
            }

            public void setSsuCategoryRootid(int ssuCategoryRootid) {
                this.ssuCategoryRootid = ssuCategoryRootid;
            }

            public String getSsuCategoryRootname() {
                return ssuCategoryRootname;
            }

            public void setSsuCategoryRootname(String ssuCategoryRootname) {
                this.ssuCategoryRootname = ssuCategoryRootname;
            }

            public int getSsuCategoryFstid() {
                return ssuCategoryFstid;
            }

            public void setSsuCategoryFstid(int ssuCategoryFstid) {
                this.ssuCategoryFstid = ssuCategoryFstid;
            }

            public String getSsuCategoryFstname() {
                return ssuCategoryFstname;
            }

            public void setSsuCategoryFstname(String ssuCategoryFstname) {
                this.ssuCategoryFstname = ssuCategoryFstname;
            }

            public int getSsuCategorySecid() {
                return ssuCategorySecid;
            }

            public void setSsuCategorySecid(int ssuCategorySecid) {
                this.ssuCategorySecid = ssuCategorySecid;
            }

            public String getSsuCategorySecname() {
                return ssuCategorySecname;
            }

            public void setSsuCategorySecname(String ssuCategorySecname) {
                this.ssuCategorySecname = ssuCategorySecname;
            }

            public int getSsuCategoryThdid() {
                return ssuCategoryThdid;
            }

            public void setSsuCategoryThdid(int ssuCategoryThdid) {
                this.ssuCategoryThdid = ssuCategoryThdid;
            }

            public String getSsuCategoryThdname() {
                return ssuCategoryThdname;
            }

            public void setSsuCategoryThdname(String ssuCategoryThdname) {
                this.ssuCategoryThdname = ssuCategoryThdname;
            }

            public int getSsuUnitId() {
                return ssuUnitId;
            }

            public void setSsuUnitId(int ssuUnitId) {
                this.ssuUnitId = ssuUnitId;
            }

            public String getSsuUnit() {
                return ssuUnit;
            }

            public void setSsuUnit(String ssuUnit) {
                this.ssuUnit = ssuUnit;
            }

            public String getSsuSpec() {
                return ssuSpec;
            }

            public void setSsuSpec(String ssuSpec) {
                this.ssuSpec = ssuSpec;
            }

            public String getSsuAlias() {
                return ssuAlias;
            }

            public void setSsuAlias(String ssuAlias) {
                this.ssuAlias = ssuAlias;
            }

            public String getSsuImgMain() {
                return ssuImgMain;
            }

            public void setSsuImgMain(String ssuImgMain) {
                this.ssuImgMain = ssuImgMain;
            }

            /**
             * Returns the raw int. No mapping to named states exists in this class.
             */
            public int getSsuStatus() {
                return ssuStatus;
            }

            public void setSsuStatus(int ssuStatus) {
                this.ssuStatus = ssuStatus;
            }

            /**
             * May return null. The cent and amount inside are only meaningful once a
             * SsuSellingPriceBean has been set.
             */
            public SsuSellingPriceBean getSsuSellingPrice() {
                return ssuSellingPrice;
            }

            public void setSsuSellingPrice(SsuSellingPriceBean ssuSellingPrice) {
                this.ssuSellingPrice = ssuSellingPrice;
            }

            public SsuMarketPriceBean getSsuMarketPrice() {
                return ssuMarketPrice;
            }

            public void setSsuMarketPrice(SsuMarketPriceBean ssuMarketPrice) {
                this.ssuMarketPrice = ssuMarketPrice;
            }

            public SsuPricingBean getSsuPricing() {
                return ssuPricing;
            }

            public void setSsuPricing(SsuPricingBean ssuPricing) {
                this.ssuPricing = ssuPricing;
            }

            /**
             * The available, locked and booked holders are three separate objects. Nothing here
             * adds or subtracts them, so any total a caller needs must be computed outside.
             */
            public SsuSellingAvailableNumBean getSsuSellingAvailableNum() {
                return ssuSellingAvailableNum;
            }

            public void setSsuSellingAvailableNum(SsuSellingAvailableNumBean ssuSellingAvailableNum) {
                this.ssuSellingAvailableNum = ssuSellingAvailableNum;
            }

            public SsuSellingLockedNumBean getSsuSellingLockedNum() {
                return ssuSellingLockedNum;
            }

            public void setSsuSellingLockedNum(SsuSellingLockedNumBean ssuSellingLockedNum) {
                this.ssuSellingLockedNum = ssuSellingLockedNum;
            }

            public SsuBookedNumBean getSsuBookedNum() {
                return ssuBookedNum;
            }

            public void setSsuBookedNum(SsuBookedNumBean ssuBookedNum) {
                this.ssuBookedNum = ssuBookedNum;
            }

            /**
             * Raw int with a default of 0, and nothing here restricts its values.
             */
            public int getSourceType() {
                return sourceType;
            }

            public void setSourceType(int sourceType) {
                this.sourceType = sourceType;
            }

            public String getSsuShelfTime() {
                return ssuShelfTime;
            }

            public void setSsuShelfTime(String ssuShelfTime) {
                this.ssuShelfTime = ssuShelfTime;
            }

            public int getSsuSiteId() {
                return ssuSiteId;
            }

            public void setSsuSiteId(int ssuSiteId) {
                this.ssuSiteId = ssuSiteId;
            }

            public String getSsuManufacturerId() {
                return ssuManufacturerId;
            }

            public void setSsuManufacturerId(String ssuManufacturerId) {
                this.ssuManufacturerId = ssuManufacturerId;
            }

            public String getSsuManufacturerName() {
                return ssuManufacturerName;
            }

            public void setSsuManufacturerName(String ssuManufacturerName) {
                this.ssuManufacturerName = ssuManufacturerName;
            }

            public Object getSsuModelId() {
                return ssuModelId;
            }

            public void setSsuModelId(Object ssuModelId) {
                this.ssuModelId = ssuModelId;
            }

            public Object getSsuModelName() {
                return ssuModelName;
            }

            public void setSsuModelName(Object ssuModelName) {
                this.ssuModelName = ssuModelName;
            }

            public Object getSsuManufacturingDate() {
                return ssuManufacturingDate;
            }

            public void setSsuManufacturingDate(Object ssuManufacturingDate) {
                this.ssuManufacturingDate = ssuManufacturingDate;
            }

            public Object getSsuExpirationDate() {
                return ssuExpirationDate;
            }

            public void setSsuExpirationDate(Object ssuExpirationDate) {
                this.ssuExpirationDate = ssuExpirationDate;
            }

            public Object getStorageTemperature() {
                return storageTemperature;
            }

            public void setStorageTemperature(Object storageTemperature) {
                this.storageTemperature = storageTemperature;
            }

            /**
             * A String rather than a boolean, so any truth test on it depends on the caller's own
             * comparison.
             */
            public String getSsuIsMark() {
                return ssuIsMark;
            }

            public void setSsuIsMark(String ssuIsMark) {
                this.ssuIsMark = ssuIsMark;
            }

            /**
             * Returns the stored text unchanged. An unset value is null, not an empty string.
             */
            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(String updateTime) {
                this.updateTime = updateTime;
            }

            public Object getComId() {
                return comId;
            }

            public void setComId(Object comId) {
                this.comId = comId;
            }

            public Object getComName() {
                return comName;
            }

            public void setComName(Object comName) {
                this.comName = comName;
            }

            public String getSsuNameSpell() {
                return ssuNameSpell;
            }

            public void setSsuNameSpell(String ssuNameSpell) {
                this.ssuNameSpell = ssuNameSpell;
            }

            public Object getSsuBrandNameSpell() {
                return ssuBrandNameSpell;
            }

            public void setSsuBrandNameSpell(Object ssuBrandNameSpell) {
                this.ssuBrandNameSpell = ssuBrandNameSpell;
            }

            public Object getSsuAliasSpell() {
                return ssuAliasSpell;
            }

            public void setSsuAliasSpell(Object ssuAliasSpell) {
                this.ssuAliasSpell = ssuAliasSpell;
            }

            public Object getSsuManufacturerNameSpell() {
                return ssuManufacturerNameSpell;
            }

            public void setSsuManufacturerNameSpell(Object ssuManufacturerNameSpell) {
                this.ssuManufacturerNameSpell = ssuManufacturerNameSpell;
            }

            /**
             * Object-typed and independent of both customPrice and the price holders. Setting it
             * does not change what getSsuSellingPrice returns.
             */
            public Object getSpecialPrice() {
                return specialPrice;
            }

            public void setSpecialPrice(Object specialPrice) {
                this.specialPrice = specialPrice;
            }

            /**
             * A money holder with the same five fields as SsuMarketPriceBean and SsuPricingBean.
             * The three are distinct types, so one cannot be assigned to another's field without
             * copying each value.
             */
            public static class SsuSellingPriceBean {

                /**
                 * cent, amount and centFactor are stored separately and never derived from one
                 * another. For example, setCent(1250) leaves amount at 0.0 and centFactor at 0
                 * until each is set on its own.
                 */
                private int cent;
                private String currency;
                private String standardString;
                /**
                 * amount is a double, so it can carry fractions while cent is whole. Any agreement
                 * between the two is left to whoever fills the bean.
                 */
                private double amount;
                /**
                 * Defaults to 0. A caller that divides cent by this value needs its own zero
                 * check.
                 */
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

                /**
                 * Returns text that is kept apart from cent and amount. It is not rebuilt when
                 * those change.
                 */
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
             * Same layout as SsuSellingPriceBean but a separate type. Its fields follow the same
             * rules: no derivation and defaults of 0, 0.0 and null.
             */
            public static class SsuMarketPriceBean {

                /**
                 * cent and amount here are independent of the selling price's values. Setting one
                 * holder never touches the other.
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

            /**
             * A third money holder with the same layout. Only getSsuPricing and setSsuPricing
             * reach it.
             */
            public static class SsuPricingBean {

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

            /**
             * A count holder in which num and the conversion ratio are ints and quantity is a
             * double. None of the three is computed from the others, so setNum(5) with a ratio of
             * 2 still leaves quantity at 0.0 until it is set.
             */
            public static class SsuSellingAvailableNumBean {

                private int num;
                private String unit;
                /**
                 * Defaults to 0. Any caller that divides by this ratio must guard against zero
                 * itself.
                 */
                private int quantityToNumConversionRatio;
                /**
                 * A double, so fractional amounts can be held here even though num is whole.
                 */
                private double quantity;

                public int getNum() {
                    return num;
                }

                public void setNum(int num) {
                    this.num = num;
                }

                public String getUnit() {
                    return unit;
                }

                public void setUnit(String unit) {
                    this.unit = unit;
                }

                public int getQuantityToNumConversionRatio() {
                    return quantityToNumConversionRatio;
                }

                public void setQuantityToNumConversionRatio(int quantityToNumConversionRatio) {
                    this.quantityToNumConversionRatio = quantityToNumConversionRatio;
                }

                public double getQuantity() {
                    return quantity;
                }

                public void setQuantity(double quantity) {
                    this.quantity = quantity;
                }
            }

            /**
             * Same layout as SsuSellingAvailableNumBean but a separate type. Values set here are
             * not reflected in the available or booked holders.
             */
            public static class SsuSellingLockedNumBean {

                /**
                 * As in the sibling holders, num, ratio and quantity are set independently and
                 * nothing here checks them against one another.
                 */
                private int num;
                private String unit;
                private int quantityToNumConversionRatio;
                private double quantity;

                public int getNum() {
                    return num;
                }

                public void setNum(int num) {
                    this.num = num;
                }

                public String getUnit() {
                    return unit;
                }

                public void setUnit(String unit) {
                    this.unit = unit;
                }

                public int getQuantityToNumConversionRatio() {
                    return quantityToNumConversionRatio;
                }

                public void setQuantityToNumConversionRatio(int quantityToNumConversionRatio) {
                    this.quantityToNumConversionRatio = quantityToNumConversionRatio;
                }

                public double getQuantity() {
                    return quantity;
                }

                public void setQuantity(double quantity) {
                    this.quantity = quantity;
                }
            }

            /**
             * A third count holder with the same four fields. It is reached only through
             * getSsuBookedNum and setSsuBookedNum.
             */
            public static class SsuBookedNumBean {

                private int num;
                private String unit;
                private int quantityToNumConversionRatio;
                /**
                 * Also a double. Copying it into ProductNumBean, whose quantity is an int, needs
                 * an explicit narrowing cast that drops any fraction.
                 */
                private double quantity;

                public int getNum() {
                    return num;
                }

                public void setNum(int num) {
                    this.num = num;
                }

                public String getUnit() {
                    return unit;
                }

                public void setUnit(String unit) {
                    this.unit = unit;
                }

                public int getQuantityToNumConversionRatio() {
                    return quantityToNumConversionRatio;
                }

                public void setQuantityToNumConversionRatio(int quantityToNumConversionRatio) {
                    this.quantityToNumConversionRatio = quantityToNumConversionRatio;
                }

                public double getQuantity() {
                    return quantity;
                }

                public void setQuantity(double quantity) {
                    this.quantity = quantity;
                }
            }

            /**
             * Has the same field names as the count holders, except that quantity is an int. For
             * example, 2.5 cannot be stored here, and a cast such as (int) 2.5 gives 2.
             */
            public static class ProductNumBean {

                private int num;
                private String unit;
                /**
                 * Defaults to 0 like the other ratios, and nothing links it to num or quantity.
                 */
                private int quantityToNumConversionRatio;
                /**
                 * An int where the sibling holders use double. This is the only structural
                 * difference between them.
                 */
                private int quantity;

                public int getNum() {
                    return num;
                }

                public void setNum(int num) {
                    this.num = num;
                }

                public String getUnit() {
                    return unit;
                }

                public void setUnit(String unit) {
                    this.unit = unit;
                }

                public int getQuantityToNumConversionRatio() {
                    return quantityToNumConversionRatio;
                }

                public void setQuantityToNumConversionRatio(int quantityToNumConversionRatio) {
                    this.quantityToNumConversionRatio = quantityToNumConversionRatio;
                }

                public int getQuantity() {
                    return quantity;
                }

                /**
                 * Takes an int, so callers passing a double from another holder must cast, and the
                 * cast truncates toward zero.
                 */
                public void setQuantity(int quantity) {
                    this.quantity = quantity;
                }
            }
        }
    }
}
