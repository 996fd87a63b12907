// Stand-in for Android-PickerView's date-time picker: a dialog with a number picker for each field that the type
// shows (year, month, day, hour, minute, second), starting at now; 确定 hands the picked time to the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0}, MAX = {2100, 12, 31, 23, 59, 59};
    private final Context context;
    private final OnTimeSelectListener listener;
    private final String title;
    private final boolean[] type;

    public TimePickerView(Context context, OnTimeSelectListener listener, String title, boolean[] type) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.type = type;
    }

    public void show() {
        Calendar c = Calendar.getInstance();
        LinearLayout row = new LinearLayout(context);
        NumberPicker[] pickers = new NumberPicker[6];
        for (int i = 0; i < 6; i++) {
            pickers[i] = new NumberPicker(context);
            pickers[i].setMinValue(MIN[i]);
            pickers[i].setMaxValue(MAX[i]);
            pickers[i].setValue(c.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            if (type[i]) row.addView(pickers[i], new LinearLayout.LayoutParams(0, -2, 1));
        }
        new AlertDialog.Builder(context).setTitle(title).setView(row).setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    c.clear();
                    c.set(pickers[0].getValue(), pickers[1].getValue() - 1, 1, pickers[3].getValue(), pickers[4].getValue(), pickers[5].getValue());
                    c.set(Calendar.DAY_OF_MONTH, Math.min(pickers[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    // Passes the picker row as the view; Android-PickerView passes the view given
                    // to show(View), which this stub lacks.
                    listener.onTimeSelect(c.getTime(), row);
                }).show();
    }
}
