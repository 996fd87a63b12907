/*
 * Static holder: getContext returns null until initContext runs, and each later call replaces the
 * stored context.
 */
package com.brivivo.delivery.place.app;

import android.content.Context;

/**
 * 全局Context，供无Context的工具类使用
 */
public class AppContext {
    private static Context context;

    public static void initContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }
}
