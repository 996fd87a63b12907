// Stand-in for the scanner's result callback; true means the app has taken the result.
package com.hyy.zxing;

public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}
