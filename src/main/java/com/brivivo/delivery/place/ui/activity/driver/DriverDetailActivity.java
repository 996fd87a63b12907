/*
 * Lists the delivery user's orders for one status, in pages loaded through XListView's
 * pull-to-refresh and load-more. The ordOrderStatus extra, checked in addListener, sets the titles
 * and the header totals, decides whether the bottom bar and the per-row tick marks show, and is
 * sent with every request along with the optional keyWords, startTime and endTime extras.
 * Responses are appended to mList, which the lazily created adapter renders, and the select-all
 * box and each row's tick mark change isSelect on those beans. Sending orders out collects the
 * ticked order numbers, posts them and reloads from page 1.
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
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.order.OrderDetailsActivity;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.weight.BackHeadView;
import com.brivivo.delivery.place.weight.xList.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Paged list of orders filtered by one status (APPROVED, DELIVERY, RECEIVENOPAY or FINISHED) and by delivery
 * user id. Totals appear in the header, and for APPROVED there is also a bottom bar for sending
 * selected orders out.
 */
public class DriverDetailActivity extends BaseActivity {

    @ViewInject(R.id.head)
    BackHeadView head;

    @ViewInject(R.id.cb)
    CheckBox cb;

    @ViewInject(R.id.tv_number)
    TextView tv_number;

    @ViewInject(R.id.tv_price)
    TextView tv_price;

    @ViewInject(R.id.xlv)
    XListView xlv;

    @ViewInject(R.id.rl_buttom)
    RelativeLayout rl_buttom;

    /**
     * Number of the last page requested; getNetData increments it before each request, so pages
     * start at 1.
     */
    private int pageNum;
    /**
     * Created on the first successful response, not earlier; later replies only notify it.
     */
    DriverListAdapter adapter;
    /**
     * Holds every loaded row across pages, along with each row's isSelect flag, which the
     * select-all box and the send action use.
     */
    List<OrderListBean> mList = new ArrayList<>();

