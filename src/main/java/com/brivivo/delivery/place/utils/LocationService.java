/*
 * Wraps one Baidu LocationClient set up with default options. Listeners are registered on it, and
 * fixes arrive between start and stop.
 */
package com.brivivo.delivery.place.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位封装
 */
public class LocationService {

    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
        // The default options ask for bd09ll coordinates and an address; the address is what fills
        // the province, city, district and address string on each fix.
        client.setLocOption(getDefaultLocationClientOption());
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    /**
     * bd09ll坐标，带地址
     */
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        return option;
    }

    /**
     * Replaces the options set in the constructor, for later fixes.
     */
    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
