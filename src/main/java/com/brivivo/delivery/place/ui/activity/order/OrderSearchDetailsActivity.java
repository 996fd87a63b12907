/*
 * Shows paged results of an order search. Filters are read from the launching intent's extras and
 * sent with a page number to the order_list endpoint, and each page is appended to mList behind a
 * single OrderListAdapter. Pull-to-refresh and a tap on the error text request page 1 again, and
 * load-more requests the next page. The counter text shows the server's total count.
 */
package com.brivivo.delivery.place.ui.activity.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.OrderListAdapter;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.OrderListBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.weight.BackHeadView;
import com.brivivo.delivery.place.weight.xList.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

public class OrderSearchDetailsActivity extends BaseActivity {
    @ViewInject(R.id.head)
    BackHeadView head;
    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.tv_count_number)
    TextView tv_count_number;
    @ViewInject(R.id.tv_error)
    TextView tv_error; //错误提示
    /**
     * Last requested page, 1-based once a request has been made; refresh resets it.
     */
    int pageNum;
    OrderListAdapter adapter;  //订单列表适配器
    List<OrderListBean> mList = new ArrayList<>(); //列表集合
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_search_detail);
    }

    @Override
    protected void addListener() {
        head.setBack(1, "订单-搜索结果", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int pos) {
                finish();
            }
        });
        //上拉加载下拉刷新控件 监听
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

        tv_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新请求数据
                getNetData(true);
            }
        });

        //第一次加载请求数据
        getNetData(true);
    }

    private void getNetData(boolean isRefresh) {
        if (isRefresh) {
            // Reset to 0 so that the pre-increment below sends page 1.
            pageNum = 0;
        }
        Map<String, String> paramsMap = new HashMap<>();
        // Pre-increment: a refresh sends 1 and each load-more then sends 2, 3 and so on.
        paramsMap.put("pageNum", "" + (++pageNum));
        // Only non-empty extras become parameters; an absent or empty filter is left out of the
        // request.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("keyWords"))) {
            paramsMap.put("keyWords", getIntent().getStringExtra("keyWords"));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("ordLineId"))) {
            paramsMap.put("ordLineId", getIntent().getStringExtra("ordLineId"));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("ordOrderStatus"))) {
            paramsMap.put("ordOrderStatus", getIntent().getStringExtra("ordOrderStatus"));
        }
        //开始时间 和结束时间不为空才传递给服务器
        if(!TextUtils.isEmpty(getIntent().getStringExtra("startTime"))){
            paramsMap.put("startTime",getIntent().getStringExtra("startTime"));
        }
        if(!TextUtils.isEmpty(getIntent().getStringExtra("endTime"))){
            paramsMap.put("endTime",getIntent().getStringExtra("endTime"));
        }
        // Every request sends orderForAll=YES, whatever the filters are.
        paramsMap.put("orderForAll", "YES");
        //获取订单数据
        httpGET("/api/app/partner/order/order_list", paramsMap, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                // Page 1 clears the old rows, so a refresh replaces the list instead of appending
                // to it.
                if (pageNum == 1) {
                    mList.clear();
                }
                lvLoadSucceed(xlv);
                OrderListBean dataAll = JsonUtils.parseJson(info_data, OrderListBean.class).data;
                List<OrderListBean> list = dataAll.pageInfo.list;
                tv_count_number.setVisibility(View.VISIBLE);
                tv_count_number.setText("查询结果：" + dataAll.totalNum + "条");
                // The error text shows only when the first page comes back empty; an empty later
                // page leaves the list as it is.
                if (pageNum == 1 && list.size() == 0) {
                    tv_error.setVisibility(View.VISIBLE);
                } else {
                    tv_error.setVisibility(View.GONE);
                }
                //控制上拉的显示状态 返回不足10条说明没有更多的数据了，就不让上拉加载
                if (list.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }
                mList.addAll(list);
                // The adapter is created once on the first success and wraps mList itself; later
                // pages only notify it of the change.
                if (adapter == null) {
                    adapter = new OrderListAdapter(context, (BaseActivity) context, mList, xlv);
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error(String error) {
                // The failed page is asked for again on the next load-more.
                pageNum--;
                lvLoadSucceed(xlv);
            }
        }, true);
    }
}
