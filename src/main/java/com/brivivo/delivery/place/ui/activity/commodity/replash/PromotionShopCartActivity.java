/*
 * Shows one merchant's promotion cart, grouped by promotion, and lets the user select, re-count,
 * delete or check out its items. The merchant passed in the starting intent is used by every
 * request, so it must be read before the first fetch. Each fetch from the cart detail endpoint
 * goes through getData, which applies the bottom select-all flag to every item with status 1,
 * stores the list in promotionList and then rebuilds the total and the nested lists. Quantity
 * changes and deletions post to the server, reset the select-all flag and fetch the cart again, so
 * all available items are selected after each change. Only items with status 1 count toward the
 * total, checkout and deletion.
 */
package com.brivivo.delivery.place.ui.activity.commodity.replash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.CommonAdapter;
import com.brivivo.delivery.place.adapter.RecycleViewAdapter.base.ViewHolder;
import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.CartShopBean;
import com.brivivo.delivery.place.bean.MerchantNewBean;
import com.brivivo.delivery.place.bean.ShortCartBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.MsWebActivity;
import com.brivivo.delivery.place.ui.activity.promotion.PromotionDetailsActivity;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.utils.NumUtils;
import com.brivivo.delivery.place.weight.DrawableCenterTopTextView;
import com.brivivo.delivery.place.weight.ScrollingDigitalTextView;
import com.brivivo.delivery.place.weight.dialog.ShopCartNumDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 促销专用的购物车窗口
 */
