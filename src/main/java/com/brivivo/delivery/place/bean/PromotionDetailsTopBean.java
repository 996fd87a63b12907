/*
 * Holds one promotion's header: the rule text, the start, end and current times as strings, and a
 * flag for showing the countdown. The promoted items are grouped under each promotion text, with
 * their codes and names.
 */
package com.brivivo.delivery.place.bean;

import java.util.List;

/**
 * 促销活动详情：规则、优惠、时间
 */
public class PromotionDetailsTopBean {

    public DataBean data;

    public static class DataBean {
        public String rule;
        public String enventMark;
        public String startTime;
        public String endTime;
        public String nowTime;
        public int isDisplay;//0显示倒计时
        public List<PromotionSsuCodeVoListBean> promotionSsuCodeVoList;

        public static class PromotionSsuCodeVoListBean {
            public String promotion;
            public List<SsuCodeBean> ssuCode;

            public static class SsuCodeBean {
                public String ssuName;
                public String ssuCode;
            }
        }
    }
}
