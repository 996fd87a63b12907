/*
 * Drives the home tab, which shows order and commodity totals for an optional date range, badge
 * counts of pending orders, a points panel shown only when the server reports it open, and a menu
 * grid of shortcuts. getHomeData is the single reload path: it sends the pending-count request,
 * then the totals request with the range, then the points request, and none of them waits on
 * another. It runs at setup, on each visible event after a short delay, on swipe refresh and after
 * a valid range is chosen. The range is picked in two steps, start then end, and startTime/endTime
 * change only when an end is accepted.
 */
package com.brivivo.delivery.place.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.brivivo.delivery.place.HomeActivity;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.LVBaseAdapter;
import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.base.BaseFragment;
import com.brivivo.delivery.place.bean.HomeBean;
import com.brivivo.delivery.place.core.UserShared;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.MsWebActivity;
import com.brivivo.delivery.place.ui.activity.order.OrderDeliveryConfigActivity;
import com.brivivo.delivery.place.ui.activity.order.OrderListActivity;
import com.brivivo.delivery.place.ui.activity.order.back.BackListActivity;
import com.brivivo.delivery.place.ui.activity.person.PersonActivity;
import com.brivivo.delivery.place.ui.activity.retailOrder.RetailOrderActivity;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.utils.SharedUtil;
import com.brivivo.delivery.place.utils.TimeUtils;
import com.brivivo.delivery.place.utils.ViewUtils;
import com.brivivo.delivery.place.weight.DrawableRightCenterTextView;
import com.brivivo.delivery.place.weight.NoScollerGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的账单
 */
public class HomeFragmentOne extends BaseFragment {
    @ViewInject(R.id.sv)
    ScrollView sv;
    @ViewInject(R.id.swipe)
    SwipeRefreshLayout swipe;
    @ViewInject(R.id.tv_image_msg)
    TextView tv_image_msg;
    @ViewInject(R.id.drctv_select_time)
    DrawableRightCenterTextView drctv_select_time;
    @ViewInject(R.id.nsgv)
    NoScollerGridView nsgv;

    @ViewInject(R.id.tv_ordOrderTotalPrice)
    TextView tv_ordOrderTotalPrice;
    @ViewInject(R.id.tv_ordOrderTotalNum)
    TextView tv_ordOrderTotalNum;
    @ViewInject(R.id.tv_ordCommodityPrice)
    TextView tv_ordCommodityPrice;
    @ViewInject(R.id.tv_ordCommodityNum)
    TextView tv_ordCommodityNum;
    @ViewInject(R.id.tv_read_approving)
    TextView tv_read_approving;
    @ViewInject(R.id.tv_read_approved)
    TextView tv_read_approved;
    @ViewInject(R.id.tv_read_delivery)
    TextView tv_read_delivery;
    @ViewInject(R.id.tv_read_onvoid)
    TextView tv_read_onvoid;
    @ViewInject(R.id.tv_read_receivable)
    TextView tv_read_receivable;
    @ViewInject(R.id.ll_integral)
    LinearLayout ll_integral;
    @ViewInject(R.id.rl_integral)
    RelativeLayout rl_integral;
    @ViewInject(R.id.tv_partnerAvailableIntegral)
    TextView tv_partnerAvailableIntegral;
    @ViewInject(R.id.tv_deductionAmount)
    TextView tv_deductionAmount;


