/*
 * Shows one merchant's orders as a paged list, using the merchant id passed in the launching
 * intent's "ordOrderMchId" extra. The first load, pull-to-refresh and a tap on the error text all
 * call getNetData(true), and load-more calls getNetData(false). Each reply adds its rows to mList.
 * The adapter is created on the first reply and shares mList, so later replies only need to notify
 * it.
 */
package com.brivivo.delivery.place.ui.activity.merchant;

import android.os.Bundle;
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

public class LuckMerchantOrderActivity extends BaseActivity {

    @ViewInject(R.id.head)
    BackHeadView head;
    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.tv_error)
    TextView tv_error;
    /**
     * Shared with the adapter. It is emptied only when a page-1 reply arrives, so the old rows
     * stay visible while a refresh is running.
     */
    List<OrderListBean> mList = new ArrayList<>();
    OrderListAdapter adapter;
    /**
     * Number of the last page requested, or 0 before any request. The callbacks compare it with
     * their own page to tell whether they are still current.
     */
    int pageNum;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_luck_order);
    }

    @Override
    protected void addListener() {
        head.setBack(1, "查看订单", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int whcih) {
                finish();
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

        tv_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData(true);
            }
        });


        getNetData(true);
    }

    /**
     * A refresh resets the counter so the pre-increment below always asks for page 1. Load-more
     * asks for the page after the last one loaded.
     */
    private void getNetData(boolean refresh) {
        if (refresh) {
            pageNum = 0;
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pageNum", "" + (++pageNum));
        // Snapshot of the page this request asks for. The callbacks see the field after any later
        // request has changed it, so they need this copy.
        final int page = pageNum;
        paramsMap.put("orderForAll", "YES");
        paramsMap.put("ordOrderMchId", getIntent().getStringExtra("ordOrderMchId"));

        httpGET("/api/app/partner/order/order_list", paramsMap, new MyRequestCallBack() {
            @Override
            public void error(String error) {
                // The failed page is asked for again by the next load-more.
                if (page == pageNum) pageNum--;
                lvLoadSucceed(xlv);
            }

            @Override
            public void succeed(String info_data) {
                // A newer request has moved on; its reply stops the spinner.
                if (page != pageNum) return;
                // Clearing here rather than when the refresh starts avoids an empty list during
                // the request, and it also keeps rows from being duplicated when page 1 is
                // reloaded.
                if (pageNum == 1) {
                    mList.clear();
                }

                lvLoadSucceed(xlv);
                List<OrderListBean> list = JsonUtils.parseJson(info_data, OrderListBean.class).data.pageInfo.list;

                // The error text appears only when the first page comes back empty. An empty later
                // page just stops load-more.
                if (pageNum == 1 && list.size() == 0) {
                    tv_error.setVisibility(View.VISIBLE);
                } else {
                    tv_error.setVisibility(View.GONE);
                }

                // A reply with fewer than 10 rows counts as the last page. For example, 7 rows
                // turns pull-to-load off, while exactly 10 leaves it on even if nothing more
                // exists.
                if (list.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }

                mList.addAll(list);
                // The adapter is built once over the same mList instance. Replacing mList with a
                // new list would break this sharing.
                if (adapter == null) {
                    adapter = new OrderListAdapter(context, (BaseActivity) context, mList, xlv);
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, true);
    }


}
