/*
 * Maps an activity-category code string to its Chinese label. Codes 10/12, 20/22, 30/32 and 40/42
 * share a label in pairs, 50 and 60 each have their own, and any other code falls back to the
 * generic label.
 */
package com.brivivo.delivery.place.utils;

public class EnumUtils {
    /**
     * 根据枚举值返回的活动类别，返回相应的中文含义
     */
    public static String getEventMarkStr(String mark){
        if(mark == null){
            // A null code yields the literal text "null" rather than a null reference, so the
            // result can be shown directly.
            return "null";
        }
        String str = null;
        switch (mark){
            case "10": case "12":
                str = "满送";
                break;
            case "20": case "22":
                str = "满赠";
                break;
            case "30": case "32":
                str = "满减";
                break;
            case "40": case "42":
                str = "满折";
                break;
            case "50":
                str = "特价";
                break;
            case "60":
                str = "待活动";
                break;
            default:
                str = "活动";
                break;
        }
        return str;
    }
}