public class PromotionShopCartActivity extends BaseActivity {
    @ViewInject(R.id.shopCart_refreshLayout)
    SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.shopCart_recycler)
    RecyclerView shopCart_recycler;
    @ViewInject(R.id.shopCart_boomChoseImage)
    ImageView shopCart_boomChoseImage;
    @ViewInject(R.id.shopCart_boomPrice)
    ScrollingDigitalTextView shopCart_boomPrice;
    @ViewInject(R.id.shopCart_boomNextBtn)
    TextView shopCart_boomNextBtn;
    @ViewInject(R.id.shopCart_error)
    DrawableCenterTopTextView shopCart_error;
    @ViewInject(R.id.shopCart_boomLayout)
    LinearLayout shopCart_boomLayout;
    @ViewInject(R.id.shopCart_editAndDelete)
    TextView editAndDelete;
    @ViewInject(R.id.shopCart_back)
    ImageView shopCart_back;

    /**
     * Read from the "merchantBean" intent extra in addListener; its mchId is sent with every cart
     * request, and its mchId and name are also sent in quantity updates and passed to the
     * promotion detail screen.
     */
    MerchantNewBean merchantNewBean;//商户信息

    private CommonAdapter<ShortCartBean.DataBean.AppPartnerListVoListBean.PromotionListBean> promotionAdapter;

    /**
     * Starts true so the first load selects every available item. getData copies it onto each item
     * with status 1, and showAllSellingPrice sets it again from the items themselves.
     */
    private boolean boomAllCheck = true;//底部全选
    /**
     * Decides whether the bottom button deletes or settles; its text and the edit label are
     * switched together with this flag.
     */
    private boolean isDelete = false;//是否是删除模式

    /**
     * Replaced by reference in getData with whatever list was fetched, so item selection flags are
     * kept on these beans and read back from them when totals, checkout and deletion are worked
     * out.
     */
    private List<ShortCartBean.DataBean.AppPartnerListVoListBean.PromotionListBean> promotionList = new ArrayList<>();
    /**
     * Passed to the price view as the old value before each new total is set, then overwritten
     * with the new total string.
     */
    private String lastPrice = "0";//上次显示的总价

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_promotion_shop_cart);
    }

    @Override
    protected void addListener() {
        // The merchant must be read before getShopCartData, because the request takes mchId from
        // it.
        setMsTheme();
        merchantNewBean = (MerchantNewBean) getIntent().getSerializableExtra("merchantBean");
        getShopCartData();
        loadPtr();
    }


    @Event({R.id.shopCart_boomChoseLayout, R.id.shopCart_boomNextBtn, R.id.shopCart_editAndDelete, R.id.shopCart_error, R.id.shopCart_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopCart_back:
                finish();
                break;
            case R.id.shopCart_boomChoseLayout:
                // Flips the select-all flag and icon, then getData pushes the new flag onto every
                // item with status 1. If no item has status 1, showAllSellingPrice finds no
                // unselected available item and sets the flag and icon back to checked.
                if (boomAllCheck) {
                    boomAllCheck = false;
                    shopCart_boomChoseImage.setImageResource(R.mipmap.icon_new_check_n);
                } else {
                    boomAllCheck = true;
                    shopCart_boomChoseImage.setImageResource(R.mipmap.icon_new_check_y);
                }
                getData(promotionList);
                break;
            case R.id.shopCart_boomNextBtn:
                // The same button settles the cart in normal mode and deletes the selected items
                // in delete mode.
                if (isDelete) {
                    deleteCommoditys();
                } else {
                    goSettlement();
                }
                break;
            case R.id.shopCart_editAndDelete:
                if (isDelete) {
                    isDelete = false;
                    editAndDelete.setText("编辑");
                    shopCart_boomNextBtn.setText("结算");

                } else {
                    isDelete = true;
                    editAndDelete.setText("完成");
                    shopCart_boomNextBtn.setText("删除");
                }
                break;
            case R.id.shopCart_error:
                // The error view is shown both when the request fails and when the cart is empty,
                // so tapping it retries the fetch.
                getShopCartData();
                break;
        }
    }

    /**
     * 结算操作
     */
    private void goSettlement() {
        // Collects every selected item with status 1 across all promotion groups; selected items
        // with another status are left out.
        List<ShortCartBean.DataBean.AppPartnerListVoListBean.PromotionListBean.AppSsuListVoListBean> settlementList = new ArrayList<>();
        for (int i = 0; i < promotionList.size(); i++) {
            for (int j = 0; j < promotionList.get(i).getAppSsuListVoList().size(); j++) {
                if (promotionList.get(i).getAppSsuListVoList().get(j).isSelect() && promotionList.get(i).getAppSsuListVoList().get(j).getSsuStatus() == 1) {
                    settlementList.add(promotionList.get(i).getAppSsuListVoList().get(j));
                }
            }
        }
        if (settlementList.size() <= 0) {
            toast("请选择需要购买的商品");
            return;
        }
        Intent settlementIntent = new Intent(context, ConfirmActivity.class);
        // The chosen items are passed to the confirm screen as one JSON string, together with the
        // merchant bean.
        settlementIntent.putExtra("commodityList", JsonUtils.Object2Json(settlementList));
        settlementIntent.putExtra("merchantBean", merchantNewBean);

        // A RESULT_OK from the confirm screen makes onActivityResult pass RESULT_OK back and close
        // this screen.
        startActivityForResult(settlementIntent, REQUEST_CONFIRM_CODE);
    }

    /**
     * 删除操作
     */
    private void deleteCommoditys() {
        CartShopBean deleteBean = new CartShopBean();
        deleteBean.cartMchId = merchantNewBean.mchId;
        deleteBean.cartOrderSource = "PARTNER";
        // Filled only with the codes of selected items with status 1, under the merchant's id and
        // the same "PARTNER" order source the fetch uses.
        deleteBean.ssuCodes = new ArrayList<>();
        int choseNum = 0;
        for (int i = 0; i < promotionList.size(); i++) {
            for (int j = 0; j < promotionList.get(i).getAppSsuListVoList().size(); j++) {
                if (promotionList.get(i).getAppSsuListVoList().get(j).isSelect() && promotionList.get(i).getAppSsuListVoList().get(j).getSsuStatus() == 1) {
                    deleteBean.ssuCodes.add(promotionList.get(i).getAppSsuListVoList().get(j).getSsuCode());
                    choseNum++;
                }
            }
        }
        // choseNum counts the codes added above; with none selected the user gets a prompt and no
        // dialog appears.
        if (choseNum == 0) {
            toast("请选择需要删除的商品");
            return;
        }
        DialogUtils.twoDialog(context, "提示", "您确定要删除购物车中所选中的商品吗?", "确定", "取消",
                new DialogUtils.ButtomCallBack() {
                    @Override
                    public void left() {
                        // The delete request is sent only from the left() callback, the first of
                        // the two button labels passed above; right() and min() do nothing here.
                        httpPOST("/api/app/partner/ordercart/delete", JsonUtils.Object2Json(deleteBean), new MyRequestCallBack() {
                            @Override
                            public void succeed(String data) {
                                // Sets RESULT_OK so the screen that opened this cart can tell that
                                // its contents changed.
                                setResult(RESULT_OK);

                                // Resetting the flag before the re-fetch makes getData select
                                // every remaining available item.
                                boomAllCheck = true;
                                getShopCartData();
                                // Leaves delete mode after a successful delete, restoring the edit
                                // label and the settlement text on the bottom button.
                                if (isDelete) {
                                    isDelete = false;
                                    editAndDelete.setText("编辑");
                                    shopCart_boomNextBtn.setText("结算");

                                }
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
     * 获取购物车详情
     */
    private void getShopCartData() {
        Map<String, String> paramsMap = new HashMap<>();
        // The cart is requested per merchant and for the "PARTNER" order source; the delete and
        // quantity requests use the same source value.
        paramsMap.put("cartMchId", merchantNewBean.mchId);
        paramsMap.put("cartOrderSource", "PARTNER");
        httpGET("/api/app/partner/ordercart/detail", paramsMap, new MyRequestCallBack() {
            @Override
            public void finish() {
                super.finish();
                // Stops the pull-to-refresh animation; error() also stops it.
                refreshLayout.finishRefresh();
            }

            @Override
            public void error(String error) {
                super.error(error);
                refreshLayout.finishRefresh();
                // On failure the error view replaces the bottom bar, and the list keeps whatever
                // it showed before.
                shopCart_error.setVisibility(View.VISIBLE);
                shopCart_boomLayout.setVisibility(View.GONE);
            }

            @Override
            public void succeed(String data) {
                ShortCartBean shortCartBean = JsonUtils.parseJson(data, ShortCartBean.class);
                // Only the first entry of the returned partner list is used; its promotion list
                // becomes the whole cart. An empty partner list is turned into an empty cart.
                List<ShortCartBean.DataBean.AppPartnerListVoListBean> dataList = shortCartBean.getData().getAppPartnerListVoList();
                if (notEmpty(dataList)) {
                    getData(dataList.get(0).getPromotionList());
                } else {
                    getData(new ArrayList<>());
                }

            }
        }, true);
    }

    /**
     * Takes a fresh or existing promotion list, applies the select-all flag to available items,
     * stores it and redraws. An empty or null list shows the error view, hides the bottom bar and
     * clears the adapter, and skips the price update.
     */
    private void getData(List<ShortCartBean.DataBean.AppPartnerListVoListBean.PromotionListBean> dataList) {
        if (notEmpty(dataList)) {
            for (int i = 0; i < dataList.size(); i++) {
                for (int j = 0; j < dataList.get(i).getAppSsuListVoList().size(); j++) {
                    if (dataList.get(i).getAppSsuListVoList().get(j).getSsuStatus() == 1) {
                        // Items whose status is not 1 keep their current selection, but they are
                        // skipped everywhere selections are used.
                        dataList.get(i).getAppSsuListVoList().get(j).setSelect(boomAllCheck);
                    }
                }
            }
        }

        promotionList = dataList;

        if (isEmpty(dataList)) {
            shopCart_error.setVisibility(View.VISIBLE);
            shopCart_boomLayout.setVisibility(View.GONE);
            if (promotionAdapter != null)
                promotionAdapter.removeAll();
            return;
        }

        shopCart_error.setVisibility(View.GONE);
        shopCart_boomLayout.setVisibility(View.VISIBLE);
        // The total is worked out before the adapter is built or refreshed, and it also sets the
        // bottom checkbox from the item selections.
        showAllSellingPrice();//显示所选商品总价
        setPromotionAdapter();
    }

    /**
     * 促销列表适配器
     */
    private void setPromotionAdapter() {
        // The outer adapter is built once with the list at that moment and attached to the
        // recycler; later calls only hand it the current promotionList.
        if (promotionAdapter == null) {
            promotionAdapter = new CommonAdapter<ShortCartBean.DataBean.AppPartnerListVoListBean.PromotionListBean>(context, R.layout.item_shop_cart_second_level, promotionList) {
                @Override
                protected void convert(ViewHolder holder, ShortCartBean.DataBean.AppPartnerListVoListBean.PromotionListBean bean, int position) {
                    LinearLayout allLayout = holder.getView(R.id.itemShopCartSecondLevel_allLayout);
                    RecyclerView productRecycler = holder.getView(R.id.itemShopCartSecondLevel_recycler);
                    LinearLayout promotionLabelLayout = holder.getView(R.id.itemShopCartSecondLevel_labelLayout);
                    TextView promotionTopLabel = holder.getView(R.id.itemShopCartSecondLevel_label);
                    TextView promotionTopDesc = holder.getView(R.id.itemShopCartSecondLevel_desc);
                    TextView view = holder.getView(R.id.itemShopCartSecondLevel_topBtn);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) allLayout.getLayoutParams();
                    int boomMargin = 0;
                    // Every card gets a 12dp margin on the left, top and right; only the last card
                    // also gets 12dp at the bottom, so the list ends with the same gap it starts
                    // with.
                    if (position == promotionList.size() - 1) {
                        boomMargin = DensityUtil.dip2px(12);
                    }
                    layoutParams.setMargins(DensityUtil.dip2px(12), DensityUtil.dip2px(12), DensityUtil.dip2px(12), boomMargin);
                    allLayout.setLayoutParams(layoutParams);
                    // Hidden first on every bind, because rows are reused and a label shown for an
                    // earlier promotion would otherwise stay visible on one without a prompt.
                    promotionLabelLayout.setVisibility(View.GONE);
                    if (bean.getPrompt() != null) {
                        promotionLabelLayout.setVisibility(View.VISIBLE);
                        promotionTopLabel.setText(bean.getPrompt().getEventName());
                        promotionTopDesc.setText(bean.getPrompt().getPrompt());
                        // Opens the promotion's detail screen with its event id and name and the
                        // merchant; a RESULT_OK from it makes onActivityResult fetch the cart
                        // again.
                        holder.setOnClickListener(R.id.itemShopCartSecondLevel_topBtn, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, PromotionDetailsActivity.class);
                                intent.putExtra("eventId", bean.getPrompt().getEventId());
                                intent.putExtra("eventName", bean.getPrompt().getEventName());
                                intent.putExtra("describe", "");
                                intent.putExtra("showAdd", true);
                                intent.putExtra("mchID", merchantNewBean.mchId);
                                intent.putExtra("mchName", merchantNewBean.name);
                                startActivityForResult(intent, REQUEST_PROMOTION_CODE);
                            }
                        });
                    }
                    List<ShortCartBean.DataBean.AppPartnerListVoListBean.PromotionListBean.AppSsuListVoListBean> productList = bean.getAppSsuListVoList();
                    // A new product adapter is made on each bind of a promotion row and set on
                    // that row's nested recycler.
                    setProductAdapter(productList, productRecycler);
                }
            };

            shopCart_recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            shopCart_recycler.setNestedScrollingEnabled(false);
            shopCart_recycler.setAdapter(promotionAdapter);
        } else {
            promotionAdapter.ReplaceAll(promotionList);
        }
    }

    /**
     * 商品列表适配器
     */
    private void setProductAdapter(List<ShortCartBean.DataBean.AppPartnerListVoListBean.PromotionListBean.AppSsuListVoListBean> productList, RecyclerView recycler) {
        // Builds the nested product list for one promotion. Each row shows selection, image,
        // prices, name, spec and quantity, and its buttons change quantity on the server, toggle
        // selection, open details or open a quantity dialog.
        CommonAdapter<ShortCartBean.DataBean.AppPartnerListVoListBean.PromotionListBean.AppSsuListVoListBean> productAdapter = new CommonAdapter<ShortCartBean.DataBean.AppPartnerListVoListBean.PromotionListBean.AppSsuListVoListBean>(context, R.layout.item_shop_cart_commodity, productList) {
            @Override
            protected void convert(ViewHolder holder, final ShortCartBean.DataBean.AppPartnerListVoListBean.PromotionListBean.AppSsuListVoListBean bean, int position) {
                ImageView productCheck = holder.getView(R.id.itemShopCartCommodity_select);
                ImageView productImage = holder.getView(R.id.itemShopCartCommodity_image);
                TextView marketPriceText = holder.getView(R.id.itemShopCartCommodity_MarketPrice);
                TextView sellingPriceText = holder.getView(R.id.itemShopCartCommodity_SellingPrice);


                if (bean.isSelect()) {
                    productCheck.setImageResource(R.mipmap.icon_new_check_y);
                } else {
                    productCheck.setImageResource(R.mipmap.icon_new_check_n);
                }
                Glide.with(context).load(AppConfig.QiUrl(bean.getSsuImgMain()))
                        .apply(new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.error_image)).into(productImage);
                // The market price is set only when present, so on a reused row the text from an
                // earlier item may stay when this one has none.
                if (notEmpty(bean.getSsuMarketPrice())) {
                    marketPriceText.setText("市场价：￥" + bean.getSsuMarketPrice().getAmount());
                }
                sellingPriceText.setText(NumUtils.getSpannable(context, "线上价：￥" + bean.getSsuSellingPrice().getAmount()));

                holder.setText(R.id.itemShopCartCommodity_name, bean.getSsuName())
                        .setText(R.id.itemShopCartCommodity_SpecDesc, bean.getSsuSkuSpecDesc())
                        .setText(R.id.itemShopCartCommodity_shopNum, String.valueOf(bean.getProductNum().getQuantity()));


                holder.setOnClickListener(R.id.itemShopCartCommodity_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Lowers the quantity by one and posts it. At quantity 1 the new value
                        // would be 0, which fails the check, so the button never sends a quantity
                        // below 1.
                        int productNum = bean.getProductNum().getQuantity() - 1;
                        if (productNum > 0) {
                            updateCartNumber(productNum, bean);
                        } else {
                            toast("不能在减少了哟！");
                        }
                    }
                }).setOnClickListener(R.id.itemShopCartCommodity_subtract, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Raises the quantity by one and posts it if it stays within the limit. A
                        // purchase limit, when present, takes priority over available stock: with
                        // limit 5 and stock 20 the maximum is 5, so at quantity 5 the new value 6
                        // is refused with a toast.
                        int productNum = bean.getProductNum().getQuantity() + 1;
                        int maxNumber;
                        //判断限购优先
                        if (bean.getLimitedNum() == null) {
                            maxNumber = bean.getSsuSellingAvailableNum().getQuantity();
                        } else {
                            maxNumber = bean.getLimitedNum().getQuantity();
                        }

                        if (productNum <= maxNumber) {
                            updateCartNumber(productNum, bean);
                        } else {
                            toast("已到最大购买数量");
                        }
                    }
                }).setOnClickListener(R.id.itemShopCartCommodity_select, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles only this item locally with no request; notifyDataSetChanged
                        // redraws the product rows, and showAllSellingPrice updates the total, the
                        // bottom checkbox and the outer list.
                        bean.setSelect(!bean.isSelect());
                        notifyDataSetChanged();
                        showAllSellingPrice();
                    }
                }).setOnClickListener(R.id.itemShopCartCommodity_image, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Items with status 0 do not open details; any other status opens the
                        // goods detail web page for this item's code.
                        if (bean.getSsuStatus() == 0) return;

                        Intent detailsIntent = new Intent(context, MsWebActivity.class);
                        detailsIntent.putExtra("webUrl", AppConfig.BASE_WEB_URL + "/goodsDetails?ssuCode=" + bean.getSsuCode());
                        startActivity(detailsIntent);
                    }
                })
                        .setOnClickListener(R.id.itemShopCartCommodity_shopNum, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the same limit rule as the raise button, the purchase limit
                                // first and stock otherwise, as the maximum for the quantity
                                // dialog.
                                int maxNumber;
                                if (bean.getLimitedNum() == null) {
                                    maxNumber = bean.getSsuSellingAvailableNum().getQuantity();
                                } else {
                                    maxNumber = bean.getLimitedNum().getQuantity();
                                }
                                showNumDialog(bean.getSsuName(), maxNumber, bean.getProductNum().getQuantity(), bean);
                            }
                        });
            }
        };
        recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(productAdapter);
    }

    /**
     * Sums price times quantity over selected items with status 1. For example, 12.5 × 2 plus 3 ×
     * 1 gives 28 before formatting. It then sets the bottom select-all flag and icon, and finally
     * hands the list to the outer adapter so rows redraw.
     */
    private void showAllSellingPrice() {
        double allPromotionPrice = 0;
        if (notEmpty(promotionList))
            for (int j = 0; j < promotionList.size(); j++) {
                List<ShortCartBean.DataBean.AppPartnerListVoListBean.PromotionListBean.AppSsuListVoListBean> productList = promotionList.get(j).getAppSsuListVoList();
                double allProductPrice = 0;
                if (notEmpty(productList)) {
                    for (int k = 0; k < productList.size(); k++) {
                        if (promotionList.get(j).getAppSsuListVoList().get(k).isSelect() && promotionList.get(j).getAppSsuListVoList().get(k).getSsuStatus() == 1) {
                            double singlePrice = productList.get(k).getSsuSellingPrice().getAmount();
                            int productNum = productList.get(k).getProductNum().getQuantity();
                            double productPrice = productNum * singlePrice;
                            allProductPrice += productPrice;
                        }
                    }
                }
                allPromotionPrice += allProductPrice;
            }
        // The view gets both the old and the new formatted total, so lastPrice must be updated
        // only after this call.
        shopCart_boomPrice.setNumberString(lastPrice, NumUtils.getDoubleStr(allPromotionPrice));
        lastPrice = NumUtils.getDoubleStr(allPromotionPrice);

        //判断底部全选是否应该被勾选
        boolean allCheck = true;
        for (int j = 0; j < promotionList.size(); j++) {
            for (int k = 0; k < promotionList.get(j).getAppSsuListVoList().size(); k++) {
                if (promotionList.get(j).getAppSsuListVoList().get(k).getSsuStatus() == 1 && promotionList.get(j).getAppSsuListVoList().get(k).isSelect() == false) {
                    allCheck = false;
                    // This break only leaves the inner loop, but once allCheck is false nothing
                    // sets it back, so the result stays the same.
                    break;
                }
            }
        }
        if (allCheck) {
            shopCart_boomChoseImage.setImageResource(R.mipmap.icon_new_check_y);
            boomAllCheck = true;
        } else {
            shopCart_boomChoseImage.setImageResource(R.mipmap.icon_new_check_n);
            boomAllCheck = false;
        }

        if (promotionAdapter != null)
            promotionAdapter.ReplaceAll(promotionList);
    }

    /**
     * Posts the new absolute quantity for one item, not a difference, together with its selling
     * price, code and the merchant. On success the cart is fetched again with every available item
     * selected, and RESULT_OK tells the caller the cart changed.
     */
    private void updateCartNumber(int productNum, ShortCartBean.DataBean.AppPartnerListVoListBean.PromotionListBean.AppSsuListVoListBean bean) {
        CartShopBean cartShopBean = new CartShopBean();
        cartShopBean.cartMchId = merchantNewBean.mchId;
        cartShopBean.cartMchName = merchantNewBean.name;
        cartShopBean.cartOrderSource = "PARTNER";
        cartShopBean.productNum = String.valueOf(productNum);
        cartShopBean.ssuSellingPrice = String.valueOf(bean.getSsuSellingPrice().getAmount());
        cartShopBean.ssuCode = bean.getSsuCode();

        httpPOST("/api/app/partner/ordercart/up_and_down", JsonUtils.Object2Json(cartShopBean), new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {

                boomAllCheck = true;
                getShopCartData();
                setResult(RESULT_OK);
            }
        }, true);
    }

    /**
     * Opens a quantity editor preset with the current count and limited to maxNum. Confirming
     * parses the text as an int, so text that is not a number throws NumberFormatException.
     */
    private void showNumDialog(String productName, int maxNum, int productNum, ShortCartBean.DataBean.AppPartnerListVoListBean.PromotionListBean.AppSsuListVoListBean bean) {
        ShopCartNumDialog dialog = new ShopCartNumDialog(context);
        dialog.setCustomView();
        dialog.setMaxNum(maxNum);
        dialog.setTitleStr(productName);
        dialog.setEditStr(String.valueOf(productNum));
        dialog.show();

        dialog.setOnOkClickListener(new ShopCartNumDialog.OkClickListener() {
            @Override
            public void onOkClick(String remark) {
                int inputNum = Integer.parseInt(remark);
                // A value above the maximum keeps the dialog open and shows the maximum; any value
                // up to it is posted as is and closes the dialog.
                if (inputNum > maxNum) {
                    dialog.setDescriptionShow(maxNum);
                } else {
                    updateCartNumber(inputNum, bean);
                    dialog.dismiss();
                }
            }
        });
    }

    private void loadPtr() {
        // Only pull-to-refresh is used; loading more is turned off, and a pull just fetches the
        // whole cart again.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getShopCartData();
            }
        });
    }

    /**
     * Request code for the confirm screen; a RESULT_OK for it closes this cart.
     */
    private int REQUEST_CONFIRM_CODE = 1111;
    /**
     * Request code for the promotion detail screen; a RESULT_OK for it reloads the cart, since
     * items may have been added there.
     */
    private int REQUEST_PROMOTION_CODE = 2222;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONFIRM_CODE && RESULT_OK == resultCode) {
            // Passes the successful checkout back to the screen that opened this one before
            // closing.
            setResult(RESULT_OK);
            finish();
        }
        if (requestCode == REQUEST_PROMOTION_CODE && RESULT_OK == resultCode) {
            getShopCartData();
        }
    }
}
