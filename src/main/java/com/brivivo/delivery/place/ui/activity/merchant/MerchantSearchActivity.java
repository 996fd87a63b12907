/*
 * Merchant search screen that keeps past search terms as a JSON array string in shared storage
 * (UserShared.SEARCH_MERCHANT_HISTORY under searchKey) and shows each one as a tappable chip in a
 * wrapping layout. Submitting through the keyboard's search action or tv_next saves the term,
 * rebuilds the chips and then opens MerchantSearchDetailActivity with the term under "keyWords",
 * finishing this screen. Tapping a chip searches that term directly, and clearing after
 * confirmation empties both the chips and the store.
 */
package com.brivivo.delivery.place.ui.activity.merchant;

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

public class MerchantSearchActivity extends BaseActivity {

    /**
     * Key inside the SEARCH_MERCHANT_HISTORY store that holds the JSON array string.
     */
    String searchKey = "searchKey"; //保存搜索历史SHARED的key
    @ViewInject(R.id.et_msg)
    EditText et_msg;
    @ViewInject(R.id.llwl)
    LinearLineWrapLayout llwl;
    /**
     * In-memory copy of the stored array, rebuilt by getHistoryData; chip click listeners index
     * into it when clicked.
     */
    private List<String> historyList = new ArrayList<>();// 历史搜索集合

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_merchant_search);
    }

    @Override
    protected void addListener() {

        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Every path returns false, so the editor action is reported as not handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(et_msg.getText().toString().trim())) {
                        toast("请输入要搜索的信息");
                        return false;
                    }
                    // The term is saved before the chips are rebuilt, so the rebuilt list already
                    // contains it.
                    saveHistoryData(et_msg.getText().toString().trim());
                    getHistoryData();
                    searchResult(et_msg.getText().toString().trim());
                }
                return false;
            }
        });

        getHistoryData();    //初始化搜索历史
    }

    @Event(value = {R.id.iv_back, R.id.tv_next, R.id.search_history_clean, R.id.search_history_clean})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishAfterTransition();
                break;
            case R.id.tv_next:// 搜索
                if (TextUtils.isEmpty(et_msg.getText().toString().trim())) {
                    toast("请输入要搜索的信息");
                    return;
                }
                saveHistoryData(et_msg.getText().toString().trim());
                getHistoryData();
                searchResult(et_msg.getText().toString().trim());
                break;
            case R.id.search_history_clean: // 清空历史搜索按钮
                // The left button confirms: it removes the chips and clears the store; the right
                // and min callbacks do nothing.
                DialogUtils.twoDialog(context, "提示", "您确定要清空历史搜索记录吗?", "是的", "取消", new DialogUtils.ButtomCallBack() {
                    @Override
                    public void left() {
                        llwl.removeAllViews();
                        SharedUtil.clearSharedMethod(UserShared.SEARCH_MERCHANT_HISTORY);
                        toast("操作成功");
                    }

                    @Override
                    public void right() {

                    }

                    @Override
                    public void min() {

                    }
                });
                break;
        }
    }

    /**
     * 保存历史数据
     *
     * @param text 保存的字符串
     */
    private void saveHistoryData(String text) {
        // A new term goes in at index 0, so the newest term comes first; a term already present
        // keeps its place. E.g. stored ["a","b"]: searching "c" gives ["c","a","b"], while
        // searching "b" leaves it unchanged.
        String historyString = SharedUtil.readStringMethod(UserShared.SEARCH_MERCHANT_HISTORY, searchKey, "");
        if (!TextUtils.isEmpty(historyString)) {
            JSONArray jsonArray = JSONArray.parseArray(historyString);
            if (!jsonArray.contains(text)) { //不存在
                jsonArray.add(0, text);
                SharedUtil.writeStringMethod(UserShared.SEARCH_MERCHANT_HISTORY, searchKey, jsonArray.toString());
            }
        } else {
            // With nothing stored, a new one-element array is written.
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(text);
            SharedUtil.writeStringMethod(UserShared.SEARCH_MERCHANT_HISTORY, searchKey, jsonArray.toString());
        }
    }

    /*
     * 获取历史保存数据并填充组件
     */
    public void getHistoryData() {
        List<String> history = new ArrayList<>();
        String historyString = SharedUtil.readStringMethod(UserShared.SEARCH_MERCHANT_HISTORY, searchKey, "");
        // The list is cleared before it is refilled so repeated calls don't duplicate terms; an
        // empty store leaves it empty and no chips are added.
        historyList.clear();
        if (!TextUtils.isEmpty(historyString)) {
            history.addAll(JSON.parseArray(historyString, String.class));
            historyList.addAll(history);
        }

        LogUtil.d(historyList.toString());

        // Old chips are removed first so each call shows exactly the current list.
        llwl.removeAllViews();
        for (int i = 0, length = historyList.size(); i < length; i++) {
            // The index is captured for the listener, which reads historyList when the chip is
            // clicked.
            final int finalI = i;
            View inflate = View.inflate(context, R.layout.item_search_history, null);
            TextView tv = inflate.findViewById(R.id.tv_msg);
            tv.setText(historyList.get(i));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchResult(historyList.get(finalI));
                }
            });
            LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(
                    LinearLineWrapLayout.LayoutParams.WRAP_CONTENT,
                    LinearLineWrapLayout.LayoutParams.WRAP_CONTENT);
            // Each chip gets a 12dp left margin and a 10dp bottom margin, converted to pixels.
            layoutParams.setMargins(DensityUtil.dip2px(12), 0, 0, DensityUtil.dip2px(10));
            llwl.addView(inflate, layoutParams);
        }
    }

    /**
     * 搜索结果跳转
     *
     * @param keyWords key
     */
    private void searchResult(String keyWords) {
        // This screen finishes after starting the results screen, so pressing back from the
        // results skips it.
        Intent in = new Intent(this, MerchantSearchDetailActivity.class);
        in.putExtra("keyWords", keyWords);
        startActivity(in);
        finish();
    }
}
