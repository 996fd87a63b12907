/*
 * One payment option: image, name, method and whether the user chose it.
 */
package com.brivivo.delivery.place.bean;

/**
 * 零售支付方式
 */
public class RetailPayTypeBean {
    public int payImage;
    public String payName;
    public String payMethod;
    public boolean isChose;
}
