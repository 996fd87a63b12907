// Stand-in for the scanner's camera manager (a device): the torch is only a flag. switchFlashLight toggles it and
// tells the handler the new state (what 8 = on, 9 = off).
package com.hyy.zxing.camera;

import android.os.Handler;

public class CameraManager {
    private boolean torchOn;

    public void switchFlashLight(Handler handler) {
        torchOn = !torchOn;
        handler.sendEmptyMessage(torchOn ? 8 : 9);
    }
}
