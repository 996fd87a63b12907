/*
 * Holds static endpoint settings that can be reassigned at runtime; MergeUrl and QiUrl only prefix
 * the current API or image base, so QiUrl("a.png") appends "a.png" right after the base's trailing
 * slash.
 */
package com.brivivo.delivery.place.app;

/**
 * 配置文件
 */
public class AppConfig {

    public static String IMAGE_QINIE_URL = "http://img.shop.example/";

    public static  String BASE_NET_URL = "http://api.shop.example";
    public static  String BASE_WEB_URL = "http://web.shop.example/#";

    public static String VERSION = "/v4200";
    public static int sequence  = 2019;
    public static String SIGN_KEY = "YOUR_SIGN_KEY";


    public static String MergeUrl(String url) {

        return BASE_NET_URL + url;
    }
    public static String QiUrl(String url){
        return IMAGE_QINIE_URL+url;
    }
}
