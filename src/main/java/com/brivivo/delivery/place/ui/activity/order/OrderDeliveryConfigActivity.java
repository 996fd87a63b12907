/*
 * Shows a paged list of approved orders, lets the user tick orders, and sends the ticked ones out
 * either with the default courier or with a courier picked in a bottom popup. getNetData fills
 * mList page by page, filtered by the line chosen in showSelectLine. The adapter, the select-all
 * box and sendDelivery all share the isSelect flags on mList's items. The line list and courier
 * list are each fetched once on first use and then cached in lineList and users. The picked
 * courier is held in selectDeliveryId and selectDeliveryName until a send clears it.
 */
package com.brivivo.delivery.place.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivivo.delivery.place.R;
import com.brivivo.delivery.place.adapter.LVBaseAdapter;
import com.brivivo.delivery.place.base.BaseActivity;
import com.brivivo.delivery.place.bean.DeliveryLineBean;
import com.brivivo.delivery.place.bean.OrderListBean;
import com.brivivo.delivery.place.bean.UserBean;
import com.brivivo.delivery.place.http.MyRequestCallBack;
import com.brivivo.delivery.place.utils.DialogUtils;
import com.brivivo.delivery.place.utils.JsonUtils;
import com.brivivo.delivery.place.weight.LinearLineWrapLayout;
import com.brivivo.delivery.place.weight.xList.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class OrderDeliveryConfigActivity extends BaseActivity {

    @ViewInject(R.id.xlv)
    XListView xlv;
    @ViewInject(R.id.cb)
    CheckBox mCb;
    @ViewInject(R.id.tv_error)
    TextView tv_error;
    @ViewInject(R.id.tv_select_line)
    TextView tv_select_line;

    DeliveryConfigAdapter adapter;

    /**
     * Handed to the adapter as its own list, so adding to or clearing it here changes what the
     * list view shows once notifyDataSetChanged runs.
     */
    List<OrderListBean> mList = new ArrayList<>();
    /**
     * Holds the page last requested. A refresh leads to 1, each load-more adds one, and a failed
     * request takes it back.
     */
    int pageNum ;

    String ordLineId; //按线路筛选

    /**
     * Set while the courier popup is open and set back to null by its dismiss listener.
     */
    PopupWindow popupWindow;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_delivery_config);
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

        // The first page is loaded here, after the pull-to-refresh listener is registered.
        getNetData(true);
        mCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no rows loaded, toggling the box changes nothing.
                if (mList==null || mList.size()==0){
                    return;
                }
                int count = mList.size();
                // Only rows already loaded are ticked; rows from a later page keep whatever
                // isSelect they arrive with.
                for (int i=0;i<count;i++){
                    mList.get(i).isSelect = isChecked;
                }
                // The adapter is null until the first successful response, so the redraw is
                // skipped before then.
                if (adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void getNetData(boolean refresh){
        if (refresh){
            // Reset to 0 so the pre-increment below asks for page 1.
            pageNum=0;
        }
        Map<String, String> paramsMap = new HashMap<>();
        // Incremented before the request, so the success handler sees the page just asked for. For
        // example, after a refresh and two load-mores pageNum is 3.
        paramsMap.put("pageNum", ++pageNum+"");
        paramsMap.put("ordOrderStatus", "APPROVED");
        if (!TextUtils.isEmpty(ordLineId)){
            paramsMap.put("ordLineId", ordLineId);//按线路筛选
        }

        httpGET("/api/app/partner/order/order_list", paramsMap, new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                // Old rows are dropped only when the new first page arrives, so a failed refresh
                // leaves the current rows on screen.
                if (pageNum==1){
                    mList.clear();
                }
                lvLoadSucceed(xlv);

                List<OrderListBean> list = JsonUtils.parseJson(info_data, OrderListBean.class).data.pageInfo.list;
                // The empty-state text shows only when page 1 itself comes back empty, not when a
                // later page is empty.
                if (pageNum == 1 && list.size() == 0) {
                    tv_error.setVisibility(View.VISIBLE);
                } else {
                    tv_error.setVisibility(View.GONE);
                }

                // A page with fewer than 10 orders is taken as the last one. For example, 7 rows
                // on page 3 turn load-more off, and a full page of 10 turns it back on.
                if (list.size() < 10) {
                    xlv.setPullLoadEnable(false);
                } else {
                    xlv.setPullLoadEnable(true);
                }
                mList.addAll(list);
                // Created once over mList; later pages only need a redraw because the adapter
                // already holds the same list.
                if (adapter==null){
                    adapter = new DeliveryConfigAdapter(context,mList);
                    xlv.setAdapter(adapter);
                }else {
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


    /**
     * Builds one row per order, showing its check icon, its order-type icons and a tap-through to
     * the order details screen.
     */
    private class DeliveryConfigAdapter extends LVBaseAdapter<OrderListBean>{

        public DeliveryConfigAdapter(Context context, List<OrderListBean> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so every view and listener below is set again for the
            // current position.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_new_order_delivery_config, null);
            }

            ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            LinearLayout ll_icon_group = (LinearLayout) convertView.findViewById(R.id.ll_icon_group);
            TextView tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
            TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tv_ordCommodityPrice = (TextView) convertView.findViewById(R.id.tv_ordCommodityPrice);
            TextView tv_delivery = (TextView) convertView.findViewById(R.id.tv_delivery);

            tv_ordCommodityPrice.setText("￥"+list.get(position).ordCommodityPrice.amount);

            // The listener is replaced on each bind, so a recycled row opens the details of the
            // order now at this position.
            convertView.findViewById(R.id.ll_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, OrderDetailsActivity.class).putExtra("ordOrderNo",list.get(position).ordOrderNo));
                }
            });

            if (list.get(position).isSelect){
                iv_select.setImageResource(R.mipmap.icon_new_check_y);
            } else {
                iv_select.setImageResource(R.mipmap.icon_new_check_n);
            }
            iv_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips only this order's flag; the select-all box is not updated to match.
                    list.get(position).isSelect =!list.get(position).isSelect;
                    notifyDataSetChanged();
                }
            });

            // With no courier name, a placeholder text is shown instead.
            if (!TextUtils.isEmpty(list.get(position).ordDeliveryUserName)){
                tv_delivery.setText("配送员 / "+list.get(position).ordDeliveryUserName);
            } else {
                tv_delivery.setText("该订单还没有配送员");
            }

            tv_name.setText(list.get(position).ordOrderMchName);
            tv_address.setText(list.get(position).ordDeliveryAddress);
            tv_time.setText(list.get(position).createTime);
            tv_state.setText(list.get(position).ordOrderStatusName);
            String orderNumberStr = "<font color='#999999'>订单ID：</font><font color='#333333'>" + list.get(position).ordOrderNo + "</font>";
            tv_order_number.setText(Html.fromHtml(orderNumberStr));

            // Clears icons left over from the order this recycled row showed before.
            ll_icon_group.removeAllViews();
            int count = list.get(position).ordOrderTypeList.size();
            for (int i=0;i<count;i++){
                ImageView imageView = new ImageView(context);
                if (list.get(position).ordOrderTypeList.get(i).equals("CREDIT")){
                    imageView.setImageResource(R.mipmap.icon_new_she);
                } else if (list.get(position).ordOrderTypeList.get(i).equals("SECKILL")){
                    imageView.setImageResource(R.mipmap.icon_new_miao);
                } else if (list.get(position).ordOrderTypeList.get(i).equals("ENTRUST")){
                    imageView.setImageResource(R.mipmap.icon_new_dai);
                } else if (list.get(position).ordOrderTypeList.get(i).equals("RTPART")){
                    imageView.setImageResource(R.mipmap.icon_new_tui);
                } else {
                    // Unknown order types add no icon at all, so no empty ImageView takes up a
                    // margin.
                    continue;
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0,0,DensityUtil.dip2px(10f),0);
                imageView.setLayoutParams(layoutParams);
                ll_icon_group.addView(imageView);
            }
            return convertView;
        }
    }

    /**
     * 点击事件
     */
    @Event({R.id.head_back, R.id.tv_select_line, R.id.tv_next, R.id.tv_reset_persion, R.id.tv_error})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.tv_select_line:
                // The line list is fetched once. After that the cached copy is shown, and an empty
                // result is cached too, so it is not fetched again.
                if (lineList==null){
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("flag", "true");
                    httpGET("/api/app/partner/common/findLineList", paramsMap, new MyRequestCallBack() {
                        @Override
                        public void succeed(String info_data) {
                            lineList = JsonUtils.parseJson(info_data, DeliveryLineBean.class).data;
                            showSelectLine();
                        }
                    }, true);
                } else {
                    showSelectLine();
                }
                break;
            case R.id.tv_next:
                // Only checks that orders are loaded; sendDelivery later checks that at least one
                // is ticked.
                if (mList.size()==0){
                    toast("没有待出发的订单啦！");
                    return;
                }
                DialogUtils.twoDialog(context, "提示", "确认由默认配送员配送,出发后不可更改", "确定", "取消", new DialogUtils.ButtomCallBack() {
                    @Override
                    public void left() {
                        // Null id and name send the ticked orders without naming a courier.
                        sendDelivery(null,null);
                    }
                    @Override
                    public void right() {
                    }
                    @Override
                    public void min() {
                    }
                });
                break;
            case R.id.tv_reset_persion:
                // At least one ticked order is needed before the courier popup opens; sendDelivery
                // checks this again before posting.
                boolean isSelect=false;
                int count = mList.size();
                for (int i=0;i<count;i++){
                    if (mList.get(i).isSelect){
                        isSelect=true;
                        break;
                    }
                }
                if (!isSelect){
                    toast("请选择您要出发的订单");
                    return;
                }
                setResetPersionPPP();
                break;
            case R.id.tv_error:
                // Tapping the empty-state text retries from page 1.
                getNetData(true);
                break;
        }
    }

    /**
     * Posts the order numbers of every ticked row with the given courier, or none when both
     * arguments are null.
     */
    private void sendDelivery(String selectDeliveryId, String selectDeliveryName){
        // These lines clear the fields, not the parameters of the same name, so the values passed
        // in are still sent. The next popup therefore starts with no courier picked.
        this.selectDeliveryId = null;
        this.selectDeliveryName = null;
        OrderListBean orderListBean = new OrderListBean();
        orderListBean.ordOrderNos = new ArrayList<>();
        orderListBean.ordDeliveryUserId = selectDeliveryId;
        orderListBean.ordDeliveryUserName = selectDeliveryName;
        int count = mList.size();
        for (int i=0;i<count;i++){
            if (mList.get(i).isSelect){
                orderListBean.ordOrderNos.add(mList.get(i).ordOrderNo);
            }
        }
        // Nothing is posted when no row is ticked.
        if (orderListBean.ordOrderNos.size()==0){
            toast("请选择您要出发的订单");
            return;
        }

        httpPOST("/api/app/partner/order/out", JsonUtils.Object2Json(orderListBean), new MyRequestCallBack() {
            @Override
            public void succeed(String info_data) {
                toast("订单出发成功");
                // Reloads from page 1 after the orders are sent.
                getNetData(true);
            }
        }, true);
    }

    /**
     * The courier picked in the popup and the cached courier list; initAddView writes the pick and
     * sendDelivery clears it.
     */
    String selectDeliveryId,selectDeliveryName;
    List<UserBean> users;
    private void setResetPersionPPP() {
        View view = View.inflate(context, R.layout.ppp_new_select_delivery, null);
        final LinearLineWrapLayout llwl_user = (LinearLineWrapLayout) view.findViewById(R.id.llwl_user);

        // Confirm is refused until a courier tag has been tapped in this popup, since opening it
        // with a cached list clears the earlier pick.
        view.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(selectDeliveryId)){
                    toast("请选择重新分配-配送员");
                    return;
                }
                DialogUtils.twoDialog(context, "提示", "确定更改为配送员 "+selectDeliveryName+" 配送,出发后不可更改？", "确定", "取消",new DialogUtils.ButtomCallBack(){
                    @Override
                    public void left() {
                        sendDelivery(selectDeliveryId,selectDeliveryName);
                        // popupWindow is read when the dialog is confirmed; by then it has been
                        // assigned below.
                        popupWindow.dismiss();
                    }
                    @Override
                    public void right() {

                    }
                    @Override
                    public void min() {

                    }
                });
            }
        });

        // The courier list is fetched once and cached. On reuse, every highlight and the earlier
        // pick are cleared so the tags open unselected and confirm asks for a new pick.
        if (users==null){
            httpGET("/api/app/partner/common/partnerUserQuery", new HashMap<String, String>(), new MyRequestCallBack() {
                @Override
                public void succeed(String info_data) {
                    users = JsonUtils.parseJson(info_data, UserBean.class).data.pageInfo.list;
                    initAddView(users,llwl_user);
                }
            }, true);
        } else {
            int count = users.size();
            for (int i=0;i<count;i++){
                users.get(i).isSelect = false;
            }
            selectDeliveryId = null;
            selectDeliveryName = null;
            initAddView(users,llwl_user);
        }

        // A tap on the popup's root view closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //创建一个PopupWindow，宽铺满、高自适应
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置窗口动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style_down_to_up);
        //设置pop获取焦点，如果为false点击返回按钮会退出当前Activity，如果pop中有Editor的话，focusable必须要为true
        popupWindow.setFocusable(true);
        //click other view area dismiss outside
        /**这个属性达到了点击pop区域外，让pop消失的效果
         * pop默认背景是null的，给pop设置一个空的颜色，让它透明
         * 如果不设置，点击pop以外的区域，pop就消失不了
         */
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //弹出时背景变暗
        final WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // Dims the activity window behind the popup; the dismiss listener sets it back to 1.0.
        lp.alpha = 0.5f;
        context.getWindow().setAttributes(lp);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        //设置popW的属性，如果不设置view, 对于含有Editor的布局，弹出的键盘遮盖，挡住输入框的部分
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //控制位置
        popupWindow.showAtLocation(xlv, Gravity.BOTTOM, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1.0f;
                context.getWindow().setAttributes(lp);
                // Dropping the reference lets the next tap on the reset button build a fresh
                // popup.
                popupWindow=null;
            }
        });
    }

    /**
     * 生成配送员选择标签
     */
    private void initAddView(final List<UserBean> data, final LinearLineWrapLayout llwl) {
        // Every call rebuilds all tags from the isSelect flags, so the highlight always matches
        // the data.
        llwl.removeAllViews();
        int count = data.size();
        for (int i = 0; i < count; i++) {
            View inflate = View.inflate(context, R.layout.ppp_home_framgent_three_select, null);
            TextView tv_msg = (TextView) inflate.findViewById(R.id.tv_msg);
            tv_msg.setText(data.get(i).userName);
            if (data.get(i).isSelect) {
                tv_msg.setBackgroundResource(R.drawable.rectangle_e4f5ff_border_0099ff);
                tv_msg.setTextColor(0xff0099ff);
            } else {
                tv_msg.setBackgroundResource(R.drawable.shape_f0_2);
                tv_msg.setTextColor(0xff333333);
            }
            final int finalI = i;
            tv_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps a single pick: every flag is cleared, the tapped user is flagged, then
                    // the tags are redrawn and the pick is stored for the confirm button.
                    int countJ = data.size();
                    for (int j = 0; j < countJ; j++) {
                        data.get(j).isSelect = false;
                    }
                    data.get(finalI).isSelect = true;
                    initAddView(data, llwl);
                    selectDeliveryId = data.get(finalI).userId;
                    selectDeliveryName = data.get(finalI).userName;
                }
            });
            LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DensityUtil.dip2px(12), 0, 0, DensityUtil.dip2px(10)); //左上右下
            llwl.addView(inflate, layoutParams);
        }
    }


    /**
     * Null until the first successful fetch; showSelectLine is only called once it has been set.
     */
    List<DeliveryLineBean> lineList ;
    private void showSelectLine() {
        if (lineList.size() > 0) {
            // Names are copied in list order, so the position returned by the dialog indexes
            // lineList directly.
            String[] tempStr = new String[lineList.size()];
            int count = lineList.size();
            for (int i = 0; i < count; i++) {
                tempStr[i] = lineList.get(i).name;
            }
            DialogUtils.SingleSelectDialog(context, "选择线路", tempStr, new DialogUtils.SingleDialogCallBack() {
                @Override
                public void selectCallBack(int position) {
                    // The chosen line id is added to every later order request, and the list
                    // restarts from page 1.
                    ordLineId = lineList.get(position).id;
                    tv_select_line.setText(lineList.get(position).name);
                    getNetData(true);
                }
            });
        } else {
            // No line is set up, so no filter can be chosen.
            toast("没有可用的线路,先到后台设置");
        }
    }
}
