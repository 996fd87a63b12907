/*
 * Signs a user in. The account field is prefilled from the stored phone, and the login tap checks
 * both fields and posts them as JSON. A successful response has its profile stored before the role
 * code picks the home screen. DRIVER, OPERATE or PARTNER, and SALER or SALER_MANAGER each open one
 * activity. Any other code shows an error and stays here, although its profile was already saved.
 */
package com.brivivo.delivery.place;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.LoginBean;
import com.brivivo.delivery.place.core.UserShared;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.driver.DriverActivity;
import com.brivivo.delivery.place.ui.activity.sell.SellActivity;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.utils.SharedUtil;

import java.util.Collections;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录
 */
public class LoginNewActivity extends BaseActivity {

    @ViewInject(R.id.et_account)
    EditText et_account;
    @ViewInject(R.id.et_password)
    EditText et_password;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_login);
    }

    @Override
    protected void addListener() {
        // Reads the account that saveUser stored under the phone key at the last successful login.
        et_account.setText(SharedUtil.readStringMethod(UserShared.FILE_NAME, UserShared.USER_PHONE, ""));
    }

    @Event(R.id.tv_login)
    private void onClick(View view) {
        LoginBean bean = new LoginBean();
        // Both values are trimmed before the checks, so input of only spaces is refused with a
        // toast.
        bean.account = et_account.getText().toString().trim();
        bean.password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(bean.account)) {
            toast("请输入账号");
            return;
        }
        if (TextUtils.isEmpty(bean.password)) {
            toast("请输入密码");
            return;
        }
        httpPOST("/api/user/account/login", JsonUtils.Object2Json(bean), new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                // The profile fields used below sit in the nested data object of the parsed
                // response.
                LoginBean data = JsonUtils.parseJson(info_data, LoginBean.class).data;
                saveUser(data, bean.account);
                Class<?> home;
                if ("DRIVER".equals(data.roleCode)) {
                    home = DriverActivity.class;
                } else if ("OPERATE".equals(data.roleCode) || "PARTNER".equals(data.roleCode)) {
                    home = HomeActivity.class;
                } else if ("SALER".equals(data.roleCode) || "SALER_MANAGER".equals(data.roleCode)) {
                    home = SellActivity.class;
                } else {
                    toast("数据异常,请重新登录");
                    return;
                }
                startActivity(new Intent(context, home));
                // Finishing removes login from the back stack, so Back from the chosen home screen
                // does not return here.
                LoginNewActivity.this.finish();
            }
        }, true);
    }

    /**
     * Writes each profile field to one preference file, putting userId under two keys and storing
     * the trimmed account typed at login as the phone. getSharedData runs only after all writes.
     * Then the push alias is set to the user id and the tag set to the single site id, both with
     * AppConfig.sequence.
     */
    private void saveUser(LoginBean data, String phone) {
        String file = UserShared.FILE_NAME;
        SharedUtil.writeStringMethod(file, UserShared.USER_TOKEN, data.token);
        SharedUtil.writeStringMethod(file, UserShared.USER_ID, data.userId);
        SharedUtil.writeStringMethod(file, UserShared.USER_NEW_ID, data.userId);
        SharedUtil.writeStringMethod(file, UserShared.PARTNER_ID, data.partnerId);
        SharedUtil.writeStringMethod(file, UserShared.SITE_ID, data.siteId);
        SharedUtil.writeStringMethod(file, UserShared.roleCode, data.roleCode);
        SharedUtil.writeStringMethod(file, UserShared.USER_NAME, data.userName);
        SharedUtil.writeStringMethod(file, UserShared.partnerName, data.partnerName);
        SharedUtil.writeStringMethod(file, UserShared.siteName, data.siteName);
        SharedUtil.writeStringMethod(file, UserShared.roleName, data.roleName);
        SharedUtil.writeStringMethod(file, UserShared.USER_ACCOUNT, data.account);
        SharedUtil.writeStringMethod(file, UserShared.USER_PHONE, phone);
        SharedUtil.writeStringMethod(file, UserShared.siteUserType, data.siteUserType);
        app.getSharedData();
        JPushInterface.setAlias(getApplicationContext(), AppConfig.sequence, data.userId);
        JPushInterface.setTags(getApplicationContext(), AppConfig.sequence, Collections.singleton(data.siteId));
    }
}
