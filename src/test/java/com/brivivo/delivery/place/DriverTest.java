/*
 * Exercises the driver's screens as driver1 against the test backend. It covers home counts, the
 * lists of my orders by status, departing orders from list, detail and search, payment SMS and the
 * statistics links. Each test sets order statuses in backend.state through status() before opening
 * a screen, so the loaded lists and counts reflect that state. list() waits for the exact order
 * numbers in order, and confirmations are accepted with the dialog's negative button.
 */
package com.brivivo.delivery.place;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static com.brivivo.delivery.place.OrdersTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brivivo.delivery.place.ui.activity.MsWebActivity;
import com.brivivo.delivery.place.ui.activity.driver.DriverActivity;
import com.brivivo.delivery.place.ui.activity.driver.DriverDetailActivity;
import com.brivivo.delivery.place.ui.activity.driver.DriverListActivity;
import com.brivivo.delivery.place.ui.activity.order.OrderDetailsActivity;
import com.brivivo.delivery.place.ui.activity.order.OrderSearchActivity;
import com.brivivo.delivery.place.ui.activity.promotion.PromotionSearchActivity;
import com.brivivo.delivery.place.ui.activity.sell.CommoditySellListActivity;
import com.brivivo.delivery.place.ui.activity.sell.MerchantSellListActivity;

import org.junit.Test;

public class DriverTest extends AppCase {

    void status(String no, String status) {
        // Must run before the screen showing the order loads, since lists take statuses from the
        // backend at load time.
        backend.state.order(no).status = status;
    }

    DriverActivity home() {
        // Logs in as the driver and gives the home counts time to load.
        DriverActivity d = (DriverActivity) login("driver1");
        settle(300);
        return d;
    }

    /** Opens one of my lists from the driver home and waits for its rows. */
    ListView list(DriverActivity home, int rowId, String... want) {
        // want is compared in list order, so it must follow the order the screen sorts rows in.
        tap(home, rowId);
        ListView lv = next().findViewById(R.id.xlv);
        waitUntil(() -> nos(lv).equals(asList(want)));
        return lv;
    }

    static String header(Activity a) {
        // Joins the count and amount fields with a space, in the form the header assertions
        // expect.
        return textOf(root(a), R.id.tv_number) + " " + textOf(root(a), R.id.tv_price);
    }

    @Test
    public void homeShowsMyPendingCountsStationAndName() {
        // With DD100001 approved, the home shows 2 orders waiting and 1 in delivery for this
        // driver.
        status("DD100001", "APPROVED");
        DriverActivity d = home();
        View v = root(d);
        waitUntil(() -> textOf(v, R.id.tv_peisong).equals("待配送(2)"));
        assertEquals("配送中(1)", textOf(v, R.id.tv_peisongzhong));
        assertEquals("张师傅 师傅 城东合伙人", textOf(v, R.id.tv_name) + " " + textOf(v, R.id.tv_image_msg) + " " + textOf(v, R.id.tv_partnerName));
    }

