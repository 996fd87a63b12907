/*
 * Holds maintenance progress as three counts: items to be maintained, finished and not maintained.
 * The counts sit inside a data object and are read through getters and setters.
 */
package com.brivivo.delivery.place.bean;

/**
 * 维护进度
 */
public class SaleScheduleBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Ints default to 0, so a count that the reply leaves out reads as zero.
         */
        private int tobeMaintained;
        private int finishMaintained;
        private int noMaintained;

        public int getTobeMaintained() {
            return tobeMaintained;
        }

        public void setTobeMaintained(int tobeMaintained) {
            this.tobeMaintained = tobeMaintained;
        }

        public int getFinishMaintained() {
            return finishMaintained;
        }

        public void setFinishMaintained(int finishMaintained) {
            this.finishMaintained = finishMaintained;
        }

        public int getNoMaintained() {
            return noMaintained;
        }

        public void setNoMaintained(int noMaintained) {
            this.noMaintained = noMaintained;
        }
    }
}
