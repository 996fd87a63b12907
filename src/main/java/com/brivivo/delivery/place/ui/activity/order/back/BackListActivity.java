/*
 * Fetches a keyword-filtered list of orders a page at a time and shows it in a pull-to-refresh
 * list. A search tap, an error-view tap or a pull-down runs getNetData as a refresh, which resets
 * pageNum and captures keyWords, while a load-more reuses both and asks for the next page. The
 * success callback clears mList on page one, appends each page and hands the rows to one adapter
 * created on the first success. Tapping the top of a row opens BackCreateActivity for that order.
 */
package com.brivivo.delivery.place.ui.activity.order.back;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.LVBaseAdapter;
import com.brivivo.delivery.place.app.AppConfig;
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

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BackListActivity extends BaseActivity {
    @ViewInject(R.id.head)
    BackHeadView head;
    @ViewInject(R.id.et_search)
    EditText et_search;
    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.tv_error)
    TextView tv_error;
    /**
     * Created on the first successful load and reused afterwards, so later pages only notify it.
     */
    BackListAdapter adapter;
    /**
     * Number of the last page requested; it is raised before each request, so it reads 1 while a
     * refresh's request is out and after it returns.
     */
    int pageNum;
    /**
     * The keyword of the search shown, taken at each search or refresh, so a load-more asks for a
     * later page of that same search even if the box has been edited since.
     */
    String keyWords;
    /**
     * Rows from every page loaded since the last refresh, in load order.
     */
    List<OrderListBean> mList = new ArrayList<>();
    @Override
    protected void initView(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_new_back_list);
    }

    @Override
    protected void addListener() {
        head.setBack(1, "创建退单", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int position) {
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
    }

    /**
     * Tapping the empty-result view retries the search the same way as the search button.
     */
    @Event(value = {R.id.tv_search, R.id.tv_error,R.id.iv_clean})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_error:
            case R.id.tv_search:
                getNetData(true);
                break;
            case R.id.iv_clean:
                // Clearing the box leaves the list as it is; the next search then stops at the
                // empty check.
                et_search.setText("");
                break;
        }
    }

    private void getNetData(boolean isRefresh) {
        // An empty search box blocks search, refresh and load-more alike. A toast is shown, the
        // list's refresh or load-more is stopped, and pageNum is left unchanged.
        if (TextUtils.isEmpty(et_search.getText().toString())) {
            toast("请输入搜索的订单号");
            lvLoadSucceed(xlv);
            return;
        }
        if (isRefresh) {
            // Setting 0 here makes the pre-increment below request page 1; after that each
            // load-more asks for 2, 3 and so on.
            pageNum = 0;
            keyWords = et_search.getText().toString().trim();
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pageNum", "" + ++pageNum);
        // On load-more this still sends the keyword saved at the last refresh.
        paramsMap.put("keyWords", keyWords);
        httpGET("/api/app/partner/order/stayReturnOrder_list", paramsMap, new MyRequestCallBack() {
            @Override
            public void error(String error_data) {
                super.error(error_data);
                // A failed request hides the empty-result view, stops the list's refresh or
                // load-more, and gives its page back, so the next load-more asks for it again.
                pageNum--;
                lvLoadSucceed(xlv);
                tv_error.setVisibility(View.GONE);
            }

            @Override
            public void succeed(String info_data) {
                // pageNum is 1 only for a refresh's response, so the list is cleared just before
                // fresh results are added; later pages are appended.
                if (pageNum == 1) {
                    mList.clear();
                }
                lvLoadSucceed(xlv);
                List<OrderListBean> list = JsonUtils.parseJson(info_data, OrderListBean.class).data.pageInfo.list;
                // The empty-result view shows only when a refresh finds nothing; an empty later
                // page leaves the rows already shown.
                if (pageNum == 1 && list.size() == 0)
                    tv_error.setVisibility(View.VISIBLE);
                else
                    tv_error.setVisibility(View.GONE);
                // A page shorter than 10 rows is taken as the last one and turns load-more off;
                // for example 7 rows disables it, while 10 keeps it on.
                if (list.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }
                mList.addAll(list);
                if (adapter == null) {
                    adapter = new BackListAdapter(context, mList);
                    xlv.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, true);
    }

    /**
     * Binds each order into the shared order row layout, hiding the count and group parts it does
     * not use.
     */
    public class BackListAdapter extends LVBaseAdapter<OrderListBean> {
        public BackListAdapter(Context context, List<OrderListBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_new_order_list, null);
            }
            TextView tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
            TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            TextView tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            tv_number.setVisibility(View.GONE);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tv_ordCommodityPrice = (TextView) convertView.findViewById(R.id.tv_ordCommodityPrice);
            convertView.findViewById(R.id.ll_group).setVisibility(View.GONE);

            // The listener is set again on each bind so a recycled row opens the order at its
            // current position; isFinish is passed as true along with the order number.
            convertView.findViewById(R.id.ll_top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, BackCreateActivity.class)
                            .putExtra("ordOrderNo", list.get(position).ordOrderNo)
                            .putExtra("isFinish",true));
                }
            });

            // Html.fromHtml shows the label in light gray and the order number in dark gray within
            // one TextView.
            String tv_order_numberStr = "<font color='#999999'>订单ID：</font><font color='#333333'>" + list.get(position).ordOrderNo + "</font>";
            tv_order_number.setText(Html.fromHtml(tv_order_numberStr));
            tv_ordCommodityPrice.setText("￥" + list.get(position).ordCommodityPrice.amount);

            // The merchant image is hidden when no image path is given and shown again otherwise,
            // since rows are recycled.
            if (!TextUtils.isEmpty(list.get(position).ordOrderMchImage)) {
                iv_image.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(AppConfig.QiUrl(list.get(position).ordOrderMchImage))
                        .apply(new RequestOptions().placeholder(R.drawable.default_image).error(R.drawable.error_image))
                        .into(iv_image);
            } else {
                iv_image.setVisibility(View.GONE);
            }

            tv_name.setText(list.get(position).ordOrderMchName);
            tv_address.setText(list.get(position).ordDeliveryAddress);
            tv_time.setText(list.get(position).createTime);
            // FINISHED orders get gray status text and every other status blue; the text itself
            // comes from the status name field.
            if (list.get(position).ordOrderStatus.equals("FINISHED")) {
                tv_state.setTextColor(0xff666666);
            } else {
                tv_state.setTextColor(0xff0099FF);
            }
            tv_state.setText(list.get(position).ordOrderStatusName);
            return convertView;
        }
    }
}
