/*
 * Shows one merchant's shopping cart from the server and lets the user tick items, change
 * quantities, delete the ticked items or send them to checkout. addListener reads the merchant
 * from the intent, wires pull-to-refresh and the select-all box, then calls
 * getCartNumberCommodity. Its success callback stores the response in cartShopBean, ticks every
 * row, builds CartAdapter over the first partner group's item list and totals it with countNumber.
 * Every access reads partner group 0 only. Row buttons and the quantity dialog go through
 * updateCartNumber, which changes the local quantity only after the server accepts it. isEdit
 * switches the bottom button between delete and checkout.
 */
package com.brivivo.delivery.place.ui.activity.commodity.replash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.LVBaseAdapter;
import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.CartShopBean;
import com.brivivo.delivery.place.bean.CommodityNewBean;
import com.brivivo.delivery.place.bean.MerchantNewBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.utils.BigDecimalUtils;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.utils.NumUtils;
import com.brivivo.delivery.place.weight.xList.XListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//    购物车
public class CartActivity extends BaseActivity {

    /**
     * Pull-to-refresh on this list reloads the whole cart; load-more is turned off after each
     * successful load.
     */
    @ViewInject(R.id.xlv)
    XListView xlv;
    /**
     * Rebuilt on every successful load and set to null when the cart comes back empty, so it is
     * non-null only while rows are shown.
     */
    CartAdapter cartAdapter;
    @ViewInject(R.id.tv_count_number)
    TextView tv_count_number;
    @ViewInject(R.id.tv_edit)
    TextView tv_edit;
    @ViewInject(R.id.tv_next)
    TextView tv_next;
    @ViewInject(R.id.cb)
    CheckBox mCb;
    @ViewInject(R.id.tv_error)
    TextView tv_error;
    /**
     * Data of the last successful load. Its first partner's item list is the same list object the
     * adapter shows, so selection flags and quantities changed through the adapter are what
     * countNumber, deletion and checkout read.
     */
    CartShopBean cartShopBean;
    /**
     * False means the bottom button checks out and the total is shown; true means it deletes and
     * the total is hidden.
     */
    boolean isEdit = false;
    /**
     * Taken from the "merchantBean" intent extra. Its mchId goes into every request, so the caller
     * must pass this extra.
     */
    MerchantNewBean merchantNewBean;
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_cart_main);
    }

    @Override
    protected void addListener() {
        // Must be read before the load at the end of this method, which uses mchId.
        merchantNewBean=(MerchantNewBean)getIntent().getSerializableExtra("merchantBean");

        xlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getCartNumberCommodity();
            }

            @Override
            public void onLoadMore() {

            }
        });

        mCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before the first load, or while the cart is empty, there are no rows to tick.
                if (cartShopBean == null || cartShopBean.appPartnerListVoList == null) return;

                // Sets the same flag on every row of the first partner group, then redraws the
                // total and the rows.
                int count = cartShopBean.appPartnerListVoList.get(0).appSsuListVoList.size();
                for(int i=0;i<count;i++){
                    cartShopBean.appPartnerListVoList.get(0).appSsuListVoList.get(i).isSelect=isChecked ;
                }


                countNumber();

                if (cartAdapter!=null){
                    cartAdapter.notifyDataSetChanged();
                }
            }
        });

        getCartNumberCommodity();
    }

