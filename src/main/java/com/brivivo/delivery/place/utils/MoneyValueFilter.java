/*
 * Accepts an edit only if the whole resulting text is a money amount.
 */
package com.brivivo.delivery.place.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 金额输入：数字，最多一个小数点，最多两位小数
 */
public class MoneyValueFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Rebuilds the text as it would be after the edit. With "12.3" plus a typed "4", "12.34"
        // passes; a further "5" gives "12.345", which is dropped.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        return result.matches("\\d*(\\.\\d{0,2})?") ? null : "";
    }
}
