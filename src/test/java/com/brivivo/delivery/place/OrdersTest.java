/*
 * Robolectric tests drive the order screens (status tabs, search, details, edit, void, dispatch
 * and delivery) and check rows, action bars, dialogs, toasts and the fields of backend.state
 * orders after each step. Static helpers read a ListView's data rows past its header views,
 * collect order numbers and visible action texts, press dialog buttons, fake pull-to-refresh and
 * load-more, and set date-time pickers. The instance helpers open a list tab or a detail screen
 * and wait until its expected content is shown. Each test logs in with an account name before
 * starting screens. Tests that change backend orders do so before the screen loads them.
 */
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
import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

/**
 * The login, start, next, waitUntil, settle, toast, dialog and backend members used below come
 * from AppCase.
 */
public class OrdersTest extends AppCase {

    /**
     * Index i counts data rows only, so adding the header count makes row 0 the first order. A
     * null convertView builds a fresh, unattached view whose click listeners are still those the
     * adapter bound.
     */
    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    static int rows(ListView lv) {
        // Gives -1 while no adapter is set, so a wait on a count of 0 or more stays false until
        // the list is bound. With 12 adapter items, one header and one footer, it gives 10.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Order numbers of the rows shown. */
    static List<String> nos(ListView lv) {
        List<String> l = new ArrayList<>();
        // The label prefix is dropped so the lists compare against bare numbers such as DD100001.
        for (int i = 0; i < rows(lv); i++) l.add(textOf(row(lv, i), R.id.tv_order_number).replace("订单ID：", ""));
        return l;
    }

    /** Texts of the visible buttons in the action bar ll_group, "" when the bar is hidden. */
    static String actions(View root) {
        ViewGroup g = root.findViewById(R.id.ll_group);
        StringBuilder s = new StringBuilder();
        // The visibility of the bar is part of the loop condition, so a hidden bar yields ""
        // without reading its children. Each visible child is cast to TextView.
        for (int i = 0; g.getVisibility() == View.VISIBLE && i < g.getChildCount(); i++)
            if (g.getChildAt(i).getVisibility() == View.VISIBLE) s.append(' ').append(((TextView) g.getChildAt(i)).getText());
        // Each text gets a leading space and trim removes the first one, giving for example "通过 编辑
        // 作废".
        return s.toString().trim();
    }

    /** Presses a button of the open dialog: BUTTON_NEGATIVE is DialogUtils' left (confirm) button. */
    static void press(int which) {
        dialog().getButton(which).performClick();
        // Idling the main looper runs the work the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void choose(int item) {
        ListView l = dialog().getListView();
        // Builds a fresh row for the item and passes item as both position and id to the list's
        // item-click listener.
        l.performItemClick(l.getAdapter().getView(item, null, l), item, item);
    }

    static void pull(ListView lv) {
        // A down at y 0, a move to y 400 and an up at y 400 form a 400-pixel downward drag, which
        // the tests use to start a refresh.
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
    }

    static void more(ListView lv) {
        // The adapter's last view is clicked to request the next page.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
    }

    /** Clicks a view bound with xUtils' @Event, which drops a click that comes within 300 ms of the last one. */
    static void tap(Activity a, int id) {
        // Waiting 300 ms first keeps back-to-back taps outside the window in which a click would
        // be dropped.
        settle(300);
        a.findViewById(id).performClick();
    }

    static void pickTime(Activity a, int id, Calendar c) {
        tap(a, id);
        // The latest platform AlertDialog is the picker that the tap opened.
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup row = (ViewGroup) shadowOf(d).getView();
        // The picker's children are taken as year, month, day, hour and minute in that order.
        // Calendar.MONTH counts from 0, so March (2) is set as 3.
        int[] v = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
        for (int i = 0; i < v.length; i++) ((NumberPicker) row.getChildAt(i)).setValue(v[i]);
        d.getButton(BUTTON_POSITIVE).performClick();
        // Confirming and then idling lets the chosen time reach the field before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Calendar hoursAgo(int h) {
        Calendar c = Calendar.getInstance();
        // Adding negative hours also rolls the date back: hoursAgo(24) is the same time yesterday
        // and hoursAgo(0) is now.
        c.add(Calendar.HOUR_OF_DAY, -h);
        return c;
    }

    ListView tab(OrderListActivity a, int t, String... want) {
        // mFragment[t] is the fragment behind tab t. Its list is read directly, whether or not
        // that page is showing.
        ListView lv = a.mFragment[t].getView().findViewById(R.id.xlv);
        // Waits for exactly these numbers in this order. With no numbers given, it waits for an
        // empty list.
        waitUntil(() -> nos(lv).equals(asList(want)));
        return lv;
    }

    OrderDetailsActivity detail(String no) {
        // The order number travels as the "ordOrderNo" extra. The label is matched with endsWith
        // because it carries a prefix.
        OrderDetailsActivity d = start(OrderDetailsActivity.class, new Intent(app, OrderDetailsActivity.class).putExtra("ordOrderNo", no));
        waitUntil(() -> textOf(root(d), R.id.tv_ordOrderNo).endsWith(no));
        return d;
    }

    static View root(Activity a) {
        // Returns the content root so that textOf and actions search the whole layout.
        return a.findViewById(android.R.id.content);
    }

    @Test
    public void tabsListOrdersByStatusWithRefreshLoadMoreAndCopy() {
        HomeActivity home = (HomeActivity) login("operate");
        settle(300);
        // The home counter opens the list on the receivables tab. Clicking the finished radio then
        // moves the pager to page 4, so tabs 0 to 6 map to pager pages.
        home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rl_Receivable).performClick();
        OrderListActivity a = (OrderListActivity) next();
        settle(200);
        assertTrue(((RadioButton) a.findViewById(R.id.orderList_receivablesRadio)).isChecked());
        a.findViewById(R.id.orderList_finishRadio).performClick();
        assertEquals(4, ((ViewPager) a.findViewById(R.id.container)).getCurrentItem());
        tab(a, 1, "DD100003", "DD100004");
        tab(a, 2, "DD100005", "DD100006");
        tab(a, 3, "DD100007", "DD100008");
        tab(a, 4, "DD100009", "DD100014", "DD100010", "DD100011");
        tab(a, 5, "DD100012");
        tab(a, 6, "DD100013");
        ListView lv = tab(a, 0, "DD100001", "DD100002");
        assertEquals("通过 编辑 作废", actions(row(lv, 0)));

        // After copies, a refresh shows a first page of 10 rows and one load-more brings the list
        // to 14, the last being DD200021.
        copies("DD100002", 10, 12);
        pull(lv);
        waitUntil(() -> rows(lv) == 10);
        more(lv);
        waitUntil(() -> rows(lv) == 14);
        assertEquals("DD200021", nos(lv).get(13));

        // A long click on the number copies it to the clipboard and shows a toast naming it.
        row(lv, 1).findViewById(R.id.tv_order_number).performLongClick();
        assertEquals("DD100002", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals("复制订单号成功：DD100002", toast());
    }

    @Test
    public void searchFiltersByKeywordLineStatusAndTimeRange() {
        login("operate");
        tap(start(OrderListActivity.class), R.id.iv_search);
        OrderSearchActivity s = (OrderSearchActivity) next();
        tap(s, R.id.tv_line);
        // Item 1 of the line dialog is the line shown as 东线, and item 0 of the status dialog is
        // 全部.
        choose(1);
        tap(s, R.id.tv_order_state);
        choose(0);
        assertEquals("东线 全部", textOf(root(s), R.id.tv_line) + " " + textOf(root(s), R.id.tv_order_state));
        text(s, R.id.et_keyWords, "DD1000");
        // A start of now and an end of yesterday gives an end before the start, so saving only
        // shows the toast and starts no screen.
        pickTime(s, R.id.tv_startTime, hoursAgo(0));
        pickTime(s, R.id.tv_endTime, hoursAgo(24));
        tap(s, R.id.tv_save);
        assertEquals("结束时间必须大于开始时间", toast());
        assertNull(nextIntent());

        pickTime(s, R.id.tv_startTime, hoursAgo(24));
        pickTime(s, R.id.tv_endTime, hoursAgo(0));
        tap(s, R.id.tv_save);
        OrderSearchDetailsActivity r = (OrderSearchDetailsActivity) next();
        ListView lv = r.findViewById(R.id.xlv);
        // The correct range returns five orders in the backend's order, and the fifth row offers
        // only edit and void.
        waitUntil(() -> rows(lv) == 5);
        assertEquals(asList("DD100001", "DD100009", "DD100005", "DD100012", "DD100003"), nos(lv));
        assertEquals("查询结果：5条", textOf(root(r), R.id.tv_count_number));
        assertEquals("编辑 作废", actions(row(lv, 4)));
    }

    @Test
    public void salesSearchHasNoLinePickerAndItsRowsNoActions() {
        SellActivity home = (SellActivity) login("saler");
        tap(home, R.id.rl_three);
        OrderSearchActivity s = (OrderSearchActivity) next();
        // For the sales account the line row is gone and keyword search alone filters. None of its
        // result rows shows an action.
        assertEquals(View.GONE, s.findViewById(R.id.rl_line).getVisibility());
        text(s, R.id.et_keyWords, "家家乐");
        tap(s, R.id.tv_save);
        ListView lv = next().findViewById(R.id.xlv);
        waitUntil(() -> rows(lv) == 3);
        assertEquals(asList("DD100004", "DD100008", "DD100011"), nos(lv));
        for (int i = 0; i < 3; i++) assertEquals("", actions(row(lv, i)));
    }

    @Test
    public void detailShowsProductsTotalsPaymentGiftsAndCallsRecipient() {
        // The gift and the 5 reduction are set before login so the detail screen loads them.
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
        // The line reads 3 items, 72.00 total, 14.00 discount, a 72.0 order amount and unpaid
        // status. The paid amount row stays hidden while the order is unpaid.
        assertEquals("共3 件商品 ￥72.00 ￥14.00 订单金额：￥72.0 未支付", textOf(v, R.id.tv_ordOrderTotalNum) + " " + textOf(v, R.id.tv_ordOrderTotalPrice) + " "
                + textOf(v, R.id.tv_ordTotalDiscountAmount) + " " + textOf(v, R.id.tv_ordCommodityPrice) + " " + textOf(v, R.id.tv_pay_methed_status));
        assertEquals(View.GONE, d.findViewById(R.id.tv_pay_money).getVisibility());
        assertEquals("抽纸 2 5.0", textOf(v, R.id.itemConfirmOrder_fullDeliverName) + " " + textOf(v, R.id.itemConfirmOrder_fullDeliverNum) + " " + textOf(v, R.id.orderDetails_FullReduction));
        assertEquals("配送信息：东线【张师傅】", textOf(v, R.id.tv_deliver));
        assertEquals("退货 收款 送达", actions(v));

        tap(d, R.id.rl_call);
        Intent call = nextIntent();
        // The call row starts a dial intent with the recipient's tel: URI instead of placing the
        // call.
        assertEquals(Intent.ACTION_DIAL + " tel:13900000001", call.getAction() + " " + call.getData());

        // A paid order shows the paid amount and the payment time.
        OrderDetailsActivity paid = detail("DD100009");
        assertEquals("支付金额 ￥121.00", textOf(root(paid), R.id.tv_pay_money));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.tv_pay_time).getVisibility());
    }

    @Test
    public void detailActionsFollowStatusPaymentAndRole() {
        login("operate");
        // Each assert pairs an order in a given status with the actions its role sees. The driver
        // sees actions only on some orders and the sales account sees none.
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
        // DD100002 has no courier, so approval asks for an edit, and the positive button opens the
        // edit screen for that order.
        assertEquals("请编辑商户路线/配送员", message(dialog()));
        press(BUTTON_POSITIVE);
        Intent edit = nextIntent();
        assertEquals(EditOrderDetailsActivity.class.getName() + " DD100002", edit.getComponent().getClassName() + " " + edit.getStringExtra("ordOrderNo"));

        row(lv, 0).findViewById(R.id.orderListPass).performClick();
        assertEquals("审核通过,并由 张师傅 配送", message(dialog()));
        // BUTTON_NEGATIVE is the confirm button here. Approval removes the row from the pending
        // tab and sets the backend status to APPROVED.
        press(BUTTON_NEGATIVE);
        waitUntil(() -> "通过成功".equals(toast()));
        assertEquals(asList("DD100002"), nos(lv));
        assertEquals("APPROVED", backend.state.order("DD100001").status);

        // Giving the order a courier in the backend lets approval from the detail screen go ahead
        // and name that courier.
        backend.state.order("DD100002").deliveryUserId = "U102";
        backend.state.order("DD100002").deliveryUserName = "李师傅";
        OrderDetailsActivity d = detail("DD100002");
        tap(d, R.id.orderDetailsPass);
        assertEquals("审核通过,并由 李师傅 配送", message(dialog()));
        press(BUTTON_NEGATIVE);
        waitUntil(() -> textOf(root(d), R.id.tv_ordOrderStatusName).equals("待配送"));
        // The replace accepts the two buttons in either order.
        assertEquals("编辑 作废", actions(root(d)).replace("作废 编辑", "编辑 作废"));
        tab(a, 1, "DD100001", "DD100002", "DD100003", "DD100004");
    }

    @Test
    public void editSetsLineCourierAndNoteAndTheDetailShowsThem() {
        State.Order o = backend.state.order("DD100002");
        o.lineId = null;
        o.lineName = null;
        login("operate");
        OrderDetailsActivity d = detail("DD100002");
        tap(d, R.id.orderDetailsEdit);
        // The request intent is kept so the same intent can later carry the edit result back to
        // the detail screen.
        Intent req = shadowOf(d).getNextStartedActivityForResult().intent;
        EditOrderDetailsActivity e = start(EditOrderDetailsActivity.class, req);
        waitUntil(() -> textOf(root(e), R.id.tv_ordOrderNo).endsWith("DD100002"));
        tap(e, R.id.tv_set_line);
        choose(1);
        tap(e, R.id.tv_set_delivery);
        choose(1);
        assertEquals("西线 李师傅", textOf(root(e), R.id.tv_set_line) + " " + textOf(root(e), R.id.tv_set_delivery));
        // The note is typed with a trailing space, and the backend stores it trimmed.
        text(e, R.id.et_ordOrderNote, "下午送 ");
        tap(e, R.id.tv_one);
        waitUntil(e::isFinishing);
        assertEquals("编辑成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertEquals("L2 U102 下午送", o.lineId + " " + o.deliveryUserId + " " + o.note);

        // Delivering RESULT_OK to the detail screen makes it reload, showing the new line, courier
        // and note.
        shadowOf(d).receiveResult(req, Activity.RESULT_OK, null);
        waitUntil(() -> textOf(root(d), R.id.tv_deliver).equals("配送信息：西线【李师傅】"));
        assertEquals("下午送", textOf(root(d), R.id.tv_ordOrderNote));

        EditOrderDetailsActivity again = start(EditOrderDetailsActivity.class, req);
        waitUntil(() -> textOf(root(again), R.id.tv_set_line).equals("西线"));
        tap(again, R.id.tv_set_line);
        // With a line already set, tapping the line field leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void voidAnUnpaidOrderWithAPickedOrTypedReason() {
        login("operate");
        OrderListActivity a = start(OrderListActivity.class);
        ListView lv = tab(a, 0, "DD100001", "DD100002");
        row(lv, 1).findViewById(R.id.orderListVoid).performClick();
        PopupWindow pw = shadowOf(app).getLatestPopupWindow();
        View p = pw.getContentView();
        // Pressing next with no reason chosen only toasts. After the first reason row, next asks
        // for typed text.
        p.findViewById(R.id.tv_next).performClick();
        assertEquals("请选择原因", toast());
        p.findViewById(R.id.rl_yuanyin).performClick();
        p.findViewById(R.id.tv_next).performClick();
        assertEquals("请输入原因", toast());
        p.findViewById(R.id.rl_buzu).performClick();
        ((TextView) p.findViewById(R.id.et_msg)).setText(" 商户关店 ");
        p.findViewById(R.id.tv_next).performClick();
        waitUntil(() -> "作废成功".equals(toast()));
        assertFalse(pw.isShowing());
        assertEquals(asList("DD100001"), nos(lv));
        assertEquals("VOID 商户关店", backend.state.order("DD100002").status + " " + backend.state.order("DD100002").abnormalNote);

        OrderDetailsActivity d = detail("DD100003");
        tap(d, R.id.orderDetailsVoid);
        View q = shadowOf(app).getLatestPopupWindow().getContentView();
        q.findViewById(R.id.rl_shoushun).performClick();
        q.findViewById(R.id.tv_next).performClick();
        // The detail screen switches to its voided status and shows no actions. The picked row's
        // label becomes the note.
        waitUntil(() -> textOf(root(d), R.id.tv_ordOrderStatusName).equals("已作废"));
        assertEquals("", actions(root(d)));
        assertEquals("货品受损", backend.state.order("DD100003").abnormalNote);
        // The voided tab refreshes only after a pull, and then lists both newly voided orders.
        pull(tab(a, 6, "DD100013"));
        tab(a, 6, "DD100002", "DD100003", "DD100013");
    }

    @Test
    public void voidReplyAfterThePopupWasClosedStillVoidsTheOrder() {
        login("operate");
        ListView lv = tab(start(OrderListActivity.class), 0, "DD100001", "DD100002");
        row(lv, 1).findViewById(R.id.orderListVoid).performClick();
        PopupWindow pw = shadowOf(app).getLatestPopupWindow();
        pw.getContentView().findViewById(R.id.rl_buzu).performClick();
        pw.getContentView().findViewById(R.id.tv_next).performClick();
        // The popup is dismissed before the reply is handled, yet the void still completes and the
        // list updates.
        pw.dismiss();
        waitUntil(() -> "作废成功".equals(toast()));
        assertEquals(asList("DD100001"), nos(lv));

        OrderDetailsActivity d = detail("DD100003");
        tap(d, R.id.orderDetailsVoid);
        pw = shadowOf(app).getLatestPopupWindow();
        pw.getContentView().findViewById(R.id.rl_shoushun).performClick();
        pw.getContentView().findViewById(R.id.tv_next).performClick();
        pw.dismiss();
        waitUntil(() -> textOf(root(d), R.id.tv_ordOrderStatusName).equals("已作废"));
    }

    @Test
    public void lineTapBeforeTheDetailHasLoadedDoesNothing() {
        login("operate");
        // With the backend down, the detail load fails, so the edit screen never gets the order's
        // data.
        backend.down = true;
        EditOrderDetailsActivity e = start(EditOrderDetailsActivity.class, new Intent(app, EditOrderDetailsActivity.class).putExtra("ordOrderNo", "DD100002"));
        settle(100);
        backend.down = false;
        tap(e, R.id.tv_set_line);
        settle(100);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /** Fails one load-more, then loads more again and waits for the list to hold all rows. */
    private void moreAfterAFailure(ListView lv, int all) {
        // The first page holds 10 rows. Once the failed load-more is asked for again, the list
        // must reach all rows.
        waitUntil(() -> rows(lv) == 10);
        loadMoreAfterAFailure(lv);
        waitUntil(() -> rows(lv) == all);
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgainByTheNext() {
        copies("DD100009", 10, 8);
        copies("DD100003", 20, 9);
        login("operate");
        OrderListActivity a = start(OrderListActivity.class);
        // Three paged lists are checked: the finished tab, the dispatch screen and keyword search
        // results.
        moreAfterAFailure(a.mFragment[4].getView().findViewById(R.id.xlv), 12);

        OrderDeliveryConfigActivity c = start(OrderDeliveryConfigActivity.class);
        moreAfterAFailure(c.findViewById(R.id.xlv), 11);

        OrderSearchDetailsActivity r = start(OrderSearchDetailsActivity.class, new Intent(app, OrderSearchDetailsActivity.class).putExtra("keyWords", "DD2000"));
        moreAfterAFailure(r.findViewById(R.id.xlv), 17);
    }

    @Test
    public void dispatchByLineWithTheDefaultOrAReassignedCourier() {
        HomeActivity home = (HomeActivity) login("operate");
        settle(300);
        home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tv_delivery_config).performClick();
        OrderDeliveryConfigActivity c = (OrderDeliveryConfigActivity) next();
        ListView lv = c.findViewById(R.id.xlv);
        waitUntil(() -> nos(lv).equals(asList("DD100003", "DD100004")));
        // Each row shows the line's default courier.
        assertEquals("配送员 / 张师傅", textOf(row(lv, 0), R.id.tv_delivery));
        tap(c, R.id.tv_next);
        // Confirming dispatch with no order selected only toasts, and so does reassigning.
        press(BUTTON_NEGATIVE);
        assertEquals("请选择您要出发的订单", toast());
        tap(c, R.id.tv_reset_persion);
        assertEquals("请选择您要出发的订单", toast());

        tap(c, R.id.tv_select_line);
        // Item 2 of the line dialog narrows the list to DD100004.
        choose(2);
        waitUntil(() -> nos(lv).equals(asList("DD100004")));
        row(lv, 0).findViewById(R.id.iv_select).performClick();
        tap(c, R.id.tv_reset_persion);
        View p = shadowOf(app).getLatestPopupWindow().getContentView();
        ViewGroup users = p.findViewById(R.id.llwl_user);
        // The reassign popup fills its courier list after opening, so the test waits for both
        // entries.
        waitUntil(() -> users.getChildCount() == 2);
        p.findViewById(R.id.tv_next).performClick();
        assertEquals("请选择重新分配-配送员", toast());
        users.getChildAt(1).findViewById(R.id.tv_msg).performClick();
        shadowOf(app).getLatestPopupWindow().dismiss();
        tap(c, R.id.tv_reset_persion);
        p = shadowOf(app).getLatestPopupWindow().getContentView();
        // Clearing toasts lets the same text be seen again, showing that a choice made in a
        // dismissed popup does not carry into a new one.
        ShadowToast.reset();
        p.findViewById(R.id.tv_next).performClick();
        assertEquals("请选择重新分配-配送员", toast());
        ((ViewGroup) p.findViewById(R.id.llwl_user)).getChildAt(0).findViewById(R.id.tv_msg).performClick();
        p.findViewById(R.id.tv_next).performClick();
        assertEquals("确定更改为配送员 张师傅 配送,出发后不可更改？", message(dialog()));
        press(BUTTON_NEGATIVE);
        // Dispatch with the reassigned courier removes the order from the list and sets DELIVERY
        // with courier U101.
        waitUntil(() -> rows(lv) == 0);
        assertEquals("订单出发成功", toast());
        assertEquals("DELIVERY U101", backend.state.order("DD100004").status + " " + backend.state.order("DD100004").deliveryUserId);

        // Approving DD100001 in the backend puts it on the first line's list next to DD100003.
        backend.state.order("DD100001").status = "APPROVED";
        tap(c, R.id.tv_select_line);
        choose(0);
        waitUntil(() -> nos(lv).equals(asList("DD100001", "DD100003")));
        ((android.widget.CheckBox) c.findViewById(R.id.cb)).setChecked(true);
        tap(c, R.id.tv_next);
        press(BUTTON_NEGATIVE);
        waitUntil(() -> rows(lv) == 0);
        assertEquals("DELIVERY DELIVERY U101", backend.state.order("DD100001").status + " " + backend.state.order("DD100003").status + " " + backend.state.order("DD100003").deliveryUserId);
    }

    @Test
    public void deliveredOrdersMoveToReceivableOrFinishedAsTheirPaymentSays() {
        login("operate");
        OrderListActivity a = start(OrderListActivity.class);
        ListView lv = tab(a, 2, "DD100005", "DD100006");
        // The unpaid row's first text is its unpaid label, and the paid row has no collect button.
        assertEquals("未收款 送达 退货 收款", actions(row(lv, 0)));
        assertEquals("已收款 送达 退货", actions(row(lv, 1)));
        row(lv, 0).findViewById(R.id.orderListCompleteDelivery).performClick();
        assertEquals("确定该订单已送达DD100005", message(dialog()));
        press(BUTTON_NEGATIVE);
        // Delivery moves the unpaid order to the receivable tab (3).
        tab(a, 2, "DD100006");
        tab(a, 3, "DD100005", "DD100007", "DD100008");
        row(lv, 0).findViewById(R.id.orderListCompleteDelivery).performClick();
        press(BUTTON_NEGATIVE);
        tab(a, 2);
        // The paid order goes to the finished tab (4).
        tab(a, 4, "DD100009", "DD100014", "DD100006", "DD100010", "DD100011");
        assertEquals("操作成功", toast());
    }
}