//    合 算合计金额
    private  void countNumber() {
            // Sums quantity × ssuSellingPrice over ticked rows, rounding HALF_UP to two places
            // after each addition. Example: 2 × 3.50 gives 7.00, then adding 1 × 1.255 gives
            // 8.255, which becomes 8.26. It reads the selling price only, never customPrice.
            // Callers reach it only after the partner list has been checked non-null. An amount or
            // quantity that is not numeric throws NumberFormatException.
            BigDecimal b1=new BigDecimal("0");
            int count =cartShopBean.appPartnerListVoList.get(0).appSsuListVoList.size();
            for (int i = 0; i < count; i++) {
                if(cartShopBean.appPartnerListVoList.get(0).appSsuListVoList.get(i).isSelect) {
                    BigDecimal money = new BigDecimal(cartShopBean.appPartnerListVoList.get(0).appSsuListVoList.get(i).ssuSellingPrice.amount);
                    b1 = b1.add((new BigDecimal(cartShopBean.appPartnerListVoList.get(0).appSsuListVoList.get(i).productNum.quantity).multiply(money))).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
            }
            tv_count_number.setText("合计：￥" + b1.toString());
	}
    private   void  getCartNumberCommodity(){
        // Query keys are the merchant id and the fixed source "PARTNER", the same pair the delete
        // and quantity bodies carry.
        Map<String,String> paramsMap= new HashMap<> ();
		paramsMap.put ("cartMchId",merchantNewBean.mchId);
		paramsMap.put ("cartOrderSource","PARTNER");
		httpGET ("/api/app/partner/ordercart/detail", paramsMap, new MyRequestCallBack () {
			@Override
			public void error (String error) {
				super.error (error);
				// On failure the list leaves its loading state and tv_error is shown. Tapping
				// tv_error calls this method again.
				lvLoadSucceed(xlv);
				tv_error.setVisibility (View.VISIBLE);
			}

			@Override
			public void succeed (String info_data) {
                lvLoadSucceed(xlv);
                xlv.setPullLoadEnable(false);
                // Replaces the previous cart entirely, so selections made before a refresh or a
                // delete are lost.
                cartShopBean = JsonUtils.parseJson(info_data, CartShopBean.class).data;
                // A null partner list means the cart is empty. cartShopBean keeps that null list,
                // which is why every handler checks appPartnerListVoList before use; the old rows
                // are dropped with their adapter.
                if (cartShopBean.appPartnerListVoList==null){
                    cartAdapter = null;
                    xlv.setAdapter(null);
                    tv_error.setVisibility(View.VISIBLE);
                    tv_count_number.setText("合计：￥" + "0.00");
                    return;
                }
                tv_error.setVisibility(View.GONE);
                // Every loaded row starts ticked, matching the select-all box set below.
                int count = cartShopBean.appPartnerListVoList.get(0).appSsuListVoList.size();
                for (int i = 0; i < count; i++) {
                    cartShopBean.appPartnerListVoList.get(0).appSsuListVoList.get(i).isSelect = true;
                }
                // onCheckedChanged runs only if the box was unchecked. It ticks the rows again and
                // recounts, which leaves the same state.
                mCb.setChecked(true);

                // A partner group with zero items still counts as an empty cart for the message.
                if (cartShopBean.appPartnerListVoList.get(0).appSsuListVoList.size() == 0) {
                    tv_error.setVisibility(View.VISIBLE);
                }else{
                    tv_error.setVisibility(View.GONE);
                }

                // The adapter wraps the bean's own list, not a copy taken here, so row edits land
                // in cartShopBean.
                cartAdapter = new CartAdapter(context, cartShopBean.appPartnerListVoList.get(0).appSsuListVoList);
                xlv.setAdapter(cartAdapter);
                countNumber();
                xlv.invalidate();
            }
		},true);
    }

    /**
     * xUtils binds this method as the click handler for the four listed view ids.
     */
    @Event({R.id.head_back,R.id.tv_edit,R.id.tv_error,R.id.tv_next})
    private void onClick(View v){
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.tv_edit:
                // Flips between checkout mode and delete mode. The total is hidden with INVISIBLE
                // so the bottom bar keeps its layout.
                isEdit = isEdit ? false : true;
                if (isEdit) {
                    tv_next.setText("删除");
                    tv_edit.setText("完成");
                    tv_count_number.setVisibility(View.INVISIBLE);
                } else {
                    tv_count_number.setVisibility(View.VISIBLE);
                    tv_next.setText("去结算");
                    tv_edit.setText("编辑");
                }
                break;
            case R.id.tv_error:
                getCartNumberCommodity();
                break;
            case R.id.tv_next:
                if(isEdit) {
                    if (cartShopBean ==null||cartShopBean.appPartnerListVoList==null) {
                        toast("没可删除的商品");
                        return;
                    }
                    // The left button ("确定") runs the deletion. The other two callbacks do
                    // nothing, so cancelling leaves the cart untouched.
                    DialogUtils.twoDialog(context, "提示", "您确定要清空选中的商品吗？", "确定", "取消", new DialogUtils.ButtomCallBack() {
                        @Override
                        public void left() {
                            deleteCommodity();
                        }
                        @Override
                        public void right() {
                        }
                        @Override
                        public void min() {
                        }
                    });
                }else {
                    if (cartShopBean == null||cartShopBean.appPartnerListVoList==null) {
                        toast("您没有可以编辑的商品了");
                        return;
                    }

                    // Checkout takes rows that are ticked and have quantity > 0. Example: a ticked
                    // row with quantity "0" is skipped, and one with "2" is sent.
                    List<CommodityNewBean> list=new ArrayList<>();
                    int count = cartShopBean.appPartnerListVoList.get(0).appSsuListVoList.size();
                    for(int i=0;i<count;i++){
                        if(cartShopBean.appPartnerListVoList.get(0).appSsuListVoList.get(i).isSelect
                                &&(0d) < Double.parseDouble(cartShopBean.appPartnerListVoList.get(0).appSsuListVoList.get(i).productNum.quantity )){
                            list.add(cartShopBean.appPartnerListVoList.get(0).appSsuListVoList.get(i));
                        }
                    }
                    if(list.size()==0){
                        toast("请选择要购买的商品");
                        return;
                    }
                    // The list goes as a Serializable extra together with the merchant. Request
                    // code 1111 is matched in onActivityResult.
                    startActivityForResult(new Intent(context, ConfirmActivity.class).putExtra("commodityList", (Serializable) list).putExtra("merchantBean",merchantNewBean), 1111);
                }
                break;
        }
    }

    //删除购物车商品
    private void deleteCommodity() {
        // Request body: merchant id, source "PARTNER" and the ssuCode of every ticked row. With
        // nothing ticked the list is empty but is still posted.
        CartShopBean deleteBean=new CartShopBean();
        deleteBean.cartMchId = merchantNewBean.mchId;
        deleteBean.cartOrderSource = "PARTNER";
        deleteBean.ssuCodes = new ArrayList<> ();
        int count = cartShopBean.appPartnerListVoList.get(0).appSsuListVoList.size();
        for (int i = 0; i < count; i++) {
            if (cartShopBean.appPartnerListVoList.get(0).appSsuListVoList.get(i).isSelect) {
                deleteBean.ssuCodes.add(cartShopBean.appPartnerListVoList.get(0).appSsuListVoList.get(i).ssuCode);
            }
        }
        httpPOST("/api/app/partner/ordercart/delete", JsonUtils.Object2Json(deleteBean), new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                // Deletion is only offered in edit mode, so this flip normally returns the screen
                // to checkout mode, with the same labels as the tv_edit branch. RESULT_OK tells
                // the caller the cart changed, and the reload then shows what the server kept.
                isEdit = isEdit ? false : true;
                setResult(RESULT_OK);
                if (isEdit) {
                    tv_next.setText("删除");
                    tv_edit.setText("完成");
                    tv_count_number.setVisibility(View.INVISIBLE);
                } else {
                    tv_count_number.setVisibility(View.VISIBLE);
                    tv_next.setText("去结算");
                    tv_edit.setText("编辑");
                }
                getCartNumberCommodity();
            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When checkout comes back with RESULT_OK, this screen passes RESULT_OK on to its own
        // caller and closes.
        if (requestCode ==1111&&RESULT_OK==resultCode){
            setResult(RESULT_OK);
            finish();
        }
    }

    //    购物车
    private class CartAdapter extends LVBaseAdapter<CommodityNewBean> {

        /**
         * Binds each cart item from the base adapter's list. The list is shared with cartShopBean,
         * so changes made here show in totals and requests.
         */
        public CartAdapter(Context context, List<CommodityNewBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused. All children are looked up and all listeners are reset on
            // each call, so no row keeps a handler for another position.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_new_shop_cart_and_order_list, null);
            }
          final  ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            TextView tv_ssuName = (TextView) convertView.findViewById(R.id.tv_ssuName);
            TextView tv_ssuSkuSpecDesc = (TextView) convertView.findViewById(R.id.tv_ssuSkuSpecDesc);
            TextView tv_ssuMarketPrice = (TextView) convertView.findViewById(R.id.tv_ssuMarketPrice);
            TextView tv_ssuSellingPrice = (TextView) convertView.findViewById(R.id.tv_ssuSellingPrice);
            View tv_number = convertView.findViewById(R.id.tv_number);
            ImageView iv_jian = (ImageView) convertView.findViewById(R.id.iv_jian);
           final TextView tv_shop_number = (TextView) convertView.findViewById(R.id.tv_shop_number);
            ImageView iv_jia = (ImageView) convertView.findViewById(R.id.iv_jia);

            // The tv_number view is hidden in every row of this screen.
            tv_number.setVisibility(View.GONE);
            if(list.get(position).isSelect){
                iv_select.setImageResource(R.mipmap.icon_new_check_y);
            }else{
                iv_select.setImageResource(R.mipmap.icon_new_check_n);
            }

            iv_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the tick on the shared bean, recounts and redraws. The select-all box
                    // is not changed by single-row taps.
                    list.get(position).isSelect=list.get(position).isSelect?false:true;
                    countNumber();
                    notifyDataSetChanged();
                }
            });

            tv_ssuName.setText(list.get(position).ssuName);

            if(notEmpty(list.get(position).ssuMarketPrice)){
                tv_ssuMarketPrice.setText("市场价：￥" + list.get(position).ssuMarketPrice.amount);
            }else{
                tv_ssuMarketPrice.setText("");
            }
            // Shows customPrice when its amount parses as a number above zero. If customPrice is
            // null or its amount does not parse, the catch falls back to the selling price.
            // Example: a custom amount of "0" shows the selling price.
            try {
                if (Double.parseDouble(list.get(position).customPrice.amount) > 0) {
                    tv_ssuSellingPrice.setText(NumUtils.getSpannable(context, "线上价：￥" + list.get(position).customPrice.amount));
                } else {
                    tv_ssuSellingPrice.setText(NumUtils.getSpannable(context, "线上价：￥" + list.get(position).ssuSellingPrice.amount));
                }
            }catch (Exception e1){
                LogUtil.d("检查到没有自定义价格，所以取 销售价格");
                tv_ssuSellingPrice.setText(NumUtils.getSpannable(context, "线上价：￥" + list.get(position).ssuSellingPrice.amount));
            }
            tv_ssuSkuSpecDesc.setText(list.get(position).ssuSkuSpecDesc);

            if(notEmpty(list.get(position).ssuImgMain)) {
                iv_image.setVisibility(View.VISIBLE);
                Glide.with(context).load(AppConfig.QiUrl(list.get(position).ssuImgMain)).apply(new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.error_image)).into(iv_image);
            }else{
                iv_image.setVisibility(View.INVISIBLE);
            }

            iv_jian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                    // Subtracts one from the quantity and sends it only if the result stays above
                    // zero. From quantity 1 the result is 0, so only the toast appears. The double
                    // is sent as text, so "3" becomes "2.0". A quantity that does not parse ends
                    // in the error toast.
                    double jianNumber=BigDecimalUtils.subtract(new BigDecimal(list.get(position).productNum.quantity),new BigDecimal(1));
                        if(jianNumber>0) {
                            updateCartNumber(jianNumber + "", list.get(position));
                        }else{
                            toast("不能在减少了");
                        }
					}catch (Exception e){
                        toast ("输入异常,请重新输入");
					}
                }
            });
            iv_jia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Adds one and sends it while it stays within the available stock. Past
                        // the limit it sends the available quantity unchanged and shows a toast.
                        // Example: quantity 5 with "5" available gives 6 > 5, so "5" is sent.
                        double jiaNumber=BigDecimalUtils.add(new BigDecimal(list.get(position).productNum.quantity),new BigDecimal(1));
                        if(jiaNumber <= Double.parseDouble(list.get(position).ssuSellingAvailableNum.quantity)) {
                            updateCartNumber(jiaNumber + "", list.get(position));
                        }else{
                            updateCartNumber(list.get(position).ssuSellingAvailableNum.quantity, list.get(position));
                            toast("已到最大购买数量");
                        }
					}catch (Exception e){
                        toast ("输入异常,请重新输入");
					}
                }
            });
            // Tapping the number opens a dialog for typing a quantity directly.
            tv_shop_number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setShowDialog(list.get(position), tv_shop_number);
                }
            });

            // Shows the quantity stored on the bean, which changes only after a successful
            // updateCartNumber.
            tv_shop_number.setText(list.get(position).productNum.quantity);

            return convertView;
        }

    }
    /**
     * The price popup currently open. The dismiss listener sets it back to null.
     */
    PopupWindow popupWindow;
    /**
     * Opens a bottom sheet to edit one item's customPrice. Confirming stores the typed amount on
     * the bean and redraws; no request is sent from here.
     */
    private void showUpdateSellingPricePPP(final CommodityNewBean commodityNewBean){
        View view = View.inflate(context,R.layout.ppp_new_update_price_commodity,null);
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
        TextView tv_ssuName = (TextView) view.findViewById(R.id.tv_ssuName);
        TextView tv_ssuCode = (TextView) view.findViewById(R.id.tv_ssuCode);
        final EditText et_money = (EditText) view.findViewById(R.id.et_money);

        if(notEmpty(commodityNewBean.ssuImgMain)) {
            iv_image.setVisibility(View.VISIBLE);
            Glide.with(context).load(AppConfig.QiUrl(commodityNewBean.ssuImgMain)).apply(new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.error_image)).into(iv_image);
        }else{
            iv_image.setVisibility(View.INVISIBLE);
        }
        tv_ssuName.setText(commodityNewBean.ssuName);
        tv_ssuCode.setText(commodityNewBean.ssuSkuSpecDesc);
        // Prefills the field by the same rule as the row: a positive custom price, otherwise the
        // selling price.
        try {
            if (Double.parseDouble(commodityNewBean.customPrice.amount) > 0) {
                et_money.setText(commodityNewBean.customPrice.amount);
            } else {
                et_money.setText(commodityNewBean.ssuSellingPrice.amount );
            }
        } catch (Exception e1) {
            LogUtil.d("修改销售价格，检查到没有自定义价格，所以取销售价格");
            et_money.setText(commodityNewBean.ssuSellingPrice.amount );
            et_money.setSelection(commodityNewBean.ssuSellingPrice.amount.length());
        }
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String temp = s.toString();
                    // Keeps at most two decimals. Example: "12.345" splits into "12" and "345" and
                    // is rewritten as "12.34". Setting the text runs this watcher again, which
                    // then finds two digits and stops.
                    String[] str = temp.split("\\.");        //按小数点拆分

                    if(str.length>=2){
                        if (str[1].toString().length() > 2) {

                            String number=str[0]+"."+str[1].substring(0,2);
                            et_money.setText(number);               //设置新的截取好的字符串
                            et_money.setSelection(number.length());     //新字符串的长度
                        }
                    }else if(str.length==2){
                        if(TextUtils.isEmpty(str[2])){
                            temp+="0";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        view.findViewById(R.id.rl_buttom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				    if(TextUtils.isEmpty(et_money.getText().toString().trim())){
                        toast("请输入价格");
                        return;
					}
					try {
						String money=et_money.getText().toString().trim();
						String [] moneyArr=money.split("\\.");
						if(moneyArr.length==2&&TextUtils.isEmpty(moneyArr[1])){
							money=money+"0";
						}else if(moneyArr.length==1&&money.contains("\\.")){
						    money=money+"0";
						}
						// customPrice is itself a CommodityNewBean whose amount holds the price
						// text, so a missing one is created before it is written.
						if(commodityNewBean.customPrice==null){
							commodityNewBean.customPrice=new CommodityNewBean();
						}
						// Stored exactly as typed. The row shows it on redraw, while countNumber
						// keeps using ssuSellingPrice.
						commodityNewBean.customPrice.amount=money;
						cartAdapter.notifyDataSetChanged();
						countNumber();
						popupWindow.dismiss();
					}catch (Exception e){
						e.printStackTrace();
						toast("金额格式错误,请检查");
					}
            }
        });
        // Tapping the sheet's root view closes it. Closing runs the dismiss listener below.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Full width, 253 dp high. Focusable so the EditText can take the keyboard, and touching
        // outside closes it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(253));
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style_down_to_up);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dims this activity's window to half opacity while the sheet is shown. The dismiss
        // listener restores full opacity.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.5f;
        context.getWindow().setAttributes(lp);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(xlv, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
                popupWindow = null;
            }
        });
    }

    //    修改购物车商品数量
    private void updateCartNumber(final String productNum, final CommodityNewBean commodityNewBean) {
        // A local request bean that hides the cartShopBean field. It carries merchant, source, the
        // new absolute quantity, the selling price and the ssuCode.
        CartShopBean cartShopBean=new CartShopBean();
        cartShopBean.cartMchId = merchantNewBean.mchId;
        cartShopBean. cartMchName= merchantNewBean.name;
        cartShopBean.cartOrderSource = "PARTNER";
        cartShopBean.productNum= productNum;
        cartShopBean.ssuSellingPrice=commodityNewBean.ssuSellingPrice.amount;
        cartShopBean.ssuCode=commodityNewBean.ssuCode;

		httpPOST ("/api/app/partner/ordercart/up_and_down", JsonUtils.Object2Json(cartShopBean), new MyRequestCallBack(){
			@Override
			public void succeed (String info_data) {
				// The row's quantity changes only after the server accepts it, so a failed request
				// leaves the old number shown. RESULT_OK tells the caller the cart changed.
				commodityNewBean.productNum.quantity = productNum;
				cartAdapter.notifyDataSetChanged();
				countNumber();
				setResult(RESULT_OK);
			}
		}, true);
	}

			/**
			 * Opens a quantity dialog prefilled with the current quantity and showing the stock
			 * limit. Input within the limit is sent exactly as typed. Input over the limit, or
			 * input that does not parse, shows a toast and reopens the dialog. Example: with "10"
			 * available, typing 12 shows "您最多购买:10" and the dialog opens again.
			 */
			private void setShowDialog(final CommodityNewBean commodityNewBean, final TextView tv_shop_number){
								DialogUtils.cartNumberEditMsg (context, commodityNewBean.ssuName,commodityNewBean.ssuSellingAvailableNum.quantity, "请输入购买数量,最多购买("+commodityNewBean.ssuSellingAvailableNum.quantity+")", commodityNewBean.productNum.quantity, new DialogUtils.EditMsgCallBack () {
										@Override
										public void editMsgCallBack (String msg) {
											try {
													double inputNumber = Double.parseDouble (msg);
													if (inputNumber <= Double.parseDouble (commodityNewBean.ssuSellingAvailableNum.quantity)) {
														updateCartNumber (msg, commodityNewBean);
													} else {
														toast ("您最多购买:" + commodityNewBean.ssuSellingAvailableNum.quantity);
														setShowDialog (commodityNewBean, tv_shop_number);
													}
												} catch (Exception e) {
													toast ("输入异常,请重新输入");
													setShowDialog (commodityNewBean, tv_shop_number);
												}
										}
									});
	}
}
