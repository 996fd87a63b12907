// Stand-in for the scanner's viewfinder overlay: a plain view, since no camera runs here.
package com.hyy.zxing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullScreenScan(boolean fullScreenScan) {}
}
