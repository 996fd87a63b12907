/*
 * Shows a bottom sheet where the user picks how to pay for an order, then asks the server to
 * settle the order with that method. The constructor inflates the layout and configures the
 * window. setData stores the anchor view, price data, merchant name and order number, then fills
 * the views and the list. show dims the host activity and opens the sheet. Picking a row makes it
 * the only selected one and recomputes the rebate and the amount due. Confirming posts the order,
 * then, by the returned phase, tells the listener, stays open, or opens a payment screen.
 */
package com.brivivo.delivery.place.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.PatSelectAdapter;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.OrderListBean;
import com.brivivo.delivery.place.bean.PayBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.pay.AlipayWebActivity;
import com.brivivo.delivery.place.ui.activity.pay.ScanCodeTLActivity;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.utils.NumUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class SelectPayTypePopup extends PopupWindow {

    /**
     * Invoked when the server reports the order complete, with no null check, so it has to be set
     * before the user confirms.
     */
    private OnCompleteClickListener onCompleteClickListener;
    View showView, showBoomView;
    /**
     * Host activity, obtained from the cast in the constructor; it is used for window dimming,
     * toasts, HTTP calls and launching payment screens.
     */
    BaseActivity context;
    /**
     * Server data for this order: the payment method rows, the prices and the rebate ratio.
     */
    PayBean selectPayTypeData;
    String mchName, orderNo;

    RelativeLayout rl_buttom;
    ListView listView;

    TextView orderIDText, merchantNameText;

    TextView marketPrice, onlinePrice, rebatePrice;
    TextView tv_pay_money;


    /**
     * Starts empty, so the list and the loops below work when setData brings no rows; otherwise it
     * points at the bean's own list, so the isSelect flags set here are written into those
     * objects.
     */
    List<PayBean> payBeanList = new ArrayList<>();

    /**
     * Has to run before show, which anchors on showBoomView; each call builds a new adapter and
     * new click handlers from the new data.
     */
    public void setData(View showBoomView, PayBean selectPayTypeData, String mchName, String orderNo) {
        this.showBoomView = showBoomView;
        this.selectPayTypeData = selectPayTypeData;
        this.mchName = mchName;
        this.orderNo = orderNo;
        if (selectPayTypeData != null)
            if (selectPayTypeData.ordPaymentMethodPriceList != null) {
                this.payBeanList = selectPayTypeData.ordPaymentMethodPriceList;
            }
        setDataView();
    }

    public SelectPayTypePopup(Context mContext) {

        super(mContext);

        // The context has to be a BaseActivity, or this cast throws ClassCastException.
        this.context = (BaseActivity) mContext;

        init(mContext);
        setPopupWindow();
    }

    private void init(Context mContext) {
        // Inflated once; show reuses the same view every time the sheet opens.
        showView = LayoutInflater.from(mContext).inflate(R.layout.ppp_new_select_pay_type, null);

        tv_pay_money = showView.findViewById(R.id.tv_pay_money);


        rl_buttom = showView.findViewById(R.id.rl_buttom);
        listView = showView.findViewById(R.id.lv);
        orderIDText = showView.findViewById(R.id.orderIDText);
        merchantNameText = showView.findViewById(R.id.merchantNameText);
        marketPrice = showView.findViewById(R.id.tv_marketPrice);
        onlinePrice = showView.findViewById(R.id.tv_onlinePrice);
        rebatePrice = showView.findViewById(R.id.tv_rebatePrice);

    }

    private void setPopupWindow() {

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗口的宽

        // The height is fixed at 520dp converted to pixels, and the width fills the screen.
        this.setHeight(DensityUtil.dip2px(520));// 设置弹出窗口的高

        this.setAnimationStyle(R.style.mypopwindow_anim_style_down_to_up);// 设置动画

        this.setFocusable(true);

        // A transparent background, so only the inflated layout is visible.
        this.setBackgroundDrawable(new ColorDrawable(0));

        this.setOutsideTouchable(true);// 设置窗口之外可点击


        // Lets a soft keyboard open with the popup and resize the layout instead of covering it.
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // show() dims the activity window each time the popup opens; dismissing restores alpha 1.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
    }

    public void show() {
        this.setContentView(showView);

        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.5f;
        context.getWindow().setAttributes(lp);

        // Gravity.BOTTOM puts the sheet at the bottom of the window that holds showBoomView, with
        // no offset.
        this.showAtLocation(showBoomView, Gravity.BOTTOM, 0, 0);
    }

    public void setOnCompleteClickListener(OnCompleteClickListener onCompleteClickListener) {
        this.onCompleteClickListener = onCompleteClickListener;
    }

    public interface OnCompleteClickListener {
        void onCompleteClick();
    }


    private void setDataView() {
        // When price data is missing, these views keep whatever text the layout gives them; the
        // market price is shown as its raw string, while the order total is parsed as a double, so
        // a non-numeric amount throws NumberFormatException here.
        if (selectPayTypeData.otherPricesOfOrderVO != null) {
            if (selectPayTypeData.otherPricesOfOrderVO.ordMarketPrice != null)
                marketPrice.setText("￥" + selectPayTypeData.otherPricesOfOrderVO.ordMarketPrice.amount);

            if (selectPayTypeData.otherPricesOfOrderVO.ordOrderTotalPrice != null) {
                double onLinePrice = Double.parseDouble(selectPayTypeData.otherPricesOfOrderVO.ordOrderTotalPrice.amount);
                onlinePrice.setText("￥" + NumUtils.getDoubleStr(onLinePrice));
                // Until a method is picked, the amount due equals the order total and no rebate is
                // applied.
                tv_pay_money.setText("￥" + NumUtils.getDoubleStr(onLinePrice));
            }
        }
        
        orderIDText.setText("订单号：" + orderNo);
        merchantNameText.setText(mchName);

        // A new adapter is bound to payBeanList on every call, and its row clicks report the
        // position of the row.
        final PatSelectAdapter selectAdapter = new PatSelectAdapter(context, payBeanList);
        listView.setAdapter(selectAdapter);
        selectAdapter.setOnItemClickListener(new PatSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int pos) {
                // Keeps the selection exclusive: with three rows and pos 1, the flags become
                // false, true, false.
                int count = SelectPayTypePopup.this.payBeanList.size();

                for (int i = 0; i < count; i++) {
                    if (i == pos) {
                        SelectPayTypePopup.this.payBeanList.get(i).isSelect = true;
                    } else {
                        SelectPayTypePopup.this.payBeanList.get(i).isSelect = false;
                    }
                }

                // Without otherPricesOfOrderVO or ordOrderTotalPrice the prices are left as they
                // are, as setDataView does.
                if (selectPayTypeData.otherPricesOfOrderVO != null && selectPayTypeData.otherPricesOfOrderVO.ordOrderTotalPrice != null) {
                    double onLinePrice = Double.parseDouble(selectPayTypeData.otherPricesOfOrderVO.ordOrderTotalPrice.amount);

                    // Only the methods accepted by showRebate earn a rebate; for any other method
                    // the rebate shows as zero and the full total is due.
                    boolean showRebate = showRebate(SelectPayTypePopup.this.payBeanList.get(pos));
                    showPayPrice2(
                            onLinePrice,
                            tv_pay_money,
                            rebatePrice,
                            showRebate
                    );
                }
                // Redraws the rows so they show the new selection state.
                selectAdapter.notifyDataSetChanged();
            }
        });


        //点击订单支付 确认
        rl_buttom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays empty when no row is selected, and the check below then stops with a
                // prompt instead of sending a request.
                String ordPaymentMethod = "";
                int count = SelectPayTypePopup.this.payBeanList.size();

                for (int i = 0; i < count; i++) {
                    if (SelectPayTypePopup.this.payBeanList.get(i).isSelect) {
                        ordPaymentMethod = SelectPayTypePopup.this.payBeanList.get(i).ordPayMethod;
                    }
                }

                if (TextUtils.isEmpty(ordPaymentMethod)) {
                    context.toast("请选择支付方式");
                    return;
                }

                // This bean, serialized to JSON, is the request body; the order number, an empty
                // isFinish and the chosen method are the fields set here.
                final OrderListBean tempBean = new OrderListBean();
                tempBean.ordOrderNo = orderNo;
                tempBean.ordOrderNo = orderNo;
                tempBean.isFinish = "";
                tempBean.ordPaymentMethod = ordPaymentMethod;

                context.httpPOST(
                        "/api/app/partner/order/arrive",

                        JsonUtils.Object2Json(tempBean),
                        new MyRequestCallBack() {
                            @Override
                            public void succeed(String info_data) {
                                // The data object carries phase and, for phases that need payment,
                                // thirdPayVO with the QR code or pay URL and the payment's own
                                // order number.
                                PayBean goPayData = JsonUtils.parseJson(info_data, PayBean.class).data;
                                // ORDERCOMPLETE means no payment is needed, so the listener is
                                // told and the sheet closes.
                                if (goPayData.phase.equals("ORDERCOMPLETE")) {
                                    context.toast("操作成功");
                                    onCompleteClickListener.onCompleteClick();
                                    SelectPayTypePopup.this.dismiss();
                                } else if (goPayData.phase.equals("SHOWPAYMENTMETHOD")) {
                                    context.toast("该订单未付款,请选择支付方式");
                                    return;
                                } else {
                                    // Every other phase needs a payment; an empty qrCode is
                                    // reported as the daily order limit and leaves the sheet open.
                                    if (TextUtils.isEmpty(goPayData.thirdPayVO.qrCode)) {
                                        context.toast("今日订单数量已超出限制");
                                        return;
                                    }
                                    // Offline Alipay opens qrCode as a web page URL under request
                                    // code 11, and the four scan methods below open the QR screen
                                    // under 1111; a method matched by none of these branches does
                                    // nothing and leaves the sheet open.
                                    if (tempBean.ordPaymentMethod.equals("ALLINPAY_ALI_OFFLINE")) {
                                        //支付宝线下支付（webview打开支付页面）
                                        SelectPayTypePopup.this.dismiss();
                                        Intent intent = new Intent(context, AlipayWebActivity.class);
                                        intent.putExtra("payUrl", goPayData.thirdPayVO.qrCode);
                                        intent.putExtra("payID", goPayData.thirdPayVO.outOrderNo);
                                        context.startActivityForResult(intent, 11);
                                        return;
                                    } else if (tempBean.ordPaymentMethod.equals("ALLINPAY_ALI")) {
                                        SelectPayTypePopup.this.dismiss();
                                        Intent intent = new Intent(context, ScanCodeTLActivity.class);
                                        // isWx false gives the QR screen its Alipay title and
                                        // logo.
                                        intent.putExtra("isWx", false);
                                        intent.putExtra("thirdPayVO", goPayData.thirdPayVO);
                                        context.startActivityForResult(intent, 1111);

                                        return;
                                    } else if (tempBean.ordPaymentMethod.equals("ALLINPAY_WX")) {
                                        SelectPayTypePopup.this.dismiss();
                                        Intent intent = new Intent(context, ScanCodeTLActivity.class);
                                        intent.putExtra("isWx", true);
                                        intent.putExtra("thirdPayVO", goPayData.thirdPayVO);
                                        context.startActivityForResult(intent, 1111);

                                        return;
                                    } else if (tempBean.ordPaymentMethod.equals("WXSCAN")) {

                                        //微信扫码支付
                                        SelectPayTypePopup.this.dismiss();

                                        Intent intent = new Intent(context, ScanCodeTLActivity.class);
                                        intent.putExtra("isWx", true);
                                        intent.putExtra("thirdPayVO", goPayData.thirdPayVO);
                                        context.startActivityForResult(intent, 1111);
                                        return;
                                    } else if (tempBean.ordPaymentMethod.equals("ALISCAN")) {
                                        //支付宝扫码支付
                                        SelectPayTypePopup.this.dismiss();

                                        Intent intent = new Intent(context, ScanCodeTLActivity.class);
                                        intent.putExtra("isWx", false);
                                        intent.putExtra("thirdPayVO", goPayData.thirdPayVO);
                                        context.startActivityForResult(intent, 1111);
                                        return;
                                    }

                                }
                            }
                        }
                        , true

                );
            }
        });
    }

    /**
     * ALLINPAY_ALI、ALLINPAY_WX、WXSCAN、ALISCAN、ALLINPAY_ALI_OFFLINE 支付方式展示返利
     */

    private boolean showRebate(PayBean payBean) {
        String PayMethod = payBean.ordPayMethod;

        // Matching is exact and case-sensitive against the five method codes.
        boolean showRebate = PayMethod.equals("ALLINPAY_ALI")
                || PayMethod.equals("WXSCAN")
                || PayMethod.equals("ALISCAN")
                || PayMethod.equals("ALLINPAY_WX")
                || PayMethod.equals("ALLINPAY_ALI_OFFLINE");
        return showRebate;
    }

    private void showPayPrice(double onLinePrice, TextView payMoneyTv, TextView rebateTv, boolean showRebate) {
        //返利可能有也可能没有
        double 返利 = 0.00;

        if (context.notEmpty(selectPayTypeData.otherPricesOfOrderVO))
            if (showRebate)
                返利 = onLinePrice * selectPayTypeData.otherPricesOfOrderVO.gradeRebateRedio;

        rebateTv.setText("-￥" + NumUtils.getDoubleStr(返利));

        double 总实收价 = onLinePrice - 返利;

        payMoneyTv.setText("￥" + NumUtils.getDoubleStr(总实收价));
    }

    /**
     * The rebate is the order total times gradeRebateRedio, and the value rounded by
     * NumUtils.getDouble is both shown and subtracted, so the two figures agree: a total of 100 at
     * a ratio of 0.05 gives 5 off and 95 due.
     */
    private void showPayPrice2(double onLinePrice, TextView payMoneyTv, TextView rebateTv, boolean showRebate) {
        //返利可能有也可能没有
        double rebatePeice = 0;

        // The rebate stays zero when context.notEmpty rejects otherPricesOfOrderVO or when the
        // method earns none.
        if (context.notEmpty(selectPayTypeData.otherPricesOfOrderVO)) {
            if (showRebate) {
                rebatePeice = onLinePrice * selectPayTypeData.otherPricesOfOrderVO.gradeRebateRedio;
            }
        }

        double rebatePriceShow = NumUtils.getDouble(rebatePeice);
        rebateTv.setText("-￥" + rebatePriceShow);

        double 总实收价 = onLinePrice - rebatePriceShow;
        payMoneyTv.setText("￥" + NumUtils.getDouble(总实收价));
    }


}
