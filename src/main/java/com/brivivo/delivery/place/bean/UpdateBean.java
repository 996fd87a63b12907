/*
 * Holds app update information in public fields, with data nesting another UpdateBean so that the
 * same class describes both a wrapper and its payload.
 */
package com.brivivo.delivery.place.bean;

import java.io.Serializable;

public class UpdateBean implements Serializable {
    public String createTime;
    public long fileSize;
    public String updateMsg;
    public long updateTime;
    public int forceUpdate;
    public String versionName;
    public String appClientsType;
    public String url;
    public int versionCode;
    public UpdateBean data;
    /**
     * Lists every field except data, so printing a wrapper does not print its nested payload and
     * cannot recurse through a chain of data links.
     */
    @Override
    public String toString() {
        return "UpdateBean{" +
                "createTime='" + createTime + '\'' +
                ", fileSize=" + fileSize +
                ", updateMsg='" + updateMsg + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", forceUpdate=" + forceUpdate +
                ", versionName='" + versionName + '\'' +
                ", appClientsType='" + appClientsType + '\'' +
                ", url='" + url + '\'' +
                ", versionCode='" + versionCode + '\'' +
                '}';
    }
}
