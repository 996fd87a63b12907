/*
 * Base response fields (success, message, buttomType, state and messageContent) plus shared
 * result-value constants; DeliveryLineBean extends it.
 */
package com.brivivo.delivery.place.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BaseDataBean implements Serializable {

    public static String RESULT_TOKEN_ERROR = "tokenError";
    public static String RESULT_TOKEN_PAST_DUE = "tokenInvalid";//登录状态失效
    public static String App_Version_Invalid_Error = "appVersionInvalidError";//提交失败，请使用最新版本更新
    public static String RESULT_LOW_STOCKES = "lowStocks";//包含单品库存不足
    public static String RESULT_SERVER_SIGN = "server_sign";//APP数字签名错误，非法客户端

    public static String RESULT_SUCCESS = "success";//成功

    public boolean success;
    public String message;
    /**
     * Gson's Expose takes effect only when the Gson instance excludes fields without it; in that
     * mode buttomType is the only field of this class that is written or read.
     */
    @Expose
    public int buttomType;
    public String state;
    public String messageContent;

}
