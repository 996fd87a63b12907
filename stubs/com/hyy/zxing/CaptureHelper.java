// Stand-in for the scanner's capture helper. The camera is a device, so none is opened and the preview and
// decoding settings have no effect; a result reaches the helper through onResult(Result), from a picked image or
// from a test. It hands result.getText() to the callback; when that returns false outside continuous scanning the
// helper ends the scan by finishing the activity.
package com.hyy.zxing;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.hyy.zxing.camera.CameraManager;

public class CaptureHelper {
    private final Activity activity;
    private final CameraManager cameraManager = new CameraManager();
    private OnCaptureCallback callback;
    private boolean continuousScan;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView) {
        this.activity = activity;
    }

    public void onCreate() {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    public CaptureHelper autoRestartPreviewAndDecode(boolean autoRestart) { return this; }

    public CaptureHelper playBeep(boolean playBeep) { return this; }

    public CaptureHelper vibrate(boolean vibrate) { return this; }

    public CaptureHelper supportAutoZoom(boolean supportAutoZoom) { return this; }

    public CaptureHelper supportLuminanceInvert(boolean supportLuminanceInvert) { return this; }

    public CaptureHelper supportVerticalCode(boolean supportVerticalCode) { return this; }

    public CaptureHelper fullScreenScan(boolean fullScreenScan) { return this; }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        this.callback = callback;
        return this;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void restartPreviewAndDecode() {}

    public void onResult(Result result) {
        boolean taken = callback != null && callback.onResultCallback(result.getText());
        if (!taken && !continuousScan) activity.finish();
    }
}
