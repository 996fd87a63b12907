/*
 * Shows a paged product list from the partner product-list endpoint, optionally filtered by a
 * category picked in another screen. Pull-down, a tap on the error view and a returned category
 * each call getNetData(true), which resets pageNum so the request asks for page 1. Load-more calls
 * getNetData(false) for the next page. The shared pageNum field holds the page of the latest
 * request. Each callback compares it with the page it captured, so only the newest reply changes
 * mList. A page-1 reply replaces the list, and load-more is turned off when a page brings fewer
 * than 10 items.
 */
package com.brivivo.delivery.place.ui.activity.sell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.CommodityListAdapter;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.CommodityNewBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.commodity.CommoditySearchActivity;
import com.brivivo.delivery.place.ui.activity.commodity.SelectCategoryActivity;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.weight.xList.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 商品列表
 */
public class CommoditySellListActivity extends BaseActivity {


    @ViewInject(R.id.tv_error)
    TextView tv_error;

    @ViewInject(R.id.xlv)
    XListView xlv;
    CommodityListAdapter adapter;
    List<CommodityNewBean> mList = new ArrayList<>();
    /**
     * Page number of the latest request: 0 before any request, and incremented just before each
     * request is built.
     */
    private int pageNum;
    /**
     * Null until a category is returned from the picker; while it is empty no categoryId parameter
     * is sent and the list is unfiltered.
     */
    String categoryId;



    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_sell_commodity_list);
    }

    @Override
    protected void addListener() {

        // Pull-down restarts at page 1; load-more asks for the page after the last one loaded.
        xlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                getNetData(true);
            }

            @Override
            public void onLoadMore() {
                //加载更多
                getNetData(false);
            }
        });
        tv_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData(true);
            }
        });

        // The first load runs here, after the listeners are set, so page 1 is requested as soon as
        // the screen opens.
        getNetData(true);

    }

    @Event(value = {R.id.tv_search, R.id.iv_merchant_back, R.id.iv_categoryName})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_merchant_back:
                finish();
                break;
            case R.id.tv_search:
                startActivity(new Intent(context, CommoditySearchActivity.class));

                break;
            case R.id.iv_categoryName:
                // 5555 is the request code that onActivityResult matches before it reads the
                // chosen category.
                startActivityForResult(new Intent(context, SelectCategoryActivity.class), 5555);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result with no data leaves the current filter and list
        // unchanged.
        if (requestCode == 5555 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                categoryId = data.getStringExtra("categoryId");
                // Reloading from page 1 means the old category's rows are cleared when the reply
                // arrives.
                getNetData(true);
            }
        }
    }


    /**
     * @param isRefresh 是否是下拉
     */
    private void getNetData(boolean isRefresh) {
        if (isRefresh) {
            pageNum = 0;
        }

        Map<String, String> paramsMap = new HashMap<String, String>();
        // Pre-increment: a refresh turns 0 into "1"; after pages 1 and 2 have loaded, a load-more
        // sends "3".
        paramsMap.put("pageNum", "" + (++pageNum));
        // This request's own page number, kept by the callbacks to tell whether a later request
        // has replaced it.
        final int page = pageNum;
        if(!TextUtils.isEmpty(categoryId)) paramsMap.put("categoryId", categoryId);

        httpGET("/api/app/partner/product/list", paramsMap, new MyRequestCallBack() {

            @Override
            public void error(String error) {
                tv_error.setVisibility(View.VISIBLE);
                // The failed page is asked for again by the next load-more.
                if (page == pageNum) pageNum--;
                lvLoadSucceed(xlv);
            }


            @Override
            public void succeed(String info_data) {
                // A newer request has moved on; its reply stops the spinner.
                if (page != pageNum) return;
                // Page 1 replaces the list instead of appending to it; a refresh after three
                // loaded pages leaves only the new first page.
                if (pageNum == 1) mList.clear();
                lvLoadSucceed(xlv);

                List<CommodityNewBean> list = JsonUtils.parseJson(info_data, CommodityNewBean.class).data.pageInfo.list;


                // The error view also appears for an empty first page, and tapping it retries page
                // 1.
                if (pageNum == 1 && list.size() == 0) {
                    tv_error.setVisibility(View.VISIBLE);
                } else {
                    tv_error.setVisibility(View.GONE);
                }

                //允许加载更多?
                if (list.size() < 10) {
                    // Ten items counts as a full page: a reply with 7 items ends load-more, and
                    // one with 10 keeps it enabled.
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }
                mList.addAll(list);
                if (adapter == null) {
                    // The adapter is built on the first successful reply and holds mList itself,
                    // so later pages only need notifyDataSetChanged.
                    adapter = new CommodityListAdapter(context, mList, false, null, xlv);
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, true);

    }


}
