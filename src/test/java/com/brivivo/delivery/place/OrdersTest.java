package com.brivivo.delivery.place;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.brivivo.delivery.place.ui.activity.order.EditOrderDetailsActivity;
import com.brivivo.delivery.place.ui.activity.order.OrderDeliveryConfigActivity;
import com.brivivo.delivery.place.ui.activity.order.OrderDetailsActivity;
import com.brivivo.delivery.place.ui.activity.order.OrderListActivity;
import com.brivivo.delivery.place.ui.activity.order.OrderSearchActivity;
import com.brivivo.delivery.place.ui.activity.order.OrderSearchDetailsActivity;
import com.brivivo.delivery.place.ui.activity.sell.SellActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.State;

public class OrdersTest extends AppCase {

    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    static int rows(ListView lv) {
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Order numbers of the rows shown. */
    static List<String> nos(ListView lv) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rows(lv); i++) l.add(textOf(row(lv, i), R.id.tv_order_number).replace("订单ID：", ""));
        return l;
    }

    /** Texts of the visible buttons in the action bar ll_group, "" when the bar is hidden. */
    static String actions(View root) {
        ViewGroup g = root.findViewById(R.id.ll_group);
        StringBuilder s = new StringBuilder();
        for (int i = 0; g.getVisibility() == View.VISIBLE && i < g.getChildCount(); i++)
            if (g.getChildAt(i).getVisibility() == View.VISIBLE) s.append(' ').append(((TextView) g.getChildAt(i)).getText());
        return s.toString().trim();
    }

    static AlertDialog dialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the open dialog: BUTTON_NEGATIVE is DialogUtils' left (confirm) button. */
    static void press(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void choose(int item) {
        ListView l = dialog().getListView();
        l.performItemClick(l.getAdapter().getView(item, null, l), item, item);
    }

    static void pull(ListView lv) {
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
    }

    static void more(ListView lv) {
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
    }

    static void pickTime(Activity a, int id, Calendar c) {
        a.findViewById(id).performClick();
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup row = (ViewGroup) shadowOf(d).getView();
        int[] v = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
        for (int i = 0; i < v.length; i++) ((NumberPicker) row.getChildAt(i)).setValue(v[i]);
        d.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Calendar hoursAgo(int h) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -h);
        return c;
    }

    static View content() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    ListView tab(OrderListActivity a, int t, String... want) {
        ListView lv = a.mFragment[t].getView().findViewById(R.id.xlv);
        waitUntil(() -> nos(lv).equals(asList(want)));
        return lv;
    }

    OrderDetailsActivity detail(String no) {
        OrderDetailsActivity d = start(OrderDetailsActivity.class, new Intent(app, OrderDetailsActivity.class).putExtra("ordOrderNo", no));
        waitUntil(() -> textOf(d.findViewById(android.R.id.content), R.id.tv_ordOrderNo).endsWith(no));
        return d;
    }

    static View root(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    @Test
    public void tabsListOrdersByStatusWithRefreshLoadMoreAndCopy() {
        HomeActivity home = (HomeActivity) login("operate");
        settle(100);
        home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rl_Receivable).performClick();
        OrderListActivity a = (OrderListActivity) next();
        settle(200);
        assertTrue(((RadioButton) a.findViewById(R.id.orderList_receivablesRadio)).isChecked());
        tab(a, 1, "DD100003", "DD100004");
        tab(a, 2, "DD100005", "DD100006");
        tab(a, 3, "DD100007", "DD100008");
        tab(a, 4, "DD100009", "DD100014", "DD100010", "DD100011");
        tab(a, 5, "DD100012");
        tab(a, 6, "DD100013");
        ListView lv = tab(a, 0, "DD100001", "DD100002");
        assertEquals("通过 编辑 作废", actions(row(lv, 0)));

        for (int i = 10; i < 22; i++) {
            State.Order o = JSON.parseObject(JSON.toJSONString(backend.state.order("DD100002")), State.Order.class);
            o.ordOrderNo = "DD2000" + i;
            backend.state.orders.add(o);
        }
        pull(lv);
        waitUntil(() -> rows(lv) == 10);
        more(lv);
        waitUntil(() -> rows(lv) == 14);
        assertEquals("DD200021", nos(lv).get(13));

        row(lv, 1).findViewById(R.id.tv_order_number).performLongClick();
        assertEquals("DD100002", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals("复制订单号成功：DD100002", toast());
    }

    @Test
    public void searchFiltersByKeywordLineStatusAndTimeRange() {
        login("operate");
        start(OrderListActivity.class).findViewById(R.id.iv_search).performClick();
        OrderSearchActivity s = (OrderSearchActivity) next();
        s.findViewById(R.id.tv_line).performClick();
        choose(1);
        s.findViewById(R.id.tv_order_state).performClick();
        choose(0);
        assertEquals("东线 全部", textOf(root(s), R.id.tv_line) + " " + textOf(root(s), R.id.tv_order_state));
        text(s, R.id.et_keyWords, "DD1000");
        pickTime(s, R.id.tv_startTime, hoursAgo(0));
        pickTime(s, R.id.tv_endTime, hoursAgo(24));
        s.findViewById(R.id.tv_save).performClick();
        assertEquals("结束时间必须大于开始时间", toast());
        assertNull(nextIntent());

        pickTime(s, R.id.tv_startTime, hoursAgo(24));
        pickTime(s, R.id.tv_endTime, hoursAgo(0));
        s.findViewById(R.id.tv_save).performClick();
        OrderSearchDetailsActivity r = (OrderSearchDetailsActivity) next();
        ListView lv = r.findViewById(R.id.xlv);
        waitUntil(() -> rows(lv) == 5);
        assertEquals(asList("DD100001", "DD100009", "DD100005", "DD100012", "DD100003"), nos(lv));
        assertEquals("查询结果：5条", textOf(root(r), R.id.tv_count_number));
        assertEquals("编辑 作废", actions(row(lv, 4)));
    }

    @Test
    public void salesSearchHasNoLinePickerAndItsRowsNoActions() {
        SellActivity home = (SellActivity) login("saler");
        home.findViewById(R.id.rl_three).performClick();
        OrderSearchActivity s = (OrderSearchActivity) next();
        assertEquals(View.GONE, s.findViewById(R.id.rl_line).getVisibility());
        text(s, R.id.et_keyWords, "家家乐");
        s.findViewById(R.id.tv_save).performClick();
        ListView lv = next().findViewById(R.id.xlv);
        waitUntil(() -> rows(lv) == 3);
        assertEquals(asList("DD100004", "DD100008", "DD100011"), nos(lv));
        for (int i = 0; i < 3; i++) assertEquals("", actions(row(lv, i)));
    }

    @Test
    public void detailShowsProductsTotalsPaymentGiftsAndCallsRecipient() {
        State.Order o = backend.state.order("DD100005");
        State.Gift g = new State.Gift();
        g.name = "抽纸";
        g.num = 2;
        o.gifts.add(g);
        o.reduction = 5;
        login("operate");
        OrderListActivity a = start(OrderListActivity.class);
        row(tab(a, 2, "DD100005", "DD100006"), 0).findViewById(R.id.ll_top).performClick();
        OrderDetailsActivity d = (OrderDetailsActivity) next();
        waitUntil(() -> textOf(root(d), R.id.tv_ordOrderNo).equals("订单编号：DD100005"));
        View v = root(d);
        ListView products = d.findViewById(R.id.nslv);
        assertEquals(2, products.getAdapter().getCount());
        assertEquals("东北大米 ￥33.00 x 1", textOf(row(products, 0), R.id.tv_ssuName) + " " + textOf(row(products, 0), R.id.tv_ssuSellingPrice) + " " + textOf(row(products, 0), R.id.tv_number));
        assertEquals("共3 件商品 ￥72.00 ￥14.00 订单金额：￥72.0 未支付", textOf(v, R.id.tv_ordOrderTotalNum) + " " + textOf(v, R.id.tv_ordOrderTotalPrice) + " "
                + textOf(v, R.id.tv_ordTotalDiscountAmount) + " " + textOf(v, R.id.tv_ordCommodityPrice) + " " + textOf(v, R.id.tv_pay_methed_status));
        assertEquals(View.GONE, d.findViewById(R.id.tv_pay_money).getVisibility());
        assertEquals("抽纸 2 5.0", textOf(v, R.id.itemConfirmOrder_fullDeliverName) + " " + textOf(v, R.id.itemConfirmOrder_fullDeliverNum) + " " + textOf(v, R.id.orderDetails_FullReduction));
        assertEquals("配送信息：东线【张师傅】", textOf(v, R.id.tv_deliver));
        assertEquals("退货 收款 送达", actions(v));

        d.findViewById(R.id.rl_call).performClick();
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_DIAL + " tel:13900000001", call.getAction() + " " + call.getData());

        OrderDetailsActivity paid = detail("DD100009");
        assertEquals("支付金额 ￥121.00", textOf(root(paid), R.id.tv_pay_money));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.tv_pay_time).getVisibility());
    }

    @Test
    public void detailActionsFollowStatusPaymentAndRole() {
        login("operate");
        assertEquals("作废 通过 编辑", actions(root(detail("DD100001"))));
        assertEquals("编辑", actions(root(detail("DD100004"))));
        assertEquals("查看退货", actions(root(detail("DD100010"))));
        assertEquals("作废", actions(root(detail("DD100012"))));
        assertEquals("", actions(root(detail("DD100013"))));
        login("driver1");
        assertEquals("出发", actions(root(detail("DD100003"))));
        assertEquals("收款", actions(root(detail("DD100007"))));
        assertEquals("", actions(root(detail("DD100004"))));
        assertEquals("退货 收款 送达", actions(root(detail("DD100005"))));
        assertEquals("", actions(root(detail("DD100002"))));
        login("saler");
        assertEquals("", actions(root(detail("DD100001"))));
        assertEquals("", actions(root(detail("DD100005"))));
    }

    @Test
    public void approveFromListAndDetailAndSendAnOrderWithoutCourierToEditing() {
        login("operate");
        OrderListActivity a = start(OrderListActivity.class);
        ListView lv = tab(a, 0, "DD100001", "DD100002");
        row(lv, 1).findViewById(R.id.orderListPass).performClick();
        assertEquals("请编辑商户路线/配送员", message());
        press(BUTTON_POSITIVE);
        Intent edit = nextIntent();
        assertEquals(EditOrderDetailsActivity.class.getName() + " DD100002", edit.getComponent().getClassName() + " " + edit.getStringExtra("ordOrderNo"));

        row(lv, 0).findViewById(R.id.orderListPass).performClick();
        assertEquals("审核通过,并由 张师傅 配送", message());
        press(BUTTON_NEGATIVE);
        waitUntil(() -> "通过成功".equals(toast()));
        assertEquals(asList("DD100002"), nos(lv));
        assertEquals("APPROVED", backend.state.order("DD100001").status);

        backend.state.order("DD100002").deliveryUserId = "U102";
        backend.state.order("DD100002").deliveryUserName = "李师傅";
        OrderDetailsActivity d = detail("DD100002");
        d.findViewById(R.id.orderDetailsPass).performClick();
        assertEquals("审核通过,并由 李师傅 配送", message());
        press(BUTTON_NEGATIVE);
        waitUntil(() -> textOf(root(d), R.id.tv_ordOrderStatusName).equals("待配送"));
        assertEquals("编辑 作废", actions(root(d)).replace("作废 编辑", "编辑 作废"));
        tab(a, 1, "DD100001", "DD100002", "DD100003", "DD100004");
    }
}
