/*
 * Checks the first home tab: bulletin figures, the date-range picker, pending order badges,
 * points, quick menu tiles and the screens they open. bulletin() recomputes the expected figures
 * from backend.state orders, and shown() reads the four fields in the same order for comparison.
 * open() must run first, since it sets home and one, which every other helper reads. reload()
 * moves the pager away and back so that page 0 loads again after backend state changes.
 */
package com.brivivo.delivery.place;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.viewpager.widget.ViewPager;

import com.brivivo.delivery.place.ui.activity.MsWebActivity;
import com.brivivo.delivery.place.ui.activity.order.OrderDeliveryConfigActivity;
import com.brivivo.delivery.place.ui.activity.order.OrderListActivity;
import com.brivivo.delivery.place.ui.activity.order.back.BackListActivity;
import com.brivivo.delivery.place.ui.activity.person.PersonActivity;
import com.brivivo.delivery.place.ui.activity.retailOrder.RetailOrderActivity;
import com.brivivo.delivery.place.ui.fragment.HomeFragmentOne;
import com.brivivo.delivery.place.ui.fragment.HomeFragmentTwo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.State.Order;

public class HomeTest extends AppCase {
    /**
     * Set by open(); it is null before that.
     */
    HomeActivity home;
    /**
     * Root view of HomeFragmentOne, which holds the bulletin, badges and menu.
     */
    View one;

