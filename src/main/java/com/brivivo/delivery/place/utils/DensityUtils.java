/*
 * Reads the screen size in pixels from the display metrics, and measures a view's natural size.
 */
package com.brivivo.delivery.place.utils;

import android.content.Context;
import android.view.View;

public class DensityUtils {

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 布局前也可用：先测量再取值
     */
    public static int getViewHeight(View view) {
        // UNSPECIFIED lets the view take whatever size its content wants, so the result ignores
        // the parent's limits and can differ from its laid-out size.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }

    public static int getViewWidth(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }
}
