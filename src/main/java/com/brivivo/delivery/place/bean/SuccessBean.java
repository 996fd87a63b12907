/*
 * A reply carrying a message, exposing the message field inherited from BaseBean.
 */
package com.brivivo.delivery.place.bean;

public class SuccessBean extends BaseBean {

    public String getMessage() {
        return message;
    }
}
