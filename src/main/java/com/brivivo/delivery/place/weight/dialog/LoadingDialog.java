/*
 * A full-screen loading indicator that plays a frame animation from its inflated layout while
 * shown and stops it when dismissed. showMethod and hidMethod check the current visibility first,
 * so repeated calls neither show the dialog twice nor dismiss it twice.
 */
package com.brivivo.delivery.place.weight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.brivivo.delivery.place.R;

public class LoadingDialog extends Dialog implements DialogInterface.OnCancelListener {

    private View view;
    private ImageView ivProgressSpinner;
    private AnimationDrawable adProgressSpinner;
    private String threadId;

    public LoadingDialog(Context context,boolean isCancel) {
        super(context, R.style.selectorDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows around the spinner.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));//设置window背景
        setCanceledOnTouchOutside(false);// 设置触摸屏幕不能取消

        view = getLayoutInflater().inflate(R.layout.dialog_loading, null);

        ivProgressSpinner = (ImageView) view
                .findViewById(R.id.loading_img);
        setContentView(view);
        // Back-key cancelling follows isCancel, while touches outside never cancel.
        setCancelable(isCancel);// 设置点击Back键是否可取消
        setOnCancelListener(this);
    }

    public void showMethod(String threadId) {
        this.threadId = threadId;
        // When the dialog is already visible, only the stored id changes.
        if (!isShowing()) {
            this.show();
        }
    }

    @Override
    public void show() {
        super.show();
        // The drawable is read again after each super.show() and cast to AnimationDrawable; any
        // other drawable type in the layout throws ClassCastException here, and a missing drawable
        // is skipped by the null check.
        adProgressSpinner = (AnimationDrawable) ivProgressSpinner
                .getDrawable();
        if (null != adProgressSpinner) {
            if (!adProgressSpinner.isRunning()) {
                adProgressSpinner.start();
            }
        }
    }

    public void hidMethod() {
        if (isShowing()) {
            this.dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // adProgressSpinner stays null until show has run, so dismissing before any show stops
        // nothing.
        if (null != adProgressSpinner && adProgressSpinner.isRunning()) {
            adProgressSpinner.stop();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

}
