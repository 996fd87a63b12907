/*
 * A Baidu map suggestion entry paired with a selection flag.
 */
package com.brivivo.delivery.place.bean;

import com.baidu.mapapi.search.sug.SuggestionResult;

import java.io.Serializable;

public class PoiResultBean implements Serializable {

    public SuggestionResult.SuggestionInfo baiduBean;
    public boolean isSelect;

    @Override
    public String toString() {
        // baiduBean must be set first or this throws NullPointerException. The result joins key,
        // address, city, district and tag with colons, and a null part prints as "null": key "A"
        // with no tag ends in ":null".
        return this.baiduBean.key
                + ":" + this.baiduBean.address
                + ":" + this.baiduBean.city
                + ":" + this.baiduBean.district
                + ":" + this.baiduBean.tag;
    }
}
