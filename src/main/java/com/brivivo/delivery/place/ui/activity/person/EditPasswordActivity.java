/*
 * Lets the user change their password. The tv_next click handler checks the three fields in order
 * and stops with a toast at the first empty one, or when the two new entries differ. It then posts
 * the old and new values as JSON to the password endpoint. On success it shows a one-button
 * dialog. When that dialog is dismissed in any way, it calls unLogin(), so the user must sign in
 * again.
 */
package com.brivivo.delivery.place.ui.activity.person;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.UserBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.weight.BackHeadView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class EditPasswordActivity extends BaseActivity {


    @ViewInject(R.id.head)
    BackHeadView head;
    @ViewInject(R.id.et_old_password)
    EditText et_old_password;
    @ViewInject(R.id.et_new_password)
    EditText et_new_password;
    @ViewInject(R.id.et_new_re_password)
    EditText et_new_re_password;


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_edit_password);
    }

    @Override
    protected void addListener() {
        head.setBack(1, "修改密码", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int position) {
                finish();
            }
        });
    }


    @Event(value = {R.id.tv_next})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.tv_next:
                // Each field is trimmed before the check, so input made only of spaces counts as
                // empty. The checks run in screen order, so the toast names the first missing
                // field.
                if (TextUtils.isEmpty(et_old_password.getText().toString().trim())){
                    toast("请输入旧密码");
                    return;
                }
                if (TextUtils.isEmpty(et_new_password.getText().toString().trim())){
                    toast("请输入新密码");
                    return;
                }
                if (TextUtils.isEmpty(et_new_re_password.getText().toString().trim())){
                    toast("请输入重复新密码");
                    return;
                }

                // Compares the trimmed values, so "abc " and "abc" count as equal here. The
                // trimmed text is also what gets sent.
                if (!et_new_password.getText().toString().trim().equals(et_new_re_password.getText().toString().trim())){
                    toast("两次密码不一致");
                    return;
                }

                UserBean userBean = new UserBean();
                userBean.oldPassword=et_old_password.getText().toString().trim();
                userBean.newPassword=et_new_password.getText().toString().trim();
                userBean.newPasswordAgain=et_new_password.getText().toString().trim();

                // The bean is turned into JSON by JsonUtils.Object2Json, and only the fields set
                // above carry values. No failure method is overridden here, so a failed request is
                // handled only by whatever MyRequestCallBack and httpPOST do. The trailing true is
                // passed straight through to httpPOST.
                httpPOST("/api/user/account/mod_password", JsonUtils.Object2Json(userBean), new MyRequestCallBack() {
                    @Override
                    public void succeed(String info_data) {
                        // Logout is hooked to onDismiss rather than to the button, so closing the
                        // dialog in any way still ends the session.
                        DialogUtils.singleDialog(context,"提示", "修改密码成功,重新登录","登录", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                unLogin();
                            }
                        });
                    }
                },true);


                break;
        }
    }

}
