/*
 * Loads one order's details by the "ordOrderNo" intent extra, shows its header, products and
 * gifts, and lets the user enter a return quantity for each product. The payload then goes to one
 * of two POST endpoints: a partial return built from the entered quantities, or a whole-order
 * return built from the full quantities. Entered quantities are written straight into the beans of
 * data.orderProductListVO, which both the adapter and the submit handlers read, so that list is
 * the shared state. A payment branch parses a PayBean response and, by its phase and
 * selectPayType, finishes, opens the pay-type popup or starts a payment screen whose result
 * returns through onActivityResult. Every success path in the payment flow ends by sending a
 * "deliveryData" broadcast, setting RESULT_OK and finishing.
 */
package com.brivivo.delivery.place.ui.activity.order.back;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.LVBaseAdapter;
import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.OrderDetailBean;
import com.brivivo.delivery.place.bean.PayBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.order.SelectPayTypePopup;
import com.brivivo.delivery.place.ui.activity.pay.AlipayWebActivity;
import com.brivivo.delivery.place.ui.activity.pay.PayReturnDialogActivity;
import com.brivivo.delivery.place.ui.activity.pay.ScanCodeTLActivity;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.weight.BackHeadView;
import com.brivivo.delivery.place.weight.NoScollerListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BackCreateActivity extends BaseActivity {
    @ViewInject(R.id.head)
    BackHeadView head;
    @ViewInject(R.id.tv_ordOrderNo)
    TextView tv_ordOrderNo;
    @ViewInject(R.id.tv_ordOrderStatusName)
    TextView tv_ordOrderStatusName;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_deliver)
    TextView tv_deliver;
    @ViewInject(R.id.tv_name_mobile)
    TextView tv_name_mobile;
    @ViewInject(R.id.tv_location)
    TextView tv_location;


    @ViewInject(R.id.nslv)
    NoScollerListView nslv;
    @ViewInject(R.id.tv_ordReturnPrice)
    TextView tv_ordReturnPrice;
    @ViewInject(R.id.et_ordOrderNote)
    TextView et_ordOrderNote;

    @ViewInject(R.id.tv_two)
    TextView tv_two;
    @ViewInject(R.id.tv_one)
    TextView tv_one;

    @ViewInject(R.id.backCreate_FullDeliveryAddLayout)
    LinearLayout backCreate_FullDeliveryAddLayout;
    @ViewInject(R.id.backCreate_FullDeliveryLayout)
    LinearLayout backCreate_FullDeliveryLayout;

    CommodityDetailAdapter adapter;
    /**
     * Order detail from the latest orderDetail response; null until the first GET succeeds, and
     * replaced whole on each reload.
     */
    OrderDetailBean data;

    /**
     * Payment method code that showSucceed compares against three codes to pick the payment
     * screen.
     */
    String selectPayType;
    PayBean selectPayTypedata;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_create_back);
    }

    @Event(value = {R.id.iv_shouji, R.id.tv_one, R.id.tv_two})
    private void onClick(View view) {
        switch (view.getId()) {
            // The phone icon checks data for null because details load asynchronously after
            // addListener.
            case R.id.iv_shouji:
                if (data != null) {
                    callPhone(data.orderVO.ordDeliveryPhone);
                }
                break;
            case R.id.tv_one:
                // DialogUtils.twoDialog receives "确定" as the left label, so left() runs on
                // confirmation; right() and min() do nothing.
                DialogUtils.twoDialog(context, "提示", "您确定执行操作吗？", "确定", "取消", new DialogUtils.ButtomCallBack() {
                    @Override
                    public void left() {
                        // The request bean carries the order number, the optional note as
                        // returnReason, and one entry per ordered product.
                        OrderDetailBean orderDetailBean = new OrderDetailBean();
                        orderDetailBean.ordOrderNo = data.orderVO.ordOrderNo;
                        // A blank or whitespace-only note leaves returnReason unset instead of
                        // sending an empty string.
                        if (!TextUtils.isEmpty(et_ordOrderNote.getText().toString().trim()))
                            orderDetailBean.returnReason = et_ordOrderNote.getText().toString().trim();

                        orderDetailBean.orderProductListVO = new ArrayList<>();
                        int count = data.orderProductListVO.size();
                        for (int i = 0; i < count; i++) {
                            OrderDetailBean commodity = new OrderDetailBean();
                            // The partial return sends whatever the user entered: null if the row
                            // was never edited, "0" after unparsable input, or a value like "2.0"
                            // from setShowDialog.
                            commodity.returnProductNum = data.orderProductListVO.get(i).returnProductNum;
                            commodity.ssuCode = data.orderProductListVO.get(i).ordProductSsuCode;
                            commodity.productNum = new OrderDetailBean();
                            commodity.productNum.quantity = data.orderProductListVO.get(i).ordProductNum.quantity;
                            orderDetailBean.orderProductListVO.add(commodity);
                        }

                        httpPOST("/api/app/partner/order/finish_return", JsonUtils.Object2Json(orderDetailBean), new MyRequestCallBack() {
                            @Override
                            public void succeed(String info_data) {
                                // Only dismissing the success dialog sets RESULT_OK and closes the
                                // screen; this path sends no "deliveryData" broadcast.
                                DialogUtils.singleDialog(context, "提示", "创建退单成功", "关闭", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        setResult(RESULT_OK);
                                        context.finish();
                                    }
                                });
                            }
                        }, true);
                    }

                    @Override
                    public void right() {
                    }

                    @Override
                    public void min() {

                    }
                });
                break;
            case R.id.tv_two:
                // The whole-order return posts to a different endpoint from tv_one. It carries a
                // full-quantity product list plus the isFinish flag.
                DialogUtils.twoDialog(context, "提示", "您真的要整单退回吗？", "确定", "取消", new DialogUtils.ButtomCallBack() {
                    @Override
                    public void left() {
                        OrderDetailBean orderDetailBean = new OrderDetailBean();
                        orderDetailBean.ordOrderNo = data.orderVO.ordOrderNo;
                        if (!TextUtils.isEmpty(et_ordOrderNote.getText().toString().trim()))
                            orderDetailBean.returnReason = et_ordOrderNote.getText().toString().trim();

                        orderDetailBean.orderProductListVO = new ArrayList<>();
                        int count = data.orderProductListVO.size();
                        for (int i = 0; i < count; i++) {
                            OrderDetailBean commodity = new OrderDetailBean();
                            // The whole-order return ignores any edited amounts, because
                            // returnProductNum is set to each product's full ordered quantity.
                            commodity.returnProductNum = data.orderProductListVO.get(i).ordProductNum.quantity;
                            commodity.productNum = new OrderDetailBean();
                            commodity.ssuCode = data.orderProductListVO.get(i).ordProductSsuCode;
                            commodity.productNum.quantity = data.orderProductListVO.get(i).ordProductNum.quantity;
                            orderDetailBean.orderProductListVO.add(commodity);
                        }
                        orderDetailBean.isFinish = "1";

                        httpPOST("/api/app/partner/order/arrive", JsonUtils.Object2Json(orderDetailBean), new MyRequestCallBack() {
                            @Override
                            public void succeed(String info_data) {
                                DialogUtils.singleDialog(context, "提示", "整单退回成功", "关闭", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        setResult(RESULT_OK);
                                        context.finish();
                                    }
                                });
                            }
                        }, true);
                    }

                    @Override
                    public void right() {
                    }

                    @Override
                    public void min() {
                    }
                });
                break;
        }
    }


    /**
     * Parses the PayBean payload and branches on phase: ORDERCOMPLETE closes with success,
     * SHOWPAYMENTMETHOD opens the pay-type popup, and any other phase starts a third-party
     * payment.
     */
    private void showSucceed(String info_data) {
        selectPayTypedata = JsonUtils.parseJson(info_data, PayBean.class).data;
        if (selectPayTypedata.phase.equals("ORDERCOMPLETE")) {
            DialogUtils.singleDialog(context, "提示", "操作成功", "关闭", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sendBroadcast(new Intent("deliveryData"));
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        } else if (selectPayTypedata.phase.equals("SHOWPAYMENTMETHOD")) {
            toast("该订单未付款,请选择支付方式");
            showSelectPay(selectPayTypedata);
        } else {
            // An empty qrCode stops the third-party branch with a toast, and no payment screen
            // opens.
            if (TextUtils.isEmpty(selectPayTypedata.thirdPayVO.qrCode)) {
                toast("今日订单数量已超出限制");
                return;
            }
            // Result code 11 marks the Alipay web screen and 1111 the scan-code screen, which gets
            // the isWx flag; a code other than these three opens nothing.
            if (selectPayType.equals("ALLINPAY_ALI_OFFLINE")) {
                Intent intent = new Intent(context, AlipayWebActivity.class);
                intent.putExtra("payUrl", selectPayTypedata.thirdPayVO.qrCode);
                intent.putExtra("payID", selectPayTypedata.thirdPayVO.outOrderNo);
                startActivityForResult(intent, 11);
            } else if (selectPayType.equals("ALLINPAY_ALI")) {
                Intent intent = new Intent(context, ScanCodeTLActivity.class);
                intent.putExtra("isWx", false);
                intent.putExtra("thirdPayVO", selectPayTypedata.thirdPayVO);
                startActivityForResult(intent, 1111);
            } else if (selectPayType.equals("ALLINPAY_WX")) {
                Intent intent = new Intent(context, ScanCodeTLActivity.class);
                intent.putExtra("isWx", true);
                intent.putExtra("thirdPayVO", selectPayTypedata.thirdPayVO);
                startActivityForResult(intent, 1111);
            }
        }
    }

    /**
     * The popup is anchored to the header and gets the merchant name and order number; on
     * completion it broadcasts and reloads details.
     */
    private void showSelectPay(PayBean payBean) {
        final SelectPayTypePopup payTypePopup = new SelectPayTypePopup(context);
        payTypePopup.setData(head, payBean, data.orderVO.ordOrderMchName, data.orderVO.ordOrderNo);
        payTypePopup.show();
        payTypePopup.setOnCompleteClickListener(new SelectPayTypePopup.OnCompleteClickListener() {
            @Override
            public void onCompleteClick() {
                sendBroadcast(new Intent("deliveryData"));
                // getDetails leads to initUi, which builds a new adapter from the reloaded product
                // list, so return quantities entered before are no longer shown and the total
                // resets to 0.00.
                getDetails();
            }
        });
    }

    /**
     * Dialog for a successful Alipay web payment; it is created at most once, because the null
     * check skips creating it again and nothing resets it.
     */
    AlertDialog alertDialog;

    // Request code 11: Alipay web payment, 1111: scan-code payment
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan-code payment that returns RESULT_OK shows a success dialog, and dismissing it
        // closes the screen.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            DialogUtils.singleDialog(context, "提示", "操作成功", "关闭", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sendBroadcast(new Intent("deliveryData"));
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }

        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                if (alertDialog == null) {
                    // Pressing the button and dismissing the dialog both run the same broadcast,
                    // set RESULT_OK and finish.
                    alertDialog = DialogUtils.singleDialog(context, "提示", "支付成功,请您 \"稍后\"刷新订单查看", "好的", new DialogUtils.ButtomCallBack() {
                        @Override
                        public void left() {
                        }

                        @Override
                        public void right() {
                            sendBroadcast(new Intent("deliveryData"));
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                        @Override
                        public void min() {
                        }
                    });
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            sendBroadcast(new Intent("deliveryData"));
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                }

            } else if (resultCode == PayReturnDialogActivity.RESULE_DIS) {
                sendBroadcast(new Intent("deliveryData"));
                setResult(Activity.RESULT_OK);
                finish();
            } else if (resultCode == AlipayWebActivity.RESULT_PAY) {
                // RESULT_PAY should carry an "orderID" extra. Without one, only a log line is
                // written and the screen stays open.
                String orderID = "";
                if (data != null) {
                    orderID = data.getStringExtra("orderID");
                }
                if (TextUtils.isEmpty(orderID)) {
                    LogUtil.i("订单号获取失败");
                } else {
                    Intent intent = new Intent(context, PayReturnDialogActivity.class);
                    intent.putExtra("orderID", orderID);
                    // Request code 11 is reused, so PayReturnDialogActivity's RESULT_OK or
                    // RESULE_DIS comes back into this same branch.
                    startActivityForResult(intent, 11);
                }
            }
        }
    }

    @Override
    protected void addListener() {
        // A missing or empty order number ends the screen here; the return skips the header setup
        // and the detail request.
        if (TextUtils.isEmpty(getIntent().getStringExtra("ordOrderNo"))) {
            toast("ordOrderNo不能为空,界面已经自动关闭,重新进入");
            finish();
            return;
        }
        head.setBack(1, "创建退单", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int position) {
                finish();
            }
        });
        // With isFinish set, the whole-order button is hidden but keeps its space, since INVISIBLE
        // is used rather than GONE, and tv_one is relabeled as the create-return action; otherwise
        // both keep the layout's defaults.
        if (getIntent().getBooleanExtra("isFinish", false)) {
            tv_two.setVisibility(View.INVISIBLE);
            tv_one.setVisibility(View.VISIBLE);
            tv_one.setText("创建退单");
        }
        getDetails();
    }

    private void getDetails() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("ordOrderNo", getIntent().getStringExtra("ordOrderNo"));
        // Runs from addListener and after the pay-type popup completes; each success replaces data
        // and redraws the whole screen.
        httpGET("/api/app/partner/order/orderDetail", paramsMap, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                data = JsonUtils.parseJson(info_data, OrderDetailBean.class).data;
                initUi();
            }
        }, true);
    }

    private void initUi() {
        // The gift section is hidden first, so a reload whose order has no gifts does not keep
        // showing an earlier list.
        backCreate_FullDeliveryLayout.setVisibility(View.GONE);
        tv_ordOrderNo.setText("订单编号：" + data.orderVO.ordOrderNo);
        tv_ordOrderStatusName.setText(data.orderVO.ordOrderStatusName);

        tv_name.setText(data.orderVO.ordOrderMchName);
        tv_location.setText(data.orderVO.ordDeliveryAddress);
        tv_name_mobile.setText(data.orderVO.ordDeliveryName + " / " + data.orderVO.ordDeliveryPhone);
        tv_deliver.setText("配送信息：" + data.orderVO.ordLineName + "【" + data.orderVO.ordDeliveryUserName + "】");

        adapter = new CommodityDetailAdapter(context, data.orderProductListVO);
        nslv.setAdapter(adapter);
        // The total starts at 0.00 and is recomputed only when adapter.notifyDataSetChanged runs
        // after a quantity edit, even if the server already sent return quantities.
        String countStr = "<font color='#333333'>退单金额: </font><font color='#ff0000'>￥0.00</font>";
        tv_ordReturnPrice.setText(Html.fromHtml(countStr));


        if (notEmpty(data.orderVO.gifts)) {
            // Old rows are cleared so a reload does not append a second copy of the gifts.
            backCreate_FullDeliveryAddLayout.removeAllViews();
            backCreate_FullDeliveryLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < data.orderVO.gifts.size(); i++) {
                OrderDetailBean detailsBean = data.orderVO.gifts.get(i);
                View fullDeliveryView = LayoutInflater.from(context).inflate(R.layout.item_confirm_order_full_delivery, null);
                backCreate_FullDeliveryAddLayout.addView(fullDeliveryView);
                LinearLayout fullDeliverLayout = fullDeliveryView.findViewById(R.id.itemConfirmOrder_fullDeliverLayout);
                TextView fullDeliverName = fullDeliveryView.findViewById(R.id.itemConfirmOrder_fullDeliverName);
                TextView fullDeliverNum = fullDeliveryView.findViewById(R.id.itemConfirmOrder_fullDeliverNum);
                // The first gift row keeps the layout's margin; each later row gets a 6dp top
                // margin to space the rows.
                if (i != 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fullDeliverLayout.getLayoutParams();
                    layoutParams.setMargins(0, DensityUtil.dip2px(6), 0, 0);
                    fullDeliverLayout.setLayoutParams(layoutParams);
                }
                fullDeliverName.setText(detailsBean.giftName);
                fullDeliverNum.setText(String.valueOf(detailsBean.giftNum));
            }
        }
    }

    /**
     * Binds product rows and recomputes the return total from data.orderProductListVO whenever the
     * data changes.
     */
    private class CommodityDetailAdapter extends LVBaseAdapter<OrderDetailBean> {
        public CommodityDetailAdapter(Context context, List<OrderDetailBean> list) {
            super(context, list);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The total is the sum of price times return quantity, where an empty quantity counts
            // as 0, e.g. 3.50×1.5=5.25 plus 2.333×1 gives 7.583, shown as 7.58.
            BigDecimal countBigDecimal = new BigDecimal("0");
            int count = data.orderProductListVO.size();
            for (int i = 0; i < count; i++) {

                BigDecimal returnProductNum = new BigDecimal("0");
                if (!TextUtils.isEmpty(data.orderProductListVO.get(i).returnProductNum)) {
                    returnProductNum = new BigDecimal(data.orderProductListVO.get(i).returnProductNum);
                }
                BigDecimal amount = new BigDecimal(data.orderProductListVO.get(i).ordProductBuyPrice.amount);
                // Rounding to 2 places half-up happens after every addition, not once at the end:
                // 0.005 then 0.005 gives 0.01, then 0.015, then 0.02, whereas rounding once would
                // give 0.01.
                countBigDecimal = countBigDecimal.add(amount.multiply(returnProductNum)).setScale(2, BigDecimal.ROUND_HALF_UP);
            }

            String countStr = "<font color='#333333'>退单金额: </font><font color='#ff0000'>￥" + countBigDecimal + "</font>";
            tv_ordReturnPrice.setText(Html.fromHtml(countStr));
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled convertView is reused, but its child views are looked up again on
                // every bind.
                convertView = View.inflate(context, R.layout.item_new_create_back, null);
            }
            final ImageView iv_image = convertView.findViewById(R.id.iv_image);
            TextView tv_ssuName = convertView.findViewById(R.id.tv_ssuName);
            TextView tv_ssuSkuSpecDesc = convertView.findViewById(R.id.tv_ssuSkuSpecDesc);
            TextView tv_ssuSellingPrice = convertView.findViewById(R.id.tv_ssuSellingPrice);
            TextView tv_number = convertView.findViewById(R.id.tv_number);

            final TextView tv_shop_number = convertView.findViewById(R.id.tv_shop_number);

            Glide.with(context).load(AppConfig.QiUrl(list.get(position).ordProductSsuImgMain)).apply(new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.error_image)).into(iv_image);

            tv_ssuName.setText(list.get(position).ordProductSsuName);
            tv_ssuSkuSpecDesc.setText(list.get(position).ordSpecifications);
            tv_ssuSellingPrice.setText("￥" + list.get(position).ordProductBuyPrice.amount);
            tv_number.setText("x " + list.get(position).ordProductNum.quantity);
            // The row shows the stored return quantity as raw text, and tapping it opens the edit
            // dialog for that same bean.
            tv_shop_number.setText(list.get(position).returnProductNum);
            tv_shop_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setShowDialog(list.get(position), tv_shop_number);
                }
            });

            return convertView;
        }
    }

    /**
     * Prefills the dialog with the current return quantity, or "0" when none is stored, and caps
     * input at the ordered quantity.
     */
    private void setShowDialog(final OrderDetailBean orderDetailBean, final TextView tv_shop_number) {

        String returnNumber;
        if (!TextUtils.isEmpty(orderDetailBean.returnProductNum)) {
            returnNumber = orderDetailBean.returnProductNum;
        } else {
            returnNumber = "0";
        }

        DialogUtils.cartNumberEditMsg(context, orderDetailBean.ordProductSsuName, orderDetailBean.ordProductNum.quantity, "请输入退货数量,最多退货(" + orderDetailBean.ordProductNum.quantity + ")", returnNumber, new DialogUtils.EditMsgCallBack() {
            @Override
            public void editMsgCallBack(String data) {
                try {
                    // Accepted input is stored as a double's string, so "3" becomes "3.0", and the
                    // list and total are redrawn; e.g. with quantity "5", input 3 is kept.
                    double p = Double.parseDouble(data);
                    if (p <= Double.parseDouble(orderDetailBean.ordProductNum.quantity)) {
                        orderDetailBean.returnProductNum = "" + p;
                        adapter.notifyDataSetChanged();
                    } else {
                        // Input above the ordered quantity, e.g. 7 of 5, leaves the stored value
                        // as it was and reopens the same dialog after a toast.
                        toast("您最多退货:" + orderDetailBean.ordProductNum.quantity + " 件");
                        setShowDialog(orderDetailBean, tv_shop_number);

                    }
                } catch (Exception e) {
                    // Any parse failure, in the input or in the ordered quantity, resets the
                    // return quantity to "0" and redraws.
                    orderDetailBean.returnProductNum = "0";
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Single-choice list of pay methods; it writes the selected row's amount into the tv_pay_money
     * label passed in by the caller.
     */
    private class PatSelectAdapter extends LVBaseAdapter<PayBean> {
        TextView tv_pay_money;

        public PatSelectAdapter(Context context, List<PayBean> list, TextView tv_pay_money) {
            super(context, list);
            this.tv_pay_money = tv_pay_money;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_new_confirm_pay, null);
            }
            RelativeLayout selectLayout = convertView.findViewById(R.id.iv_selectLayout);
            final ImageView iv_select = convertView.findViewById(R.id.iv_select);
            ImageView iv_image = convertView.findViewById(R.id.iv_image);
            TextView tv_title = convertView.findViewById(R.id.tv_title);
            if (list.get(position).isSelect) {
                iv_select.setImageResource(R.mipmap.icon_new_check_y);
                // The amount label changes only when the selected row is bound, so with no
                // selection it keeps its earlier text.
                tv_pay_money.setText("支付金额：￥" + list.get(position).ordCommodityPrice.amount);
            } else {
                iv_select.setImageResource(R.mipmap.icon_new_check_n);
            }

            // Rows without ordPayImage skip loading, so iv_image keeps whatever the reused or
            // inflated view already shows.
            if (!TextUtils.isEmpty(list.get(position).ordPayImage)) {
                Glide.with(context).load(AppConfig.QiUrl(list.get(position).ordPayImage)).apply(new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.error_image)).into(iv_image);
            }

            tv_title.setText(list.get(position).ordPayMethodName);
            selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every isSelect flag before setting the tapped one keeps at most one
                    // method selected; notifyDataSetChanged then redraws the icons and the amount.
                    int count = list.size();
                    for (int i = 0; i < count; i++) {
                        list.get(i).isSelect = false;
                    }
                    list.get(position).isSelect = true;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
