// Stand-in for the scanner's picked-image decoder: reads the image's pixels and decodes them with zxing core.
package com.hyy.zxing.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

public class DecodeImgThread extends Thread {
    private final String path;
    private final DecodeImgCallback callback;

    public DecodeImgThread(String path, DecodeImgCallback callback) {
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            callback.onImageDecodeFailed();
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            callback.onImageDecodeSuccess(new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)));
        } catch (NotFoundException e) {
            callback.onImageDecodeFailed();
        }
    }
}