    void open(String account) {
        home = (HomeActivity) login(account);
        one = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragmentOne).findFirst().get().getView();
        // Waits until the order count shows its unit, which means the bulletin has loaded.
        waitUntil(() -> textOf(one, R.id.tv_ordOrderTotalNum).endsWith("笔"));
    }

    static long ms(String t) {
        // Parses in the default time zone; a malformed or null time fails the test with an
        // AssertionError.
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t).getTime();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The four bulletin figures for orders created, and payments made, from..to. */
    String bulletin(long from, long to) {
        // An order counts toward the first pair when it is not VOID and was created in [from, to].
        // It counts toward the second pair when it was paid in that range, so an order created and
        // paid inside the range adds to both.
        double total = 0, paid = 0;
        int n = 0, pn = 0;
        for (Order o : backend.state.orders) {
            long c = ms(o.createTime);
            if (!o.status.equals("VOID") && c >= from && c <= to) {
                n++;
                total += SalesTest.total(o);
            }
            // The paid check comes first, so ms never parses the payment time of an unpaid order.
            if (o.paid && ms(o.paymentTime) >= from && ms(o.paymentTime) <= to) { pn++; paid += o.paidAmount; }
        }
        // Same layout as shown(), for example ￥143.00 2笔 ￥77.00 1笔.
        return String.format("￥%.2f %d笔 ￥%.2f %d笔", total, n, paid, pn);
    }

    String shown() {
        return textOf(one, R.id.tv_ordOrderTotalPrice) + " " + textOf(one, R.id.tv_ordOrderTotalNum) + " "
                + textOf(one, R.id.tv_ordCommodityPrice) + " " + textOf(one, R.id.tv_ordCommodityNum);
    }

    /** Sets the latest time picker to the minute of t and confirms. */
    static void pick(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        // Reads the newest alert dialog, whose view holds five NumberPickers in year, month, day,
        // hour, minute order.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup row = (ViewGroup) shadowOf(d).getView();
        int[] f = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
        // Calendar.MONTH counts from 0, so the second picker gets the month plus 1: March, which
        // is 2 in Calendar, is set as 3. Seconds are not picked.
        for (int i = 0; i < f.length; i++) ((NumberPicker) row.getChildAt(i)).setValue(c.get(f[i]) + (i == 1 ? 1 : 0));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirm click's work run, so that the next dialog or the reload is in place.
        settle(0);
    }

    static long minute(long t) {
        // Drops seconds and milliseconds, so 125000 becomes 120000.
        return t - t % 60000;
    }

    static String webUrl(Intent intent) {
        assertEquals(MsWebActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the web screen from the intent to read the URL its WebView loaded.
        MsWebActivity web = Robolectric.buildActivity(MsWebActivity.class, intent).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.ww_web)).getLastLoadedUrl();
    }

    static void tap(View root, int id) {
        // Runs pending main-thread work first, so the view is current before the click.
        settle(0);
        root.findViewById(id).performClick();
    }

    void tap(int id) {
        tap(one, id);
    }

    @Test
    public void bulletinCoversTodayByDefault() {
        open("operate");
        // The default range starts at SalesTest.since(1) and has no upper end.
        assertEquals(bulletin(SalesTest.since(1), Long.MAX_VALUE), shown());
    }

    @Test
    public void pickedRangeReloadsTheBulletinForThatRange() {
        open("partner");
        // Start is 6 hours ago and end 90 minutes ago, both cut to the minute, since the pickers
        // hold no seconds.
        long now = System.currentTimeMillis(), start = minute(now - 6 * 3600000L), end = minute(now - 90 * 60000L);
        tap(R.id.drctv_select_time);
        pick(start);
        pick(end);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(f.format(new Date(start)) + " 至 " + f.format(new Date(end)), textOf(one, R.id.drctv_select_time));
        // The picked end minute includes its last 59999 ms, so an order at 10:30:45 counts when
        // the end is 10:30.
        String expected = bulletin(start, end + 59999);
        waitUntil(() -> shown().equals(expected));
        // The figures must differ from an open-ended range, so a bulletin that ignored the end
        // would fail here.
        assertNotEquals(bulletin(start, Long.MAX_VALUE), expected);
    }

    @Test
    public void endBeforeStartIsRefusedAndKeepsTheBulletin() {
        open("operate");
        String before = shown(), label = textOf(one, R.id.drctv_select_time);
        long now = System.currentTimeMillis();
        tap(R.id.drctv_select_time);
        pick(now);
        // An end an hour before the start is refused; the label and figures stay the same, also
        // after a reload.
        pick(now - 3600000L);
        assertEquals("结束时间不能小于开始时间", toast());
        settle(200);
        assertEquals(label, textOf(one, R.id.drctv_select_time));
        assertEquals(before, shown());
        reload();
        settle(0);
        assertEquals(before, shown());
    }

    @Test
    public void productPageLoadsAPageThatFailedAgain() {
        addProducts(5);
        open("operate");
        // On the product page the list has two extra entries. It shows 10 rows at first and, after
        // the failed page loads again, every product with status 1.
        home.getVp().setCurrentItem(1);
        View two = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragmentTwo).findFirst().get().getView();
        ListView lv = two.findViewById(R.id.xlv);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - 2 == 10);
        loadMoreAfterAFailure(lv);
        waitUntil(() -> lv.getAdapter().getCount() - 2 == backend.state.products.stream().filter(p -> p.status == 1).count());
    }

    /** Swipes to the next page and back, which reloads page 0. */
    void reload() {
        home.getVp().setCurrentItem(1);
        settle(0);
        home.getVp().setCurrentItem(0);
        settle(200);
    }

    @Test
    public void pendingBadgesCountOrdersAndOpenTheirTab() {
        open("operate");
        int[] badges = {R.id.tv_read_approving, R.id.tv_read_approved, R.id.tv_read_delivery, R.id.tv_read_receivable, R.id.tv_read_onvoid};
        String[] status = {"APPROVING", "APPROVED", "DELIVERY", "RECEIVENOPAY", "ONVOID"};
        // Waits for the ONVOID badge before comparing all five badges with backend counts.
        waitUntil(() -> one.findViewById(R.id.tv_read_onvoid).getVisibility() == View.VISIBLE);
        for (int i = 0; i < badges.length; i++) {
            String s = status[i];
            assertEquals(s, backend.state.orders.stream().filter(o -> o.status.equals(s)).count() + "", textOf(one, badges[i]));
        }
        int[] rows = {R.id.rl_approving, R.id.rl_delivery, R.id.rl_Receivable, R.id.rl_onvoid};
        // Tab positions the four rows pass in the position extra; the receivable row opens page 3.
        int[] tabs = {0, 2, 3, 5};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            Intent intent = nextIntent();
            assertEquals(OrderListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(tabs[i], intent.getIntExtra("position", -1));
        }
        tap(R.id.rl_Receivable);
        OrderListActivity list = (OrderListActivity) next();
        settle(200);
        assertEquals(3, ((ViewPager) list.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void aBadgeHidesWhenItsCountDropsToZero() {
        open("operate");
        waitUntil(() -> one.findViewById(R.id.tv_read_onvoid).getVisibility() == View.VISIBLE);
        // Voiding DD100012 must hide the ONVOID badge after a reload while the approving badge
        // stays.
        backend.state.order("DD100012").status = "VOID";
        reload();
        waitUntil(() -> one.findViewById(R.id.tv_read_onvoid).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, one.findViewById(R.id.tv_read_approving).getVisibility());
    }

    @Test
    public void pointsShowForTheStationAndOpenThePointsPage() {
        open("operate");
        waitUntil(() -> one.findViewById(R.id.ll_integral).getVisibility() == View.VISIBLE);
        int points = backend.state.site("S1").integral;
        assertEquals("可用积分\n" + points, textOf(one, R.id.tv_partnerAvailableIntegral));
        // The deduction is points / 100 with two decimals: 1234 points show 12.34.
        assertEquals("预计可抵扣金额(元)\n" + String.format("%.2f", points / 100.0), textOf(one, R.id.tv_deductionAmount));
        tap(R.id.rl_integral);
        // The expected URL uses the first stored token as the login token.
        assertEquals("http://web.shop.example/#/integralQuota?token=" + backend.state.tokens.keySet().iterator().next() + "&isTrial=false", webUrl(nextIntent()));
        // With no points, both the figures and the points row are hidden.
        backend.state.site("S1").integral = 0;
        reload();
        waitUntil(() -> one.findViewById(R.id.ll_integral).getVisibility() == View.GONE);
        assertEquals(View.GONE, one.findViewById(R.id.rl_integral).getVisibility());
    }

    GridView menu() {
        // Gives the grid a measured size and a 1000×1000 layout before its adapter views are read.
        GridView g = one.findViewById(R.id.nsgv);
        g.measure(0, 0);
        g.layout(0, 0, 1000, 1000);
        return g;
    }

    String tile(GridView g, int i) {
        return textOf(g.getAdapter().getView(i, null, g), R.id.tv);
    }

    @Test
    public void quickMenuTilesOpenTheirScreens() {
        open("operate");
        GridView g = menu();
        assertEquals(5, g.getAdapter().getCount());
        // null marks the tile that switches the pager to page 2 instead of starting a screen;
        // index 4 is the privilege web page.
        Class<?>[] screens = {OrderListActivity.class, null, BackListActivity.class, RetailOrderActivity.class, MsWebActivity.class};
        for (int i = 0; i < 5; i++) {
            g.getAdapter().getView(i, null, g).findViewById(R.id.tv).performClick();
            if (screens[i] == null) {
                assertEquals("代下单", tile(g, i));
                assertEquals(2, home.getVp().getCurrentItem());
                assertNull(nextIntent());
            } else {
                Intent intent = nextIntent();
                assertEquals(tile(g, i), screens[i].getName(), intent.getComponent().getClassName());
                if (i == 4) {
                    assertEquals("特权", tile(g, i));
                    assertEquals("http://static.shop.example/pages/myPrerogative/index.html?type=new&host=http://api.shop.example&token="
                            + backend.state.tokens.keySet().iterator().next() + "&isTrial=false", webUrl(intent));
                }
            }
        }
    }

    @Test
    public void trialStationHasNoPrivilegeTile() {
        open("trial");
        GridView g = menu();
        // A trial station gets four tiles, and none of them is the privilege tile.
        assertEquals(4, g.getAdapter().getCount());
        for (int i = 0; i < 4; i++) assertNotEquals("特权", tile(g, i));
    }

    @Test
    public void avatarOpensThePersonalCentre() {
        open("operate");
        // The avatar shows one character of the name that the personal centre shows in full.
        assertEquals("王", textOf(one, R.id.tv_image_msg));
        tap(R.id.rl_head);
        PersonActivity person = (PersonActivity) next();
        waitUntil(() -> textOf(person.getWindow().getDecorView(), R.id.tv_name).equals("王运营"));
    }

    @Test
    public void deliveryConfigOpensTheDispatchOfApprovedOrders() {
        open("partner");
        tap(R.id.tv_delivery_config);
        OrderDeliveryConfigActivity config = (OrderDeliveryConfigActivity) next();
        ListView lv = config.findViewById(R.id.xlv);
        // Counts every approved order in backend state; the list, less its headers and footers,
        // must hold that many rows.
        long approved = backend.state.orders.stream().filter(o -> o.status.equals("APPROVED")).count();
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == approved);
    }
}
