/*
 * Shows the signed-in user's profile and offers logout and a route to changing the password.
 * addListener sets up the header, where position 0 closes the screen and 1 opens SettingActivity.
 * It also attaches pull-to-refresh and calls getData once. getData fetches account info and fills
 * six text views plus a short avatar label. The click handler asks for confirmation before calling
 * unLogin(), and the password row opens EditPasswordActivity.
 */
package com.brivivo.delivery.place.ui.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.UserBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.weight.BackHeadView;

import java.util.HashMap;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class PersonActivity extends BaseActivity {


    @ViewInject(R.id.head)
    BackHeadView head;

    @ViewInject(R.id.tv_image_msg)
    TextView tv_image_msg;
    @ViewInject(R.id.tv_name)
    TextView tv_name;



    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_person);
    }

    @Override
    protected void addListener() {
        // Runs the base implementation first, then wires this screen's own views.
        super.addListener();

        head.setBack(1, "个人中心", R.drawable.top_set_icon_black22,"", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int position) {
                // The header reports which part was tapped: 0 for the back area and 1 for the
                // right-hand icon passed above. Any other position is ignored.
                switch (position){
                    case 0:
                        finish();
                        break;
                    case 1:
                        startActivity(new Intent(context,SettingActivity.class));
                        break;

                }
            }
        });

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
                // The refresh spinner is switched off as soon as getData returns, not from inside
                // the request callback.
                swipe.setRefreshing(false);
            }
        });

        // Initial load. It relies on swipe and the text views already being injected by
        // @ViewInject, even though their fields are declared further down.
        getData();
    }

    @ViewInject(R.id.swipe)
    SwipeRefreshLayout swipe;
    @ViewInject(R.id.tv_groupName)
    TextView tv_groupName;
    @ViewInject(R.id.tv_account)
    TextView tv_account;
    @ViewInject(R.id.tv_partnerName)
    TextView tv_partnerName;
    @ViewInject(R.id.tv_mobile)
    TextView tv_mobile;
    @ViewInject(R.id.tv_roleName)
    TextView tv_roleName;
    private void getData(){

        httpGET("/api/user/account/info", new HashMap<String, String>(), new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {

                // Takes the data member of the parsed response wrapper, and its fields go straight
                // into the views below.
                UserBean bean = JsonUtils.parseJson(info_data,UserBean.class).data;

                // Builds the avatar label. A name of up to two characters is shown whole. A longer
                // name shows characters at index 1 and 2: "ABC" gives "BC", and "ABCDE" also gives
                // "BC".
                if (bean.name.length()<=2){
                    tv_image_msg.setText(bean.name);
                }else {
                    tv_image_msg.setText(bean.name .substring(1, 3));
                }

                tv_name.setText(bean.name);
                tv_partnerName.setText(bean.partnerName);
                tv_account.setText(bean.account);
                tv_mobile.setText(bean.mobile);
                tv_groupName.setText(bean.groupName);
                tv_roleName.setText(bean.roleName);


            }
        },true);
    }


    @Event(value = {R.id.rl_updat_password,R.id.tv_next})
    private void onClick(View view){

        switch (view.getId()){
            //退出
            case R.id.tv_next:

                // Only left() has a body, so the other two callbacks just let the dialog close
                // without logging out.
                DialogUtils.twoDialog(context, "提示", "您确定要退出吗？退出过后将清空您的基本信息", "退出", "取消", new DialogUtils.ButtomCallBack() {
                    @Override
                    public void left() {
                        //退出的时候直接退出
                        unLogin();

                    }
                    @Override
                    public void right() {

                    }


                    @Override
                    public void min() {

                    }
                });

                break;

            case R.id.rl_updat_password:
                startActivity(new Intent(context,EditPasswordActivity.class));
                break;


        }

    }





}
