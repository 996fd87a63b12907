// Stand-in for RxEasyHttp's provider of the loading dialog that ProgressDialogCallBack shows.
package com.zhouyou.http.subsciber;

import android.app.Dialog;

public interface IProgressDialog {
    Dialog getDialog();
}
