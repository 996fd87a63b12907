package com.brivivo.delivery.place.utils;

/**
 * SharedPreferences的钥匙类
 */
public class SystemShared {

    //SharedPreference的文件名
    public static String FILE_NAME = TransformUtil.encodeStringToHex("system_shared");
    //版本相关
    public static String VERSION_USER = TransformUtil.encodeStringToHex(InfoUtil.getVersionName());

    //登录信息
    public static String USER_TELEPHONE = TransformUtil.encodeStringToHex("user_telephone");
}
