package com.brivivo.delivery.place;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.brivivo.delivery.place.OrdersTest.nos;
import static com.brivivo.delivery.place.OrdersTest.rows;
import static com.brivivo.delivery.place.PaymentTest.button;
import static com.brivivo.delivery.place.PaymentTest.enter;
import static com.brivivo.delivery.place.PaymentTest.orders;
import static com.brivivo.delivery.place.PaymentTest.row;
import static com.brivivo.delivery.place.PaymentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivo.delivery.place.ui.activity.order.OrderDetailsActivity;
import com.brivivo.delivery.place.ui.activity.order.back.BackCreateActivity;
import com.brivivo.delivery.place.ui.fragment.order.DeliveryFragment;
import com.brivivo.delivery.place.ui.fragment.order.FinishedFragment;
import com.brivivo.delivery.place.ui.fragment.order.ReceivableFragment;

import org.junit.Test;

import server.State;

public class ReturnsTest extends AppCase {

    static ListView lines(Activity back) {
        // Waits for the adapter because the lines arrive from the backend after the screen opens.
        ListView lv = back.findViewById(R.id.nslv);
        waitUntil(() -> lv.getAdapter() != null);
        return lv;
    }

    static void setQuantity(ListView lines, int line, String... typed) {
        // Clicking a line's quantity cell opens an entry dialog. Each typed value is entered in
        // turn, so a refused value can be followed by another.
        lines.getAdapter().getView(line, null, lines).findViewById(R.id.tv_shop_number).performClick();
        for (String t : typed) enter(t);
    }

    static void confirm(Activity back, int action, String done) {
        back.findViewById(action).performClick();
        // The negative button is the one that goes ahead in this confirmation, and waiting for the
        // done message shows the backend has answered.
        button(BUTTON_NEGATIVE);
        waitUntil(() -> message().equals(done));
    }

    @Test
    public void partialReturnSendsTheChosenQuantityAndTheOrderShowsIt() {
        Activity list = orders(this, "operate", R.id.rl_delivery);
        row(tab(list, DeliveryFragment.class), "DD100005").findViewById(R.id.orderListChargeBack).performClick();
        Intent req = nextIntent();
        Activity back = start(BackCreateActivity.class, req);
        ListView lines = lines(back);
        assertEquals(2, lines.getAdapter().getCount());
        // Confirming with nothing chosen only asks for a product to be chosen.
        confirm(back, R.id.tv_one, "请选择退货商品");
        setQuantity(lines, 1, "3");
        assertEquals("您最多退货:2 件", toast());
        enter("1");
        // The return amount is one unit at 22.00.
        assertEquals("1.0", textOf(lines.getAdapter().getView(1, null, lines), R.id.tv_shop_number));
        assertEquals("退单金额: ￥22.00", textOf(back, R.id.tv_ordReturnPrice));
        text(back, R.id.et_ordOrderNote, "包装破损");
        confirm(back, R.id.tv_one, "创建退单成功");
        // The positive button closes the success dialog, and the screen returns RESULT_OK.
        button(BUTTON_POSITIVE);
        assertEquals(RESULT_OK, shadowOf(back).getResultCode());
        // Feeding the result to the list refreshes it, and the order now sits under receivable
        // with 3 − 1 = 2 units left.
        shadowOf(list).receiveResult(req, RESULT_OK, null);
        View r = row(tab(list, ReceivableFragment.class), "DD100005");
        assertEquals("共2件商品", textOf(r, R.id.tv_number).trim());
        assertEquals(1, ((ViewGroup) r.findViewById(R.id.ll_icon_group)).getChildCount());
    }

    @Test
    public void wholeOrderReturnIsViewedWithItsLinesAmountReasonAndGifts() {
        // A gift added to the order before the return screen opens must reappear on the return's
        // detail view.
        State.Gift gift = new State.Gift();
        gift.name = "抽纸";
        gift.num = 2;
        backend.state.order("DD100005").gifts.add(gift);
        Activity list = orders(this, "operate", R.id.rl_delivery);
        row(tab(list, DeliveryFragment.class), "DD100005").findViewById(R.id.orderListChargeBack).performClick();
        Intent req = nextIntent();
        Activity back = start(BackCreateActivity.class, req);
        lines(back);
        // With a gift on the order, the full-delivery block is visible.
        assertEquals(View.VISIBLE, back.findViewById(R.id.backCreate_FullDeliveryLayout).getVisibility());
        text(back, R.id.et_ordOrderNote, "商户拒收");
        // tv_two returns the whole order, which then moves to the finished tab.
        confirm(back, R.id.tv_two, "整单退回成功");
        button(BUTTON_POSITIVE);
        shadowOf(list).receiveResult(req, RESULT_OK, null);
        row(tab(list, FinishedFragment.class), "DD100005").findViewById(R.id.orderListCheckChargeBack).performClick();

        Activity view = next();
        ListView returned = lines(view);
        assertEquals("整单退", textOf(view, R.id.tv_ordOrderStatusName));
        assertEquals("退 3 件商品", textOf(view, R.id.tv_ordOrderTotalNum));
        assertEquals("退款金额：￥77.00", textOf(view, R.id.tv_pay_money));
        assertEquals("商户拒收", textOf(view, R.id.tv_ordOrderNote));
        assertEquals("退 x 2", textOf(returned.getAdapter().getView(1, null, returned), R.id.tv_number));
        View g = ((ViewGroup) view.findViewById(R.id.backDetails_FullDeliveryAddLayout)).getChildAt(0);
        assertEquals("抽纸 2", textOf(g, R.id.itemConfirmOrder_fullDeliverName) + " " + textOf(g, R.id.itemConfirmOrder_fullDeliverNum));
    }

