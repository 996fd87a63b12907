/*
 * Binds product rows and, in shop mode, runs a quantity popup that writes to a merchant's cart.
 * getView fills names, prices, stock and image on each bind, and isShop decides whether the row
 * opens a detail web page or its + button calls showShopNumber. showShopNumber dims the host
 * window, shows a popup at the bottom of anchor, keeps the typed quantity within stock, posts the
 * chosen count and then notifies shopInterface. The popup appears first; its quantity is filled in
 * later by a GET for what the cart already holds.
 */
package com.brivivo.delivery.place.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.CartShopBean;
import com.brivivo.delivery.place.bean.CommodityNewBean;
import com.brivivo.delivery.place.bean.MerchantNewBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.MsWebActivity;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.utils.NumUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product rows. Browse mode: a tap opens the product's web page. Shop mode (isShop, with a
 * merchant): the + button opens a quantity popup that adds the product to the merchant's cart.
 */
public class CommodityListAdapter extends LVBaseAdapter<CommodityNewBean> {
    /**
     * Fixed per adapter, so each row of one adapter uses the same mode and recycled rows never
     * switch between the two click behaviours.
     */
    private final boolean isShop;
    private final MerchantNewBean merchant;
    private final View anchor;
    private CommodityShopInterface shopInterface;
    /**
     * Holds the most recently shown popup; the add callback and the outside tap dismiss through
     * this field.
     */
    private PopupWindow popupWindow;

    public CommodityListAdapter(Context context, List<CommodityNewBean> list, boolean isShop, MerchantNewBean merchant, View anchor) {
        super(context, list);
        this.isShop = isShop;
        this.merchant = merchant;
        this.anchor = anchor;
    }

