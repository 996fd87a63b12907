// Stand-in for the scanner's picked-image decode callback.
package com.hyy.zxing.decode;

import com.google.zxing.Result;

public interface DecodeImgCallback {
    void onImageDecodeSuccess(Result result);

    void onImageDecodeFailed();
}
