/*
 * Sets up the shared edit dialog for a decimal amount and passes the confirmed text to a listener.
 */
package com.brivivo.delivery.place.weight.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;

import com.brivivo.delivery.place.utils.MoneyValueFilter;

/**
 * Dialog for a price: digits with at most two decimals.
 */
public class ShopCartPriceDialog extends ShopCartEditDialog {
    private OkClickListener listener;

    public ShopCartPriceDialog(Context context) {
        super(context);
    }

    public void setCustomView() {
        // The decimal flag lets the keyboard offer a decimal point.
        build(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // This replaces any earlier filters with a single MoneyValueFilter.
        edit.setFilters(new InputFilter[]{new MoneyValueFilter()});
    }

    public void setOnOkClickListener(OkClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onOk(String text) {
        // The amount is passed on as trimmed text. If no listener is set, OK does nothing.
        if (listener != null) listener.onOkClick(text);
    }

    public interface OkClickListener {
        void onOkClick(String remark);
    }
}
