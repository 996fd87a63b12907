/*
 * Public code, message and success fields of a response, read and written directly with no
 * defaults.
 */
package com.brivivo.delivery.place.bean;

import java.io.Serializable;

/**
 * desc   : base平行于BaseDataBean解析
 */
public class BaseBean implements Serializable {

    public String code;
    public String message;
    public boolean success;
}
