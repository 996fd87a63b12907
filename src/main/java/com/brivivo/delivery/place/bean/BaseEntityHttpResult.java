/*
 * A response base whose getters replace empty values with fallbacks, "" for state and "error" for
 * messageContent. Its paramsJson method parses JSON text into an instance with fastjson.
 */
package com.brivivo.delivery.place.bean;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.brivivo.delivery.place.utils.ProveUtil;

import java.io.Serializable;

public class BaseEntityHttpResult implements Serializable {
    /**
     * These fields are public, so reading state or messageContent directly skips the fallbacks
     * that the getters apply.
     */
    public String state;// 程序返回状态
    public String messageContent;// 返回给用户的信息提示语

    public String getState() {

        return ProveUtil.isTextEmpty(state) ? "" : state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMessageContent() {
        return ProveUtil.isTextEmpty(messageContent) ? "error" : messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }


    /**
     * Malformed text raises fastjson's JSONException, which is unchecked.
     */
    public static BaseEntityHttpResult paramsJson(String str) throws JSONException {
        return JSONObject.parseObject(str, BaseEntityHttpResult.class);
    }


}
