/*
 * Collects order-search criteria and launches the results activity whose class name arrives in the
 * "aciton" extra: a keyword, an optional delivery line, an optional order status and an optional
 * time range, all passed on as extras. Lines and statuses are fetched from the server on the first
 * tap and cached in lineList and orderStatusList. They are then offered as single-choice dialogs
 * that set ordLineId and ordOrderStatus. The "isDelivery" extra hides line and status and forwards
 * the caller's ordOrderStatus instead, while "isSell" hides only the line row.
 */
package com.brivivo.delivery.place.ui.activity.order;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.DeliveryLineBean;
import com.brivivo.delivery.place.bean.OrderStatusBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.utils.PackageUtils;
import com.brivivo.delivery.place.utils.TimeUtils;
import com.brivivo.delivery.place.weight.BackHeadView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class OrderSearchActivity extends BaseActivity {
    @ViewInject(R.id.head)
    BackHeadView head;
    @ViewInject(R.id.et_keyWords)
    EditText et_keyWords;  //搜索关键字

    @ViewInject(R.id.ll_order_list)
    LinearLayout ll_order_list;   //设置订单列表界面需要选择线路和订单状态
    @ViewInject(R.id.rl_line)
    RelativeLayout rl_line;
    @ViewInject(R.id.tv_line)
    TextView tv_line;             //选择线路
    /**
     * Stays null until a line is picked in showSelectLine; it is forwarded as-is, and the results
     * screen only sends non-empty values.
     */
    String ordLineId;
    @ViewInject(R.id.tv_order_state)
    TextView tv_order_state;       //选择订单状态
    /**
     * Set by showSelectStatus and ignored at save time when "isDelivery" is true.
     */
    String ordOrderStatus;

    @ViewInject(R.id.tv_startTime)
    TextView tv_startTime;
    @ViewInject(R.id.tv_endTime)
    TextView tv_endTime;

    /**
     * null means the list has not been fetched yet; after the first successful fetch the cached
     * list is reused on later taps.
     */
    List<DeliveryLineBean> lineList;
    List<OrderStatusBean> orderStatusList;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_order_search);
    }

    /**
     * Minute precision, using the same "yyyy-MM-dd HH:mm" pattern that the save step hands to
     * TimeUtils.compare_date.
     */
    private String getTime(Date date) {
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * type 0 titles the picker as the start time and any other value as the end time; the chosen
     * time is written straight into showView.
     */
    private void showTimeSelect(final TextView showView, int type) {
        //时间选择器
        TimePickerView pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String selectTime = getTime(date);
                showView.setText(selectTime);
            }
        })//年月日时分秒 的显示与否，不设置则默认全部显示
                .setTitleText(type == 0 ? "开始时间" : "结束时间")
                .setType(new boolean[]{true, true, true, true, true, false})
                .build();
        pvTime.show();
    }

    @Override
    protected void addListener() {
        head.setBack(1, "订单查询", new BackHeadView.HeadViewClickCallback() {
            @Override
            public void onClickBack(int pos) {
                finish();
            }
        });
        //配送列表跳转 不展示 线路和订单状态
        if (getIntent().getBooleanExtra("isDelivery", false)) {
            ll_order_list.setVisibility(View.GONE);
        } else {
            ll_order_list.setVisibility(View.VISIBLE);
            //售卖查询不需要 设置线路
            if (getIntent().getBooleanExtra("isSell", false)) {
                rl_line.setVisibility(View.GONE);
            }
        }

    }

    @Event({R.id.tv_line, R.id.tv_order_state, R.id.tv_save,R.id.tv_startTime,R.id.tv_endTime})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_line:
                // The line list is loaded once with flag=true; the first entry gets isSelect set
                // before the dialog opens.
                if (lineList == null) {
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("flag", "true");
                    httpGET("/api/app/partner/common/findLineList", paramsMap, new MyRequestCallBack() {
                        @Override
                        public void succeed(String info_data) {
                            lineList = JsonUtils.parseJson(info_data, DeliveryLineBean.class).data;
                            if (!lineList.isEmpty()) {
                                lineList.get(0).isSelect = true;
                            }
                            showSelectLine();
                        }
                    }, true);
                } else {
                    showSelectLine();
                }

                break;
            case R.id.tv_order_state:
                if (orderStatusList == null) {
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("flag", "true");
                    httpGET("/api/app/partner/order/orderStatus_list", paramsMap, new MyRequestCallBack() {
                        @Override
                        public void succeed(String info_data) {
                            // Statuses are nested one level deeper than lines, under data.list.
                            orderStatusList = JsonUtils.parseJson(info_data, OrderStatusBean.class).data.list;
                            showSelectStatus();
                        }
                    }, true);
                } else {
                    showSelectStatus();
                }

                break;
            case R.id.tv_save:
                Intent intent = new Intent();
                // The target class is named by the "aciton" extra and resolved inside this app's
                // package; the new activity is started as a new task.
                ComponentName cn = new ComponentName(PackageUtils.getPackageName(context), getIntent().getStringExtra("aciton"));
                intent.setComponent(cn);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("keyWords", et_keyWords.getText().toString().trim());
                intent.putExtra("ordLineId", ordLineId);
                // A delivery-list search forwards the status it was given, because the status
                // picker is hidden in that mode.
                if (getIntent().getBooleanExtra("isDelivery", false)) {
                    intent.putExtra("ordOrderStatus", getIntent().getStringExtra("ordOrderStatus"));
                } else {
                    intent.putExtra("ordOrderStatus", ordOrderStatus);
                }
                //判断开始时间和结束时间的合法性
                if(!TextUtils.isEmpty(tv_startTime.getText().toString().trim()) || !TextUtils.isEmpty(tv_endTime.getText().toString().trim())){
                    String startTimeStr = tv_startTime.getText().toString().trim();

                    if(TimeUtils.compare_date(tv_endTime.getText().toString().trim(),startTimeStr,"yyyy-MM-dd HH:mm") != 1){
                        toast("结束时间必须大于开始时间");
                        return;
                    }
                }
                // Unset times are sent as empty strings; the results screen leaves empty values
                // out of its request.
                intent.putExtra("startTime",tv_startTime.getText().toString().trim());
                intent.putExtra("endTime",tv_endTime.getText().toString().trim());
                startActivity(intent);
                break;

            case R.id.tv_startTime:   //开始时间
                showTimeSelect(tv_startTime,0);
                break;
            case R.id.tv_endTime:   //结束时间
                showTimeSelect(tv_endTime,1);
                break;
        }
    }

    /**
     * Names are copied in list order, so the dialog's which index points back to the same entry
     * for orderStatus and orderStatusName.
     */
    private void showSelectStatus() {
        if (orderStatusList.size() > 0) {
            String[] tempStr = new String[orderStatusList.size()];
            for (int i = 0, count = tempStr.length; i < count; i++) {
                tempStr[i] = orderStatusList.get(i).orderStatusName;
            }
            DialogUtils.SingleSelectDialog(context, "选择订单状态", tempStr, new DialogUtils.SingleDialogCallBack() {
                @Override
                public void selectCallBack(int which) {
                    ordOrderStatus = orderStatusList.get(which).orderStatus;
                    tv_order_state.setText(orderStatusList.get(which).orderStatusName);
                }
            });
        } else {
            toast("没有可用的订单状态");
        }
    }


    //线路选择
    private void showSelectLine() {
        // An empty list shows a toast instead of an empty dialog; otherwise the picked index maps
        // back to the entry's id and name.
        if (lineList.size() > 0) {
            String[] tempStr = new String[lineList.size()];
            for (int i = 0, count = tempStr.length; i < count; i++) {
                tempStr[i] = lineList.get(i).name;
            }
            DialogUtils.SingleSelectDialog(context, "选择线路", tempStr, new DialogUtils.SingleDialogCallBack() {
                @Override
                public void selectCallBack(int which) {
                    ordLineId = lineList.get(which).id;
                    tv_line.setText(lineList.get(which).name);
                }
            });
        } else {
            toast("没有可用的线路,先到后台设置");
        }
    }
}
