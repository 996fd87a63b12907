/*
 * Holds the extra fields attached to a push message: the order number it refers to, plus a title
 * and content. They are read and written through plain getters and setters.
 */
package com.brivivo.delivery.place.bean;

/**
 * 推送附加字段
 */
public class JpushBean {

    private String ordOrderNo;
    private String title;
    private String content;

    public String getOrdOrderNo() {
        return ordOrderNo;
    }

    public void setOrdOrderNo(String ordOrderNo) {
        this.ordOrderNo = ordOrderNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
