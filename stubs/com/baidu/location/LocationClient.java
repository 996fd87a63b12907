// Stand-in for the Baidu location client (a device). start() delivers one location, taken from the
// system properties baidu.location.lat/lng/province/city/district/address, to the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {}

    private static BDLocation current() {
        String province = System.getProperty("baidu.location.province", "浙江省");
        String city = System.getProperty("baidu.location.city", "杭州市");
        String district = System.getProperty("baidu.location.district", "西湖区");
        return new BDLocation(Double.parseDouble(System.getProperty("baidu.location.lat", "30.259244")),
                Double.parseDouble(System.getProperty("baidu.location.lng", "120.130203")), province, city, district,
                System.getProperty("baidu.location.address", province + city + district + "文三路"));
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * The option is ignored here, whereas Baidu's client applies its coordinate type and address
     * setting.
     */
    public void setLocOption(LocationClientOption option) {}

    public void start() {
        started = true;
        BDLocation location = current();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started) for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
        });
    }

    public void stop() {
        started = false;
    }
}
