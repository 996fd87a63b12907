/*
 * Shows a paged commodity list from /api/app/partner/product/list, filtered by ssuStatus (set by
 * the tv_up and tv_down tabs) and by an optional categoryId picked in SelectCategoryActivity. The
 * first load, pull-to-refresh, a tap on tv_error, an "updateCommodity" broadcast, a tab switch and
 * a new category all call getNetData(true), which restarts at page 1. Load-more calls
 * getNetData(false) for the next page. Replies fill mList, which a CommodityListAdapter built on
 * the first successful reply displays. pageNum is shared by requests and replies: each reply
 * compares it with the page it asked for, so only the newest request changes the list.
 */
package com.brivivo.delivery.place.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.CommodityListAdapter;
import com.brivivo.delivery.place.base.BaseFragment;
import com.brivivo.delivery.place.bean.CommodityNewBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.ui.activity.commodity.CommoditySearchActivity;
import com.brivivo.delivery.place.ui.activity.commodity.SelectCategoryActivity;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.weight.xList.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class HomeFragmentTwo extends BaseFragment {

    @ViewInject(R.id.tv_search)
    TextView tv_search;

    @ViewInject(R.id.tv_categoryName)
    TextView tv_categoryName;


    @ViewInject(R.id.xlv)
    XListView xlv;

    @ViewInject(R.id.tv_up)
    TextView tv_up;
    @ViewInject(R.id.tv_down)
    TextView tv_down;


    @ViewInject(R.id.tv_error)
    TextView tv_error;

    /**
     * Null until the first successful reply builds it; that null test picks between setAdapter and
     * notifyDataSetChanged.
     */
    CommodityListAdapter adapter;

    /**
     * Rows shown so far: emptied when a page-1 reply arrives and extended by each accepted page.
     */
    List<CommodityNewBean> mList = new ArrayList<>();

    /**
     * Last page requested, 1-based; a failed request steps it back. It is 0 between a reset and
     * the next increment, or after page 1 failed.
     */
    private int pageNum;

    /**
     * Sent with every request; tv_up sets "1" and tv_down sets "2", and it starts at "1", the same
     * value tv_up sets.
     */
    String ssuStatus = "1";
    /**
     * Null until a category comes back from SelectCategoryActivity; while it is null or empty the
     * request carries no categoryId filter.
     */
    String categoryId;

    /**
     * Request code that ties the category picker launched from onClick to its result in
     * onActivityResult.
     */
    private static final int CODE_CATEGORY = 5555;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = View.inflate(activity, R.layout.activity_new_home_two, null);
        return view;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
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
        tv_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData(true);
            }
        });
        this.getNetData(true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateCommodity");
        // Any "updateCommodity" broadcast reaches this activity-level receiver and reloads from
        // page 1, until onDestroy unregisters it.
        activity.registerReceiver(updateCommodity, intentFilter);

        // In trial mode tv_down is hidden, so ssuStatus "2" can't be chosen from this screen.
        if (app.isTrial) {
            tv_down.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in addListener; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        activity.unregisterReceiver(updateCommodity);
    }

    private BroadcastReceiver updateCommodity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("updateCommodity".equals(action)) {
                getNetData(true);
            }
        }
    };

    private void getNetData(boolean isFirstPage) {
        if (isFirstPage) {
            // Reset to 0 so that the pre-increment below sends page 1.
            pageNum = 0;
        }
        Map<String, String> paramsMap = getParamsMap();
        // Pre-increment: after pages 1 and 2 have loaded, pageNum is 2, so a load-more sends 3 and
        // leaves pageNum at 3 while the request runs.
        paramsMap.put("pageNum", ++pageNum + "");
        // The callbacks compare this copy with pageNum, which a later call may have changed by
        // then.
        final int page = pageNum;
        paramsMap.put("ssuStatus", ssuStatus);
        if (!TextUtils.isEmpty(categoryId)) {
            paramsMap.put("categoryId", categoryId);
        }
        httpGET("/api/app/partner/product/list", paramsMap, new MyRequestCallBack() {
            @Override
            public void error(String errormsg) {
                // The list contents are kept; tapping tv_error retries from page 1, and the next
                // load-more asks for the failed page again.
                tv_error.setVisibility(View.VISIBLE);
                if (page == pageNum) pageNum--;
                lvLoadSucceed(xlv);
            }

            @Override
            public void succeed(String info_data) {
                // A newer request has moved on; its reply stops the spinner.
                if (page != pageNum) return;
                // Old rows are cleared only when the page-1 reply arrives, so they stay on screen
                // while a refresh runs.
                if (pageNum == 1) {
                    mList.clear();
                }
                lvLoadSucceed(xlv);
                List<CommodityNewBean> list = JsonUtils.parseJson(info_data, CommodityNewBean.class).data.pageInfo.list;

                // The empty state shows only when page 1 is empty; an empty later page just ends
                // paging.
                if (pageNum == 1 && list.size() == 0) {
                    tv_error.setVisibility(View.VISIBLE);
                } else {
                    tv_error.setVisibility(View.GONE);
                }

                // A short page ends paging. For example, 7 rows turn load-more off, while 10 rows
                // keep it on, so a total of exactly 20 needs a third, empty page to turn it off.
                if (list.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }

                mList.addAll(list);
                if (adapter == null) {
                    adapter = new CommodityListAdapter(activity, mList, false, null, xlv);
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        },true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves categoryId and the list as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_CATEGORY) {
                categoryId = data.getStringExtra("categoryId");
                // The label is cut to four characters: a six-character name shows its first four.
                if (data.getStringExtra("categoryName").length()>4){
                    tv_categoryName.setText(data.getStringExtra("categoryName").substring(0,4));
                }else {
                    tv_categoryName.setText(data.getStringExtra("categoryName"));
                }

                getNetData(true);
            }
        }
    }

    @Event({R.id.tv_categoryName, R.id.tv_search, R.id.tv_up, R.id.tv_down})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_categoryName:
                startActivityForResult(new Intent(activity, SelectCategoryActivity.class), CODE_CATEGORY);
                break;
            case R.id.tv_search:
                // The search field joins the transition into CommoditySearchActivity as a shared
                // element named "searchTv".
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, tv_search, "searchTv");
                startActivity(new Intent(activity, CommoditySearchActivity.class), compat.toBundle());
                break;
            case R.id.tv_up:
                ssuStatus = "1";
                tv_up.setTextColor(0xFF0099FF);
                tv_down.setTextColor(0xFF000000);
                // setCompoundDrawables draws with the drawable's existing bounds, so they are
                // first set to its minimum size. The same underline then moves to the chosen tab.
                Drawable drawable = getResources().getDrawable(R.mipmap.line_0099ff);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_up.setCompoundDrawables(null, null, null, drawable);
                tv_down.setCompoundDrawables(null, null, null, null);
                // A new ssuStatus restarts at page 1; categoryId is kept.
                getNetData(true);
                break;
            case R.id.tv_down:
                ssuStatus = "2";
                tv_up.setTextColor(0xFF000000);
                tv_down.setTextColor(0xFF0099FF);
                Drawable drawable1 = getResources().getDrawable(R.mipmap.line_0099ff);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                tv_down.setCompoundDrawables(null, null, null, drawable1);
                tv_up.setCompoundDrawables(null, null, null, null);
                getNetData(true);
                break;
        }
    }
}
