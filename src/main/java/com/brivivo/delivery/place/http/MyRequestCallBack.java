package com.brivivo.delivery.place.http;

public abstract class MyRequestCallBack {

    /**
     * 成功
     *
     * @param info_data
     */
    public abstract void succeed(String info_data);

    /**
     * 失败
     *
     * @param error
     */
    public void error(String error) {
    }

    /**
     * 请求结束
     */
    public void finish() {
    }
}