    public void setShopInterface(CommodityShopInterface shopInterface) {
        this.shopInterface = shopInterface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is set again on each bind, including visibility
        // and listeners, to replace state left by the previous item.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_new_shop_cart_and_order_list, null);
        }
        final CommodityNewBean bean = list.get(position);
        ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
        TextView tv_ssuMarketPrice = (TextView) convertView.findViewById(R.id.tv_ssuMarketPrice);
        convertView.findViewById(R.id.iv_select).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_ssuName)).setText(bean.ssuName);
        ((TextView) convertView.findViewById(R.id.tv_ssuSkuSpecDesc)).setText(TextUtils.isEmpty(bean.ssuSkuSpecDesc) ? bean.ssuAlias : bean.ssuSkuSpecDesc);
        ((TextView) convertView.findViewById(R.id.tv_ssuSellingPrice)).setText(NumUtils.getSpannable(context, "线上价：￥" + bean.ssuSellingPrice.amount));
        ((TextView) convertView.findViewById(R.id.tv_number)).setText("库存 " + bean.ssuSellingAvailableNum.quantity);
        // Set to empty text when there is no market price, so a recycled row does not keep the
        // previous item's price.
        tv_ssuMarketPrice.setText(bean.ssuMarketPrice == null ? "" : "市场价：￥" + bean.ssuMarketPrice.amount);
        if (!TextUtils.isEmpty(bean.ssuImgMain)) {
            // Set back to VISIBLE because a recycled row may have been made INVISIBLE for an item
            // without an image; INVISIBLE rather than GONE keeps the row layout the same.
            iv_image.setVisibility(View.VISIBLE);
            Glide.with(context).load(AppConfig.QiUrl(bean.ssuImgMain)).apply(new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.error_image)).into(iv_image);
        } else {
            iv_image.setVisibility(View.INVISIBLE);
        }

        convertView.findViewById(R.id.ll_shop).setVisibility(isShop ? View.VISIBLE : View.GONE);
        if (isShop) {
            // In rows only the + button shows; the quantity is picked in the popup instead.
            convertView.findViewById(R.id.iv_jian).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_shop_number).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_jia).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShopNumber(bean);
                }
            });
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the product page in MsWebActivity, with the web base URL and the
                    // ssuCode as a query parameter.
                    context.startActivity(new Intent(context, MsWebActivity.class)
                            .putExtra("webUrl", AppConfig.BASE_WEB_URL + "/goodsDetails?ssuCode=" + bean.ssuCode));
                }
            });
        }
        return convertView;
    }

    /**
     * Quantity popup, as PromotionDetailsActivity.showShopNumber: 1..stock, then
     * ordercart/up_and_down for the merchant.
     */
    private void showShopNumber(final CommodityNewBean bean) {
        // The adapter's context must be a BaseActivity, which supplies the window to dim and the
        // HTTP helpers.
        final BaseActivity activity = (BaseActivity) context;
        View contentView = View.inflate(context, R.layout.ppp_new_shop_commodity, null);
        ImageView iv_image = (ImageView) contentView.findViewById(R.id.iv_image);
        final EditText et_shop_number = (EditText) contentView.findViewById(R.id.et_shop_number);
        // The stock text is parsed as a BigDecimal and truncated to int: "12" gives 12 and "12.7"
        // gives 12. It is the upper bound for every quantity check below.
        final int max = new BigDecimal(bean.ssuSellingAvailableNum.quantity).intValue();

        if (bean.ssuMarketPrice != null) {
            ((TextView) contentView.findViewById(R.id.tv_ssuMarketPrice)).setText(NumUtils.getSpannable(
                    R.color.color_666, R.color.color_666, 11, 12, context, "市场价：￥" + bean.ssuMarketPrice.amount));
        }
        if (!TextUtils.isEmpty(bean.ssuImgMain)) {
            Glide.with(context).load(AppConfig.QiUrl(bean.ssuImgMain)).apply(new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.error_image)).into(iv_image);
        } else {
            iv_image.setVisibility(View.INVISIBLE);
        }
        ((TextView) contentView.findViewById(R.id.tv_ssuName)).setText(bean.ssuName);
        ((TextView) contentView.findViewById(R.id.tv_ssuCode)).setText(bean.ssuAlias);
        ((TextView) contentView.findViewById(R.id.tv_ssuSellingPrice)).setText(NumUtils.getSpannable(context, "线上价：￥" + bean.ssuSellingPrice.amount));
        ((TextView) contentView.findViewById(R.id.tv_ssuSkuSpecDesc)).setText(bean.ssuSkuSpecDesc);
        ((TextView) contentView.findViewById(R.id.tv_ssuSellingAvailableNum)).setText("库存 " + bean.ssuSellingAvailableNum.quantity);

        et_shop_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Typed values above stock are replaced with max: 15 with stock 12 becomes 12,
                    // with the cursor at the end. That setText runs this watcher again, but the
                    // value then equals max, so it stops. Empty or non-integer text throws inside
                    // number and is only logged, so the field may stay empty while typing.
                    if (number(et_shop_number) > max) {
                        et_shop_number.setText("" + max);
                        et_shop_number.setSelection(et_shop_number.length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        contentView.findViewById(R.id.iv_jian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Decrement stops at 1: from 1 the result 0 is refused with a toast and the
                    // text is left unchanged.
                    int n = number(et_shop_number) - 1;
                    if (n > 0) {
                        et_shop_number.setText("" + n);
                    } else {
                        toast("不能在减少了");
                    }
                } catch (Exception e) {
                    toast("请输入数字");
                }
            }
        });
        contentView.findViewById(R.id.iv_jia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int n = number(et_shop_number) + 1;
                    // With stock 12, pressing + at 11 gives 12. Pressing + at 12 gives 13, which
                    // is refused with a toast, and the field is reset to 12.
                    if (n <= max) {
                        et_shop_number.setText("" + n);
                    } else {
                        toast("已到最大购买数量：" + max);
                        et_shop_number.setText("" + max);
                    }
                } catch (Exception e) {
                    toast("请输入数字");
                }
            }
        });
        contentView.findViewById(R.id.rl_buttom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty text counts as 0 rather than throwing, so the user sees the "enter a
                    // quantity" toast instead of the number-format one.
                    int n = et_shop_number.getText().toString().trim().isEmpty() ? 0 : number(et_shop_number);
                    if (n == 0) {
                        toast("请输入数量");
                        return;
                    }
                    if (n > max) {
                        toast("购买数量太大,最多购买" + max);
                        et_shop_number.setText("" + max);
                        et_shop_number.setSelection(et_shop_number.length());
                        return;
                    }
                    // Cart owner comes from merchant, source is fixed to "PARTNER" as in the
                    // detail query below, and n is sent as the productNum string.
                    CartShopBean cartShopBean = new CartShopBean();
                    cartShopBean.cartMchId = merchant.mchId;
                    cartShopBean.cartMchName = merchant.name;
                    cartShopBean.cartOrderSource = "PARTNER";
                    cartShopBean.productNum = "" + n;
                    cartShopBean.ssuCode = bean.ssuCode;
                    activity.httpPOST("/api/app/partner/ordercart/up_and_down", JsonUtils.Object2Json(cartShopBean), new MyRequestCallBack() {
                        @Override
                        public void succeed(String info_data) {
                            toast(bean.ssuName + " 加入购物车成功");
                            // Dismissing fires the dismiss listener, which restores window alpha;
                            // shopInterface then lets the host react to the add.
                            popupWindow.dismiss();
                            if (shopInterface != null) {
                                shopInterface.shopSucceed();
                            }
                        }
                    }, true);
                } catch (Exception e) {
                    // Reached when number throws, e.g. for "2.5" (not an exact integer) or
                    // letters.
                    toast("请输入数字");
                }
            }
        });
        // Taps on the panel are swallowed; taps above it close the popup.
        contentView.findViewById(R.id.rl_null).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(253));
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style_down_to_up);
        // Outside-touch dismissal depends on a background being set on some Android versions; a
        // fully transparent one changes nothing visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        // Dims the host window to half opacity while the popup is up. The dismiss listener
        // restores it to 1, whichever way the popup closes.
        setWindowAlpha(activity, 0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1f);
            }
        });
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        // The quantity already in the cart is filled in when it arrives; 0 or none shows 1.
        Map<String, String> map = new HashMap<>();
        map.put("cartMchId", merchant.mchId);
        map.put("cartOrderSource", "PARTNER");
        map.put("ssuCode", bean.ssuCode);
        activity.httpGET("/api/app/partner/ordercart/detail_by_ssu_code", map, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                // Starts from 1. A missing or unparsable field, or a stored quantity of zero such
                // as "0" or "0.00", leaves 1, while "3" fills 3.
                String numberStr = "1";
                try {
                    String quantity = new JSONObject(info_data).getJSONObject("data").getJSONObject("productNum").getString("quantity");
                    if (new BigDecimal(quantity).signum() != 0) {
                        numberStr = quantity;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Setting the text runs the watcher, so a cart quantity above the current stock is
                // cut to max.
                et_shop_number.setText(numberStr);
                et_shop_number.setSelection(et_shop_number.length());
            }
        }, true);
    }

    /**
     * Parses the trimmed text as a BigDecimal and converts it exactly: "3" and "3.0" give 3, while
     * "2.5", "" or letters throw, and every caller catches that.
     */
    private static int number(EditText et) {
        return new BigDecimal(et.getText().toString().trim()).intValueExact();
    }

    /**
     * Alpha is changed on the window's layout params, and setAttributes is needed for the change
     * to apply.
     */
    private static void setWindowAlpha(BaseActivity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public interface CommodityShopInterface {
        void shopSucceed();
    }
}
