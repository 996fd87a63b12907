/*
 * Lets the user type a product search and keeps past search terms as a JSON array string under
 * searchKey in the UserShared.SEARCH_HISTORY store. A search from the keyboard action or from
 * tv_next trims the input, rejects blank input, saves the term, redraws the history chips, and
 * then opens CommodityDetailActivity with the term as "keyWords" and closes this screen. Tapping a
 * history chip searches that term directly without saving it again. Clearing the history, once
 * confirmed, empties both the chip layout and the stored preferences.
 */
package com.brivivo.delivery.place.ui.activity.commodity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.core.UserShared;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.SharedUtil;
import com.brivivo.delivery.place.weight.LinearLineWrapLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class CommoditySearchActivity extends BaseActivity {
    @ViewInject(R.id.et_msg)
    EditText et_msg;
    @ViewInject(R.id.llwl)
    LinearLineWrapLayout llwl;
    /**
     * The key inside the SEARCH_HISTORY store under which the JSON array of terms is kept.
     */
    String searchKey = "commoditySearchKey";
    /**
     * Mirrors the stored array in display order; the chip click listeners index into it, so it
     * must be rebuilt together with the chips.
     */
    private List<String> historyList = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_merchant_search);
    }

    @Override
    protected void addListener() {
        // The saved history is drawn as soon as the screen opens.
        getHistoryData();
        et_msg.setHint("请输入商品信息");
        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // As with the search button, blank input is rejected before anything is saved or
                // searched.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(et_msg.getText().toString().trim())) {
                        toast("请输入要搜索的信息");
                        return false;
                    }
                    //如果actionId是搜索的id，则进行下一步的操作
                    //去保存搜索内容
                    saveHistoryData(et_msg.getText().toString().trim());
                    getHistoryData();
                    searchResult(et_msg.getText().toString().trim());
                }
                // Returning false in every case leaves the editor's default handling of the action
                // in place.
                return false;
            }
        });
    }

    @Event({R.id.iv_back, R.id.search_history_clean, R.id.tv_next, R.id.tv_next})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishAfterTransition();
                break;
            case R.id.search_history_clean://清除搜索历史记录
                // Only left() acts; min() and right() are empty, so those choices leave the
                // history as it is.
                DialogUtils.twoDialog(context, "提示", "您确定要清空搜索记录吗?", "确定", "取消", new DialogUtils.ButtomCallBack() {
                    @Override
                    public void min() {

                    }

                    @Override
                    public void left() {
                        llwl.removeAllViews();
                        // Once the store is cleared, the next read gets the "" default, so the
                        // history reads as empty.
                        SharedUtil.clearSharedMethod(UserShared.SEARCH_HISTORY);
                        toast("操作成功");
                    }

                    @Override
                    public void right() {

                    }
                });

                break;
            case R.id.tv_next://搜索
                if (TextUtils.isEmpty(et_msg.getText().toString().trim())) {
                    toast("请输入要搜索的信息");
                    return;
                }
                saveHistoryData(et_msg.getText().toString().trim());
                getHistoryData();
                searchResult(et_msg.getText().toString().trim());
                break;
        }
    }

    /**
     * 保存搜索的历史数据
     *
     * @param msg
     */
    private void saveHistoryData(String msg) {
        // The "" default means no history has been saved yet.
        String readString = SharedUtil.readStringMethod(UserShared.SEARCH_HISTORY, searchKey, "");
        if (!TextUtils.isEmpty(readString)) {
            JSONArray jsonArray = JSONArray.parseArray(readString);
            // New terms go in at index 0 so the newest shows first, and a term already present is
            // not moved. Example: ["a","b"] plus "c" gives ["c","a","b"], while adding "a" leaves
            // it unchanged.
            if (!jsonArray.contains(msg)) {
                jsonArray.add(0, msg);
                SharedUtil.writeStringMethod(UserShared.SEARCH_HISTORY, searchKey, jsonArray.toString());
            }
        } else {
            // The first saved term starts a one-element array.
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(msg);
            SharedUtil.writeStringMethod(UserShared.SEARCH_HISTORY, searchKey, jsonArray.toString());
        }
    }

    /**
     * 获得搜索的历史数据
     */
    public void getHistoryData() {
        // Each call rebuilds historyList and the chips from storage; removing the old views first
        // keeps chips from being doubled.
        List<String> list = new ArrayList<>();
        String readStringMethod = SharedUtil.readStringMethod(UserShared.SEARCH_HISTORY, searchKey, "");
        historyList.clear();
        if (!TextUtils.isEmpty(readStringMethod)) {
            list.addAll(JSON.parseArray(readStringMethod, String.class));
            historyList.addAll(list);
        }
        LogUtil.i(historyList.toString());
        llwl.removeAllViews();
        int size = historyList.size();
        for (int i = 0; i < size; i++) {
            View inflate = View.inflate(context, R.layout.item_search_history, null);
            TextView tv_msg = (TextView) inflate.findViewById(R.id.tv_msg);
            tv_msg.setText(historyList.get(i));
            // The index is captured for the click listener, which reads historyList when the chip
            // is tapped.
            final int finalI = i;
            tv_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchResult(historyList.get(finalI));
                }
            });
            LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(LinearLineWrapLayout.LayoutParams.WRAP_CONTENT, LinearLineWrapLayout.LayoutParams.WRAP_CONTENT);
            // Margins of 12dp on the left and 10dp at the bottom, converted to pixels for the
            // current screen.
            layoutParams.setMargins(DensityUtil.dip2px(12), 0, 0, DensityUtil.dip2px(10));
            llwl.addView(inflate, layoutParams);
        }
    }

    /**
     * 根据关键字进行搜索
     *
     * @param key
     */
    private void searchResult(String key) {
        // Every search path ends here, and finish() closes this screen, so going back from the
        // results does not return to it.
        Intent intent = new Intent(this, CommodityDetailActivity.class);
        intent.putExtra("keyWords", key);//商品名称、其他关键字
        startActivity(intent);
        finish();
    }
}
