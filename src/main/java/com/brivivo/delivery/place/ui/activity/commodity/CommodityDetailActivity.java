/*
 * Shows a paged list of products that match the "keyWords" extra, loaded from the partner product
 * list endpoint. getNetData handles every load: a refresh starts again at page 1, a load-more asks
 * for the next page, and its success callback either replaces or appends to mList, the list the
 * adapter shows. The first page is requested once the listeners are wired. An "updateCommodity"
 * broadcast, registered in addListener and unregistered in onDestroy, runs the same refresh.
 */
package com.brivivo.delivery.place.ui.activity.commodity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.CommodityListAdapter;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.CommodityNewBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.weight.BackHeadView;
import com.brivivo.delivery.place.weight.xList.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

public class CommodityDetailActivity extends BaseActivity {
    @ViewInject(R.id.head)
    BackHeadView head;
    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.tv_error)
    TextView tv_error;
    @ViewInject(R.id.tv_count_number)
    TextView tv_count_number;
    /**
     * The last page requested; it is 0 before any request, so the first request asks for page 1.
     */
    int pageNum = 0;
    /**
     * The adapter is built on this same list, so it is cleared and appended in place and never
     * replaced.
     */
    List<CommodityNewBean> mList = new ArrayList<>();
    CommodityListAdapter adapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_search_detail);
    }

    @Override
    protected void addListener() {
        head.setBack(1, "商品-搜索结果", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int position) {
                finish();
            }
        });
        tv_error.findViewById(R.id.tv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData(true);
            }
        });
        xlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getNetData(true);
            }

            @Override
            public void onLoadMore() {
                getNetData(false);
            }
        });

        getNetData(true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateCommodity");
        context.registerReceiver(updateCommodity, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateCommodity);
    }

    /**
     * A refresh resets the counter before the shared increment, so it always asks for page 1;
     * load-more asks for the page after the last one. Example: after pages 1 and 2, pageNum is 2,
     * so a load-more asks for 3 and a refresh asks for 1.
     */
    private void getNetData(boolean isRefresh) {
        if (isRefresh) {
            pageNum = 0;
        }

        Map<String, String> paramsMap = new HashMap<>();
        // The keyword goes out only when non-empty; otherwise the request carries pageNum alone.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("keyWords"))) {
            paramsMap.put("keyWords", getIntent().getStringExtra("keyWords"));
        }
        // The increment happens before the request; page keeps the page this request asked for.
        paramsMap.put("pageNum", "" + ++pageNum);
        final int page = pageNum;
        httpGET("/api/app/partner/product/list", paramsMap, new MyRequestCallBack() {
            @Override
            public void error(String errorMsg) {
                // A failed page is asked for again by the next load-more.
                if (page == pageNum) pageNum--;
                lvLoadSucceed(xlv);
                tv_error.setVisibility(View.VISIBLE);
            }

            @Override
            public void succeed(String info_data) {
                // A newer request has moved on; its reply stops the spinner.
                if (page != pageNum) return;
                CommodityNewBean bean = JsonUtils.parseJson(info_data, CommodityNewBean.class);
                CommodityNewBean pageInfo = bean.data.pageInfo;

                List<CommodityNewBean> list = pageInfo.list;
                tv_count_number.setText("查询结果：" + pageInfo.total);
                // Page 1 drops the old rows, so a refresh replaces the list instead of adding to
                // it.
                if (pageNum == 1) {
                    mList.clear();
                }
                lvLoadSucceed(xlv);
                // The error view shows only when the first page is empty; an empty later page just
                // ends paging.
                if (pageNum == 1 && list.size() == 0) {
                    tv_error.setVisibility(View.VISIBLE);
                } else {
                    tv_error.setVisibility(View.GONE);
                }
                // A page shorter than 10 rows is taken as the last one. Example: 7 rows turns
                // load-more off, while 10 rows leaves it on.
                if (list.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }
                mList.addAll(list);
                // The adapter is created on the first success and bound to mList; later pages only
                // notify it.
                if (adapter == null) {
                    adapter = new CommodityListAdapter(context, mList, false, null, xlv);
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, true);
    }

    /**
     * Reloads from page 1 whenever an "updateCommodity" broadcast arrives while this screen is
     * alive.
     */
    private BroadcastReceiver updateCommodity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("updateCommodity".equals(intent.getAction())) {
                getNetData(true);
            }
        }
    };
}
