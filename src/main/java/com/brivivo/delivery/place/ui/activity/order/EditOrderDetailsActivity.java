/*
 * Shows one order's details, fetched by the order number passed in the launching intent, and lets
 * the user pick a delivery line and a delivery user and edit the note before saving. addListener
 * checks that the number exists, wires back, refresh and copy, then calls getDetails; a successful
 * GET stores the parsed order in data and initUi fills the views and seeds the selection fields
 * from it. The line and delivery taps fetch their option lists on first use, cache them, and open
 * a single-choice dialog that writes the chosen id and name into the selection fields. The confirm
 * tap posts those fields with the order number and note, and on success broadcasts
 * "updateNetData", returns RESULT_OK and closes.
 */
package com.brivivo.delivery.place.ui.activity.order;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.LVBaseAdapter;
import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.DeliveryLineBean;
import com.brivivo.delivery.place.bean.OrderDetailBean;
import com.brivivo.delivery.place.bean.UserBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.utils.ViewUtils;
import com.brivivo.delivery.place.weight.BackHeadView;
import com.brivivo.delivery.place.weight.NoScollerListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class EditOrderDetailsActivity extends BaseActivity {

    @ViewInject(R.id.swipe)
    SwipeRefreshLayout swipe;
    @ViewInject(R.id.sv)
    ScrollView sv;
    @ViewInject(R.id.head)
    BackHeadView head;
    @ViewInject(R.id.tv_ordOrderNo)
    TextView tv_ordOrderNo;
    @ViewInject(R.id.tv_set_line)
    TextView tv_set_line;
    @ViewInject(R.id.tv_set_delivery)
    TextView tv_set_delivery;
    @ViewInject(R.id.tv_ordOrderStatusName)
    TextView tv_ordOrderStatusName;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_location)
    TextView tv_location;
    @ViewInject(R.id.tv_createTime)
    TextView tv_createTime;
    @ViewInject(R.id.tv_name_mobile)
    TextView tv_name_mobile;
    @ViewInject(R.id.nslv)
    NoScollerListView nslv;
    @ViewInject(R.id.tv_ordOrderTotalNum)

    TextView tv_ordOrderTotalNum;
    @ViewInject(R.id.tv_ordOrderTotalPrice)
    TextView tv_ordOrderTotalPrice;
    @ViewInject(R.id.tv_ordTotalDiscountAmount)
    TextView tv_ordTotalDiscountAmount;
    @ViewInject(R.id.tv_ordCommodityPrice)
    TextView tv_ordCommodityPrice;

    @ViewInject(R.id.tv_pay_methed_status)
    TextView tv_pay_methed_status;

    @ViewInject(R.id.tv_pay_time)
    TextView tv_pay_time;
    @ViewInject(R.id.et_ordOrderNote)
    TextView et_ordOrderNote;

    @ViewInject(R.id.tv_pay_money)
    TextView tv_pay_money;
    /**
     * Selection state sent by the tv_one save: initUi seeds it from the loaded order and the
     * dialogs overwrite it, so a field the user never picks is sent with the server's current
     * value.
     */
    String ordDeliveryUserId;
    String ordDeliveryUserName;
    String ordLineId;
    String ordLineName;
    /**
     * Null until the first detail request succeeds; rl_call and tv_set_line check for null before
     * reading it.
     */
    OrderDetailBean data;
    /**
     * A null list means it has not been fetched yet; once fetched it is reused for the rest of the
     * activity's life, and a pull-to-refresh does not reload it.
     */
    List<UserBean> users;
    List<DeliveryLineBean> lineList;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_edit_order_details);
    }

    @Override
    protected void addListener() {
        // Every request and the clipboard copy read this extra, so without it the screen closes at
        // once and returns before any listener is wired or any request is made.
        if (TextUtils.isEmpty(getIntent().getStringExtra("ordOrderNo"))) {
            toast("ordOrderNo不能为空,界面已经自动关闭,重新进入");
            finish();
            return;
        }
        head.setBack(1, "订单详情", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int position) {
                finish();
            }
        });
        // Pull-to-refresh reloads the detail, and initUi then resets the selection fields and the
        // note, dropping picks that have not been saved.
        ViewUtils.SwipeAndScorllSlide(swipe, sv, new ViewUtils.ViewRefreshClick() {
            @Override
            public void viewRefreshClick() {
                getDetails();
            }
        });
        // Copies the intent's order number rather than the label text, which carries a prefix;
        // returning true consumes the long press.
        tv_ordOrderNo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                ClipData mClipData = ClipData.newPlainText("Label", getIntent().getStringExtra("ordOrderNo"));
                cm.setPrimaryClip(mClipData);
                toast("复制订单号成功：" + getIntent().getStringExtra("ordOrderNo"));
                return true;
            }
        });
        getDetails();
    }

    /**
     * Looks the order up by the intent's number; on success the response's data field replaces the
     * stored order and the whole screen is redrawn by initUi.
     */
    private void getDetails() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("ordOrderNo", getIntent().getStringExtra("ordOrderNo"));
        httpGET("/api/app/partner/order/orderDetail", paramsMap, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                data = JsonUtils.parseJson(info_data, OrderDetailBean.class).data;
                initUi();
            }
        }, true);
    }

    @Event({R.id.rl_call, R.id.tv_set_line, R.id.tv_set_delivery, R.id.tv_one, R.id.tv_two})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_call:
                // Dials only after the detail has loaded, using the delivery phone from the order.
                if (data != null)
                    callPhone(data.orderVO.ordDeliveryPhone);
                break;
            case R.id.tv_set_line:
                // Before the detail has loaded, or once the order has a line, tapping does
                // nothing. This matches initUi removing the arrow drawable, so the line cannot be
                // changed after it is set.
                if (data == null || !TextUtils.isEmpty(data.orderVO.ordLineName)) {
                    return;
                }
                // The first tap fetches the line list and then opens the dialog; later taps open
                // the dialog straight from the cache.
                if (lineList == null)
                    httpGET("/api/app/partner/common/findLineList", new HashMap<>(), new MyRequestCallBack() {
                        @Override
                        public void succeed(String info_data) {
                            lineList = JsonUtils.parseJson(info_data, DeliveryLineBean.class).data;
                            showSelectLine();
                        }
                    }, true);
                else showSelectLine();
                break;
            case R.id.tv_set_delivery:
                // Users are read from data.pageInfo.list of the response; this branch does not
                // check whether the order detail has loaded.
                if (users == null)
                    httpGET("/api/app/partner/common/partnerUserQuery", new HashMap<>(), new MyRequestCallBack() {
                        @Override
                        public void succeed(String info_data) {
                            users = JsonUtils.parseJson(info_data, UserBean.class).data.pageInfo.list;
                            showSelectUser();
                        }
                    }, true);
                else showSelectUser();
                break;
            case R.id.tv_one:
                // Builds a new bean holding only the selection fields, the intent's order number
                // and the note. The note is trimmed and set only when non-blank: "  abc " sends
                // "abc", while "   " leaves ordOrderNote as the bean's default.
                OrderDetailBean tempBean = new OrderDetailBean();
                tempBean.ordDeliveryUserId = ordDeliveryUserId;
                tempBean.ordDeliveryUserName = ordDeliveryUserName;
                tempBean.ordLineId = ordLineId;
                tempBean.ordLineName = ordLineName;
                tempBean.ordOrderNo = getIntent().getStringExtra("ordOrderNo");
                if (!TextUtils.isEmpty(et_ordOrderNote.getText().toString().trim()))
                    tempBean.ordOrderNote = et_ordOrderNote.getText().toString().trim();
                httpPOST("/api/app/partner/order/modify", JsonUtils.Object2Json(tempBean), new MyRequestCallBack() {
                    @Override
                    public void succeed(String info_data) {
                        // After a successful save, listeners for "updateNetData" are told to
                        // refresh, the caller receives RESULT_OK, and the screen closes.
                        sendBroadcast(new Intent("updateNetData"));
                        toast("编辑成功");
                        setResult(RESULT_OK);
                        context.finish();
                    }
                }, true);

                break;
            case R.id.tv_two:
                finish();
                break;
        }
    }

    private void showSelectUser() {
        // The names array is index-aligned with users, so the dialog position maps back to the
        // same entry: with users [A, B], picking position 1 stores B's id and name.
        if (users.size() > 0) {
            String[] tempStr = new String[users.size()];
            int count = users.size();
            for (int i = 0; i < count; i++) {
                tempStr[i] = users.get(i).userName;
            }
            DialogUtils.SingleSelectDialog(context, "选择配送员", tempStr, new DialogUtils.SingleDialogCallBack() {
                @Override
                public void selectCallBack(int position) {
                    ordDeliveryUserId = users.get(position).userId;
                    ordDeliveryUserName = users.get(position).userName;
                    tv_set_delivery.setText(users.get(position).userName);
                }
            });
        } else {
            // With an empty list only a toast appears; no dialog opens and the selection is
            // unchanged.
            toast("没有可用的线路,先到后台设置");
        }
    }


    /**
     * 选择配送线路,一旦选择了配送线路,后续不能改动
     */
    private void showSelectLine() {
        // Same pattern as the user picker: lineList and the names array share indexes, so the
        // chosen position selects both the line id and its name.
        if (lineList.size() > 0) {
            String[] tempStr = new String[lineList.size()];
            int count = lineList.size();
            for (int i = 0; i < count; i++) {
                tempStr[i] = lineList.get(i).name;
            }
            DialogUtils.SingleSelectDialog(context, "选择线路", tempStr, new DialogUtils.SingleDialogCallBack() {
                @Override
                public void selectCallBack(int position) {
                    ordLineId = lineList.get(position).id;
                    ordLineName = lineList.get(position).name;
                    tv_set_line.setText(lineList.get(position).name);
                }
            });
        } else {
            toast("没有可用的线路,先到后台设置");
        }
    }


    /**
     * Copies the server's line and delivery user into the selection fields. A label is overwritten
     * only when the server name is non-empty, otherwise it keeps its layout text. An order that
     * already has a line loses the arrow drawable on tv_set_line.
     */
    private void initUi() {
        ordLineId = data.orderVO.ordLineId;
        ordLineName = data.orderVO.ordLineName;
        if (!TextUtils.isEmpty(data.orderVO.ordLineName))
            tv_set_line.setCompoundDrawables(null, null, null, null);
        if (!TextUtils.isEmpty(data.orderVO.ordLineName))
            tv_set_line.setText(data.orderVO.ordLineName);

        ordDeliveryUserId = data.orderVO.ordDeliveryUserId;
        ordDeliveryUserName = data.orderVO.ordDeliveryUserName;
        if (!TextUtils.isEmpty(data.orderVO.ordDeliveryUserName))
            tv_set_delivery.setText(data.orderVO.ordDeliveryUserName);

        tv_ordOrderNo.setText("订单编号：" + data.orderVO.ordOrderNo);
        tv_ordOrderStatusName.setText(data.orderVO.ordOrderStatusName);
        tv_name.setText(data.orderVO.ordOrderMchName);
        tv_location.setText(data.orderVO.ordDeliveryAddress);
        tv_name_mobile.setText(data.orderVO.ordDeliveryName + " / " + data.orderVO.ordDeliveryPhone);
        // Quantities and amounts are shown exactly as the nested quantity and amount fields hold
        // them, with no number formatting.
        tv_ordOrderTotalNum.setText("共" + data.orderVO.ordOrderTotalNum.quantity + "件商品");
        tv_ordOrderTotalPrice.setText("￥" + data.orderVO.ordOrderTotalPrice.amount);
        tv_ordTotalDiscountAmount.setText("￥" + data.orderVO.ordTotalDiscountAmount.amount);
        tv_ordCommodityPrice.setText("订单金额：￥" + data.orderVO.ordCommodityPrice.amount);
        tv_createTime.setText("下单时间：" + data.orderVO.createTime);

        // Offline orders show the payment type name followed by " - ", and other orders show the
        // method name followed by "-"; paid or unpaid is then appended. For example, OFFLINE with
        // status "Y" gives "<type name> - 已付款".
        StringBuffer sb = new StringBuffer();
        if (data.orderVO.ordPaymentType.equals("OFFLINE"))
            sb.append(data.orderVO.ordPaymentTypeName + " - ");
        else
            sb.append(data.orderVO.ordPaymentMethodName + "-");
        if (data.orderVO.ordPaymentStatus.equals("Y"))
            sb.append("已付款");
        else
            sb.append("未付款");
        tv_pay_methed_status.setText(sb.toString());
        // Only status "N" hides the payment time and amount rows. Any other value shows them, so a
        // status that is neither "Y" nor "N" reads as unpaid above yet still shows both rows.
        if (data.orderVO.ordPaymentStatus.equals("N")) {
            tv_pay_time.setVisibility(View.GONE);
            tv_pay_money.setVisibility(View.GONE);
        } else {
            tv_pay_time.setVisibility(View.VISIBLE);
            tv_pay_time.setText("支付时间" + data.orderVO.ordPaymentedTime);
            // Catches failures while building the amount text, such as a NullPointerException from
            // a null paymentAmount. It shows a toast instead of crashing, and the amount row stays
            // visible.
            try {
                tv_pay_money.setVisibility(View.VISIBLE);
                // Html.fromHtml renders the label in grey and the amount in red inside a single
                // TextView.
                String ordCommodityPriceStr = "<font color='#333333'>" + "支付金额 " + "</font>" + "<font color='#ff0000'>" + "￥" + data.orderVO.paymentAmount.amount + "</font>";
                tv_pay_money.setText(Html.fromHtml(ordCommodityPriceStr));
            } catch (Exception e) {
                toast("支付时间为空,请联系后台");
                e.printStackTrace();
            }

        }

        et_ordOrderNote.setText(data.orderVO.ordOrderNote);
        // A new adapter is created on every load, so a refresh replaces the whole product list.
        nslv.setAdapter(new CommodityDetailAdapter(context, data.orderProductListVO));

    }

    /**
     * Read-only product rows. The item layout's selection icon and shop views are hidden on every
     * bind, because this screen does not use them.
     */
    private class CommodityDetailAdapter extends LVBaseAdapter<OrderDetailBean> {

        public CommodityDetailAdapter(Context context, List<OrderDetailBean> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but their children are looked up again on each call, and
            // every field is reset for the current position.
            if (convertView == null)
                convertView = View.inflate(context, R.layout.item_new_shop_cart_and_order_list, null);
            View iv_select = convertView.findViewById(R.id.iv_select);
            iv_select.setVisibility(View.GONE);
            View ll_shop = convertView.findViewById(R.id.ll_shop);
            ll_shop.setVisibility(View.GONE);
            ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            TextView tv_ssuName = (TextView) convertView.findViewById(R.id.tv_ssuName);
            TextView tv_ssuSkuSpecDesc = (TextView) convertView.findViewById(R.id.tv_ssuSkuSpecDesc);
            TextView tv_ssuSellingPrice = (TextView) convertView.findViewById(R.id.tv_ssuSellingPrice);
            TextView tv_number = (TextView) convertView.findViewById(R.id.tv_number);

            tv_ssuName.setText(list.get(position).ordProductSsuName);
            tv_ssuSellingPrice.setTextColor(Color.parseColor("#333333"));
            tv_ssuSellingPrice.setText("￥" + list.get(position).ordProductBuyPrice.amount);
            tv_ssuSkuSpecDesc.setText(list.get(position).ordSpecifications);
            // The image path is passed through AppConfig.QiUrl before loading. Glide shows
            // default_image while loading and error_image if the load fails.
            Glide.with(context).load(AppConfig.QiUrl(list.get(position).ordProductSsuImgMain)).apply(new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.error_image)).into(iv_image);
            tv_number.setText("x " + list.get(position).ordProductNum.quantity);
            return convertView;
        }
    }
}
