/*
 * Lists one merchant's products page by page, with keyword search, and keeps a cart-count badge
 * current. getNetData shares pageNum across requests so that only the reply to the newest page
 * request is applied; getCartNumber refreshes the badge after a search, a pull-to-refresh, an add
 * reported by the adapter, and a RESULT_OK return from the cart screen or the scanner. The
 * merchant arrives as the "merchantBean" extra and is used by every request and passed on to the
 * adapter and the screens this one opens.
 */
package com.brivivo.delivery.place.ui.activity.commodity.replash;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.CommodityListAdapter;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.CommodityNewBean;
import com.brivivo.delivery.place.bean.MerchantNewBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.retailOrder.CaptureActivity;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.weight.xList.XListView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ReplashActivity extends BaseActivity {
    @ViewInject(R.id.tv_back)
    TextView tv_back;
    @ViewInject(R.id.et_search)
    EditText et_search;
    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.tv_error)
    TextView tv_error;
    @ViewInject(R.id.tv_cart_number)
    TextView tv_cart_number;
    CommodityListAdapter adapter;

    List<CommodityNewBean> mList = new ArrayList<>();
    MerchantNewBean merchantBean;

    /**
     * Last page requested, counting from 1; 0 means none yet. getNetData increments it before each
     * request.
     */
    private int pageNum;

    private int REQUEST_CODE_SCAN = 1001;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_replash_list);
    }

    @Override
    protected void addListener() {
        setMsTheme();
        merchantBean = (MerchantNewBean) getIntent().getSerializableExtra("merchantBean");
        tv_back.setText(merchantBean.name);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action reloads; returning false leaves the event
                // unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getCartNumber();
                    getNetData(true);
                }
                return false;
            }
        });

        xlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getCartNumber();
                getNetData(true);
            }

            @Override
            public void onLoadMore() {
                getNetData(false);
            }
        });

        // Initial load: first page of products and the current badge count.
        getNetData(true);
        getCartNumber();
    }

    /**
     * Hides the badge when totalNum is absent or its quantity is zero; above 99 it shows "99+",
     * otherwise the double as text, so a quantity of 5 shows "5.0".
     */
    private void getCartNumber() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("cartMchId", merchantBean.mchId);
        paramsMap.put("cartOrderSource", "PARTNER");
        httpGET("/api/app/partner/ordercart/num", paramsMap, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                try {
                    JSONObject totalNum = new JSONObject(info_data).optJSONObject("data").optJSONObject("totalNum");
                    if (totalNum == null || totalNum.optDouble("quantity", 0) == 0) {
                        tv_cart_number.setVisibility(View.GONE);
                    } else {
                        tv_cart_number.setVisibility(View.VISIBLE);
                        String number;
                        if (totalNum.optDouble("quantity", 0) > 99) {
                            number = "99+";
                        } else {
                            number = totalNum.optDouble("quantity", 0) + "";
                        }
                        tv_cart_number.setText(number);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false);
    }

    /**
     * A refresh sets pageNum to 0 so the increment requests page 1; load-more requests the next
     * one, e.g. 2 after 1. The captured page ties each reply to its own request.
     */
    private void getNetData(boolean isRefresh) {
        if (isRefresh) {
            pageNum = 0;
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("merchantId", merchantBean.mchId);
        paramsMap.put("pageNum", ++pageNum + "");
        final int page = pageNum;
        // The keyword is sent only when the box has non-blank text, so an empty box lists
        // everything.
        if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
            paramsMap.put("keyWords", et_search.getText().toString().trim());
        }
        httpGET("/api/app/partner/product/proxy_ssu_list", paramsMap, new MyRequestCallBack() {
            @Override
            public void error(String error) {
                // A failed page is asked for again by the next load-more.
                if (page == pageNum) pageNum--;
                lvLoadSucceed(xlv);
            }

            @Override
            public void succeed(String info_data) {
                // A newer request has moved on; its reply stops the spinner.
                if (page != pageNum) return;
                // Page 1 replaces the list; later pages append to it.
                if (pageNum == 1) {
                    mList.clear();
                }
                lvLoadSucceed(xlv);
                List<CommodityNewBean> list = JsonUtils.parseJson(info_data, CommodityNewBean.class).data.pageInfo.list;
                // The empty message appears only when page 1 has no results; it can also be tapped
                // to reload.
                if (pageNum == 1 && list.size() == 0) {
                    tv_error.setVisibility(View.VISIBLE);
                } else {
                    tv_error.setVisibility(View.GONE);
                }
                // A page with fewer than 10 items is taken as the last one: 7 items turns
                // load-more off, while exactly 10 keeps it on.
                if (list.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }

                mList.addAll(list);

                // The adapter is built once, on the first successful reply, around mList; later
                // replies only notify it.
                if (adapter == null) {
                    adapter = new CommodityListAdapter(context, mList, true, merchantBean, xlv);
                    // Adding a product from a row refreshes the badge.
                    adapter.setShopInterface(new CommodityListAdapter.CommodityShopInterface() {
                        @Override
                        public void shopSucceed() {
                            getCartNumber();
                        }
                    });
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

            }
        }, true);
    }

    /**
     * Handles back, clearing the search, searching, retrying, opening the cart and scanning.
     */
    @Event({R.id.tv_back, R.id.iv_clean, R.id.rl_shop, R.id.tv_search, R.id.tv_error , R.id.replash_scanCode})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_clean:
                // Clearing an already empty box does nothing; otherwise the list reloads
                // unfiltered from page 1.
                if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
                    return;
                }
                et_search.setText("");
                getNetData(true);
                break;
            case R.id.tv_search:
            case R.id.tv_error:
                getNetData(true);
                break;
            case R.id.rl_shop:
                // Request code 1111 is matched in onActivityResult to refresh the badge.
                startActivityForResult(new Intent(context, PromotionShopCartActivity.class).putExtra("merchantBean", merchantBean)
                        , 1111);
                break;
            case R.id.replash_scanCode:
                //动态获取权限
                loading.show();
                AndPermission.with(context)
                        .runtime()
                        .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                if (loading.isShowing()) {
                                    loading.dismiss();
                                }
                                Intent intent = new Intent(context, CaptureActivity.class);
                                // The scan screen opens in cart mode with this merchant's id and
                                // name.
                                intent.putExtra("KEY_SCAN_FUNCTION", CaptureActivity.KEY_SCAN_CART);
                                intent.putExtra("KEY_SCAN_CART_MCH_ID", merchantBean.mchId);
                                intent.putExtra("KEY_SCAN_CART_MCH_NAME", merchantBean.name);
                                startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                if (loading.isShowing()) {
                                    loading.dismiss();
                                }
                                toast("请授予扫码必要的权限");
                            }
                        })
                        .start();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either screen returning RESULT_OK only refreshes the badge; the product list is not
        // reloaded.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            getCartNumber();
        }
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            getCartNumber();
        }
    }
}