    /**
     * Holds the applied range in "yyyy-MM-dd HH:mm" form. Both stay null until a range passes the
     * end-after-start check, and while they are null getHomeData sends no time filter.
     */
    String startTime, endTime;
    /**
     * The start just picked. It becomes startTime only together with an end that follows it.
     */
    String pickedStartTime;
    /**
     * Holds the menu entries for the grid, filled by initHomeBean. HomeBean also serves as the
     * totals response type in getHomeData.
     */
    List<HomeBean> mHomeBean = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(activity, R.layout.activity_new_home_one, null);
    }

    /**
     * Each time the fragment becomes visible, the data reloads after 100 ms. The null check skips
     * the reload while the injected views are not yet bound.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        if (drctv_select_time != null) {
            drctv_select_time.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getHomeData();
                }
            }, 100);
        }
    }

    @Override
    protected void addListener() {
        // The list must be filled before the adapter is built, because the adapter indexes into it
        // by grid position.
        initHomeBean();
        nsgv.setAdapter(new HomeMenuAdapter(activity, mHomeBean));
        ViewUtils.SwipeAndScorllSlide(swipe, sv, new ViewUtils.ViewRefreshClick() {
            @Override
            public void viewRefreshClick() {
                // The indicator is cleared at once rather than after the requests return, and the
                // reload carries on after that.
                swipe.setRefreshing(false);
                getHomeData();
            }
        });
        // Shows, as the avatar text, the first character of the stored user name, or of the
        // default "未" when no name is stored.
        tv_image_msg.setText(SharedUtil.readStringMethod(UserShared.FILE_NAME, UserShared.USER_NAME, "未").substring(0, 1));
        getHomeData();
    }

    /**
     * 获取首页数据统计
     */
    private void getHomeData() {
        // Pending badges reload together with the totals, so every path that refreshes the totals
        // also refreshes the badges.
        getPendingData();
        Map<String, String> paramsMap = getParamsMap();
        // Picked times have minute precision. Seconds are appended so the start covers its whole
        // minute from :00 and the end runs up to :59; for example, an end of 18:30 is sent as
        // 18:30:59.
        if (!TextUtils.isEmpty(startTime)) {
            paramsMap.put("startTime", startTime + ":00");
        }
        if (!TextUtils.isEmpty(endTime)) {
            paramsMap.put("endTime", endTime + ":59");
        }
        httpGET("/api/app/partner/order/payBulletin", paramsMap, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                // The parsed HomeBean wraps another HomeBean in its data field. That inner one
                // carries the totals, and each price is an object holding an amount.
                HomeBean data = JsonUtils.parseJson(info_data, HomeBean.class).data;
                tv_ordOrderTotalPrice.setText("￥" + data.ordOrderTotalPrice.amount);
                tv_ordOrderTotalNum.setText(data.ordOrderTotalNum + "笔");
                tv_ordCommodityPrice.setText("￥" + data.ordCommodityPrice.amount);
                tv_ordCommodityNum.setText(data.ordCommodityNum + "笔");
            }
        }, false);
        //获取积分以及抵扣金额
        httpGET("/api/app/partner/order/integralAndIntegralActivityQuery", new HashMap<>(), new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                try {
                    // getJSONObject throws JSONException when data is missing or not an object.
                    // The exception is caught below, and the panel is left as it was.
                    JSONObject data = new JSONObject(info_data).getJSONObject("data");
                    // A missing or false open flag hides both the points row and the points card.
                    if (data.optBoolean("open", false)) {
                        ll_integral.setVisibility(View.VISIBLE);
                        rl_integral.setVisibility(View.VISIBLE);
                        String partnerAvailableIntegral = "<font color='#999999'>可用积分</font><br><font color='#333333'>" + data.optString("partnerAvailableIntegral", "0") + "</font>";
                        tv_partnerAvailableIntegral.setText(Html.fromHtml(partnerAvailableIntegral));
                        // getJSONObject throws if deductionAmount is absent. By then both panels
                        // are visible and the points text is set, and the catch leaves them that
                        // way. optString falls back to "0" when the amount is missing.
                        String deductionAmount = "<font color='#999999'>预计可抵扣金额(元)</font><br><font color='#333333'>" + data.getJSONObject("deductionAmount").optString("amount", "0") + "</font>";
                        tv_deductionAmount.setText(Html.fromHtml(deductionAmount));
                    } else {
                        ll_integral.setVisibility(View.GONE);
                        rl_integral.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false);
    }

    /**
     * 待处理
     */
    private void getPendingData() {
        httpGET("/api/app/partner/order/dailyCommission_list", new HashMap<>(), new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                try {
                    // optJSONObject returns null when data is missing or not an object, and every
                    // branch below then hides its badge.
                    JSONObject data = new JSONObject(info_data).optJSONObject("data");
                    // Each badge is shown with its count only when the count is non-zero, so a
                    // missing key reads as 0 and hides it. The receivenopay key drives the
                    // receivable badge.
                    if (data != null && data.optInt("approving", 0) != 0) {
                        tv_read_approving.setVisibility(View.VISIBLE);
                        tv_read_approving.setText(data.optInt("approving", 0) + "");
                    } else {
                        tv_read_approving.setVisibility(View.GONE);
                    }
                    if (data != null && data.optInt("approved", 0) != 0) {
                        tv_read_approved.setVisibility(View.VISIBLE);
                        tv_read_approved.setText(data.optInt("approved", 0) + "");
                    } else {
                        tv_read_approved.setVisibility(View.GONE);
                    }
                    if (data != null && data.optInt("delivery", 0) != 0) {
                        tv_read_delivery.setVisibility(View.VISIBLE);
                        tv_read_delivery.setText(data.optInt("delivery", 0) + "");
                    } else {
                        tv_read_delivery.setVisibility(View.GONE);
                    }
                    if (data != null && data.optInt("onvoid", 0) != 0) {
                        tv_read_onvoid.setVisibility(View.VISIBLE);
                        tv_read_onvoid.setText(data.optInt("onvoid", 0) + "");
                    } else {
                        tv_read_onvoid.setVisibility(View.GONE);
                    }
                    if (data != null && data.optInt("receivenopay", 0) != 0) {
                        tv_read_receivable.setVisibility(View.VISIBLE);
                        tv_read_receivable.setText(data.optInt("receivenopay", 0) + "");
                    } else {
                        tv_read_receivable.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false);
    }

    /**
     * Each pending row opens the order list with a different position extra: rl_approving 0,
     * rl_delivery 2, rl_Receivable 3, rl_onvoid 5. Both integral views open the same web page.
     */
    @Event(value = {R.id.drctv_select_time, R.id.rl_head, R.id.rl_approving, R.id.rl_delivery, R.id.rl_onvoid, R.id.tv_delivery_config, R.id.rl_Receivable, R.id.ll_integral, R.id.rl_integral})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.drctv_select_time:
                // Passing true opens the start picker, and the end picker follows from its
                // selection.
                showSelectTime(true);
                break;
            case R.id.rl_head:
                startActivity(new Intent(activity, PersonActivity.class));
                break;
            case R.id.rl_approving:
                startActivity(new Intent(activity, OrderListActivity.class).putExtra("position", 0));
                break;
            case R.id.rl_delivery:
                startActivity(new Intent(activity, OrderListActivity.class).putExtra("position", 2));
                break;
            case R.id.rl_onvoid:
                startActivity(new Intent(activity, OrderListActivity.class).putExtra("position", 5));
                break;
            case R.id.tv_delivery_config:
                startActivity(new Intent(activity, OrderDeliveryConfigActivity.class));
                break;
            case R.id.rl_Receivable:
                startActivity(new Intent(activity, OrderListActivity.class).putExtra("position", 3));
                break;
            case R.id.ll_integral:
            case R.id.rl_integral:
                //我的积分
                startActivity(new Intent(activity, MsWebActivity.class)
                        .putExtra("webUrl", AppConfig.BASE_WEB_URL + "/integralQuota"));
                break;
        }
    }

    /**
     * Formats to the minute using the default locale and time zone. Seconds are dropped, which is
     * why getHomeData appends them.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * The flag b selects the step. True picks the start and chains into the end picker; false
     * picks the end and checks it against pickedStartTime.
     */
    private void showSelectTime(final boolean b) {
        TimePickerView pvTime = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String time = getTime(date);
                if (b) {
                    // Kept apart from startTime so that a cancelled or rejected end leaves the
                    // applied range untouched.
                    pickedStartTime = time;
                    showSelectTime(false);
                } else {
                    // The range is applied and reloaded only when compare_date returns 1.
                    // Otherwise the old range stays, in the text and the fields, and a toast is
                    // shown.
                    if (TimeUtils.compare_date(time + ":00", pickedStartTime + ":00", "yyyy-MM-dd HH:mm") == 1) {
                        startTime = pickedStartTime;
                        endTime = time;
                        drctv_select_time.setText(startTime + " 至 " + endTime);
                        getHomeData();
                    } else {
                        toast("结束时间不能小于开始时间");
                    }
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).setTitleText(b ? "开始时间" : "结束时间").build();
        pvTime.show();
    }


    /**
     * Puts each menu entry's icon above its text and routes clicks by position, so the case
     * numbers must match the order in which initHomeBean adds entries.
     */
    private class HomeMenuAdapter extends LVBaseAdapter<HomeBean> {
        public HomeMenuAdapter(Context mContext, List<HomeBean> list) {
            super(mContext, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled view when one is given, but looks up the TextView again on every
            // call.
            if (convertView == null)
                convertView = View.inflate(activity, R.layout.item_new_home_menu, null);
            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            Drawable me = getResources().getDrawable(list.get(position).icon);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, me, null, null);
            tv.setText(list.get(position).name);
            // A new listener is set on every bind, so the captured position always matches the
            // current row.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (position) {
                        case 0:
                            startActivity(new Intent(activity, OrderListActivity.class));
                            break;
                        case 1://代下单
                            // Switches the host activity's pager to page 2 instead of starting an
                            // activity, and does nothing if the fragment has another host. The
                            // local variable activity hides the fragment's field inside this
                            // block.
                            if (getActivity() instanceof HomeActivity) {
                                HomeActivity activity = (HomeActivity) getActivity();
                                activity.getVp().setCurrentItem(2);
                            }
                            break;
                        case 2:
                            startActivity(new Intent(activity, BackListActivity.class));
                            break;
                        case 3:
                            startActivity(new Intent(activity, RetailOrderActivity.class));
                            break;
                        // Entry 4 exists only when app.isTrial is false, so this case is reachable
                        // only then. The page URL carries AppConfig.BASE_NET_URL as its host
                        // parameter.
                        case 4:
                            startActivity(new Intent(activity, MsWebActivity.class)
                                    .putExtra("webUrl", "http://static.shop.example/pages/myPrerogative/index.html?type=new&host=" + AppConfig.BASE_NET_URL));
                            break;
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Appends without clearing, in the order the adapter's click cases expect: four fixed entries,
     * then a fifth when app.isTrial is false.
     */
    private void initHomeBean() {
        HomeBean mhb = new HomeBean();
        mhb.icon = R.mipmap.icon_new_dingdan;
        mhb.name = "订单";
        mHomeBean.add(mhb);

        HomeBean mhb1 = new HomeBean();
        mhb1.icon = R.mipmap.icon_new_daixiadan;
        mhb1.name = "代下单";
        mHomeBean.add(mhb1);

        HomeBean mhb2 = new HomeBean();
        mhb2.icon = R.mipmap.icon_new_tuidan;
        mhb2.name = "创建退单";
        mHomeBean.add(mhb2);

        HomeBean mhb3 = new HomeBean();
        mhb3.icon = R.drawable.home_retail_order;
        mhb3.name = "零售下单";
        mHomeBean.add(mhb3);

        if (!app.isTrial) {
            HomeBean mhb4 = new HomeBean();
            mhb4.icon = R.mipmap.icon_new_tequan;
            mhb4.name = "特权";
            mHomeBean.add(mhb4);
        }
    }

    /**
     * Inflates item_new_home_tuancai on first use and returns it without binding any list data.
     * Its raw types give no element type.
     */
    private class TuancaiAdapter extends LVBaseAdapter {

        public TuancaiAdapter(Context mContext, List list) {
            super(mContext, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) convertView = View.inflate(context, R.layout.item_new_home_tuancai, null);

            return convertView;
        }
    }
}
