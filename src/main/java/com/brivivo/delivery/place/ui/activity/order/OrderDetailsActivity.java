/*
 * Shows one delivery order, loaded from the server by the order number in the launching Intent,
 * and offers the actions that the order's status and the user's role allow. getDetails stores the
 * response in the shared data field, and initUi redraws every view from that field. Most actions
 * (approve, void, collect payment, mark delivered) post to the server, then send broadcasts and
 * call getDetails so this screen and other lists reload. Screens started with request code 1111
 * report back through onActivityResult, which refreshes and passes RESULT_OK on to this screen's
 * caller; request code 11 handles payment result screens. If the ordOrderNo extra is missing, the
 * screen closes at once.
 */
package com.brivivo.delivery.place.ui.activity.order;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.LVBaseAdapter;
import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.OrderDetailBean;
import com.brivivo.delivery.place.bean.OrderListBean;
import com.brivivo.delivery.place.bean.PayBean;
import com.brivivo.delivery.place.core.UserShared;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.order.back.BackCreateActivity;
import com.brivivo.delivery.place.ui.activity.order.back.BackDetailsActivity;
import com.brivivo.delivery.place.ui.activity.pay.AlipayWebActivity;
import com.brivivo.delivery.place.ui.activity.pay.PayReturnDialogActivity;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.utils.NumUtils;
import com.brivivo.delivery.place.utils.SharedUtil;
import com.brivivo.delivery.place.utils.ViewUtils;
import com.brivivo.delivery.place.weight.BackHeadView;
import com.brivivo.delivery.place.weight.NoScollerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class OrderDetailsActivity extends BaseActivity {
	@ViewInject(R.id.head)                                      	BackHeadView head;
	@ViewInject(R.id.tv_deliver)                                   	TextView tv_deliver;
	@ViewInject(R.id.nslv)                                      	NoScollerListView nslv;
	@ViewInject(R.id.tv_name)                                     	TextView tv_name;
	@ViewInject(R.id.tv_location)                                 	TextView tv_location;
	@ViewInject(R.id.tv_name_mobile)                              	TextView tv_name_mobile;
	@ViewInject(R.id.tv_ordCommodityPrice)                        	TextView tv_ordCommodityPrice;
	@ViewInject(R.id.tv_ordOrderTotalNum)                         	TextView tv_ordOrderTotalNum;
	@ViewInject(R.id.tv_ordOrderTotalPrice)                       	TextView tv_ordOrderTotalPrice;
	@ViewInject(R.id.tv_ordTotalDiscountAmount)                   	TextView tv_ordTotalDiscountAmount;
	@ViewInject(R.id.tv_ordOrderNo)                               	TextView tv_ordOrderNo;
	@ViewInject(R.id.tv_ordOrderStatusName)                       	TextView tv_ordOrderStatusName;
	@ViewInject(R.id.tv_createTime)                               	TextView tv_createTime;
	@ViewInject(R.id.tv_ordOrderNote)                             	TextView tv_ordOrderNote;
	@ViewInject(R.id.ll_group)                                    	LinearLayout ll_group;
	@ViewInject(R.id.sv)                                          	ScrollView sv;
	@ViewInject(R.id.swipe)                                       	SwipeRefreshLayout swipe;
	
	/**
	 * Payment block; initUi shows the pay time and amount rows only once the order's payment
	 * status is no longer "N".
	 */
	@ViewInject(R.id.tv_pay_methed_status)	TextView tv_pay_methed_status;
	@ViewInject(R.id.tv_marketPrice)	TextView tv_marketPrice;
	@ViewInject(R.id.tv_rebatePrice)	TextView tv_rebatePrice;
	@ViewInject(R.id.tv_pay_time)	TextView tv_pay_time;
	@ViewInject(R.id.tv_pay_money)	TextView tv_pay_money;
	
	
	/**
	 * Action buttons inside ll_group. initUi hides all of them on every redraw, then reveals only
	 * those allowed for the current status and role.
	 */
	@ViewInject(R.id.orderDetailsVoid)        TextView orderDetailsVoid;
	@ViewInject(R.id.orderDetailsChargeBack)        TextView orderDetailsChargeBack;
	@ViewInject(R.id.orderDetailsCheckChargeBack)        TextView orderDetailsCheckChargeBack;
	@ViewInject(R.id.orderDetailsPass)        TextView orderDetailsPass;
	@ViewInject(R.id.orderDetailsDepart)        TextView orderDetailsDepart;
	@ViewInject(R.id.orderDetailsEdit)        TextView orderDetailsEdit;
	@ViewInject(R.id.orderDetailsReceivables)        TextView orderDetailsReceivables;
	@ViewInject(R.id.orderDetailsCompleteDelivery)        TextView completeDelivery;
	
	/**
	 * Gift and full-reduction sections, hidden at the start of initUi and shown only when the
	 * order carries gifts or a positive reduction.
	 */
	@ViewInject(R.id.orderDetails_FullDeliveryLayout)   	LinearLayout orderDetails_FullDeliveryLayout;
	@ViewInject(R.id.orderDetails_FullDeliveryAddLayout)   	LinearLayout orderDetails_FullDeliveryAddLayout;
	@ViewInject(R.id.orderDetails_FullReductionLayout)   	LinearLayout orderDetails_FullReductionLayout;
	@ViewInject(R.id.orderDetails_FullReduction)  	TextView orderDetails_FullReduction;

	/**
	 * Holds the void-reason popup only while it is on screen; its dismiss listener sets it back to
	 * null.
	 */
	PopupWindow invalidOrderPopupWindow;
	/**
	 * The latest order detail from the server, replaced on each successful getDetails; it stays
	 * null until the first response arrives.
	 */
	OrderDetailBean data;
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		
		// Layout whose ids the @ViewInject fields above are bound to.
		setContentView(R.layout.activity_new_order_details);
	}

	@Override
	protected void addListener() {
		// Every request and action here keys on this extra, so without it the screen cannot load
		// anything and finishes straight away.
		if(TextUtils.isEmpty(getIntent().getStringExtra("ordOrderNo"))){
			toast("ordOrderNo不能为空,界面已经自动关闭,重新进入");
			finish();
			return;
		}
		head.setBack(1, "订单详情", new BackHeadView.HeadViewClickCallback() {
			@Override
			public void onClickBack(int postion) {
				finish();
			}
		});

		// Pull-to-refresh simply repeats the detail request; ViewUtils links the swipe layout to
		// the scroll view.
		ViewUtils.SwipeAndScorllSlide(swipe, sv, new ViewUtils.ViewRefreshClick() {
			@Override
			public void viewRefreshClick() {
				getDetails();
			}
		});
		// Copies the raw order number from the Intent extra rather than the label text, which
		// carries a prefix added in initUi.
		tv_ordOrderNo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData mClipData = ClipData.newPlainText("Label", getIntent().getStringExtra("ordOrderNo"));
				cm.setPrimaryClip(mClipData);
				toast("复制订单号成功："+getIntent().getStringExtra("ordOrderNo"));
				return true;
			}
		});
		// Initial load; the action buttons stay unset until this response reaches initUi.
		getDetails();
	}
	/**
	 * Fetches the order by number and redraws the whole screen on success. Callers use it as the
	 * single refresh path after any change.
	 */
	private void getDetails() {
		Map<String,String> paramsMap = new HashMap<>();
		paramsMap.put("ordOrderNo",getIntent().getStringExtra("ordOrderNo"));
		httpGET("/api/app/partner/order/orderDetail", paramsMap, new MyRequestCallBack() {
			@Override
			public void succeed(String info_data) {
				// The parsed data field replaces the old one before initUi runs, so initUi always
				// reads the newest server state.
				data = JsonUtils.parseJson(info_data,OrderDetailBean.class).data;
				initUi();
			}
		},true);
	}


	/**
	 * One handler for all action buttons and the call row. Edit, return-create and return-detail
	 * screens all use request code 1111, so any of them that returns RESULT_OK triggers the same
	 * refresh in onActivityResult.
	 */
	@Event({R.id.orderDetailsVoid, R.id.orderDetailsChargeBack, R.id.orderDetailsPass, R.id.rl_call,R.id.orderDetailsDepart,R.id.orderDetailsEdit,R.id.orderDetailsReceivables,R.id.orderDetailsCheckChargeBack,
	R.id.orderDetailsCompleteDelivery})
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.orderDetailsReceivables://收款
				receivables();
				break;
			case R.id.rl_call://拨打电话
				// The call row is clickable before the first response arrives, so it is ignored
				// while data is still null.
				if (data != null) {
					callPhone(data.orderVO.ordDeliveryPhone);
				}
				break;
			case R.id.orderDetailsVoid://作废
				// The Void button is also shown for ONVOID orders regardless of payment, so the
				// unpaid check is repeated here before the reason popup opens.
				if(data.orderVO.ordPaymentStatus.equals("N")){
					invalidOrder();
				}else{
					toast("该订单已付款，暂不能作废");
				}

				break;
			case R.id.orderDetailsCompleteDelivery://送达
				arrive();
				break;
			case R.id.orderDetailsChargeBack://请求退货
				startActivityForResult(new Intent(context,BackCreateActivity.class).putExtra("ordOrderNo",data.orderVO.ordOrderNo),1111);
				break;
			case R.id.orderDetailsCheckChargeBack://查看退货
			// Return details exist only when the order holds a refund trade number; otherwise the
			// tap does nothing.
			if (!TextUtils.isEmpty(data.orderVO.ordRefundTradeNo)) {
				startActivityForResult(new Intent(context,BackDetailsActivity.class).putExtra("ordRefundTradeNo",data.orderVO.ordRefundTradeNo),1111);
			}

				break;
			case R.id.orderDetailsPass://通过
				pass();
				break;
			case R.id.orderDetailsDepart://出发
				// Compares the role read from UserShared storage with DRIVER; any other stored
				// role makes the Depart tap do nothing.
				if (SharedUtil.readStringMethod(UserShared.FILE_NAME, UserShared.roleCode, "DRIVER").equals("DRIVER")) {
					sendDelivery();
				}
				break;
			case R.id.orderDetailsEdit://编辑
				editDetails(data.orderVO.ordOrderNo);
				break;
		}
	}

	/**
	 * After a confirm dialog, marks this order as departed. The endpoint takes a list of order
	 * numbers, so the one order is wrapped in a single-element list.
	 */
	private void sendDelivery() {
		DialogUtils.twoDialog(context, "提示", "确定出发订单吗？", "确定", "取消", new DialogUtils.ButtomCallBack() {
			@Override
			public void left() {
				OrderListBean orderListBean = new OrderListBean();
				orderListBean.ordOrderNos = new ArrayList<>();
				orderListBean.ordOrderNos.add(data.orderVO.ordOrderNo);
				httpPOST("/api/app/partner/order/out", JsonUtils.Object2Json(orderListBean), new MyRequestCallBack() {
					@Override
					public void succeed(String info_data) {
						toast("订单出发成功");
						// The whole button group is hidden instead of reloading the order, so the
						// status label keeps its old value until the next refresh.
						ll_group.setVisibility(View.GONE);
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

	private void editDetails(String ordOrderNo) {
		startActivityForResult(new Intent(context, EditOrderDetailsActivity.class).putExtra("ordOrderNo",ordOrderNo),1111);
	}

	/**
	 * Opens a bottom popup where the user picks one of three void reasons or types one, then posts
	 * the void. The three check icons act as radio buttons: each row shows its own icon and hides
	 * the other two, and tv_next reads the choice back from icon visibility.
	 */
	private void invalidOrder() {
		View view = View.inflate(context,R.layout.ppp_new_select_reason,null);
		final ImageView iv_buzu = view.findViewById(R.id.iv_buzu);
		final ImageView iv_shoushun = view.findViewById(R.id.iv_shoushun);
		final ImageView iv_yuanyin = view.findViewById(R.id.iv_yuanyin);
		final EditText et_msg = view.findViewById(R.id.et_msg);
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

			// Any edit to the text box, including clearing it, selects the typed-reason option.
			@Override
			public void afterTextChanged(Editable s) {
				iv_buzu.setVisibility(View.GONE);
				iv_shoushun.setVisibility(View.GONE);
				iv_yuanyin.setVisibility(View.VISIBLE);
			}
		});
		view.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Two checks: some reason must be selected, and a typed reason must not be blank
				// after trimming. For example, three spaces in the box with the third option
				// selected gives the "please enter a reason" toast.
				if(iv_buzu.getVisibility() == View.GONE && iv_shoushun.getVisibility() == View.GONE && iv_yuanyin.getVisibility() == View.GONE){
					toast("请选择原因");
					return;
				}
				if(iv_yuanyin.getVisibility() == View.VISIBLE && TextUtils.isEmpty(et_msg.getText().toString().trim())){
					toast("请输入原因");
					return;
				}
				// The chosen reason is written into the shared order object itself, because the
				// request body below is that same object serialized.
				if(iv_buzu.getVisibility() == View.VISIBLE){
					data.orderVO.ordAbnormalNote = "货品库存不足";
				}
				if(iv_shoushun.getVisibility() == View.VISIBLE){
					data.orderVO.ordAbnormalNote = "货品受损";
				}
				if(iv_yuanyin.getVisibility() == View.VISIBLE){
					data.orderVO.ordAbnormalNote = et_msg.getText().toString().trim();
				}
				// On success, the broadcast lets other order lists reload, getDetails redraws this
				// screen, and the popup closes.
				httpPOST("/api/app/partner/order/invalid",JsonUtils.Object2Json(data.orderVO), new MyRequestCallBack() {
					@Override
					public void succeed(String info_data) {
						toast("作废成功");
						sendBroadcast(new Intent("updateNetData"));
						getDetails();
						// The popup may already have been dismissed, and its dismiss listener sets
						// the field to null, so the field is checked first.
						if (invalidOrderPopupWindow != null) invalidOrderPopupWindow.dismiss();
					}
				},true);
			}
		});
		view.findViewById(R.id.iv_chacha).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invalidOrderPopupWindow.dismiss();
			}
		});


		invalidOrderPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		invalidOrderPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style_down_to_up);
		invalidOrderPopupWindow.setFocusable(true);
		invalidOrderPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Dims the activity behind the popup to half opacity; the dismiss listener below restores
		// full opacity.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		invalidOrderPopupWindow.setOutsideTouchable(true);
		invalidOrderPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		invalidOrderPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		invalidOrderPopupWindow.showAtLocation(head, Gravity.BOTTOM, 0, 0);
		// Runs for every way the popup closes (close icon, outside touch, successful void), so the
		// dimming is always undone and the field cleared.
		invalidOrderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				invalidOrderPopupWindow = null;
			}
		});
	}

	/**
	 * Approves the order. An order with no delivery user cannot be approved: the user gets a
	 * notice and, when it closes, the edit screen opens to assign a route or driver.
	 */
	private void pass() {
		if(TextUtils.isEmpty(data.orderVO.ordDeliveryUserName)){
			DialogUtils.singleDialog(context,"提示","请编辑商户路线/配送员","去设置",null).setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					editDetails(data.orderVO.ordOrderNo);
				}
			});
			return;
		}
		// The confirm text names the delivery user who will carry the approved order; the whole
		// order object is posted as the request body.
		DialogUtils.twoDialog(context,"提示","审核通过,并由 "+data.orderVO.ordDeliveryUserName+" 配送","通过","等会儿",new DialogUtils.ButtomCallBack() {
			@Override
			public void left() {
				httpPOST("/api/app/partner/order/pass", JsonUtils.Object2Json(data.orderVO), new MyRequestCallBack() {
					@Override
					public void succeed(String info_data) {
						toast("通过成功");
						sendBroadcast(new Intent("updateNetData"));
						getDetails();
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

	}

	/**
	 * Collects payment for an unpaid order. It posts to the same endpoint as arrive, but with
	 * isFinish set to an empty string and an empty product list.
	 */
	private void receivables() {
		final OrderListBean tempBean = new OrderListBean();
		tempBean.isFinish = "";
		tempBean.ordOrderNo = data.orderVO.ordOrderNo;
		tempBean.orderProductListVO = new ArrayList<>();

		if(data.orderVO.ordPaymentStatus.equals("N")){
			httpPOST("/api/app/partner/order/arrive",JsonUtils.Object2Json(tempBean),new MyRequestCallBack() {
				@Override
				public void succeed(String info_data) {
					final PayBean selectPayTypedata = JsonUtils.parseJson(info_data,PayBean.class).data;
					// The reply's phase decides the next step: ORDERCOMPLETE shows a notice that
					// broadcasts and refreshes when it closes; SHOWPAYMENTMETHOD opens the
					// payment-method popup. Any other phase leaves the screen unchanged.
					if(selectPayTypedata.phase.equals("ORDERCOMPLETE")){
						DialogUtils.singleDialog(context,"提示","操作成功","关闭",null).setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								sendBroadcast(new Intent("deliveryData"));
								sendBroadcast(new Intent("receivableData"));
								sendBroadcast(new Intent("finishData"));
								getDetails();
								toast("操作成功");
							}
						});
					}else if(selectPayTypedata.phase.equals("SHOWPAYMENTMETHOD")){
						showSelectPay(selectPayTypedata);
					}
					
				}
			},true);
		}else{
			toast("该订单已支付");
		}

	}

	/**
	 * Marks the order delivered after a confirm dialog that shows the order number. The body is
	 * built up front, and the confirm callback posts it later.
	 */
	private void arrive() {
		JSONObject object = new JSONObject();
		try {
			// isFinish 1 is what tells this request apart from the payment-collection call to the
			// same endpoint in receivables.
			object.put("isFinish",1);
			object.put("ordOrderNo",data.orderVO.ordOrderNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DialogUtils.twoDialog(context, "提示", "确定该订单已送达" + data.orderVO.ordOrderNo, "确定送达", "取消", new DialogUtils.ButtomCallBack() {
			@Override
			public void left() {
				// On success, three broadcasts go out so that the delivery, receivable and
				// finished lists all reload, along with this screen.
				httpPOST("/api/app/partner/order/arrive", object.toString(), new MyRequestCallBack() {
					@Override
					public void succeed(String info_data) {
						sendBroadcast(new Intent("deliveryData"));
						sendBroadcast(new Intent("receivableData"));
						sendBroadcast(new Intent("finishData"));
						getDetails();
						toast("操作成功");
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
	}

	/**
	 * Payment-success dialog; it is created only while this field is null, and nothing here clears
	 * it afterwards.
	 */
	AlertDialog alertDialog;
	/**
	 * Shows the payment-method popup anchored on the header, passing the pay data, merchant name
	 * and order number. When it reports completion, the delivery list reloads and this screen
	 * refreshes.
	 */
	private void showSelectPay(PayBean selectPayTypeData) {
			SelectPayTypePopup payTypePopup = new SelectPayTypePopup(context);
			payTypePopup.setData(head,selectPayTypeData,data.orderVO.ordOrderMchName,data.orderVO.ordOrderNo);
			payTypePopup.show();
		payTypePopup.setOnCompleteClickListener(new SelectPayTypePopup.OnCompleteClickListener() {
			@Override
			public void onCompleteClick() {
				sendBroadcast(new Intent("deliveryData"));
				getDetails();
			}
		});

	}

	/**
	 * 返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent datas) {
		super.onActivityResult(requestCode, resultCode, datas);
		// A child screen with code 1111 made changes: other lists reload, RESULT_OK is passed up
		// so this screen's caller can refresh too, and the order is reloaded.
		if(requestCode==1111 && resultCode == RESULT_OK){
			sendBroadcast(new Intent("deliveryData"));
			setResult(RESULT_OK);
			getDetails();
		}
		// Code 11 covers payment result screens; the AlipayWebActivity branch below starts
		// PayReturnDialogActivity with code 11 again, so its result also comes back here.
		if(requestCode==11){
			switch (resultCode) {
				case RESULT_OK:
					if (alertDialog == null) {
						alertDialog = DialogUtils.singleDialog(context, "提示", "支付成功,请您 \"稍后\"刷新订单查看", "好的", new DialogUtils.ButtomCallBack() {
							@Override
							public void left() {

							}

							// The button callback and the dismiss listener both broadcast and
							// reload the order.
							@Override
							public void right() {
								sendBroadcast(new Intent("deliveryData"));
								getDetails();
							}

							@Override
							public void min() {

							}
						});
						alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								sendBroadcast(new Intent("deliveryData"));
								getDetails();
							}
						});
					}

					break;
				// The result screen was closed without a success result, so the order is reloaded
				// to show its current state.
				case PayReturnDialogActivity.RESULE_DIS:
					sendBroadcast(new Intent("deliveryData"));
					getDetails();
					break;
				// The payment web page returned an order id; without one, the result screen is
				// skipped and only a log line is written.
				case AlipayWebActivity.RESULT_PAY:
					String orderID = "";
					if(datas!=null) {
						orderID=datas.getStringExtra("orderID");
					}
					if (TextUtils.isEmpty(orderID)) {
						LogUtil.i("订单号获取失败");
						return;
					}
					
					Intent intent = new Intent(context, PayReturnDialogActivity.class);
					intent.putExtra("orderID",orderID);
					startActivityForResult(intent, 11);
					
					break;
			}
		}
	}

	/**
	 * Redraws all views from data. Each section is reset before it is filled, so a refresh after a
	 * status change does not leave stale buttons or sections visible.
	 */
	private void initUi() {
		tv_ordOrderNo.setText("订单编号："+data.orderVO.ordOrderNo);
		tv_ordOrderStatusName.setText(data.orderVO.ordOrderStatusName);

		orderDetails_FullReductionLayout.setVisibility(View.GONE);
		orderDetails_FullDeliveryLayout.setVisibility(View.GONE);

		tv_name.setText(data.orderVO.ordOrderMchName);
		tv_location.setText(data.orderVO.ordDeliveryAddress);
		tv_name_mobile.setText(data.orderVO.ordDeliveryName + " / " + data.orderVO.ordDeliveryPhone);
		tv_deliver.setText("配送信息：" + data.orderVO.ordLineName + "【" + data.orderVO.ordDeliveryUserName + "】");
		
		
		
		String ordOrderTotalNumStr = "<font color='#666666'>共</font><font color='#000000'>"+data.orderVO.ordOrderTotalNum.quantity+" </font><font color='#666666'>件商品</font>";
		tv_ordOrderTotalNum.setText(Html.fromHtml(ordOrderTotalNumStr));
		
		tv_ordOrderTotalPrice.setText("￥" + data.orderVO.ordOrderTotalPrice.amount);//商品总金额
		tv_ordTotalDiscountAmount.setText("￥" + data.orderVO.ordTotalDiscountAmount.amount);//优惠总金额

		
		
		// The order amount label uses the total price while unpaid and the commodity price once
		// paid. Both go through NumUtils.getDouble, and concatenating a double drops trailing
		// zeros: 12.5 prints as "￥12.5", not "￥12.50".
		double orderPrice = 0.00;
		if(data.orderVO.ordPaymentStatus.equals("N")){
			orderPrice = NumUtils.getDouble(data.orderVO.ordOrderTotalPrice.amount);
		}else{
			orderPrice = NumUtils.getDouble(data.orderVO.ordCommodityPrice.amount);
		}
		tv_ordCommodityPrice.setText("订单金额：￥" + orderPrice);
		tv_createTime.setText("下单时间：" + data.orderVO.createTime);
		tv_pay_methed_status.setText(data.orderVO.ordPaymentStatusName);
		
		// Market price and rebate are set only when present, so a missing value leaves whatever
		// text the view already had.
		if(notEmpty(data.orderVO.ordMarketPrice)){
			tv_marketPrice.setText("￥"+data.orderVO.ordMarketPrice.amount);
		}

		if(data.orderVO.ordPaymentStatus.equals("N")){
			tv_pay_time.setVisibility(View.GONE);
			tv_pay_money.setVisibility(View.GONE);
		}else{
			if(notEmpty(data.orderVO.ordBusinessRebateAmount)){
				tv_rebatePrice.setText("-￥"+data.orderVO.ordBusinessRebateAmount.amount);
			}
			if(notEmpty(data.orderVO.ordPaymentedTime)){
				tv_pay_time.setVisibility(View.VISIBLE);
				tv_pay_time.setText("支付时间"+data.orderVO.ordPaymentedTime);
			}
			// paymentAmount may be absent on a paid order; the exception is caught so the rest of
			// the screen still renders, and a toast is shown.
			try {
				tv_pay_money.setVisibility(View.VISIBLE);
				String ordCommodityPriceStr = "<font color='#333333'>支付金额 </font><font color='#ff0000'>￥"+data.orderVO.paymentAmount.amount+"</font>";
				tv_pay_money.setText(Html.fromHtml(ordCommodityPriceStr));

			}catch (Exception e){
				toast("支付时间为空,请联系后台");
				e.printStackTrace();
			}
		}

		tv_ordOrderNote.setText(data.orderVO.ordOrderNote);
		nslv.setAdapter(new CommodityDetailAdapter(context, data.orderProductListVO));
		// All action buttons start hidden; the status table below turns on only the ones that
		// apply.
		completeDelivery.setVisibility(View.GONE);
		orderDetailsVoid.setVisibility(View.GONE);
		orderDetailsChargeBack.setVisibility(View.GONE);
		orderDetailsCheckChargeBack.setVisibility(View.GONE);
		orderDetailsPass.setVisibility(View.GONE);
		orderDetailsDepart.setVisibility(View.GONE);
		orderDetailsEdit.setVisibility(View.GONE);
		orderDetailsReceivables.setVisibility(View.GONE);

		// && binds tighter than ||, so this reads: assigned delivery user OR (role is none of
		// SALER, SALER_MANAGER, DRIVER). A driver viewing another driver's order fails both parts,
		// so the button group is hidden.
		if (data.orderVO.ordDeliveryUserId.equals(app.newUserId)
				|| !app.roleCode.equals("SALER") && !app.roleCode.equals("SALER_MANAGER") && !app.roleCode.equals("DRIVER") ){
			// Within each status, the sales roles see no buttons. They can only reach this point
			// as the order's own delivery user.
			if (data.orderVO.ordOrderStatus.equals("APPROVING")) {//待审核
				if (app.roleCode.equals("SALER") || app.roleCode.equals("SALER_MANAGER")) {
					ll_group.setVisibility(View.GONE);
				}else{
					ll_group.setVisibility(View.VISIBLE);
					
					orderDetailsPass.setVisibility(View.VISIBLE);
					orderDetailsEdit.setVisibility(View.VISIBLE);
					if(data.orderVO.ordPaymentStatus.equals("N")){
						orderDetailsVoid.setVisibility(View.VISIBLE);
					}
				}

			}else if (data.orderVO.ordOrderStatus.equals("APPROVED")) {//待出发
				if (app.roleCode.equals("SALER") || app.roleCode.equals("SALER_MANAGER")) {
					ll_group.setVisibility(View.GONE);
				}else{
					ll_group.setVisibility(View.VISIBLE);
					// For an approved order, a driver sees only Depart; other roles see Edit, plus
					// Void if unpaid.
					if(app.roleCode.equals("DRIVER")){
						orderDetailsDepart.setVisibility(View.VISIBLE);
					}else{
						orderDetailsEdit.setVisibility(View.VISIBLE);

						if(data.orderVO.ordPaymentStatus.equals("N")){
							orderDetailsVoid.setVisibility(View.VISIBLE);
						}
					}


				}

			}else if (data.orderVO.ordOrderStatus.equals("DELIVERY")) {//配送中
				if (app.roleCode.equals("SALER") || app.roleCode.equals("SALER_MANAGER")) {
					ll_group.setVisibility(View.GONE);
				}else{
					ll_group.setVisibility(View.VISIBLE);
					completeDelivery.setVisibility(View.VISIBLE);
					orderDetailsChargeBack.setVisibility(View.VISIBLE);
					if(data.orderVO.ordPaymentStatus.equals("N")){
						orderDetailsReceivables.setVisibility(View.VISIBLE);
					}
				}

			}else if (data.orderVO.ordOrderStatus.equals("RECEIVENOPAY")) {//待收款
				if (app.roleCode.equals("SALER") || app.roleCode.equals("SALER_MANAGER")) {
					ll_group.setVisibility(View.GONE);
				}else{
					ll_group.setVisibility(View.VISIBLE);
					orderDetailsReceivables.setVisibility(View.VISIBLE);
				}

			}else if (data.orderVO.ordOrderStatus.equals("FINISHED")) {//已完成
				// Finished orders skip the role check: any user who passed the outer gate sees
				// View Return, but only if a refund trade number exists.
				if (!TextUtils.isEmpty(data.orderVO.ordRefundTradeNo)) {
					ll_group.setVisibility(View.VISIBLE);
					orderDetailsCheckChargeBack.setVisibility(View.VISIBLE);
				}else{
					ll_group.setVisibility(View.GONE);
				}
			}else if (data.orderVO.ordOrderStatus.equals("ONVOID")) {
				if (app.roleCode.equals("SALER") || app.roleCode.equals("SALER_MANAGER")) {
					ll_group.setVisibility(View.GONE);
				}else{
					ll_group.setVisibility(View.VISIBLE);
					orderDetailsVoid.setVisibility(View.VISIBLE);
				}
			}else if (data.orderVO.ordOrderStatus.equals("VOID")) {//已作废
				ll_group.setVisibility(View.GONE);
			} else {
				ll_group.setVisibility(View.GONE);

			}
		} else {
			ll_group.setVisibility(View.GONE);
		}

			
		// Rebuilds the gift rows from scratch on each redraw, one inflated row per gift with its
		// name and count.
		if(notEmpty(data.orderVO.gifts)){
			orderDetails_FullDeliveryLayout.setVisibility(View.VISIBLE);
			orderDetails_FullDeliveryAddLayout.removeAllViews();
			for(int i = 0; i < data.orderVO.gifts.size(); i++){
				OrderDetailBean detailsBean = data.orderVO.gifts.get(i);
				View fullDeliveryView = LayoutInflater.from(context).inflate(R.layout.item_confirm_order_full_delivery, null);
				orderDetails_FullDeliveryAddLayout.addView(fullDeliveryView);
				LinearLayout fullDeliverLayout = (LinearLayout) fullDeliveryView.findViewById(R.id.itemConfirmOrder_fullDeliverLayout);
				TextView fullDeliverName = (TextView) fullDeliveryView.findViewById(R.id.itemConfirmOrder_fullDeliverName);
				TextView fullDeliverNum = (TextView) fullDeliveryView.findViewById(R.id.itemConfirmOrder_fullDeliverNum);
				// Every row after the first gets a 6dp top margin so the rows stack with a gap;
				// the first row stays flush with the header.
				if(i != 0){
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fullDeliverLayout.getLayoutParams();
					layoutParams.setMargins(0, DensityUtil.dip2px(6), 0, 0);
					fullDeliverLayout.setLayoutParams(layoutParams);
				}
				fullDeliverName.setText(detailsBean.giftName);
				fullDeliverNum.setText(String.valueOf(detailsBean.giftNum));
			}
		}
		// Zero or a negative reduction leaves the section hidden, as reset at the top of initUi.
		if(data.orderVO.promotionReductionPrice > 0){
			orderDetails_FullReductionLayout.setVisibility(View.VISIBLE);
			orderDetails_FullReduction.setText(String.valueOf(data.orderVO.promotionReductionPrice));
		}
		
		
	}

	/**
	 * List adapter for the order's products, reusing the shop-cart row layout with its selection
	 * box and shop header hidden.
	 */
	private class CommodityDetailAdapter extends LVBaseAdapter<OrderDetailBean> {

		public CommodityDetailAdapter(Context context, List<OrderDetailBean> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every view state set below is set on every call, not only when
			// the row is first inflated.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_new_shop_cart_and_order_list, null);
			}
			convertView.findViewById(R.id.iv_select).setVisibility(View.GONE);
			convertView.findViewById(R.id.ll_shop).setVisibility(View.GONE);
			ImageView iv_image = convertView.findViewById(R.id.iv_image);
			TextView tv_ssuName = convertView.findViewById(R.id.tv_ssuName);
			TextView tv_ssuSkuSpecDesc = convertView.findViewById(R.id.tv_ssuSkuSpecDesc);
			TextView tv_ssuSellingPrice = convertView.findViewById(R.id.tv_ssuSellingPrice);
			TextView tv_number = convertView.findViewById(R.id.tv_number);
			TextView tv_ssuMarketPrice = convertView.findViewById(R.id.tv_ssuMarketPrice);
			// Hidden first, then shown only when the product has a market price, so a reused row
			// never keeps another product's price.
			tv_ssuMarketPrice.setVisibility(View.GONE);
			if(OrderDetailsActivity.this.notEmpty(list.get(position).ordMarketPrice)){
				tv_ssuMarketPrice.setVisibility(View.VISIBLE);
				tv_ssuMarketPrice.setText("￥"+list.get(position).ordMarketPrice.amount);
			}
			tv_ssuName.setText(list.get(position).ordProductSsuName);
			tv_ssuSellingPrice.setTextColor(0xff333333);
			tv_ssuSellingPrice.setText("￥"+list.get(position).ordProductBuyPrice.amount);
			tv_ssuSkuSpecDesc.setText(list.get(position).ordSpecifications);
			// The stored image path is turned into a full URL by AppConfig.QiUrl; Glide shows a
			// placeholder while loading and an error image if loading fails.
			Glide.with(context).load(AppConfig.QiUrl(list.get(position).ordProductSsuImgMain)).apply(new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.error_image)).into(iv_image);
			tv_number.setText("x "+list.get(position).ordProductNum.quantity);
			return convertView;
		}

	}
	


}
