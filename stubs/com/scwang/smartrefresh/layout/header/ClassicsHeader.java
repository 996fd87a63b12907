// Stand-in for SmartRefreshLayout's classic header: a line of text shown while refreshing. It shows no
// last-update time, so the time format is not used.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

import java.text.DateFormat;

public class ClassicsHeader extends TextView implements RefreshHeader {
    public ClassicsHeader(Context context) {
        super(context);
        setText("正在刷新...");
        setGravity(Gravity.CENTER);
        setPadding(0, 30, 0, 30);
    }

    public ClassicsHeader setTimeFormat(DateFormat format) {
        return this;
    }

    @Override
    public View getView() {
        return this;
    }
}
