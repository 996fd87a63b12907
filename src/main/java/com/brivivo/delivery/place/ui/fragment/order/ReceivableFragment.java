/*
 * Shows a paged list of orders fetched with the fixed status filter "RECEIVENOPAY". Page 1 loads
 * on start, on pull-to-refresh, on a tap of the empty-state layout and whenever a "receivableData"
 * broadcast reaches the host activity. Load-more fetches the next page. Every path goes through
 * getNetData, which keeps the page counter and appends each parsed page to mList. The adapter is
 * built on the first successful response and is then only told to redraw. The receiver is
 * registered in addListener and unregistered in onDestroy, so those two calls must pair up.
 */
package com.brivivo.delivery.place.ui.fragment.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.OrderListAdapter;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.base.BaseFragment;
import com.brivivo.delivery.place.bean.OrderListBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.weight.xList.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;

public class ReceivableFragment extends BaseFragment {

    @ViewInject(R.id.xlv)
    XListView xlv;

    OrderListAdapter adapter;
    /**
     * Shared by reference with the adapter and cleared only when page 1 arrives.
     */
    List<OrderListBean> mList = new ArrayList<>();
    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;
    /**
     * Last page requested; 0 means none yet.
     */
    int pageNum;

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(activity, R.layout.public_new_list, null);
    }

    @Override
    protected void addListener() {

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

        error_data_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData(true);
            }
        });

        getNetData(true);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receivableData");
        // Registered on the activity, not the fragment, so it must be unregistered on that same
        // activity.
        activity.registerReceiver(receivableData, intentFilter);
    }

    /**
     * Created with the fragment, so it already exists when addListener registers it.
     */
    private BroadcastReceiver receivableData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("receivableData".equals(intent.getAction())) {
                // Any matching broadcast restarts from page 1 and replaces the rows.
                getNetData(true);
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on addListener having run first.
        activity.unregisterReceiver(receivableData);
    }

    private void getNetData(boolean isRefresh) {
        if (isRefresh) {
            pageNum = 0;
        }
        Map<String, String> paramsMap = getParamsMap();
        // Pre-increment: a refresh sends 1, and a load-more after page 2 sends 3.
        paramsMap.put("pageNum", (++pageNum) + "");
        paramsMap.put("ordOrderStatus", "RECEIVENOPAY");
        httpGET("/api/app/partner/order/order_list", paramsMap, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {

                if (pageNum == 1) {
                    mList.clear();
                }
                lvLoadSucceed(xlv);
                List<OrderListBean> orderBeans = JsonUtils.parseJson(info_data, OrderListBean.class).data.pageInfo.list;

                if (pageNum == 1 && orderBeans.size() == 0) {
                    error_data_layout.setVisibility(View.VISIBLE);
                } else {
                    error_data_layout.setVisibility(View.GONE);
                }
                // A page of fewer than 10 rows is taken as the last one: 7 rows turns load-more
                // off, 10 leaves it on.
                if (orderBeans.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }
                mList.addAll(orderBeans);
                if (adapter == null) {
                    adapter = new OrderListAdapter(activity, (BaseActivity) activity, mList, xlv);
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
