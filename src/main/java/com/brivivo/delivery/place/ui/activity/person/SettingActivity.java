/*
 * Shows the app version name and a back header. It has three rows that share one click handler:
 * one opens the agreement page, one dials a fixed support number through CallUtils, and one starts
 * an upgrade check through Bugly's Beta module.
 */
package com.brivivo.delivery.place.ui.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.utils.CallUtils;
import com.brivivo.delivery.place.utils.PackageUtils;
import com.brivivo.delivery.place.weight.BackHeadView;
import com.tencent.bugly.beta.Beta;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SettingActivity extends BaseActivity {


    @ViewInject(R.id.head)
    BackHeadView head;

    @ViewInject(R.id.set_updateNew)
    TextView set_updateNew;
    @ViewInject(R.id.set_version)
    TextView showVersion;


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void addListener() {
        super.addListener();

        // The version text is set once, while listeners are wired, from
        // PackageUtils.getAppVersionName(context).
        showVersion.setText("当前版本: "+ PackageUtils.getAppVersionName(context));

        head.setBack(1, "关于我们", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int position) {
                finish();
            }
        });

    }




    @Event(value = {R.id.set_Contact,R.id.set_Protocol,R.id.set_checkUpdate})
    private void onClick(View view){
        switch (view.getId()){
            //协议说明
            case R.id.set_Protocol:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            //联系我们
            case R.id.set_Contact:
                CallUtils.callPhone(this, "4001234567");
                break;

            //检测更新
            case R.id.set_checkUpdate:
                // Starts an upgrade check through the Bugly Beta module, passing true and false as
                // its two flags.
                Beta.checkUpgrade(true,false);
                break;



        }

    }


}
