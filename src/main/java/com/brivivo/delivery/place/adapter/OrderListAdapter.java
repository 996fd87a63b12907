/*
 * Binds a list of orders to rows and chooses which action buttons each row shows. A row holds the
 * order number, merchant image and name, address, time, status, type badges and item count, plus
 * the goods price for finished or void states. The buttons depend on order status, payment status
 * and the user's role from baseActivity.app.roleCode. Approve and void post the order and remove
 * its row from the inherited list on success. Deliver and collect post to the arrive endpoint.
 * Edit, refund and detail buttons open other activities. The void flow keeps its popup in a field
 * that the popup's buttons, its request callbacks and its dismiss listener all share.
 */
package com.brivivo.delivery.place.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.OrderListBean;
import com.brivivo.delivery.place.bean.PayBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.order.EditOrderDetailsActivity;
import com.brivivo.delivery.place.ui.activity.order.OrderDetailsActivity;
import com.brivivo.delivery.place.ui.activity.order.SelectPayTypePopup;
import com.brivivo.delivery.place.ui.activity.order.back.BackCreateActivity;
import com.brivivo.delivery.place.ui.activity.order.back.BackDetailsActivity;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.utils.NumUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

public class OrderListAdapter extends LVBaseAdapter<OrderListBean> {

    Activity activity;
    BaseActivity baseActivity;
    View v;

    /**
     * activity starts screens and hosts dialogs. baseActivity supplies the role, HTTP calls and
     * broadcasts. v is the anchor view for the popups.
     */
    public OrderListAdapter(Activity activity, BaseActivity baseActivity, List data, View v) {
        // The list and context fields used below are not declared in this class and come from the
        // superclass.
        super(activity, data);
        this.activity = activity;
        this.baseActivity = baseActivity;
        this.v = v;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a non-null convertView still carries another order's state. That
        // is why every optional view is hidden again below before this order's values are applied.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_new_order_list, null);
        }

        TextView tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
        LinearLayout ll_icon_group = (LinearLayout) convertView.findViewById(R.id.ll_icon_group);
        TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
        ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
        TextView tv_number = (TextView) convertView.findViewById(R.id.tv_number);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        TextView tv_ordCommodityPrice = (TextView) convertView.findViewById(R.id.tv_ordCommodityPrice);

        LinearLayout ll_group = (LinearLayout) convertView.findViewById(R.id.ll_group);
        TextView receivablesStatus = (TextView) convertView.findViewById(R.id.receivablesStatus);
        TextView completeDelivery = (TextView) convertView.findViewById(R.id.orderListCompleteDelivery);
        TextView orderPass = (TextView) convertView.findViewById(R.id.orderListPass);
        TextView orderEdit = (TextView) convertView.findViewById(R.id.orderListEdit);
        TextView orderVoid = (TextView) convertView.findViewById(R.id.orderListVoid);
        TextView orderChargeBack = (TextView) convertView.findViewById(R.id.orderListChargeBack);
        TextView orderCheckChargeBack = (TextView) convertView.findViewById(R.id.orderListCheckChargeBack);
        TextView orderReceivables = (TextView) convertView.findViewById(R.id.orderListReceivables);
        // Reset every optional view to GONE so buttons shown for an earlier order in a recycled
        // row do not carry over. The status switch then turns on only what this order needs.
        receivablesStatus.setVisibility(View.GONE);
        ll_group.setVisibility(View.GONE);
        completeDelivery.setVisibility(View.GONE);
        orderPass.setVisibility(View.GONE);
        orderEdit.setVisibility(View.GONE);
        orderVoid.setVisibility(View.GONE);
        orderChargeBack.setVisibility(View.GONE);
        orderCheckChargeBack.setVisibility(View.GONE);
        orderReceivables.setVisibility(View.GONE);
        iv_image.setVisibility(View.GONE);

