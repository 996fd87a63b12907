/*
 * Builds in code a dialog with a title, one input, a red message line hidden by default, and
 * cancel and OK buttons. Subclasses call build with their input type and then set filters. The
 * title, input and message views are null until build runs, so setTitleStr, setEditStr and any
 * subclass setters must come after it. OK sends the trimmed input to onOk and does not close the
 * dialog.
 */
package com.brivivo.delivery.place.weight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xutils.common.util.DensityUtil;

/**
 * Shared body of the cart edit dialogs: a title, one input, a hint line and 取消/确定. OK passes
 * the non-empty input to onOk and leaves closing to the caller.
 */
public abstract class ShopCartEditDialog extends Dialog {
    protected TextView titleText, descText;
    protected EditText edit;

    public ShopCartEditDialog(Context context) {
        super(context);
    }

    protected abstract void onOk(String text);

    protected void build(int inputType) {
        // The window feature has to be requested before setContentView adds the content, or
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context c = getContext();
        int p = DensityUtil.dip2px(16);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is halved because the buttons carry their own 12 dp padding.
        root.setPadding(p, p, p, p / 2);
        titleText = new TextView(c);
        titleText.setTextSize(16);
        titleText.setTextColor(Color.BLACK);
        edit = new EditText(c);
        edit.setInputType(inputType);
        descText = new TextView(c);
        descText.setTextColor(Color.RED);
        descText.setVisibility(View.GONE);
        LinearLayout buttons = new LinearLayout(c);
        buttons.setGravity(Gravity.END);
        buttons.addView(button("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog and never calls onOk.
                dismiss();
            }
        }));
        buttons.addView(button("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edit.getText().toString().trim();
                // Input that is empty or only spaces is ignored and the dialog stays open.
                // Non-empty input reaches onOk already trimmed.
                if (!text.isEmpty()) onOk(text);
            }
        }));
        root.addView(titleText);
        root.addView(edit);
        root.addView(descText);
        root.addView(buttons);
        // The content is 280 dp wide and as tall as its contents need.
        setContentView(root, new ViewGroup.LayoutParams(DensityUtil.dip2px(280), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView button(String text, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        int p = DensityUtil.dip2px(12);
        button.setPadding(p, p, p, p);
        button.setText(text);
        button.setTextColor(0xFF0099FF);
        button.setOnClickListener(listener);
        return button;
    }

    public void setTitleStr(String title) {
        titleText.setText(title);
    }

    public void setEditStr(String text) {
        edit.setText(text);
        // Puts the cursor after the text that was filled in, so typing continues at the end.
        edit.setSelection(edit.length());
    }
}
