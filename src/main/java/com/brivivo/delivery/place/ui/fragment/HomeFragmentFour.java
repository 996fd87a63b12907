/*
 * Shows a sales-statistics tab with order totals and new-merchant counts, each labelled day, week
 * and month, plus shortcuts to an achievement screen, promotion search and two statistics web
 * pages. Setup sends two separate GET requests keyed by the app's user id, and each request fills
 * its own three labels once its response is parsed. Pull-to-refresh sends the same pair again. The
 * price request's callbacks end the refresh indicator, so a refresh finishes when that request
 * completes or fails, whatever the merchant request does.
 */
package com.brivivo.delivery.place.ui.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.base.BaseFragment;
import com.brivivo.delivery.place.bean.AchievementMerchant;
import com.brivivo.delivery.place.bean.AchievementPrice;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.MsWebActivity;
import com.brivivo.delivery.place.ui.activity.promotion.PromotionSearchActivity;
import com.brivivo.delivery.place.ui.activity.sell.SaleAchievementActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 销售统计
 */
public class HomeFragmentFour extends BaseFragment {
    //订单
    @ViewInject(R.id.fmStatistics_dayPrice)
    TextView dayPrice;
    @ViewInject(R.id.fmStatistics_weekPrice)
    TextView weekPrice;
    @ViewInject(R.id.fmStatistics_monthPrice)
    TextView monthPrice;
    //新增商家
    @ViewInject(R.id.fmStatistics_dayNewMerchant)
    TextView dayNewMerchant;
    @ViewInject(R.id.fmStatistics_weekNewMerchant)
    TextView weekNewMerchant;
    @ViewInject(R.id.fmStatistics_monthNewMerchant)
    TextView monthNewMerchant;
    @ViewInject(R.id.fmStatisticsRef)
    SmartRefreshLayout refreshLayout;

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(activity, R.layout.activity_new_home_four, null);
    }

    @Override
    protected void addListener() {
        // The first load runs before loadPtr wires the listener. Neither request waits for the
        // other, so the two groups of labels may update in either order.
        getAchievementMerchant();//日周月 新增商家数量
        getAchievementPrice();//日周月 实时总额数据
        loadPtr();
    }

    /**
     * Adds nothing to the base visibility handling, so data reloads only on setup and on
     * pull-to-refresh, not each time the tab becomes visible.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
    }

    /**
     * One handler serves all four clickable areas. The two web entries differ only in the path
     * appended to AppConfig.BASE_WEB_URL.
     */
    @Event(value = {R.id.fmStatistics_achievementLayout, R.id.iv_new_back_order_count, R.id.iv_new_order_count, R.id.promotionSearchLayout})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.fmStatistics_achievementLayout:
                startActivity(new Intent(activity, SaleAchievementActivity.class));
                break;
            case R.id.iv_new_order_count:
                startActivity(new Intent(activity, MsWebActivity.class)
                        .putExtra("webUrl", AppConfig.BASE_WEB_URL + "/orderStatisitc"));
                break;
            case R.id.iv_new_back_order_count:
                startActivity(new Intent(activity, MsWebActivity.class)
                        .putExtra("webUrl", AppConfig.BASE_WEB_URL + "/sendStatisitc"));
                break;
            case R.id.promotionSearchLayout:
                startActivity(new Intent(activity, PromotionSearchActivity.class));
                break;
        }
    }

    /**
     * 日周月 新增商家数量
     */
    private void getAchievementMerchant() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", app.newUserId);
        // This callback overrides only succeed, so a failed request leaves the previous counts in
        // place and does not end the refresh indicator.
        httpGET("/api/app/partner/order/statisticsAppIndexNewMch", map, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                AchievementMerchant merchantBean = JSON.parseObject(info_data, AchievementMerchant.class);
                // All three counts come from the first element of the info list. If that element
                // is empty, the labels keep their previous text.
                if (HomeFragmentFour.this.notEmpty(merchantBean) && HomeFragmentFour.this.notEmpty(merchantBean.getData().getInfo()) && HomeFragmentFour.this.notEmpty(merchantBean.getData().getInfo().get(0))) {
                    dayNewMerchant.setText(merchantBean.getData().getInfo().get(0).getJr_newsfs());
                    weekNewMerchant.setText(merchantBean.getData().getInfo().get(0).getBz_newsfs());
                    monthNewMerchant.setText(merchantBean.getData().getInfo().get(0).getBy_newsfs());
                }
            }
        }, true);
    }
    private void getAchievementPrice() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", app.newUserId);
        httpGET("/api/app/partner/order/statisticsAppIndexOrder", map, new MyRequestCallBack() {
            @Override
            public void finish() {
                // Both finish and error end the refresh, so the pull gesture stops spinning
                // however this request ends.
                refreshLayout.finishRefresh();
            }
            @Override
            public void error(String error) {
                refreshLayout.finishRefresh();
            }
            @Override
            public void succeed(String info_data) {
                AchievementPrice priceBean = JSON.parseObject(info_data, AchievementPrice.class);
                if (HomeFragmentFour.this.notEmpty(priceBean) && HomeFragmentFour.this.notEmpty(priceBean.getData().getInfo())) {
                    AchievementPrice.DataBean.InfoBean infoBean = priceBean.getData().getInfo().get(0);
                    // Unlike the merchant counts, an empty first entry here resets all three
                    // totals to "0" instead of leaving the old values.
                    dayPrice.setText(isEmpty(infoBean) ? "0" : infoBean.getJr_order_total_price());
                    weekPrice.setText(isEmpty(infoBean) ? "0" : infoBean.getBz_order_total_price());
                    monthPrice.setText(isEmpty(infoBean) ? "0" : infoBean.getBy_order_total_price());
                }
            }
        }, true);
    }

    private void loadPtr() {
        // Turns off load-more, both automatic and manual, so pull-down refresh is the only gesture
        // left.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getAchievementMerchant();
                getAchievementPrice();
            }
        });
    }
}
