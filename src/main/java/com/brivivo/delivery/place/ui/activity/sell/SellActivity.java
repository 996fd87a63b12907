/*
 * Sales home screen. It shows the partner name, the user's name with a short avatar text, and
 * three summaries: new merchants for day, week and month; order totals for the same periods; and
 * the count of merchants not yet maintained. Each summary comes from its own GET request sent with
 * the current user id. All three loaders run when the screen opens, on pull-to-refresh, and when a
 * "maintainHome" broadcast arrives. The broadcast path passes false as the last httpGET argument,
 * while the other two paths pass true. The finish and error callbacks of every loader call
 * finishRefresh on the shared refresh layout. The receiver is registered in addListener and
 * unregistered in onDestroy. Taps open the search, achievement, schedule, product, merchant and
 * order screens, and back asks whether to log out.
 */
package com.brivivo.delivery.place.ui.activity.sell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.AchievementMerchant;
import com.brivivo.delivery.place.bean.AchievementPrice;
import com.brivivo.delivery.place.bean.SaleScheduleBean;
import com.brivivo.delivery.place.core.UserShared;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.order.OrderSearchActivity;
import com.brivivo.delivery.place.ui.activity.promotion.PromotionSearchActivity;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.SharedUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SellActivity extends BaseActivity {

    @ViewInject(R.id.saleHomeRef)
    SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.tv_partnerName)
    TextView tv_partnerName;
    @ViewInject(R.id.dayNewMerchant)
    TextView dayNewMerchant;
    @ViewInject(R.id.dayPrice)
    TextView dayPrice;
    @ViewInject(R.id.weekNewMerchant)
    TextView weekNewMerchant;
    @ViewInject(R.id.weekPrice)
    TextView weekPrice;
    @ViewInject(R.id.monthNewMerchant)
    TextView monthNewMerchant;
    @ViewInject(R.id.monthPrice)
    TextView monthPrice;
    @ViewInject(R.id.maintainMerchantNum)
    TextView maintainMerchantNum;
    @ViewInject(R.id.tv_image_msg)
    TextView tv_image_msg;
    @ViewInject(R.id.tv_name)
    TextView tv_name;


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_sell_home);
    }

    @Override
    protected void addListener() {
        tv_partnerName.setText(SharedUtil.readStringMethod(UserShared.FILE_NAME, UserShared.partnerName, ""));
        String userName = SharedUtil.readStringMethod(UserShared.FILE_NAME, UserShared.USER_NAME, "");

        // Avatar text: a name of up to two characters is shown whole; a longer name shows the
        // characters at index 1 and 2, so a five-character name shows its second and third
        // characters. The empty default name shows nothing.
        if (userName.length() <= 2) {
            tv_image_msg.setText(userName);
        } else {
            tv_image_msg.setText(userName.substring(1, 3));
        }
        tv_name.setText(userName);
        // The initial load passes true as the last httpGET argument, the same as the
        // pull-to-refresh path.
        getAchievementMerchant(true);
        getAchievementPrice(true);
        getSchedule(true);
        loadPtr();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("maintainHome");
        // The receiver stays registered until onDestroy; any broadcast with the action
        // "maintainHome" reloads the three summaries while this screen exists.
        registerReceiver(maintainHome, intentFilter);
    }

    @Event({R.id.iv_back, R.id.salePromotionSearchLayout, R.id.achievementLayout, R.id.scheduleLayout, R.id.rl_one, R.id.rl_two, R.id.rl_three})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Only the left "退出" button does anything: it calls unLogin. The right and min
                // callbacks are empty.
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
            case R.id.salePromotionSearchLayout:
                startActivity(new Intent(context, PromotionSearchActivity.class));
                break;
            case R.id.achievementLayout:
                startActivity(new Intent(context, SaleAchievementActivity.class));
                break;
            case R.id.scheduleLayout:
                // showMaintain is a static field on MerchantSellListActivity. It is set to true
                // before the schedule screen opens and to false before the merchant list opens
                // from rl_two.
                MerchantSellListActivity.showMaintain = true;
                startActivity(new Intent(context, SaleScheduleActivity.class));
                break;
            case R.id.rl_one:
                startActivity(new Intent(context, CommoditySellListActivity.class));
                break;
            case R.id.rl_two:
                MerchantSellListActivity.showMaintain = false;
                startActivity(new Intent(context, MerchantSellListActivity.class));
                break;
            case R.id.rl_three:
                // The order search opens in sell mode: isSell is true, and the details activity's
                // class name is passed under the key "aciton".
                startActivity(new Intent(context, OrderSearchActivity.class)
                        .putExtra("isSell",true)
                        .putExtra("aciton", "com.brivivo.delivery.place.ui.activity.order.OrderSearchDetailsActivity")
                );
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver maintainHome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter holds only this action. The
            // loaders get false here, unlike the open and pull paths.
            if ("maintainHome".equals(intent.getAction())) {
                getAchievementMerchant(false);
                getAchievementPrice(false);
                getSchedule(false);
            }

        }
    };

    private void getAchievementMerchant(boolean isLoading) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", app.newUserId);
        httpGET("/api/app/partner/order/statisticsAppIndexNewMch", map, new MyRequestCallBack() {
            @Override
            public void finish() {
                // finish and error both stop the pull indicator, so a failed request does not
                // leave it spinning.
                refreshLayout.finishRefresh();
            }

            @Override
            public void error(String error) {
                refreshLayout.finishRefresh();
            }

            @Override
            public void succeed(String info_data) {
                AchievementMerchant merchantBean = JSON.parseObject(info_data, AchievementMerchant.class);
                // The three counts are written only when the bean, its info list and the first
                // entry all pass notEmpty; otherwise the earlier values stay on screen.
                if (notEmpty(merchantBean) && notEmpty(merchantBean.getData().getInfo()) && notEmpty(merchantBean.getData().getInfo().get(0))) {
                    dayNewMerchant.setText(merchantBean.getData().getInfo().get(0).getJr_newsfs());
                    weekNewMerchant.setText(merchantBean.getData().getInfo().get(0).getBz_newsfs());
                    monthNewMerchant.setText(merchantBean.getData().getInfo().get(0).getBy_newsfs());
                }
            }
        }, isLoading);
    }

    private void getAchievementPrice(boolean isLoading) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", app.newUserId);
        httpGET("/api/app/partner/order/statisticsAppIndexOrder", map, new MyRequestCallBack() {
            @Override
            public void finish() {
                refreshLayout.finishRefresh();
            }

            @Override
            public void error(String error) {
                refreshLayout.finishRefresh();
            }

            @Override
            public void succeed(String info_data) {
                AchievementPrice priceBean = JSON.parseObject(info_data, AchievementPrice.class);
                if (notEmpty(priceBean) && notEmpty(priceBean.getData().getInfo())) {
                    AchievementPrice.DataBean.InfoBean infoBean = priceBean.getData().getInfo().get(0);
                    // Here a null first entry shows "0" for all three totals, whereas the merchant
                    // loader leaves its fields unchanged in that case.
                    dayPrice.setText(isEmpty(infoBean) ? "0" : infoBean.getJr_order_total_price());
                    weekPrice.setText(isEmpty(infoBean) ? "0" : infoBean.getBz_order_total_price());
                    monthPrice.setText(isEmpty(infoBean) ? "0" : infoBean.getBy_order_total_price());
                }
            }
        }, isLoading);
    }

    private void getSchedule(boolean isLoading) {
        HashMap<String, String> map = new HashMap<>();
        // This endpoint takes the same user id under the key salePersonId instead of userId.
        map.put("salePersonId", app.newUserId);
        httpGET("/api/app/partner/merchant/mchinfo/getUpcoming", map, new MyRequestCallBack() {
            @Override
            public void finish() {
                refreshLayout.finishRefresh();
            }

            @Override
            public void error(String error) {
                refreshLayout.finishRefresh();
            }

            @Override
            public void succeed(String info_data) {
                final SaleScheduleBean scheduleBean = JSON.parseObject(info_data, SaleScheduleBean.class);
                if (notEmpty(scheduleBean)) {
                    int noMaintain = scheduleBean.getData().getNoMaintained();
                    // The integer count is shown as text; for example, 4 unmaintained merchants
                    // shows "4".
                    maintainMerchantNum.setText(String.valueOf(noMaintain));
                }

            }
        }, isLoading);
    }

    private void loadPtr() {
        // The layout is used only for pull-to-refresh: both manual and automatic load-more are
        // turned off.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull reloads all three summaries at once.
                getAchievementMerchant(true);
                getAchievementPrice(true);
                getSchedule(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registerReceiver call in addListener; skipping it would leave the
        // receiver registered to an activity that has been destroyed.
        unregisterReceiver(maintainHome);
    }
}
