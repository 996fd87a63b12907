/*
 * Shows an order confirmation for goods picked from one merchant, then places the order. The
 * caller passes the picked items as JSON text under "commodityList" plus the merchant;
 * getConfirmData posts them to the cart-settlement endpoint and fills the totals, item list, gift
 * rows and full-reduction line from the reply. That reply sets netCommodityList and partnerListVO,
 * which the next button later sends to the build-order endpoint. Until the reply arrives,
 * netCommodityList is empty and submitting is refused. On success the screen returns RESULT_OK and
 * opens the success screen with the raw reply.
 */
package com.brivivo.delivery.place.ui.activity.commodity.replash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.utils.NumUtils;
import com.brivivo.delivery.place.weight.BackHeadView;
import com.brivivo.delivery.place.weight.NoScollerListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ConfirmActivity extends BaseActivity {
    @ViewInject(R.id.head)
    BackHeadView head;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_location)
    TextView tv_location;
    @ViewInject(R.id.tv_name_mobile)
    TextView tv_name_mobile;
    @ViewInject(R.id.tv_confirm_count)
    TextView tv_confirm_count;
    @ViewInject(R.id.tv_confirm_price)
    TextView tv_confirm_price;
    @ViewInject(R.id.nslv)
    NoScollerListView nslv;
    @ViewInject(R.id.tv_buttom_money)
    TextView tv_buttom_money;
    @ViewInject(R.id.et_remark)
    EditText et_remark;
    @ViewInject(R.id.confirmOrder_FullReductionLayout)
    LinearLayout fullReductionLayout;
    @ViewInject(R.id.confirmOrder_FullReduction)
    TextView fullReduction;
    @ViewInject(R.id.confirmOrder_FullDeliveryLayout)
    LinearLayout fullDeliveryLayout;
    @ViewInject(R.id.confirmOrder_FullDeliveryAddLayout)
    LinearLayout fullDeliveryAddLayout;

    @ViewInject(R.id.tv_discount_amount)
    TextView tv_discount_amount;

    /**
     * Items handed in by the caller; they are only sent to settlement, never submitted directly.
     */
    List<CommodityNewBean> commodityList = new ArrayList<>();
    /**
     * Items as priced by the settlement reply; these are displayed and submitted. Starting as an
     * empty list is what lets onClick detect that no reply has arrived yet.
     */
    List<CommodityNewBean> netCommodityList = new ArrayList<>();
    MerchantNewBean merchantBean;
    CartAdapter adapter;
    /**
     * First partner entry of the settlement reply; it holds the gifts, the reduction amount and
     * the raw fsinfo text reused at submit.
     */
    CommodityNewBean partnerListVO;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_cart_confirm);
    }

    @Override
    protected void addListener() {
        setMsTheme();
        String confirmJson = getIntent().getStringExtra("commodityList");
        commodityList = JSON.parseArray(confirmJson, CommodityNewBean.class);
        merchantBean = (MerchantNewBean) getIntent().getSerializableExtra("merchantBean");

        head.setBack(1, "提交订单", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int position) {
                finish();
            }
        });

        // Must run after the intent extras are read, because it builds the request from
        // merchantBean and commodityList; the address fields below do not wait for the reply.
        getConfirmData();

        tv_name.setText(merchantBean.name);
        tv_location.setText(merchantBean.province + " " + merchantBean.city + " " + merchantBean.district
                + " " + merchantBean.addressDetail);
        tv_name_mobile.setText(merchantBean.contactName + " " + merchantBean.contactMobile);

    }

    /**
     * Sends the picked items to settlement and renders the priced result; nothing on screen beyond
     * the header is filled until the reply succeeds.
     */
    private void getConfirmData() {
        // Both promotion sections stay hidden unless the reply shows gifts or a positive
        // reduction.
        fullReductionLayout.setVisibility(View.GONE);
        fullDeliveryLayout.setVisibility(View.GONE);
        CartShopBean cartShopBean = new CartShopBean();
        cartShopBean.cartMchId = merchantBean.mchId;
        cartShopBean.cartOrderSource = "PARTNER";
        cartShopBean.siteId = app.siteId;
        cartShopBean.productSsuVoList = new ArrayList<>();
        cartShopBean.productSsuVoList.addAll(commodityList);

        httpPOST("/api/app/partner/ordercart/cart_settlement", JsonUtils.Object2Json(cartShopBean), new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                CartShopBean data = JsonUtils.parseJson(info_data, CartShopBean.class).data;

                tv_confirm_count.setText("共计" + data.ordOrderTotalNum.quantity + "件商品");
                tv_confirm_price.setText("￥" + data.ordCommodityPrice.amount);

                // Only the first partner entry is read, since the order is for a single merchant.
                partnerListVO = data.queryCartPartnerListVO.get(0);
                netCommodityList = partnerListVO.appSsuListVoList;
                adapter = new CartAdapter(context, netCommodityList);
                nslv.setAdapter(adapter);

                //满赠
                try {
                    // The fsinfo value is reread from the raw JSON and stored as its text, so
                    // submit can send it back unchanged; on a JSONException, eventVOList keeps
                    // whatever the bean parse gave it.
                    JSONArray partnerArr = new JSONObject(info_data).getJSONObject("data").getJSONArray("queryCartPartnerListVO");
                    partnerListVO.eventVOList = partnerArr.getJSONObject(0).get("fsinfo").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (partnerListVO.gifts != null && partnerListVO.gifts.size() > 0){
                    fullDeliveryLayout.setVisibility(View.VISIBLE);
                    // Clearing first keeps the gift rows from doubling if settlement runs again.
                    fullDeliveryAddLayout.removeAllViews();
                    for (int i = 0; i < partnerListVO.gifts.size(); i++) {
                        CommodityNewBean giftBean = partnerListVO.gifts.get(i);
                        View fullDeliveryView = LayoutInflater.from(context).inflate(R.layout.item_confirm_order_full_delivery,null);
                        fullDeliveryAddLayout.addView(fullDeliveryView);
                        LinearLayout fullDeliverLayout = (LinearLayout) fullDeliveryView.findViewById(R.id.itemConfirmOrder_fullDeliverLayout);
                        TextView fullDeliverName = (TextView) fullDeliveryView.findViewById(R.id.itemConfirmOrder_fullDeliverName);
                        TextView fullDeliverNum = (TextView) fullDeliveryView.findViewById(R.id.itemConfirmOrder_fullDeliverNum);
                        // Rows after the first get a 6dp top margin to space them apart; the first
                        // row keeps its layout margin.
                        if (i != 0){
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fullDeliverLayout.getLayoutParams();
                            layoutParams.setMargins(0, DensityUtil.dip2px(6),0,0);
                            fullDeliverLayout.setLayoutParams(layoutParams);
                        }
                        fullDeliverName.setText(giftBean.ssu_name);
                        // The count is truncated to an int for display, so a num of 2.0 shows as
                        // "2".
                        fullDeliverNum.setText(String.valueOf((int)giftBean.num));
                    }
                }

                //满减
                double allMoney = NumUtils.getDouble(data.ordCommodityPrice.amount);
                // The bottom total is the commodity price minus any positive reduction: amount
                // "100.00" with reduction 15 shows 85 via NumUtils.getDoubleStr. The discount line
                // below shows the server's figure but is not subtracted here.
                if (partnerListVO.promotionReductionPrice > 0){
                    fullReductionLayout.setVisibility(View.VISIBLE);
                    fullReduction.setText(String.valueOf(partnerListVO.promotionReductionPrice));
                    allMoney -= partnerListVO.promotionReductionPrice;
                }

                //优惠金额
                tv_discount_amount.setText("优惠：￥" + data.ordTotalDiscountAmount.amount);
                tv_buttom_money.setText("合计：￥" + NumUtils.getDoubleStr(allMoney));
            }
        }, true);
    }

    /**
     * Builds and posts the order from the settled items, the trimmed note and fixed payment
     * fields.
     */
    @Event({R.id.tv_next})
    private void onClick(View v) {
        if (v.getId() == R.id.tv_next) {
            // Covers a tap before the settlement reply arrives, or a reply that returned no items.
            if (netCommodityList.size() == 0) {
                toast("购物车异常,请重新进入");
                return;
            }
            CartShopBean cartShopBean = new CartShopBean();
            cartShopBean.cartMchId = merchantBean.mchId;
            // A blank or whitespace-only note is left unset rather than sent as an empty string.
            if (!TextUtils.isEmpty(et_remark.getText().toString().trim())) {
                cartShopBean.ordOrderNote = et_remark.getText().toString().trim();
            }
            cartShopBean.cartOrderSource = "PARTNER";
            cartShopBean.siteId = app.siteId;
            // Payment is fixed as method "EMPTY" and type "OFFLINE"; no payment choice is offered
            // on this screen.
            cartShopBean.ordPaymentMethod = "EMPTY";
            cartShopBean.ordPaymentType = "OFFLINE";
            cartShopBean.ssuList = new ArrayList<>();
            // The server-priced list is submitted, not the caller's original commodityList.
            cartShopBean.ssuList.addAll(netCommodityList);
            cartShopBean.eventVOList = partnerListVO.eventVOList;
            httpPOST("/api/app/partner/order/buildOrder", JsonUtils.Object2Json(cartShopBean), new MyRequestCallBack() {
                @Override
                public void succeed(String info_data) {
                    // The result is set before finish so the caller receives RESULT_OK; the
                    // success screen gets the unparsed reply.
                    setResult(RESULT_OK);
                    ConfirmActivity.this.finish();
                    startActivity(new Intent(context,SuccessActivity.class).putExtra("data",info_data));
                }
            }, true);
        }
    }

    /**
     * Read-only rows for the settled items: the select box and ll_shop are hidden on every bind.
     */
    private class CartAdapter extends LVBaseAdapter<CommodityNewBean> {

        public CartAdapter(Context context, List<CommodityNewBean> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, and every field is set again on each bind, so no text is
            // left from an earlier row.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_new_shop_cart_and_order_list, null);
            }
            convertView.findViewById(R.id.iv_select).setVisibility(View.GONE);
            ImageView iv_image = convertView.findViewById(R.id.iv_image);
            TextView tv_ssuName = convertView.findViewById(R.id.tv_ssuName);
            TextView tv_ssuSkuSpecDesc = convertView.findViewById(R.id.tv_ssuSkuSpecDesc);
            TextView tv_ssuMarketPrice = convertView.findViewById(R.id.tv_ssuMarketPrice);
            TextView tv_ssuSellingPrice = convertView.findViewById(R.id.tv_ssuSellingPrice);
            TextView tv_number = convertView.findViewById(R.id.tv_number);
            convertView.findViewById(R.id.ll_shop).setVisibility(View.GONE);

            // With no market price the text is blanked, so a reused row shows no previous price.
            if (notEmpty(list.get(position).ssuMarketPrice)) {//市场价
                tv_ssuMarketPrice.setText("市场价：￥" + list.get(position).ssuMarketPrice.amount);
            } else {
                tv_ssuMarketPrice.setText("");
            }
            tv_ssuName.setText(list.get(position).ssuName);
            tv_ssuSellingPrice.setText(NumUtils.getSpannable(context, "线上价：￥" + list.get(position).ssuSellingPrice.amount));
            tv_ssuSkuSpecDesc.setText(list.get(position).ssuSkuSpecDesc);
            if (notEmpty(list.get(position).ssuImgMain)) {
                iv_image.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(AppConfig.QiUrl(list.get(position).ssuImgMain))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_image)
                                .error(R.drawable.error_image))
                        .into(iv_image);
            } else {
                // INVISIBLE rather than GONE keeps the image space, so rows stay aligned.
                iv_image.setVisibility(View.INVISIBLE);
            }
            // Quantity is shown as "x 3" for a quantity of 3.
            tv_number.setText("x" + " " + list.get(position).productNum.quantity);
            return convertView;
        }
    }


}
