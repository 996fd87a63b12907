// Stand-in for SmartRefreshLayout's classic footer. No load-more runs here, so it is never shown.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ClassicsFooter implements RefreshFooter {
    public ClassicsFooter(Context context) {}

    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
        return this;
    }
}
