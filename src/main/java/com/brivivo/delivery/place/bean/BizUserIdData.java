/*
 * Holds the JSON reply that carries one bizUserId, wrapped in a data object so that a parser fills
 * data.bizUserId.
 */
package com.brivivo.delivery.place.bean;

public class BizUserIdData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String bizUserId;

        public String getBizUserId() {
            return bizUserId;
        }

        public void setBizUserId(String bizUserId) {
            this.bizUserId = bizUserId;
        }
    }
}
