/*
 * Shows one delivery user's orders for a single status, taken from the "ordOrderStatus" intent
 * extra, as a paged pull-to-refresh list loaded from the order_list endpoint. getNetData fetches a
 * page and adds its rows to mList. The adapter draws mList and writes row selections back into it.
 * The select-all box, the departure button and the per-row SMS button all act on that same list.
 * Each page reply updates the header count and amount, decides whether load-more stays on, and
 * shows the error layout when the first page is empty.
 */
package com.brivivo.delivery.place.ui.activity.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.LVBaseAdapter;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.OrderListBean;
import com.brivivo.delivery.place.bean.SuccessBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.order.OrderDetailsActivity;
import com.brivivo.delivery.place.ui.activity.order.OrderSearchActivity;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.weight.BackHeadView;
import com.brivivo.delivery.place.weight.xList.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 配送端 订单页面
 */

public class DriverListActivity extends BaseActivity {
    @ViewInject(R.id.xlv)
    XListView xlv;

    @ViewInject(R.id.head)
    BackHeadView head;

    @ViewInject(R.id.tv_number)
    TextView tv_number;

    @ViewInject(R.id.tv_price)
    TextView tv_price;

    /**
     * Bottom bar with the select-all box; addListener shows it only for APPROVED orders.
     */
    @ViewInject(R.id.rl_buttom)
    RelativeLayout rl_buttom;

    /**
     * Select-all box; checking or unchecking it sets isSelect on every row loaded so far.
     */
    @ViewInject(R.id.cb)
    CheckBox cb;

    @ViewInject(R.id.error_data_layout)
    LinearLayout errorLayout;

    /**
     * 要查询的订单状态
     */
    String ordOrderStatus;

    /**
     * Backing list for the adapter. The adapter is built on this same instance, so clearing it or
     * adding to it changes what is drawn once notifyDataSetChanged runs.
     */
    List<OrderListBean> mList = new ArrayList<>();

    DriverListAdapter adapter;

