/*
 * Lets a merchant pick a location from the device position. addListener registers a listener on
 * the shared location service held by app and starts it; each fix stores the BDLocation and fills
 * the area label and the address box. The sure button returns the area, the coordinates and the
 * edited address through setResult. onDestroy unregisters the listener and stops the service.
 */
package com.brivivo.delivery.place.ui.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.weight.BackHeadView;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择商户位置：定位所在省市区和地址
 */
public class NewLocationActivity extends BaseActivity {

    @ViewInject(R.id.head)
    BackHeadView head;
    @ViewInject(R.id.tv_location)
    TextView tv_location;
    @ViewInject(R.id.et_address)
    EditText et_address;

    /**
     * Null until the first fix arrives, which onClick checks before building a result.
     */
    private BDLocation bdLocation;

    private final BDAbstractLocationListener listener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            bdLocation = location;
            // The area is shown space-separated here but returned comma-separated from onClick.
            tv_location.setText(location.getProvince() + " " + location.getCity() + " " + location.getDistrict());
            // Every fix overwrites the address box, replacing any text typed before it.
            et_address.setText(location.getAddrStr());
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_location);
    }

    @Override
    protected void addListener() {
        head.setBack(1, "选择位置", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int position) {
                finish();
            }
        });
        // Registering before start lets the first fix reach this listener.
        app.locationService.registerListener(listener);
        app.locationService.start();
    }

    @Event(R.id.tv_sure)
    private void onClick(View view) {
        if (bdLocation == null) {
            toast("正在定位,请稍后");
            return;
        }
        Intent data = new Intent();
        // For example, province, city and district A, B and C give the extra "A,B,C".
        data.putExtra("location", bdLocation.getProvince() + "," + bdLocation.getCity() + "," + bdLocation.getDistrict());
        data.putExtra("latLng", new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));
        // The address is read from the edit box, not from the fix, so the user's corrections are
        // what is returned.
        data.putExtra("addressStr", et_address.getText().toString().trim());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps fixes from reaching the views of a destroyed screen.
        app.locationService.unregisterListener(listener);
        app.locationService.stop();
        super.onDestroy();
    }
}
