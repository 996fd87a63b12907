/*
 * Loads one return order, picked by the "ordRefundTradeNo" extra, and shows its header, refund
 * totals, returned products and any giveaway items. addListener sends the GET request, and its
 * success callback stores the parsed bean in data and then calls initUi. initUi reads data to fill
 * every view, so it must not run before data is set. Returned products go to a nested adapter over
 * orderProductListVO, while giveaway rows are inflated one by one into their own container. The
 * call button uses the same data and does nothing until the response has arrived.
 */
package com.brivivo.delivery.place.ui.activity.order.back;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.LVBaseAdapter;
import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.OrderDetailBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.weight.BackHeadView;
import com.brivivo.delivery.place.weight.NoScollerListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BackDetailsActivity extends BaseActivity {
    @ViewInject(R.id.head)
    BackHeadView head;
    @ViewInject(R.id.tv_ordReturnOrderNo)
    TextView tv_ordReturnOrderNo;
    @ViewInject(R.id.tv_ordOrderStatusName)
    TextView tv_ordOrderStatusName;
    @ViewInject(R.id.tv_ordOrderNo)
    TextView tv_ordOrderNo;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_location)
    TextView tv_location;
    @ViewInject(R.id.tv_name_mobile)
    TextView tv_name_mobile;
    @ViewInject(R.id.tv_deliver)
    TextView tv_deliver;
    @ViewInject(R.id.tv_ordOrderTotalNum)
    TextView tv_ordOrderTotalNum;
    @ViewInject(R.id.tv_pay_money)
    TextView tv_pay_money;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.tv_ordOrderNote)
    TextView tv_ordOrderNote;
    @ViewInject(R.id.tv_ordOrderTotalPrice)
    TextView tv_ordOrderTotalPrice;
    @ViewInject(R.id.nslv)
    NoScollerListView nslv;
    @ViewInject(R.id.backDetails_FullDeliveryLayout)
    LinearLayout backDetails_FullDeliveryLayout;
    @ViewInject(R.id.backDetails_FullDeliveryAddLayout)
    LinearLayout backDetails_FullDeliveryAddLayout;
    /**
     * Parsed detail of the return order; null until the request succeeds, and read by both initUi
     * and the call button.
     */
    OrderDetailBean data;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_back_details);
    }

    @Override
    protected void addListener() {
        Map<String, String> paramsMap = new HashMap<>();
        // The return number sent to the server comes from the same intent extra that initUi later
        // shows as the return order number.
        paramsMap.put("returnNo", getIntent().getStringExtra("ordRefundTradeNo"));

        httpGET("/api/app/partner/order/returnOrderDetail", paramsMap, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                // Only the data part of the parsed envelope is kept; initUi follows at once
                // because every view it fills reads from this field.
                data = JsonUtils.parseJson(info_data, OrderDetailBean.class).data;
                initUi();
            }
        }, true);
        // The header's back action closes the screen; the position argument of the callback is not
        // used.
        head.setBack(1, "退单详情", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int position) {
                finish();
            }
        });
    }

    @Event(value = {R.id.rl_call})
    private void onClick(View v) {
        if (v.getId() == R.id.rl_call) {
            // The null check makes a tap before the detail has loaded do nothing instead of
            // dialing.
            if (data != null)
                callPhone(data.orderVO.ordDeliveryPhone);
        }
    }

    private void initUi() {
        // The giveaway section starts hidden and is shown again below only when the response lists
        // at least one giveaway.
        backDetails_FullDeliveryLayout.setVisibility(View.GONE);
        tv_ordReturnOrderNo.setText("退单号：" + getIntent().getStringExtra("ordRefundTradeNo"));
        // RTPART 部分退，其余为整单退
        if (data.orderVO.returnType.equals("RTPART")) {
            tv_ordOrderStatusName.setText("部分退");
        } else {
            tv_ordOrderStatusName.setText("整单退");
        }
        tv_ordOrderNo.setText("关联订单：" + data.orderVO.returnOrderNo);
        tv_name.setText(data.orderVO.ordOrderMchName);
        tv_location.setText(data.orderVO.ordDeliveryAddress);
        tv_name_mobile.setText(data.orderVO.ordDeliveryName + " / " + data.orderVO.ordDeliveryPhone);
        tv_deliver.setText("配送信息：" + data.orderVO.ordLineName + "【" + data.orderVO.ordDeliveryUserName + "】");
        // Sums the returned quantity of every product; each quantity string is parsed as a double
        // and cut to an int, so "2.0" and "1.5" add up to 3.
        int backNumber = 0;
        int count = data.orderProductListVO.size();
        for (int i = 0; i < count; i++) {
            backNumber = backNumber + (int) Double.parseDouble(data.orderProductListVO.get(i).returnNum.quantity);
        }
        tv_ordOrderTotalNum.setText("退 " + backNumber + " 件商品");
        // Html.fromHtml renders the label in black and the amount in red within one TextView.
        String tv_pay_moneyStr = "<font color='#000000'>退款金额：</font><font color='#ff0000'>￥" + data.orderVO.returnPrice.amount + "</font>";
        tv_pay_money.setText(Html.fromHtml(tv_pay_moneyStr));
        tv_time.setText("申请时间：" + data.orderVO.createTime);
        tv_ordOrderNote.setText(data.orderVO.returnReason);
        tv_ordOrderTotalPrice.setText("￥" + data.orderVO.returnOrderPrice.amount);
        nslv.setAdapter(new CommodityDetailAdapter(context, data.orderProductListVO));
        if (notEmpty(data.giveaway)) {
            // Old rows are cleared first so that another call of initUi does not stack a second
            // set of giveaway rows.
            backDetails_FullDeliveryAddLayout.removeAllViews();
            backDetails_FullDeliveryLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < data.giveaway.size(); i++) {
                OrderDetailBean detailsBean = data.giveaway.get(i);
                // One row per giveaway is inflated and added in list order, so rows appear in the
                // same order as data.giveaway.
                View fullDeliveryView = LayoutInflater.from(context).inflate(R.layout.item_confirm_order_full_delivery, null);
                backDetails_FullDeliveryAddLayout.addView(fullDeliveryView);
                LinearLayout fullDeliverLayout = (LinearLayout) fullDeliveryView.findViewById(R.id.itemConfirmOrder_fullDeliverLayout);
                TextView fullDeliverName = (TextView) fullDeliveryView.findViewById(R.id.itemConfirmOrder_fullDeliverName);
                TextView fullDeliverNum = (TextView) fullDeliveryView.findViewById(R.id.itemConfirmOrder_fullDeliverNum);
                // Only rows after the first get a top margin, spacing the rows without a gap above
                // the first; dip2px turns 6 dp into pixels, 12 px at a density of 2.
                if (i != 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fullDeliverLayout.getLayoutParams();
                    layoutParams.setMargins(0, DensityUtil.dip2px(6), 0, 0);
                    fullDeliverLayout.setLayoutParams(layoutParams);
                }
                fullDeliverName.setText(detailsBean.giveawayname);
                fullDeliverNum.setText(detailsBean.giveawaynum.quantity);
            }
        }
    }

    /**
     * Binds each returned product into the shared cart and order row layout, showing the returned
     * price and quantity.
     */
    private class CommodityDetailAdapter extends LVBaseAdapter<OrderDetailBean> {
        public CommodityDetailAdapter(Context context, List<OrderDetailBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view below is set on each call, including ones hidden or
            // shown by a condition.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_new_shop_cart_and_order_list, null);
            }
            // The selection box and shop header of the shared layout are not used on this screen.
            convertView.findViewById(R.id.iv_select).setVisibility(View.GONE);
            convertView.findViewById(R.id.ll_shop).setVisibility(View.GONE);

            ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            TextView tv_ssuName = (TextView) convertView.findViewById(R.id.tv_ssuName);
            TextView tv_ssuSkuSpecDesc = (TextView) convertView.findViewById(R.id.tv_ssuSkuSpecDesc);
            TextView tv_ssuSellingPrice = (TextView) convertView.findViewById(R.id.tv_ssuSellingPrice);
            TextView tv_number = (TextView) convertView.findViewById(R.id.tv_number);

            tv_ssuName.setText(list.get(position).ordProductSsuName);
            tv_ssuSellingPrice.setTextColor(0xff333333);
            // A product with no return price shows ￥0.00 instead of a blank price.
            if (list.get(position).returnPrice != null)
                tv_ssuSellingPrice.setText("￥" + list.get(position).returnPrice.amount);
            else
                tv_ssuSellingPrice.setText("￥0.00");

            // Visibility is set in both branches because a recycled row may still carry the state
            // of the product it showed before.
            if (!TextUtils.isEmpty(list.get(position).ordSpecifications)) {
                tv_ssuSkuSpecDesc.setVisibility(View.VISIBLE);
                tv_ssuSkuSpecDesc.setText(list.get(position).ordSpecifications);
            } else {
                tv_ssuSkuSpecDesc.setVisibility(View.GONE);
            }
            // The image path goes through AppConfig.QiUrl before loading; Glide shows a default
            // image while loading and an error image if the load fails.
            Glide.with(context)
                    .load(AppConfig.QiUrl(list.get(position).ordProductSsuImgMain))
                    .apply(new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.error_image))
                    .into(iv_image);
            tv_number.setText("退 x " + list.get(position).returnNum.quantity);
            return convertView;
        }
    }
}
