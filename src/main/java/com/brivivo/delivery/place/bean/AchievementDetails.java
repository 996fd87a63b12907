/*
 * Holds a response made of a success flag, a code, a message and a data payload, with getters and
 * setters for every field so a property-based mapper can fill and read it. The payload, DataBean,
 * carries two whole-number counts and five nested amount objects. All five share one five-field
 * shape but are declared as separate types. Nothing is computed here: every getter returns exactly
 * what was last set, so an absent nested object stays null and an absent number stays 0.
 */
package com.brivivo.delivery.place.bean;

/**
 * The envelope fields and the payload are independent: a false success flag does not clear data,
 * and a true one does not guarantee that data was set.
 */
public class AchievementDetails {

    /**
     * Read through isSuccess rather than getSuccess, which under JavaBeans naming still gives the
     * property name success; false when never set.
     */
    private boolean success;
    /**
     * Stored and returned unchanged and null when never set, with none of the empty-text fallbacks
     * that the BaseEntityHttpResult getters apply.
     */
    private String code;
    private String message;
    /**
     * Stays null until setData is called, so getData().getActivation() throws NullPointerException
     * on an envelope without a payload.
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

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Declared static so it can be created without an enclosing AchievementDetails instance, which
     * a reflective mapper needs.
     */
    public static class DataBean {

        /**
         * These are primitive ints, so the value is 0 both when it really is zero and when it was
         * never set, and the two cases can't be told apart here.
         */
        private int activation;
        private int development;
        /**
         * Each of the five amount objects has its own class, so a method written for one can't
         * take another without a shared type, and any change to the shape must be repeated in all
         * five.
         */
        private FirstLessHundredBean firstLessHundred;
        private FirstOfflineBean firstOffline;
        private FirstOnlineBean firstOnline;
        private OldOfflineBean oldOffline;
        private OldOnlineBean oldOnline;

        public int getActivation() {
            return activation;
        }

        public void setActivation(int activation) {
            this.activation = activation;
        }

        public int getDevelopment() {
            return development;
        }

        public void setDevelopment(int development) {
            this.development = development;
        }

        public FirstLessHundredBean getFirstLessHundred() {
            return firstLessHundred;
        }

        public void setFirstLessHundred(FirstLessHundredBean firstLessHundred) {
            this.firstLessHundred = firstLessHundred;
        }

        public FirstOfflineBean getFirstOffline() {
            return firstOffline;
        }

        public void setFirstOffline(FirstOfflineBean firstOffline) {
            this.firstOffline = firstOffline;
        }

        public FirstOnlineBean getFirstOnline() {
            return firstOnline;
        }

        public void setFirstOnline(FirstOnlineBean firstOnline) {
            this.firstOnline = firstOnline;
        }

        public OldOfflineBean getOldOffline() {
            return oldOffline;
        }

        public void setOldOffline(OldOfflineBean oldOffline) {
            this.oldOffline = oldOffline;
        }

        public OldOnlineBean getOldOnline() {
            return oldOnline;
        }

        public void setOldOnline(OldOnlineBean oldOnline) {
            this.oldOnline = oldOnline;
        }

        /**
         * Has the same five fields as FirstOfflineBean, FirstOnlineBean, OldOfflineBean and
         * OldOnlineBean. The classes share no supertype, so moving a value between them means
         * copying it field by field.
         */
        public static class FirstLessHundredBean {

            /**
             * amount is a double while cent and standardString are text; nothing here keeps them
             * consistent, so each holds only what the data source supplied.
             */
            private double amount;
            private String cent;
            /**
             * Returned as stored and 0 when absent; no code in this class uses it to derive amount
             * or cent.
             */
            private int centFactor;
            private String currency;
            private String standardString;

            public double getAmount() {
                return amount;
            }

            public void setAmount(double amount) {
                this.amount = amount;
            }

            public String getCent() {
                return cent;
            }

            public void setCent(String cent) {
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

        /**
         * The second amount class of the same shape. Its numbers default to 0 and its text fields
         * to null, just as in FirstLessHundredBean.
         */
        public static class FirstOfflineBean {

            /**
             * A double holds decimal values as binary approximations, so arithmetic on getAmount
             * results can show rounding: 0.1 + 0.2 gives 0.30000000000000004.
             */
            private double amount;
            private String cent;
            private int centFactor;
            private String currency;
            private String standardString;

            public double getAmount() {
                return amount;
            }

            public void setAmount(double amount) {
                this.amount = amount;
            }

            public String getCent() {
                return cent;
            }

            public void setCent(String cent) {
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

        /**
         * The third amount class. Its setters accept any value, including a negative amount or a
         * null currency, without checks.
         */
        public static class FirstOnlineBean {

            private double amount;
            private String cent;
            private int centFactor;
            private String currency;
            private String standardString;

            public double getAmount() {
                return amount;
            }

            public void setAmount(double amount) {
                this.amount = amount;
            }

            public String getCent() {
                return cent;
            }

            public void setCent(String cent) {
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

        /**
         * The fourth amount class. The five amount fields of DataBean are independent objects, so
         * setting one leaves the others null.
         */
        public static class OldOfflineBean {

            private double amount;
            private String cent;
            private int centFactor;
            private String currency;
            private String standardString;

            public double getAmount() {
                return amount;
            }

            public void setAmount(double amount) {
                this.amount = amount;
            }

            public String getCent() {
                return cent;
            }

            public void setCent(String cent) {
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

        /**
         * The last amount class. Like the others it has only the implicit no-argument constructor,
         * so instances start empty and are filled through the setters.
         */
        public static class OldOnlineBean {

            private double amount;
            private String cent;
            private int centFactor;
            private String currency;
            private String standardString;

            public double getAmount() {
                return amount;
            }

            public void setAmount(double amount) {
                this.amount = amount;
            }

            public String getCent() {
                return cent;
            }

            public void setCent(String cent) {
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