    String ordOrderStatus;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_driver_detail);
    }

    @Override
    protected void addListener() {
        head.setBack(1, "搜索结果", new BackHeadView.HeadViewClickCallback() {

            @Override
            public void onClickBack(int id) {
               finish();
            }
        });

        // Pulling down restarts from page 1; pulling up asks for the next page.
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

        ordOrderStatus = getIntent().getStringExtra("ordOrderStatus");
        // With no status extra, addListener stops here: the titles keep their layout text, the
        // select-all box gets no listener and no first load is started.
        if (ordOrderStatus == null) {
            return;
        }
        if (ordOrderStatus.equals("APPROVED")) {
            tv_number.setText("待配送订单");
            tv_price.setText("应收金额");
            head.setTitle("待配送订单");
            // Only APPROVED shows the bottom bar; every other status hides it, and the adapter
            // hides the row tick marks to match.
            rl_buttom.setVisibility(View.VISIBLE);
        }else if (ordOrderStatus.equals("DELIVERY")) {
            tv_number.setText("配送中订单");
            tv_price.setText("应收金额");
            head.setTitle("配送中订单");
            rl_buttom.setVisibility(View.GONE);
        }else if (ordOrderStatus.equals("RECEIVENOPAY")) {
            tv_number.setText("待收款订单");
            tv_price.setText("应收金额");
            head.setTitle("待收款订单");
            rl_buttom.setVisibility(View.GONE);
        }else if (ordOrderStatus.equals("FINISHED")) {
            tv_number.setText("已完成订单");
            tv_price.setText("应收金额");
            head.setTitle("已完成订单");
            rl_buttom.setVisibility(View.GONE);
        }else {
            toast("缺少订单状态");
            finish();
            return;
        }
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Applies only to rows already loaded; rows fetched later by load-more keep
                // whatever isSelect they were parsed with.
                for (OrderListBean bean : mList) bean.isSelect = isChecked;
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });
        getNetData(true);
    }

    /**
     * For example, after pages 1 and 2 have been requested, a load-more sends pageNum=3, while a
     * refresh resets the counter to 0 so the pre-increment sends 1.
     */
    private void getNetData(boolean isClear) {

        if (isClear) {
            pageNum = 0;
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pageNum", ++pageNum + "");
        final int page = pageNum;
        paramsMap.put("ordOrderStatus", getIntent().getStringExtra("ordOrderStatus"));

		// The search filters are optional and are sent only when the caller passed a non-empty
		// value.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("keyWords"))){
			paramsMap.put("keyWords", getIntent().getStringExtra("keyWords"));
		}
		if(!TextUtils.isEmpty(getIntent().getStringExtra("startTime"))){
			paramsMap.put("startTime", getIntent().getStringExtra("startTime"));
		}
		if(!TextUtils.isEmpty(getIntent().getStringExtra("endTime"))){
			paramsMap.put("endTime", getIntent().getStringExtra("endTime"));
		}
        // Filters the results by the delivery user id held in app.newUserId.
        paramsMap.put("ordDeliveryUserId", app.newUserId);
        httpGET("/api/app/partner/order/order_list", paramsMap, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                lvLoadSucceed(xlv);
                // Old rows are cleared only when page 1 arrives, so they stay visible until the
                // refresh returns. The page asked for is used, since a load-more sent meanwhile
                // has already moved the counter on.
                if (page == 1) {
                    mList.clear();
                }
                OrderListBean orderListBean = JsonUtils.parseJson(info_data, OrderListBean.class);
                OrderListBean data = orderListBean.data;

                // The header totals come from the response's totalNum and totalAmount, not from
                // the rows loaded so far; for example, totalNum 25 shows 25单 under the label even
                // when only 10 rows are on screen.
                StringBuffer totalNumSb = new StringBuffer();
                StringBuffer totalAmountSb = new StringBuffer();
                if (ordOrderStatus.equals("APPROVED")) {
                    totalNumSb.append("<font color=#333333''>待配送订单</font><br><font color='#0099ff'>"+ data.totalNum +"单</font>");
                    totalAmountSb.append("<font color=#333333''>应收金额</font><br><font color='#0099ff'>￥"+ data.totalAmount.amount +"</font>");
                }else if (ordOrderStatus.equals("DELIVERY")) {
                    totalNumSb.append("<font color=#333333''>配送中订单</font><br><font color='#0099ff'>"+data.totalNum+"单</font>");
                    totalAmountSb.append("<font color=#333333''>应收金额</font><br><font color='#0099ff'>￥"+ data.totalAmount.amount +"</font>");
                }else if (ordOrderStatus.equals("RECEIVENOPAY")) {
                    totalNumSb.append("<font color=#333333''>待收款订单</font><br><font color='#0099ff'>"+data.totalNum+"单</font>");
                    totalAmountSb.append("<font color=#333333''>应收金额</font><br><font color='#0099ff'>￥"+ data.totalAmount.amount +"</font>");
                }else if (ordOrderStatus.equals("FINISHED")) {
                    totalNumSb.append("<font color=#333333''>已完成订单</font><br><font color='#0099ff'>"+data.totalNum+"单</font>");
                    totalAmountSb.append("<font color=#333333''>应收金额</font><br><font color='#0099ff'>￥"+ data.totalAmount.amount +"</font>");
                }
                tv_number.setText(Html.fromHtml(totalNumSb.toString()));
                tv_price.setText(Html.fromHtml(totalAmountSb.toString()));

                // A short page marks the end: fewer than 10 rows, for example 7, turns load-more
                // off, while a full 10 keeps it on for another request.
                if (data.pageInfo.list.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }
                mList.addAll(data.pageInfo.list);
                // The adapter is built on mList itself, so later pages only need a notify after
                // addAll.
                if (adapter == null) {
                    adapter = new DriverListAdapter(context,mList);
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        },true);
    }

    /**
     * Renders one order row from the list it was built with, and reads ordOrderStatus from the
     * activity to decide whether the tick mark shows.
     */
    private class DriverListAdapter extends LVBaseAdapter<OrderListBean> {
        public DriverListAdapter(Context context, List<OrderListBean> data) {
            super(context, data);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused without a holder, so every child view is looked up again
            // and every field and listener is set again below, which keeps a reused row from
            // showing the previous order.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_new_order_delivery_config, null);
            }
            ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            final TextView tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
            LinearLayout ll_icon_group = (LinearLayout) convertView.findViewById(R.id.ll_icon_group);
            TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tv_ordCommodityPrice = (TextView) convertView.findViewById(R.id.tv_ordCommodityPrice);
            final TextView tv_delivery = (TextView) convertView.findViewById(R.id.tv_delivery);
            tv_ordCommodityPrice.setText("￥" + list.get(position).ordCommodityPrice.amount);

            if (list.get(position).isSelect) {
                iv_select.setImageResource(R.mipmap.icon_new_check_y);
            } else {
                iv_select.setImageResource(R.mipmap.icon_new_check_n);
            }
            // The listener is set on each bind, so the captured position always matches the row
            // now shown; toggling redraws the list to swap the check icon.
            iv_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.get(position).isSelect = !list.get(position).isSelect;
                    notifyDataSetChanged();
                }
            });
            iv_select.setVisibility(ordOrderStatus.equals("APPROVED") ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(list.get(position).ordDeliveryUserName)) {
                tv_delivery.setText("配送员 / " + list.get(position).ordDeliveryUserName);
            } else {
                tv_delivery.setText("该订单还没有配送员");
            }
            tv_name.setText(list.get(position).ordOrderMchName);
            tv_address.setText(list.get(position).ordDeliveryAddress);
            tv_time.setText(list.get(position).createTime);
            tv_state.setText(list.get(position).ordOrderStatusName);
            String orderNumberStr = "<font color='#999999'>订单ID：</font><font color='#333333'>" + list.get(position).ordOrderNo + "</font>";
            tv_order_number.setText(Html.fromHtml(orderNumberStr));
            // Cleared first because a recycled row still holds the icons of its previous order.
            ll_icon_group.removeAllViews();
            int count = list.get(position).ordOrderTypeList.size();
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(context);
                if (list.get(position).ordOrderTypeList.get(i).equals("CREDIT")) {
                    imageView.setImageResource(R.mipmap.icon_new_she);
                } else if (list.get(position).ordOrderTypeList.get(i).equals("SECKILL")) {
                    imageView.setImageResource(R.mipmap.icon_new_miao);
                } else if (list.get(position).ordOrderTypeList.get(i).equals("ENTRUST")) {
                    imageView.setImageResource(R.mipmap.icon_new_dai);
                } else if (list.get(position).ordOrderTypeList.get(i).equals("RTPART")) {
                    imageView.setImageResource(R.mipmap.icon_new_tui);
                } else {
                    // Unknown type codes get no icon; continue skips adding the empty ImageView.
                    continue;
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A 10 dp right margin, converted to pixels for the device density, separates the
                // badges.
                layoutParams.setMargins(0, 0, DensityUtil.dip2px(10), 0);
                imageView.setLayoutParams(layoutParams);
                ll_icon_group.addView(imageView);
            }

            // Tapping the row's main group opens the order details for that order number.
            convertView.findViewById(R.id.rl_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(context, OrderDetailsActivity.class).putExtra("ordOrderNo", list.get(position).ordOrderNo));
                }
            });

            return convertView;
        }
    }


	 /**
	  * Only the send button is routed here.
	  */
	 @Event({R.id.tv_next})
	 private void onClick(View view){

		 switch (view.getId()) {
			 case R.id.tv_next:
				 // This checks only that rows are loaded, not that any are ticked; the tick check
				 // comes after the dialog is confirmed.
				 if (mList.size() == 0) {
					 toast("没有待出发的订单啦！");
					 return;
				 }
				 DialogUtils.twoDialog(context, "提示", "确定出发订单?", "确定", "取消", new DialogUtils.ButtomCallBack() {

					 @Override
					 public void left() {
						 // A fresh OrderListBean serves only as the request body, carrying just
						 // ordOrderNos, which JsonUtils serialises for the POST.
						 OrderListBean orderListBean = new OrderListBean();
						 orderListBean.ordOrderNos = new ArrayList<>();
						 int count = mList.size();
						 for (int i = 0; i<count;i++) {
						 	if (mList.get(i).isSelect) {
								orderListBean.ordOrderNos.add(mList.get(i).ordOrderNo);
							}
						 }
						 // Nothing is posted when no row is ticked, even though the dialog has
						 // already been accepted.
						 if (orderListBean.ordOrderNos.size() == 0) {
						 	toast("请选择您要出发的订单");
						 	return;
						 }
						httpPOST("/api/app/partner/order/out", JsonUtils.Object2Json(orderListBean), new MyRequestCallBack() {
							@Override
							public void succeed(String info_data) {
								toast("订单出发成功");
								// Reloading from page 1 replaces the list so it reflects the
								// server's state after the send.
								getNetData(true);
							}
						},true);
					 }



					 @Override
					 public void right() {

					 }

					 @Override
					 public void min() {

					 }
				 });

				 break;
			 default:
				 break;
		 }
	 }

}
