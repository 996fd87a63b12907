/*
 * Home screen for a delivery user. It shows the partner name, the user name and a short tag cut
 * from that name, all read from shared preferences, plus two counters fetched from the daily
 * commission endpoint. The counters are requested in addListener, on every onResume and on each
 * pull-to-refresh, so they follow changes made on screens opened from here. A single annotated
 * click handler routes each tile to its list, search, statistics or promotion screen, and the back
 * icon asks for confirmation before logging out.
 */
package com.brivivo.delivery.place.ui.activity.driver;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.core.UserShared;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.MsWebActivity;
import com.brivivo.delivery.place.ui.activity.order.OrderSearchActivity;
import com.brivivo.delivery.place.ui.activity.promotion.PromotionSearchActivity;
import com.brivivo.delivery.place.ui.activity.sell.CommoditySellListActivity;
import com.brivivo.delivery.place.ui.activity.sell.MerchantSellListActivity;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.SharedUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class DriverActivity extends BaseActivity {

    @ViewInject(R.id.swipe)
    SwipeRefreshLayout swipe;

    @ViewInject(R.id.tv_name)
    TextView tv_name;

    @ViewInject(R.id.tv_image_msg)
    TextView tv_image_msg;


    @ViewInject(R.id.tv_partnerName)
    TextView tv_partnerName;

    @ViewInject(R.id.tv_peisong)
    TextView tv_peisong;

    @ViewInject(R.id.tv_peisongzhong)
    TextView tv_peisongzhong;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_driver_home);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getHomeData();
    }

    @Override
    protected void addListener() {
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped right away instead of on reply, so it never stays on,
                // even when the request fails.
                swipe.setRefreshing(false);
                getHomeData();
            }
        });
        tv_partnerName.setText(SharedUtil.readStringMethod(UserShared.FILE_NAME, UserShared.partnerName, ""));

        String userName = SharedUtil.readStringMethod(UserShared.FILE_NAME, UserShared.USER_NAME, "");

        // Once the name is longer than two characters, the tag takes the characters at index 1 and
        // 2; for example, a four-character name ABCD gives BC. Names of two characters or fewer,
        // including the empty default, are shown whole.
        if (userName.length() <=2) {
            tv_image_msg.setText(userName);
        }else {
            tv_image_msg.setText(userName.substring(1,3));
        }

        tv_name.setText(userName);

        getHomeData();
    }

    /**
     * Fetches the approved and delivery counts and writes them into the two tiles. A count of 0, a
     * missing key or no data object leaves the plain label, while approved=3, for example, shows
     * 待配送 followed by (3) in red.
     */
    private void getHomeData() {
        httpGET("/api/app/partner/order/dailyCommission_list", new HashMap<String, String>(), new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                try {
                    JSONObject jsonObject = new JSONObject(info_data);
                    JSONObject data = jsonObject.optJSONObject("data");
                    String approvedStr;
                    // optInt with a default of 0 means a missing or non-numeric field counts as
                    // zero and shows no badge.
                    if ( data != null && data.optInt("approved",0) != 0) {
                        approvedStr =  "<font color='#000000'>待配送</font><font color='#ff0000'>("+ data.optInt("approved",0)+")</font>";
                        tv_peisong.setText(Html.fromHtml(approvedStr));
                    }else {
                        tv_peisong.setText("待配送");
                    }
                    if ( data != null && data.optInt("delivery",0) != 0) {
                        approvedStr =  "<font color='#000000'>配送中</font><font color='#ff0000'>("+ data.optInt("delivery",0)+")</font>";
                        tv_peisongzhong.setText(Html.fromHtml(approvedStr));
                    }else {
                        tv_peisongzhong.setText("配送中");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },true);
    }


    /**
     * One handler for every tile; only the ids listed here route their clicks to it.
     */
    @Event({R.id.rl_order_count,R.id.rl_two,R.id.rl_three,R.id.iv_back,R.id.rl_one,R.id.driverPromotionSearchLayout,
            R.id.rl_Receivable,
            R.id.rl_APPROVED,
            R.id.rl_DELIVERY,
            R.id.rl_FINISHED
    })
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Logging out happens only on the left button; the right and min callbacks do
                // nothing here.
                DialogUtils.twoDialog(context, "提示", "您确定要退出吗？退出过后将清空您的基本信息", "退出", "取消", new DialogUtils.ButtomCallBack() {

                    @Override
                    public void left() {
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
            case R.id.rl_one:
                startActivity(new Intent(context, CommoditySellListActivity.class));
                break;
            case R.id.rl_two:
                startActivity(new Intent(context, MerchantSellListActivity.class));
                break;
            case R.id.rl_three:
                // Opens order search in selling mode; the aciton extra carries a fully qualified
                // activity class name as a string.
                startActivity(new Intent(context, OrderSearchActivity.class).putExtra("isSell", true).putExtra("aciton","com.brivivo.delivery.place.ui.activity.order.OrderSearchDetailsActivity"));
                break;
            case R.id.rl_order_count:   //统计
                // The statistics screen is a web page whose URL is the configured base web URL
                // plus the statistics path.
                startActivity(new Intent(context, MsWebActivity.class).putExtra("webUrl",
                        AppConfig.BASE_WEB_URL+"/deliveryStatisitc"));
                break;
            case R.id.driverPromotionSearchLayout:
                startActivity(new Intent(context,PromotionSearchActivity.class));
                break;
            // The four status tiles all open DriverListActivity and differ only in the
            // ordOrderStatus extra; rl_Receivable maps to RECEIVENOPAY.
            case R.id.rl_APPROVED:
                startActivity(new Intent(context, DriverListActivity.class).putExtra("ordOrderStatus", "APPROVED"));
                break;
            case R.id.rl_DELIVERY:
                startActivity(new Intent(context, DriverListActivity.class).putExtra("ordOrderStatus", "DELIVERY"));
                break;
            case R.id.rl_FINISHED:
                startActivity(new Intent(context, DriverListActivity.class).putExtra("ordOrderStatus", "FINISHED"));
                break;
            case R.id.rl_Receivable:
                startActivity(new Intent(context, DriverListActivity.class).putExtra("ordOrderStatus", "RECEIVENOPAY"));
                break;
            default:
                break;
        }
    }
}
