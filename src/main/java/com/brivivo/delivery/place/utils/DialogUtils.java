/*
 * Builds and shows AlertDialogs for one button, two buttons, a pick list and a number entry. Each
 * method returns the dialog already shown, so a caller can dismiss it. Button presses are passed
 * on through small callback interfaces, and AlertDialog closes itself after a button or list
 * press.
 */
package com.brivivo.delivery.place.utils;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * 通用对话框，返回的对话框已显示，点击按钮后关闭
 */
public class DialogUtils {

    /**
     * min() is part of this interface, so every implementer must supply it, although these dialogs
     * only call left() and right().
     */
    public interface ButtomCallBack {
        void left();

        void right();

        void min();
    }

    public interface SingleDialogCallBack {
        void selectCallBack(int which);
    }

    public interface EditMsgCallBack {
        void editMsgCallBack(String msg);
    }

    /**
     * 单按钮，点击回调right()，callBack可为null
     */
    public static AlertDialog singleDialog(Context context, String title, String msg, String btnText, ButtomCallBack callBack) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(btnText, (dialog, which) -> {
                    if (callBack != null) callBack.right();
                })
                .show();
    }

    /**
     * 左按钮回调left()，右按钮回调right()
     */
    public static AlertDialog twoDialog(Context context, String title, String msg, String leftText, String rightText, ButtomCallBack callBack) {
        // callBack must not be null here, since both buttons call it directly.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(leftText, (dialog, which) -> callBack.left())
                .setPositiveButton(rightText, (dialog, which) -> callBack.right())
                .show();
    }

    /**
     * which is the index of the tapped entry in items; tapping an entry also closes the list.
     */
    public static AlertDialog SingleSelectDialog(Context context, String title, String[] items, SingleDialogCallBack callBack) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, (dialog, which) -> callBack.selectCallBack(which))
                .show();
    }

    /**
     * 数量输入，确定时回调输入内容，由调用方校验上限
     */
    public static AlertDialog cartNumberEditMsg(Context context, String title, String maxNum, String hint, String text, EditMsgCallBack callBack) {
        EditText editText = new EditText(context);
        // The decimal flag lets the number keyboard offer a point, for entries such as 1.5.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setHint(hint);
        editText.setText(text);
        // Puts the cursor after the preset text, so typing appends to it.
        editText.setSelection(editText.length());
        // Cancel has a null listener, so it only closes the dialog and calls nothing back.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> callBack.editMsgCallBack(editText.getText().toString().trim()))
                .show();
    }
}
