/*
 * Sets up the shared edit dialog for a whole-number quantity, with a hint and a red message line
 * that both show a maximum.
 */
package com.brivivo.delivery.place.weight.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;

import java.text.DecimalFormat;

/**
 * Dialog for a whole-number cart quantity.
 */
public class ShopCartNumDialog extends ShopCartEditDialog {
    private OkClickListener listener;

    public ShopCartNumDialog(Context context) {
        super(context);
    }

    public void setCustomView() {
        build(InputType.TYPE_CLASS_NUMBER);
        // This replaces any earlier filters with one that accepts only the digits 0 to 9, so no
        // sign or decimal point can be typed.
        edit.setFilters(new InputFilter[]{DigitsKeyListener.getInstance("0123456789")});
    }

    public void setMaxNum(double maxNum) {
        // The "0.##" pattern drops trailing zeros: 5.0 shows as "5" and 2.50 shows as "2.5".
        edit.setHint("最多购买" + new DecimalFormat("0.##").format(maxNum));
    }

    public void setDescriptionShow(double maxNum) {
        descText.setText("购买数量太大,最多购买" + new DecimalFormat("0.##").format(maxNum));
        descText.setVisibility(View.VISIBLE);
    }

    public void setOnOkClickListener(OkClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onOk(String text) {
        // The quantity is passed on as trimmed text, with no check against the maximum here. If no
        // listener is set, OK does nothing.
        if (listener != null) listener.onOkClick(text);
    }

    public interface OkClickListener {
        void onOkClick(String remark);
    }
}