        // Long-press copies the plain order number, not the HTML-styled label, to the clipboard.
        // Returning true marks the long press as handled.
        tv_order_number.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", list.get(position).ordOrderNo);
                cm.setPrimaryClip(mClipData);
                toast("复制订单号成功：" + list.get(position).ordOrderNo);
                return true;
            }
        });

        // The price text is always set but stays hidden unless the status switch reaches FINISHED,
        // ONVOID or VOID.
        tv_ordCommodityPrice.setVisibility(View.GONE);
        tv_ordCommodityPrice.setText(NumUtils.getSpannable(context, "￥" + list.get(position).ordCommodityPrice.amount));

        // An empty or null image key leaves iv_image hidden from the reset above. Otherwise Glide
        // loads the URL built by AppConfig.QiUrl, showing the placeholder while loading and the
        // error image if the load fails.
        if (!TextUtils.isEmpty(list.get(position).ordOrderMchImage)) {
            iv_image.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.error_image);
            Glide.with(activity).
                    load(AppConfig.QiUrl(list.get(position).ordOrderMchImage)).
                    apply(options).
                    into(iv_image);
        }
        tv_name.setText(list.get(position).ordOrderMchName);
        tv_address.setText(list.get(position).ordDeliveryAddress);
        tv_time.setText(list.get(position).createTime);
        tv_state.setText(list.get(position).ordOrderStatusName);

        // Html.fromHtml lets the label and the number use two different greys inside a single
        // TextView.
        String orderNumberStr = "<font color='#999999'>订单ID：</font><font color='#333333'>" + list.get(position).ordOrderNo + "</font>";
        tv_order_number.setText(Html.fromHtml(orderNumberStr));

        // Cleared first because a recycled row still holds the badges of its previous order.
        ll_icon_group.removeAllViews();
        // ordOrderTypeList must not be null, since size() is called on it. An empty list simply
        // leaves the badge row empty.
        int count = list.get(position).ordOrderTypeList.size();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(baseActivity);
            // Each known type code maps to one badge. For example, ["CREDIT", "X", "RETAIL"] adds
            // two badges, because the unknown code reaches continue and adds no view.
            if (list.get(position).ordOrderTypeList.get(i).equals("CREDIT")) {
                imageView.setImageResource(R.mipmap.icon_new_she);
            } else if (list.get(position).ordOrderTypeList.get(i).equals("SECKILL")) {
                imageView.setImageResource(R.mipmap.icon_new_miao);
            } else if (list.get(position).ordOrderTypeList.get(i).equals("ENTRUST")) {
                imageView.setImageResource(R.mipmap.icon_new_dai);
            } else if (list.get(position).ordOrderTypeList.get(i).equals("RTPART")) {
                imageView.setImageResource(R.mipmap.icon_new_tui);
            } else if (list.get(position).ordOrderTypeList.get(i).equals("RETAIL")) {
                imageView.setImageResource(R.mipmap.order_lable_retail);
            } else {
                continue;
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 10dp right margin spaces adjacent badges; DensityUtil converts it to pixels for
            // the current screen density.
            layoutParams.setMargins(0, 0, DensityUtil.dip2px(10), 0);
            imageView.setLayoutParams(layoutParams);
            ll_icon_group.addView(imageView);

        }
        // ordOrderTotalNum must not be null; its quantity is shown between the grey count labels
        // in darker text.
        String numberStr = "<font color='#666666'>共</font><font color='#333333'>" + list.get(position).ordOrderTotalNum.quantity + "</font><font color='#666666'>件商品</font> ";
        tv_number.setText(Html.fromHtml(numberStr));

        // Tapping the top area opens the detail screen, keyed by order number.
        convertView.findViewById(R.id.ll_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, OrderDetailsActivity.class)
                        .putExtra("ordOrderNo", list.get(position).ordOrderNo));
            }
        });
        // Switching on a String throws NullPointerException when ordOrderStatus is null. An
        // unknown status matches no case and leaves every action hidden. Except for FINISHED, each
        // branch that adds buttons requires a role that is neither a sales role nor DRIVER.
        switch (list.get(position).ordOrderStatus) {
            // Example: status APPROVING, payment N, and a role outside sales and DRIVER gives
            // approve, edit and void. If the payment status is not N, only approve and edit
            // appear.
            case "APPROVING":
                //待审批
                if (!isSale() && !baseActivity.app.roleCode.equals("DRIVER")) {
                    ll_group.setVisibility(View.VISIBLE);
                    orderPass.setVisibility(View.VISIBLE);
                    orderEdit.setVisibility(View.VISIBLE);
                    if (list.get(position).ordPaymentStatus.equals("N")) {
                        orderVoid.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Approved orders can still be edited, and voided while unpaid; approval is no longer
            // offered.
            case "APPROVED":
                //待配送
                if (!isSale() && !baseActivity.app.roleCode.equals("DRIVER")) {
                    ll_group.setVisibility(View.VISIBLE);
                    orderEdit.setVisibility(View.VISIBLE);
                    if (list.get(position).ordPaymentStatus.equals("N")) {
                        orderVoid.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // For delivered orders the payment label switches between unpaid and paid. The collect
            // button appears only while ordPaymentStatus is N.
            case "DELIVERY":
                //待收款
                if (!isSale() && !baseActivity.app.roleCode.equals("DRIVER")) {
                    ll_group.setVisibility(View.VISIBLE);
                    orderChargeBack.setVisibility(View.VISIBLE);
                    completeDelivery.setVisibility(View.VISIBLE);
                    receivablesStatus.setVisibility(View.VISIBLE);

                    if (list.get(position).ordPaymentStatus.equals("N")) {
                        receivablesStatus.setText("未收款");
                        orderReceivables.setVisibility(View.VISIBLE);
                    } else {
                        receivablesStatus.setText("已收款");
                    }
                }
                break;
            // Here the collect button shows whatever the payment state is. receivables() itself
            // rejects orders whose payment status is not N.
            case "RECEIVENOPAY":
                //待支付
                if (!isSale() && !baseActivity.app.roleCode.equals("DRIVER")) {
                    ll_group.setVisibility(View.VISIBLE);
                    orderReceivables.setVisibility(View.VISIBLE);

                    receivablesStatus.setVisibility(View.VISIBLE);
                    if (list.get(position).ordPaymentStatus.equals("N")) {
                        receivablesStatus.setText("未收款");
                    } else {
                        receivablesStatus.setText("已收款");
                    }
                }
                break;
            // The refund-details button depends only on a refund trade number being present, so
            // every role sees it.
            case "FINISHED":
                //已完成
                tv_ordCommodityPrice.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(list.get(position).ordRefundTradeNo)) {
                    ll_group.setVisibility(View.VISIBLE);
                    orderCheckChargeBack.setVisibility(View.VISIBLE);
                }
                break;
            // ONVOID shows the price to every role, and shows the void button again for roles
            // outside sales and DRIVER.
            case "ONVOID":
                //待作废
                tv_ordCommodityPrice.setVisibility(View.VISIBLE);
                if (!isSale() && !baseActivity.app.roleCode.equals("DRIVER")) {
                    ll_group.setVisibility(View.VISIBLE);
                    orderVoid.setVisibility(View.VISIBLE);
                }
                break;
            case "VOID":
                //已作废
                tv_ordCommodityPrice.setVisibility(View.VISIBLE);
                break;
        }

        // Listeners are replaced on every bind, so each one captures this call's position rather
        // than the position from the row's earlier use.
        orderPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pass(list.get(position), position);
            }
        });

        orderEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDetails(list.get(position).ordOrderNo);
            }
        });

        orderVoid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invalidOrder(list.get(position), position);
            }
        });

        orderChargeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started for a result with request code 1111, so the outcome goes to the hosting
                // activity's onActivityResult, not to this adapter.
                activity.startActivityForResult(new Intent(activity, BackCreateActivity.class)
                        .putExtra("ordOrderNo", list.get(position).ordOrderNo)
                        , 1111);
            }
        });

        orderCheckChargeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rechecked at click time; the button is made visible only when this number is
                // non-empty.
                if (!TextUtils.isEmpty(list.get(position).ordRefundTradeNo)) {
                    activity.startActivity(new Intent(activity, BackDetailsActivity.class)
                            .putExtra("ordRefundTradeNo", list.get(position).ordRefundTradeNo));
                }
            }
        });
        completeDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                arrive(list.get(position).ordOrderNo);
            }
        });
        orderReceivables.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                receivables(list.get(position), position);
            }
        });
        return convertView;
    }


    //销售没有按钮
    private boolean isSale() {
        // True for SALER and SALER_MANAGER, and getView hides action buttons for these roles.
        // roleCode must not be null, since equals is called on it.
        return (baseActivity.app.roleCode.equals("SALER") || baseActivity.app.roleCode.equals("SALER_MANAGER"));
    }

    private void editDetails(String ordOrderNo) {
        // Used by the edit button, and also by pass() when no delivery person is set yet.
        activity.startActivity(new Intent(activity, EditOrderDetailsActivity.class)
                .putExtra("ordOrderNo", ordOrderNo));
    }

    /**
     * Collects payment through the arrive endpoint with isFinish empty, whereas arrive() sends
     * isFinish 1 to the same path. The phase in the reply decides the next step. ORDERCOMPLETE
     * removes the row after the success dialog closes. SHOWPAYMENTMETHOD opens the payment popup.
     * Any other phase does nothing.
     */
    private void receivables(OrderListBean orderListBean, final int position) {
        // The request body is built from this fresh bean, which carries only the order number and
        // an empty isFinish, rather than from the list item.
        OrderListBean tempBean = new OrderListBean();
        tempBean.ordOrderNo = orderListBean.ordOrderNo;
        tempBean.isFinish = "";
        // Orders that are already paid are rejected locally with a toast, and no request is sent.
        if (!orderListBean.ordPaymentStatus.equals("N")) {
            toast("该订单已支付");
            return;
        }
        baseActivity.httpPOST("/api/app/partner/order/arrive"
                , JsonUtils.Object2Json(tempBean)
                , new MyRequestCallBack() {
                    @Override
                    public void succeed(String info_data) {
                        // The parsed data and its phase must not be null, since equals is called
                        // on phase.
                        PayBean selectPayTypedata = JsonUtils.parseJson(info_data, PayBean.class).data;
                        if (selectPayTypedata.phase.equals("ORDERCOMPLETE")) {
                            // Row removal waits for the dialog to be dismissed, so closing it by
                            // any means removes the row and refreshes the list.
                            DialogUtils.singleDialog(activity, "提示", "操作成功", "关闭", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    toast("操作成功");
                                    list.remove(position);
                                    notifyDataSetChanged();
                                }
                            });
                        } else if (selectPayTypedata.phase.equals("SHOWPAYMENTMETHOD")) {
                            showSelectPay(selectPayTypedata, position);
                        }
                    }
                }
                , true);
    }

    private void arrive(String ordOrderNo) {
        // The JSON body is built before the dialog opens so that the confirm callback can reuse
        // it. A JSONException here is only printed, and the dialog still opens.
        final JSONObject object = new JSONObject();
        try {
            object.put("isFinish", 1);
            object.put("ordOrderNo", ordOrderNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DialogUtils.twoDialog(activity, "提示", "确定该订单已送达" + ordOrderNo, "确定送达", "取消", new DialogUtils.ButtomCallBack() {
            @Override
            public void left() {
                // left() is the first button, labelled as the confirm action. right() and min()
                // run no code, so cancelling sends nothing.
                baseActivity.httpPOST("/api/app/partner/order/arrive", object.toString(), new MyRequestCallBack() {
                    @Override
                    public void succeed(String info_data) {
                        // The row is not removed here. Instead, three broadcasts with the actions
                        // deliveryData, receivableData and finishData are sent, and any receivers
                        // registered for them decide what to reload.
                        baseActivity.sendBroadcast(new Intent("deliveryData"));
                        baseActivity.sendBroadcast(new Intent("receivableData"));
                        baseActivity.sendBroadcast(new Intent("finishData"));
                        toast("操作成功");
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
    }

    /**
     * 显示选中的支付方式
     *
     * @param selectPayTypeData
     * @param position
     */
    private void showSelectPay(final PayBean selectPayTypeData, final int position) {
        // Reads the order from the list again by position, to give the popup the merchant name and
        // order number; the popup is anchored on v.
        final OrderListBean payOrderListBean = list.get(position);
        SelectPayTypePopup payTypePopup = new SelectPayTypePopup(baseActivity);
        payTypePopup.setData(v, selectPayTypeData
                , payOrderListBean.ordOrderMchName, payOrderListBean.ordOrderNo);
        payTypePopup.show();
        // The listener is set after show(). Completing payment sends the same three refresh
        // broadcasts as arrive() and leaves this row in place.
        payTypePopup.setOnCompleteClickListener(new SelectPayTypePopup.OnCompleteClickListener() {
            @Override
            public void onCompleteClick() {
                baseActivity.sendBroadcast(new Intent("deliveryData"));
                baseActivity.sendBroadcast(new Intent("receivableData"));
                baseActivity.sendBroadcast(new Intent("finishData"));
            }
        });
    }

    /**
     * Holds the void-reason popup while it is shown. Its close icon reads this field, and so do
     * the void request callbacks, which dismiss the popup on success.
     */
    PopupWindow invalidOrderPopupWindow;

    /**
     * 通过
     *
     * @param orderListBean
     * @param position
     */
    private void pass(final OrderListBean orderListBean, final int position) {
        // Approval needs a delivery person. Without one, a one-button dialog says so, and
        // dismissing it by any means opens the edit screen. With one, a two-button dialog names
        // that person, and its first button posts the whole bean to the pass endpoint, removing
        // the row on success.
        if (TextUtils.isEmpty(orderListBean.ordDeliveryUserName)) {
            DialogUtils.singleDialog(activity, "提示", "请编辑商户路线/配送员", "去设置", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    editDetails(orderListBean.ordOrderNo);
                }
            });
        } else {
            DialogUtils.twoDialog(activity, "提示", "审核通过,并由 " + orderListBean.ordDeliveryUserName + " 配送", "通过", "等会儿", new DialogUtils.ButtomCallBack() {
                @Override
                public void left() {
                    baseActivity.httpPOST("/api/app/partner/order/pass", JsonUtils.Object2Json(orderListBean), new MyRequestCallBack() {
                        @Override
                        public void succeed(String info_data) {
                            toast("通过成功");
                            list.remove(position);
                            notifyDataSetChanged();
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
        }
    }

    /**
     * 订单作废
     *
     * @param orderListBean
     * @param position
     */
    private void invalidOrder(final OrderListBean orderListBean, final int position) {
        // Builds a bottom popup that asks why the order is voided. The three reason rows act as a
        // single choice: each click shows its own check mark and hides the other two. The choice
        // is read back from mark visibility when the bottom button is pressed.
        View view = View.inflate(activity, R.layout.ppp_new_select_reason, null);
        final ImageView iv_buzu = (ImageView) view.findViewById(R.id.iv_buzu);
        final ImageView iv_shoushun = (ImageView) view.findViewById(R.id.iv_shoushun);
        final ImageView iv_yuanyin = (ImageView) view.findViewById(R.id.iv_yuanyin);
        final EditText et_msg = (EditText) view.findViewById(R.id.et_msg);

        view.findViewById(R.id.rl_buzu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_buzu.setVisibility(View.VISIBLE);
                iv_shoushun.setVisibility(View.GONE);
                iv_yuanyin.setVisibility(View.GONE);
            }
        });
        view.findViewById(R.id.rl_shoushun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_buzu.setVisibility(View.GONE);
                iv_shoushun.setVisibility(View.VISIBLE);
                iv_yuanyin.setVisibility(View.GONE);
            }
        });
        view.findViewById(R.id.rl_yuanyin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_buzu.setVisibility(View.GONE);
                iv_shoushun.setVisibility(View.GONE);
                iv_yuanyin.setVisibility(View.VISIBLE);
            }
        });
        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including clearing the text, switches the selection to the custom
                // reason.
                iv_buzu.setVisibility(View.GONE);
                iv_shoushun.setVisibility(View.GONE);
                iv_yuanyin.setVisibility(View.VISIBLE);
            }
        });

        //最下面的按钮
        view.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No visible mark means nothing has been chosen yet. The custom reason also needs
                // text that is not blank after trimming.
                if (iv_buzu.getVisibility() == View.GONE && iv_shoushun.getVisibility() == View.GONE && iv_yuanyin.getVisibility() == View.GONE) {
                    toast("请选择原因");
                    return;
                }
                if (iv_yuanyin.getVisibility() == View.VISIBLE && TextUtils.isEmpty(et_msg.getText().toString().trim())) {
                    toast("请输入原因");
                    return;
                }
                // Each reason click and each text edit leaves exactly one mark visible, so after
                // any of them exactly one of the three blocks below posts. Each block writes the
                // reason into ordAbnormalNote on the list's own bean before posting the whole
                // bean. The note therefore stays on that bean even if the request fails.
                if (iv_buzu.getVisibility() == View.VISIBLE) {
                    orderListBean.ordAbnormalNote = "货品库存不足";
                    baseActivity.httpPOST("/api/app/partner/order/invalid",
                            JsonUtils.Object2Json(orderListBean),
                            new MyRequestCallBack() {
                                @Override
                                public void succeed(String info_data) {
                                    toast("作废成功");
                                    list.remove(position);
                                    notifyDataSetChanged();
                                    if (invalidOrderPopupWindow != null) invalidOrderPopupWindow.dismiss();
                                }
                            }, true);
                }
                if (iv_shoushun.getVisibility() == View.VISIBLE) {
                    orderListBean.ordAbnormalNote = "货品受损";
                    baseActivity.httpPOST("/api/app/partner/order/invalid",
                            JsonUtils.Object2Json(orderListBean),
                            new MyRequestCallBack() {
                                @Override
                                public void succeed(String info_data) {
                                    toast("作废成功");
                                    list.remove(position);
                                    notifyDataSetChanged();
                                    if (invalidOrderPopupWindow != null) invalidOrderPopupWindow.dismiss();
                                }
                            }, true);
                }
                if (iv_yuanyin.getVisibility() == View.VISIBLE) {
                    // The trimmed text is sent, so surrounding spaces typed by the user are not
                    // stored in the note.
                    orderListBean.ordAbnormalNote = et_msg.getText().toString().trim();
                    baseActivity.httpPOST("/api/app/partner/order/invalid",
                            JsonUtils.Object2Json(orderListBean),
                            new MyRequestCallBack() {
                                @Override
                                public void succeed(String info_data) {
                                    toast("作废成功");
                                    list.remove(position);
                                    notifyDataSetChanged();
                                    if (invalidOrderPopupWindow != null) invalidOrderPopupWindow.dismiss();
                                }
                            }, true);
                }
            }
        });

        //右上角的叉叉
        view.findViewById(R.id.iv_chacha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing triggers the listener registered below, which restores window
                // brightness and clears the field.
                invalidOrderPopupWindow.dismiss();
            }
        });
        // The field is replaced on each call and cleared on dismiss, so a void reply that arrives
        // after the popup was closed finds nothing to dismiss.
        invalidOrderPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The animation makes the popup slide up. The transparent background together with
        // outside-touchable lets a tap outside close it. Being focusable and using these input
        // modes lets the EditText take the keyboard and resize the popup to stay in view.
        invalidOrderPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style_down_to_up);
        invalidOrderPopupWindow.setFocusable(true);
        invalidOrderPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Dims the whole activity window to half opacity while the popup is open. The dismiss
        // listener sets alpha back to 1.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;//透明度
        activity.getWindow().setAttributes(lp);
        invalidOrderPopupWindow.setOutsideTouchable(true);
        invalidOrderPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        invalidOrderPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown at the bottom of the window that contains v, the anchor view passed to the
        // constructor.
        invalidOrderPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

        // Registered after showing, and it runs on every dismissal path: close icon, outside tap,
        // back key or a successful void.
        invalidOrderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
                invalidOrderPopupWindow = null;
            }
        });
    }
}