    @Test
    public void driverViewsAPartialReturnFromOrderDetails() {
        login("driver2");
        // The driver opens DD100010 directly by number. The details load asynchronously, so the
        // test waits for the completed status.
        Activity d = start(OrderDetailsActivity.class, new Intent(app, OrderDetailsActivity.class).putExtra("ordOrderNo", "DD100010"));
        waitUntil(() -> textOf(d.getWindow().getDecorView(), R.id.tv_ordOrderStatusName).equals("已完成"));
        d.findViewById(R.id.orderDetailsCheckChargeBack).performClick();
        Activity view = next();
        lines(view);
        // DD100010 already carries a partial return, TH100001, of one unit at 22.00.
        assertEquals("退单号：TH100001 部分退", textOf(view, R.id.tv_ordReturnOrderNo) + " " + textOf(view, R.id.tv_ordOrderStatusName));
        assertEquals("退 1 件商品 包装破损", textOf(view, R.id.tv_ordOrderTotalNum) + " " + textOf(view, R.id.tv_ordOrderNote));
        assertEquals("退款金额：￥22.00", textOf(view, R.id.tv_pay_money));
    }

    @Test
    public void returnableOrderIsFoundByNumberAndReturned() {
        GridView tiles = login("operate").findViewById(R.id.nsgv);
        // Position 2 of the home grid opens the returnable-order search.
        tiles.getAdapter().getView(2, null, tiles).findViewById(R.id.tv).performClick();
        Activity search = next();
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入搜索的订单号", toast());
        text(search, R.id.et_search, "DD100010");
        // DD100010 finds nothing returnable, which is shown by the error view.
        search.findViewById(R.id.tv_search).performClick();
        waitUntil(() -> search.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);

        // A prefix search lists several orders, and DD100009 is among them.
        text(search, R.id.et_search, "DD10000");
        search.findViewById(R.id.tv_search).performClick();
        View r = row(search.findViewById(R.id.xlv), "DD100009");
        assertEquals("￥121.00", textOf(r, R.id.tv_ordCommodityPrice));
        assertEquals(0xff666666, ((TextView) r.findViewById(R.id.tv_state)).getCurrentTextColor());
        // Tapping the row's top opens the return screen, where the whole-order return button is
        // hidden.
        r.findViewById(R.id.ll_top).performClick();
        Activity back = next();
        assertEquals(View.INVISIBLE, back.findViewById(R.id.tv_two).getVisibility());
        setQuantity(lines(back), 0, "1");
        assertEquals("退单金额: ￥88.00", textOf(back, R.id.tv_ordReturnPrice));
        confirm(back, R.id.tv_one, "创建退单成功");
        button(BUTTON_POSITIVE);
        assertEquals(true, back.isFinishing());

        // Once returned, DD100009 no longer shows in the search.
        text(search, R.id.et_search, "DD100009");
        search.findViewById(R.id.tv_search).performClick();
        waitUntil(() -> search.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void failedLoadMoreOfReturnableOrdersIsAskedAgain() {
        // The search below must find twelve orders whose numbers start with DD2000, the last row
        // being DD200021; copies supplies them from DD100009.
        copies("DD100009", 10, 12);
        GridView tiles = login("operate").findViewById(R.id.nsgv);
        tiles.getAdapter().getView(2, null, tiles).findViewById(R.id.tv).performClick();
        Activity search = next();
        text(search, R.id.et_search, "DD2000");
        search.findViewById(R.id.tv_search).performClick();
        ListView lv = search.findViewById(R.id.xlv);
        // The first page holds ten rows, and the other two appear only after the failed next-page
        // load is asked again.
        waitUntil(() -> rows(lv) == 10);
        loadMoreAfterAFailure(lv);
        waitUntil(() -> rows(lv) == 12);
        assertEquals("DD200021", nos(lv).get(11));
    }
}