    @Test
    public void myListShowsCountAndAmountAndOpensTheDetailWithMyActions() {
        // Putting DD100003 into delivery gives two rows. This list has no selection box, and its
        // detail offers three actions.
        status("DD100003", "DELIVERY");
        DriverActivity home = home();
        ListView lv = list(home, R.id.rl_DELIVERY, "DD100005", "DD100003");
        DriverListActivity l = (DriverListActivity) lv.getContext();
        assertEquals("配送中订单\n2单 应收金额\n￥209.00", header(l));
        assertEquals("￥77.00", textOf(row(lv, 0), R.id.tv_ordCommodityPrice));
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.iv_select).getVisibility());

        row(lv, 0).findViewById(R.id.rl_group).performClick();
        OrderDetailsActivity d = (OrderDetailsActivity) next();
        waitUntil(() -> actions(root(d)).equals("退货 收款 送达"));
        // Completing delivery moves DD100005 to RECEIVENOPAY, which leaves only the collect
        // action.
        tap(d, R.id.orderDetailsCompleteDelivery);
        press(BUTTON_NEGATIVE);
        waitUntil(() -> textOf(root(d), R.id.tv_ordOrderStatusName).equals("待收款"));
        assertEquals("收款", actions(root(d)));
        assertEquals("RECEIVENOPAY", backend.state.order("DD100005").status);
    }

    @Test
    public void departWithSelectedOrAllApprovedOrders() {
        status("DD100001", "APPROVED");
        DriverActivity home = home();
        ListView lv = list(home, R.id.rl_APPROVED, "DD100001", "DD100003");
        Activity l = (Activity) lv.getContext();
        // Departing with nothing selected and select-all off is refused with a toast.
        tap(l, R.id.tv_next);
        press(BUTTON_NEGATIVE);
        assertEquals("请选择您要出发的订单", toast());
        // Selecting row 1 departs only DD100003; DD100001 stays approved.
        row(lv, 1).findViewById(R.id.iv_select).performClick();
        tap(l, R.id.tv_next);
        press(BUTTON_NEGATIVE);
        waitUntil(() -> nos(lv).equals(asList("DD100001")));
        assertEquals("订单出发成功", toast());
        assertEquals("DELIVERY APPROVED", backend.state.order("DD100003").status + " " + backend.state.order("DD100001").status);
        ((CheckBox) l.findViewById(R.id.cb)).setChecked(true);
        // With the all box checked the remaining order departs. Once the list is empty, the button
        // only reports that nothing is left.
        tap(l, R.id.tv_next);
        press(BUTTON_NEGATIVE);
        waitUntil(() -> rows(lv) == 0);
        assertEquals("DELIVERY", backend.state.order("DD100001").status);
        tap(l, R.id.tv_next);
        assertEquals("没有待出发的订单啦！", toast());
    }

    @Test
    public void departOneOrderFromItsDetail() {
        login("driver1");
        // Opens the detail of an approved order directly. Its only action is depart, and after
        // confirming no action is left.
        OrderDetailsActivity d = start(OrderDetailsActivity.class, new Intent(app, OrderDetailsActivity.class).putExtra("ordOrderNo", "DD100003"));
        waitUntil(() -> actions(root(d)).equals("出发"));
        tap(d, R.id.orderDetailsDepart);
        assertEquals("确定出发订单吗？", message(dialog()));
        press(BUTTON_NEGATIVE);
        waitUntil(() -> "订单出发成功".equals(toast()));
        assertEquals("", actions(root(d)));
        assertEquals("DELIVERY", backend.state.order("DD100003").status);
    }

    @Test
    public void receivableListSendsThePaymentSms() {
        status("DD100005", "RECEIVENOPAY");
        DriverActivity home = home();
        ListView lv = list(home, R.id.rl_Receivable, "DD100005", "DD100007");
        assertEquals("待收款订单\n2单 应收金额\n￥143.00", header((Activity) lv.getContext()));
        row(lv, 1).findViewById(R.id.itemDriver_sendMess).performClick();
        waitUntil(() -> "已向商户发送付款短信".equals(toast()));
        // The order is marked paid after the list has loaded, yet the send button reports it paid,
        // so the check is made at tap time.
        backend.state.order("DD100005").paid = true;
        row(lv, 0).findViewById(R.id.itemDriver_sendMess).performClick();
        assertEquals("订单DD100005已付款", message(dialog()));
    }

    @Test
    public void searchMyReceivableOrdersFromTheirList() {
        status("DD100003", "RECEIVENOPAY");
        DriverActivity home = home();
        ListView lv = list(home, R.id.rl_Receivable, "DD100003", "DD100007");
        ((Activity) lv.getContext()).findViewById(R.id.head_right_img).performClick();
        // The search screen opened from the list hides its order-list section. The keyword finds
        // both receivable orders, totalling ￥198.00.
        OrderSearchActivity s = (OrderSearchActivity) next();
        assertEquals(View.GONE, s.findViewById(R.id.ll_order_list).getVisibility());
        text(s, R.id.et_keyWords, "老王");
        tap(s, R.id.tv_save);
        DriverDetailActivity r = (DriverDetailActivity) next();
        ListView found = r.findViewById(R.id.xlv);
        waitUntil(() -> nos(found).equals(asList("DD100003", "DD100007")));
        assertEquals("待收款订单\n2单 应收金额\n￥198.00", header(r));
        row(found, 0).findViewById(R.id.rl_group).performClick();
        assertEquals("DD100003", nextIntent().getStringExtra("ordOrderNo"));
    }

    @Test
    public void departFromTheSearchResults() {
        status("DD100001", "APPROVED");
        DriverActivity home = home();
        ListView lv = list(home, R.id.rl_APPROVED, "DD100001", "DD100003");
        ((Activity) lv.getContext()).findViewById(R.id.head_right_img).performClick();
        OrderSearchActivity s = (OrderSearchActivity) next();
        // An empty search lists both approved orders with selection boxes, and select-all departs
        // both.
        tap(s, R.id.tv_save);
        DriverDetailActivity r = (DriverDetailActivity) next();
        ListView found = r.findViewById(R.id.xlv);
        waitUntil(() -> rows(found) == 2);
        assertEquals(View.VISIBLE, row(found, 0).findViewById(R.id.iv_select).getVisibility());
        ((CheckBox) r.findViewById(R.id.cb)).setChecked(true);
        tap(r, R.id.tv_next);
        press(BUTTON_NEGATIVE);
        waitUntil(() -> rows(found) == 0);
        assertEquals("订单出发成功", toast());
        assertEquals("DELIVERY DELIVERY", backend.state.order("DD100001").status + " " + backend.state.order("DD100003").status);
    }

    @Test
    public void statisticsPageAndLinksOpenTheirScreens() {
        DriverActivity home = home();
        tap(home, R.id.rl_order_count);
        MsWebActivity web = (MsWebActivity) next();
        // The URL must carry the login token and end with the read-only and non-trial flags.
        String url = shadowOf((WebView) web.findViewById(R.id.ww_web)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://web.shop.example/#/deliveryStatisitc?token=") && url.endsWith("&readonly=true&isTrial=false"));
        // Each link, tapped in turn, must start the screen at the same index.
        int[] links = {R.id.rl_one, R.id.rl_two, R.id.driverPromotionSearchLayout};
        Class<?>[] screens = {CommoditySellListActivity.class, MerchantSellListActivity.class, PromotionSearchActivity.class};
        for (int i = 0; i < links.length; i++) {
            tap(home, links[i]);
            assertEquals(screens[i].getName(), nextIntent().getComponent().getClassName());
        }
        tap(home, R.id.rl_three);
        OrderSearchActivity s = (OrderSearchActivity) next();
        // Keyword search from the statistics entry hides this row, and its result rows offer no
        // actions.
        assertEquals(View.GONE, s.findViewById(R.id.rl_line).getVisibility());
        text(s, R.id.et_keyWords, "鲜果坊");
        tap(s, R.id.tv_save);
        ListView lv = next().findViewById(R.id.xlv);
        waitUntil(() -> nos(lv).equals(asList("DD100006", "DD100010")));
        assertEquals("", actions(row(lv, 0)));
    }

    @Test
    public void failedLoadMoreOfMyOrdersIsAskedAgain() {
        // Gives enough orders in delivery for a second page: 10 on the first, 13 in all.
        copies("DD100005", 10, 12);
        DriverActivity home = home();
        tap(home, R.id.rl_DELIVERY);
        Activity l = next();
        ListView lv = l.findViewById(R.id.xlv);
        waitUntil(() -> rows(lv) == 10);
        // With the backend down, load-more fails and shows the error layout. The next load-more
        // after recovery brings the remaining rows and hides the layout.
        backend.down = true;
        more(lv);
        waitUntil(() -> l.findViewById(R.id.error_data_layout).getVisibility() == View.VISIBLE);
        backend.down = false;
        more(lv);
        waitUntil(() -> rows(lv) == 13);
        assertEquals(View.GONE, l.findViewById(R.id.error_data_layout).getVisibility());
    }
}
