/*
 * Lists orders whose ordOrderStatus is "APPROVING" from /api/app/partner/order/order_list, one
 * page at a time. The first load, pull-to-refresh, a tap on error_data_layout and an
 * "updateNetData" broadcast call getNetData(true) to restart at page 1. Load-more calls
 * getNetData(false) for the next page. Each reply compares the page it asked for with pageNum, so
 * only the reply to the newest request updates mList. An OrderListAdapter built on the first
 * successful reply displays mList.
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

public class ApprovingFragment extends BaseFragment {

    @ViewInject(R.id.xlv)
    XListView xlv;

    @ViewInject(R.id.error_data_layout)
    LinearLayout error_data_layout;

    /**
     * Last page requested, 1-based; it is 0 between a reset and the next increment, or after page
     * 1 failed.
     */
    int pageNum;
    List<OrderListBean> mList = new ArrayList<>();
    OrderListAdapter adapter;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = View.inflate(activity, R.layout.public_new_list, null);
        return view;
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
        intentFilter.addAction("updateNetData");
        // Listens for "updateNetData" on the activity; ApprovedFragment registers for the same
        // action, so one broadcast reloads both while both are alive.
        activity.registerReceiver(updateNetData, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in addListener; unregistering a receiver that is not
        // registered throws.
        activity.unregisterReceiver(updateNetData);
    }

    private BroadcastReceiver updateNetData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("updateNetData".equals(action)) {
                getNetData(true);
            }
        }
    };

    private void getNetData(boolean isFirstPage) {
        if (isFirstPage) {
            pageNum = 0;
        }
        Map<String, String> paramsMap = getParamsMap();
        // Pre-increment: a refresh sends 1; after pages 1 and 2 have loaded, a load-more sends 3.
        paramsMap.put("pageNum", ++pageNum + "");
        // The callbacks compare this copy with pageNum, which a later call may have changed.
        final int page = pageNum;
        paramsMap.put("ordOrderStatus", "APPROVING");
        httpGET("/api/app/partner/order/order_list", paramsMap, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                // A reply to a request that a newer one has overtaken (a refresh while loading
                // more) is dropped; the newer reply stops the spinner.
                if (page != pageNum) return;
                // Old rows stay visible until the page-1 reply replaces them.
                if (pageNum == 1) {
                    mList.clear();
                }
                lvLoadSucceed(xlv);
                List<OrderListBean> list = JsonUtils.parseJson(info_data, OrderListBean.class).data.pageInfo.list;

                if (pageNum == 1 && list.size() == 0) {
                    error_data_layout.setVisibility(View.VISIBLE);
                } else {
                    error_data_layout.setVisibility(View.GONE);
                }

                // Fewer than 10 rows ends paging. For example, 3 rows turn load-more off, while 10
                // keep it on until a later short or empty page.
                if (list.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }
                mList.addAll(list);
                if (adapter == null) {
                    // The cast requires the host activity to be a BaseActivity.
                    adapter = new OrderListAdapter(activity, ((BaseActivity) activity), mList, xlv);
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error(String error) {
                // The failed page is asked for again on the next load-more.
                if (page == pageNum) pageNum--;
                lvLoadSucceed(xlv);
            }
        },true);
    }
}
