/*
 * Single-method click callback that receives the clicked view.
 */
package com.brivivo.delivery.place.weight.rxjava;

import android.view.View;

public interface RxThrottleClick {

    void onClick(View v);
}
