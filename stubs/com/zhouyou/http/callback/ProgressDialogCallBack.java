// Stand-in for RxEasyHttp's callback that shows the given loading dialog while the request runs.
package com.zhouyou.http.callback;

import android.app.Dialog;

import com.zhouyou.http.subsciber.IProgressDialog;

public abstract class ProgressDialogCallBack<T> extends CallBack<T> {
    private final IProgressDialog progressDialog;
    private Dialog dialog;

    public ProgressDialogCallBack(IProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public void onStart() {
        // Fetched at each start here; RxEasyHttp fetches the dialog once, in its constructor.
        dialog = progressDialog == null ? null : progressDialog.getDialog();
        if (dialog != null && !dialog.isShowing()) dialog.show();
    }

    @Override
    public void onCompleted() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
