/*
 * Shows the confirmation screen after an order is placed. The JSON passed in the "data" extra is
 * parsed once in addListener. The order number, payment type, creation time and receivable amount
 * found under data.buildOrderVo are joined into one HTML block for tv_msg, and each line is added
 * only when its value is non-empty, so missing fields simply drop out. The finish button closes
 * the screen, and the view-order button opens order details for the same order number before
 * closing.
 */
package com.brivivo.delivery.place.ui.activity.commodity.replash;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.ui.activity.order.OrderDetailsActivity;
import com.brivivo.delivery.place.weight.BackHeadView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class SuccessActivity extends BaseActivity {

    @ViewInject(R.id.head)
    BackHeadView head;
    @ViewInject(R.id.tv_finish)
    TextView tv_finish;
    @ViewInject(R.id.tv_luck_order)
    TextView tv_luck_order;
    @ViewInject(R.id.tv_msg)
    TextView tv_msg;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_replash_success);
    }

    @Override
    protected void addListener() {
        head.setBack(1, "下单成功", new BackHeadView.HeadViewClickCallback() {

            @Override
            public void onClickBack(int id) {
               finish();
            }
        });
        try {
            // The extra holds the whole response body as a string. A body that fails to parse
            // throws JSONException, which is caught at the end; in that case neither button gets
            // its listener.
            JSONObject dataObject = new JSONObject(getIntent().getStringExtra("data"));
            JSONObject buildOrderVo = dataObject.optJSONObject("data").optJSONObject("buildOrderVo");
            final StringBuffer sb =  new StringBuffer();
            // Only the first three rows end with <br>, so the amount row, when present, has no
            // trailing break.
            if (buildOrderVo != null && !TextUtils.isEmpty(buildOrderVo.optString("ordOrderNo"))) {
                sb.append("<font color='#666666'>订单编号： </font><font color='#333333'>"+ buildOrderVo.optString("ordOrderNo") +"</font><br>");
            }
            if (buildOrderVo != null && !TextUtils.isEmpty(buildOrderVo.optString("ordPaymentTypeName"))) {
                sb.append("<font color='#666666'>付款方式： </font><font color='#333333'>"+ buildOrderVo.optString("ordPaymentTypeName") +"</font><br>");
            }
            if (buildOrderVo != null && !TextUtils.isEmpty(buildOrderVo.optString("createTime"))) {
                sb.append("<font color='#666666'>下单时间： </font><font color='#333333'>"+ buildOrderVo.optString("createTime") +"</font><br>");
            }
            // The amount sits one level deeper, in ordCommodityPrice, so that object is checked
            // for null before its amount is read.
            if (buildOrderVo != null && buildOrderVo.optJSONObject("ordCommodityPrice") != null && !TextUtils.isEmpty(buildOrderVo.optJSONObject("ordCommodityPrice").optString("amount"))) {
                sb.append("<font color='#666666'>应收金额： </font><font color='#ff0000'>￥"+ buildOrderVo.optJSONObject("ordCommodityPrice").optString("amount") +"</font>");
            }

            tv_msg.setText(Html.fromHtml(sb.toString()));
            tv_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            tv_luck_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the order number under the ordOrderNo key, then finishes so that Back
                    // from the details screen skips this confirmation.
                    startActivity(new Intent(context, OrderDetailsActivity.class).putExtra("ordOrderNo",buildOrderVo.optString("ordOrderNo")));
                    finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