    /**
     * Number of the last page requested, 0 before any request. getNetData raises it, and error()
     * can lower it again.
     */
    private int pageNum;


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_driver_list);
    }

    @Override
    protected void addListener() {
        // The status is read before any view setup. The adapter and the reply handler compare
        // against it without a null check, so the else branch below must finish before any request
        // is made.
        ordOrderStatus = getIntent().getStringExtra("ordOrderStatus");
        // Position 0 of the header callback closes the screen; any other position opens the search
        // screen. The search screen gets this screen's status, a delivery flag, and a class name
        // string under the extra key "aciton".
        head.setBack(1, "我的订单", R.mipmap.icon_new_search_black, "", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int position) {
                if (position == 0) {
                    finish();
                } else {
                    startActivity(new Intent(context, OrderSearchActivity.class)
                            .putExtra("aciton", "com.brivivo.delivery.place.ui.activity.driver.DriverDetailActivity")
                            .putExtra("ordOrderStatus", getIntent().getStringExtra("ordOrderStatus"))
                            .putExtra("isDelivery", true)
                    );
                }
            }
        });

        /**
         * 根据不同状态显示不同的补充信息
         */
        if ("APPROVED".equals(ordOrderStatus)) {
            // These plain labels are placeholders. The first successful reply replaces them with
            // two-line HTML text holding the count and amount.
            tv_number.setText("待配送订单");
            tv_price.setText("应收金额");
            head.setTitle("待配送订单");
            rl_buttom.setVisibility(View.VISIBLE);

        } else if ("DELIVERY".equals(ordOrderStatus)) {
            tv_number.setText("配送中订单");
            tv_price.setText("应收金额");
            head.setTitle("配送中订单");
            rl_buttom.setVisibility(View.GONE);

        } else if ("RECEIVENOPAY".equals(ordOrderStatus)) {
            tv_number.setText("待收款订单");
            tv_price.setText("应收金额");
            head.setTitle("待收款订单");
            rl_buttom.setVisibility(View.GONE);

        } else if ("FINISHED".equals(ordOrderStatus)) {
            tv_number.setText("已完成订单");
            tv_price.setText("应收金额");
            head.setTitle("已完成订单");
            rl_buttom.setVisibility(View.GONE);

        } else {
            // An unknown or missing status ends the screen here. The return also skips attaching
            // listeners and the first load.
            toast("缺少订单状态");
            finish();
            return;
        }
        // Pull-down refresh restarts paging from page 1; pull-up asks for the page after pageNum.
        xlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getNetData(true);
            }

            @Override
            public void onLoadMore() {
                getNetData(false);
            }
        });
        cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Nothing to mark before the first page arrives.
                if (mList == null || mList.size() == 0)
                    return;

                int count = mList.size();
                for (int i = 0; i < count; i++) {
                    mList.get(i).isSelect = isChecked;
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        // The same layout serves for both a failed load and an empty first page; tapping it
        // reloads from page 1.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData(true);
            }
        });

        getNetData(true);
    }

    private void getNetData(boolean isRefresh) {

        // Only a refresh resets the counter. mList itself is cleared later, when page 1's reply
        // arrives, so the old rows stay visible while the request runs.
        if (isRefresh)
            pageNum = 0;

        Map<String, String> paramsMap = new HashMap<>();
        // Pre-increment: a refresh resets the counter to 0, so the first request sends page 1, and
        // each load-more sends the next page. For example, a refresh then two load-mores send 1,
        // 2, 3. The counter advances before the request is sent, and error() gives the page back.
        paramsMap.put("pageNum", ++pageNum + "");
        // Copy of the page number for the callbacks. They compare it with pageNum to tell whether
        // their reply is still the newest one.
        final int page = pageNum;
        paramsMap.put("ordOrderStatus", ordOrderStatus);
        // Limits the list to orders of the logged-in delivery user.
        paramsMap.put("ordDeliveryUserId", app.newUserId);
        httpGET("/api/app/partner/order/order_list", paramsMap, new MyRequestCallBack() {
            @Override
            public void error(String error) {
                // The failed page is asked again by the next load-more, unless a newer request has
                // moved the counter on. The error layout is shown; tapping it runs a refresh from
                // page 1.
                if (page == pageNum) pageNum--;
                lvLoadSucceed(xlv);
                errorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void succeed(String info_data) {
                // A newer request has moved on; its reply stops the spinner.
                if (page != pageNum) return;

                lvLoadSucceed(xlv);

                // A reply for page 1 replaces the list, while later pages append to it. For
                // example, after three load-mores a pull-down refresh clears all four pages' rows,
                // then adds the new page 1.
                if (pageNum == 1)
                    mList.clear();

                // The order list reply wraps its payload in a data field, parsed with the same
                // bean class.
                OrderListBean data = JsonUtils.parseJson(info_data, OrderListBean.class).data;

                StringBuffer totalNumSb = new StringBuffer();
                StringBuffer totalAmountSb = new StringBuffer();

                // The same count and amount labels are rebuilt on every reply, as two HTML lines:
                // a grey caption, then a blue value. For example, totalNum 5 and an amount of
                // 120.00 give "待配送订单" over "5单" and "应收金额" over "￥120.00".
                if (ordOrderStatus.equals("APPROVED")) {

                    totalNumSb.append("<font color=#333333''>待配送订单</font><br><font color='#0099ff'>" + data.totalNum + "单</font>");
                    totalAmountSb.append("<font color=#333333''>应收金额</font><br><font color='#0099ff'>" + "￥" + data.totalAmount.amount + "</font>");

                } else if (ordOrderStatus.equals("DELIVERY")) {
                    totalNumSb.append("<font color=#333333''>配送中订单</font><br><font color='#0099ff'>" + data.totalNum + "单</font>");
                    totalAmountSb.append("<font color=#333333''>应收金额</font><br><font color='#0099ff'>" + "￥" + data.totalAmount.amount + "</font>");

                } else if (ordOrderStatus.equals("FINISHED")) {
                    totalNumSb.append("<font color=#333333''>已完成订单</font><br><font color='#0099ff'>" + data.totalNum + "单</font>");
                    totalAmountSb.append("<font color=#333333''>应收金额</font><br><font color='#0099ff'>" + "￥" + data.totalAmount.amount + "</font>");

                } else if (ordOrderStatus.equals("RECEIVENOPAY")) {
                    totalNumSb.append("<font color=#333333''>待收款订单</font><br><font color='#0099ff'>" + data.totalNum + "单</font>");
                    totalAmountSb.append("<font color=#333333''>应收金额</font><br><font color='#0099ff'>" + "￥" + data.totalAmount.amount + "</font>");
                }

                tv_number.setText(Html.fromHtml(totalNumSb.toString()));
                tv_price.setText(Html.fromHtml(totalAmountSb.toString()));

                // A page of fewer than 10 rows is taken as the last one. For example, 7 rows turns
                // load-more off, while 10 rows leaves it on, and a following empty page then turns
                // it off.
                if (data.pageInfo.list.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }
                // The error layout also serves as the empty view, but only for page 1. An empty
                // later page just ends paging.
                if (pageNum == 1 && data.pageInfo.list.size() == 0)
                    errorLayout.setVisibility(View.VISIBLE);
                else
                    errorLayout.setVisibility(View.GONE);

                mList.addAll(data.pageInfo.list);
                // The adapter is created lazily on the first successful reply and keeps the shared
                // mList, so later replies only need a notify.
                if (adapter == null) {
                    adapter = new DriverListAdapter(context, mList);
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, true);
    }

    /**
     * 发送收款短信
     */
    private void sendMess(String orderNo) {

        // The request body holds the order number in a one-element "orderNos" array.
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        array.put(orderNo);
        try {
            object.put("orderNos", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        httpPOST("/api/app/partner/order/sendPaymentSMS", object.toString(), new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                SuccessBean successBean = JsonUtils.parseJson(info_data, SuccessBean.class);
                // Shows the message the server returned, whether it reports success or failure.
                toast(successBean.getMessage());
            }
        }, true);

    }

    /**
     * xUtils binds this method to taps on tv_next, the departure button.
     */
    @Event(value = R.id.tv_next)
    private void onClick(View v) {
        if (v.getId() == R.id.tv_next) {
            // Checks only that rows are loaded. Whether any row is selected is checked after the
            // dialog is confirmed.
            if (mList.size() == 0) {
                toast("没有待出发的订单啦！");
                return;
            }
            // The departure runs in left(); min() and right() close the dialog without doing
            // anything.
            DialogUtils.twoDialog(context, "提示", "确定出发订单?", "确定", "取消", new DialogUtils.ButtomCallBack() {
                @Override
                public void min() {

                }

                @Override
                public void left() {
                    // An OrderListBean is reused as the request body, with only ordOrderNos filled
                    // in. It holds the numbers of rows whose isSelect is set, in list order.
                    OrderListBean orderListBean = new OrderListBean();
                    orderListBean.ordOrderNos = new ArrayList<>();
                    int count = mList.size();
                    for (int i = 0; i < count; i++) {
                        if (mList.get(i).isSelect) {
                            orderListBean.ordOrderNos.add(mList.get(i).ordOrderNo);
                        }
                    }
                    if (orderListBean.ordOrderNos.size() == 0) {
                        toast("请选择您要出发的订单");
                        return;
                    }
                    httpPOST("/api/app/partner/order/out", JsonUtils.Object2Json(orderListBean), new MyRequestCallBack() {
                        @Override
                        public void succeed(String info_data) {
                            toast("订单出发成功");
                            // Reloads from page 1 after a successful departure, so the list shows
                            // the orders as the server now returns them.
                            getNetData(true);
                        }
                    }, true);


                }

                @Override
                public void right() {

                }
            });
        }
    }

    /**
     * Inner class, so rows read the activity's ordOrderStatus and can call sendMess and
     * startActivity directly.
     */
    private class DriverListAdapter extends LVBaseAdapter<OrderListBean> {

        public DriverListAdapter(Context context, List<OrderListBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled without a view holder. Every child is looked up again on each
            // bind, and every per-row state below is set in both directions.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_new_order_delivery_config, null);
            }
            ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);//选中图标
            TextView tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);//订单号
            LinearLayout ll_icon_group = (LinearLayout) convertView.findViewById(R.id.ll_icon_group);//图标类型
            TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);//订单状态
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);//公司名称
            TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);//公司地址
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);//订单时间
            TextView tv_ordCommodityPrice = (TextView) convertView.findViewById(R.id.tv_ordCommodityPrice);//订单金额
            TextView tv_delivery = (TextView) convertView.findViewById(R.id.tv_delivery);//配送人
            TextView sendMess = (TextView) convertView.findViewById(R.id.itemDriver_sendMess);

            // Reset first, since a recycled row may still show the button from a previous bind.
            sendMess.setVisibility(View.GONE);

            if (ordOrderStatus.equals("RECEIVENOPAY")) {
                sendMess.setVisibility(View.VISIBLE);
            }

            // Orders with payment status "N" show the order total price; any other status shows
            // the commodity price.
            if (list.get(position).ordPaymentStatus.equals("N")) {
                tv_ordCommodityPrice.setText("￥" + list.get(position).ordOrderTotalPrice.amount);
            } else {
                tv_ordCommodityPrice.setText("￥" + list.get(position).ordCommodityPrice.amount);
            }
            if (list.get(position).isSelect) {
                iv_select.setImageResource(R.mipmap.icon_new_check_y);
            } else {
                iv_select.setImageResource(R.mipmap.icon_new_check_n);
            }
            // The listener is replaced on every bind, so the captured position always matches the
            // row's current item. Tapping toggles that item's flag and redraws, which also updates
            // the icon.
            iv_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.get(position).isSelect = !list.get(position).isSelect;
                    notifyDataSetChanged();
                }
            });

            // Selection is offered only for APPROVED orders, the ones the departure button sends.
            if (ordOrderStatus.equals("APPROVED")) {
                iv_select.setVisibility(View.VISIBLE);
            } else {
                iv_select.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(list.get(position).ordDeliveryUserName)) {
                tv_delivery.setText("配送员 / " + list.get(position).ordDeliveryUserName);
            } else {
                tv_delivery.setText("该订单还没有配送员");
            }

            tv_name.setText(list.get(position).ordOrderMchName);
            tv_address.setText(list.get(position).ordDeliveryAddress);
            tv_time.setText(list.get(position).createTime);
            tv_state.setText(list.get(position).ordOrderStatusName);
            StringBuilder orderNumberStr = new StringBuilder();
            orderNumberStr.append("<font color='#999999'>订单ID：</font>");
            orderNumberStr.append("<font color='#333333'>");
            orderNumberStr.append(list.get(position).ordOrderNo);
            orderNumberStr.append("</font>");
            tv_order_number.setText(Html.fromHtml(orderNumberStr.toString()));

            //设置图标
            ll_icon_group.removeAllViews();
            int count = list.get(position).ordOrderTypeList.size();
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(context);
                //赊
                if (list.get(position).ordOrderTypeList.get(i).equals("CREDIT")) {
                    imageView.setImageResource(R.mipmap.icon_new_she);
                    //秒杀
                } else if (list.get(position).ordOrderTypeList.get(i).equals("SECKILL")) {
                    imageView.setImageResource(R.mipmap.icon_new_miao);
                    //代
                } else if (list.get(position).ordOrderTypeList.get(i).equals("ENTRUST")) {
                    imageView.setImageResource(R.mipmap.icon_new_dai);
                    //推
                } else if (list.get(position).ordOrderTypeList.get(i).equals("RTPART")) {
                    imageView.setImageResource(R.mipmap.icon_new_tui);
                } else {
                    // Type codes other than the four known ones add no icon.
                    continue;
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The 10dp right margin spaces the icons apart, using xUtils to convert dp to
                // pixels for the screen density.
                layoutParams.setMargins(0, 0, DensityUtil.dip2px(10), 0);
                imageView.setLayoutParams(layoutParams);
                ll_icon_group.addView(imageView);
            }

            // Tapping the row body opens the order details, keyed by order number.
            convertView.findViewById(R.id.rl_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, OrderDetailsActivity.class)
                            .putExtra("ordOrderNo", list.get(position).ordOrderNo));
                }
            });

            // The SMS button is only visible for RECEIVENOPAY orders. It sends the payment SMS for
            // this row's order alone.
            sendMess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMess(list.get(position).ordOrderNo);
                }
            });

            return convertView;
        }
    }
}
