// Stand-in for the Baidu map SDK initializer: the map is a renderer, so there is nothing to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {}

    public static void setCoordType(CoordType type) {}
}
