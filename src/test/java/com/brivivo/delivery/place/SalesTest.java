/*
 * Checks the sales screens against figures recomputed from the in-process backend's state. These
 * cover home counts of new merchants and order amounts per day, week and month, the performance
 * screen, the maintenance schedule and its pie chart, product-list paging and the statistics
 * icons. since gives the period start and total an order's amount. figures and performance rebuild
 * what a screen should show for one owner, or for all merchants when owner is null. texts reads
 * ids in the same order, so whole lists can be compared, and tests wait until screen text equals
 * the recomputed list.
 */
package com.brivivo.delivery.place;

import static com.brivivo.delivery.place.HomeTest.ms;
import static com.brivivo.delivery.place.HomeTest.tap;
import static com.brivivo.delivery.place.HomeTest.webUrl;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brivivo.delivery.place.ui.activity.sell.CommoditySellListActivity;
import com.brivivo.delivery.place.ui.activity.sell.MerchantSellListActivity;
import com.brivivo.delivery.place.ui.activity.sell.SaleAchievementActivity;
import com.brivivo.delivery.place.ui.activity.sell.SaleMaintainActivity;
import com.brivivo.delivery.place.ui.activity.sell.SaleScheduleActivity;
import com.brivivo.delivery.place.ui.fragment.HomeFragmentFour;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.State.Merchant;
import server.State.Order;
import server.State.OrderLine;

public class SalesTest extends AppCase {

    /** Start of today (1), this week (2) or this month (3). */
    static long since(int type) {
        Calendar c = Calendar.getInstance();
        // Making Monday the first day keeps the DAY_OF_WEEK set below inside the current week.
        // With a Sunday-first week, that set on a Sunday would move to the following Monday.
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Type 1 keeps today's midnight, 2 moves back to this week's Monday and 3 to the first of
        // the month; any other value acts like 1.
        if (type == 2) c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (type == 3) c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    List<Merchant> merchants(String owner) {
        // A null owner keeps every merchant; otherwise only merchants whose ownerId matches are
        // kept.
        return backend.state.merchants.stream().filter(m -> owner == null || owner.equals(m.ownerId)).collect(Collectors.toList());
    }

    static double total(Order o) {
        double g = 0;
        // Only units not returned count, so price 22.00 with qty 2 and 1 returned gives 22.00. The
        // reduction then comes off, and the result never goes below 0.
        for (OrderLine l : o.lines) g += l.price * (l.qty - l.returned);
        return Math.max(0, g - o.reduction);
    }

    /** New merchants and order totals for today, this week and this month, as the home screens show them. */
    List<String> figures(String owner) {
        List<String> out = new ArrayList<>();
        // ids fixes which merchants' orders count, while the new-merchant count is taken per
        // period below.
        Set<String> ids = merchants(owner).stream().map(m -> m.mchId).collect(Collectors.toSet());
        for (int t = 1; t <= 3; t++) {
            long from = since(t);
            out.add("" + merchants(owner).stream().filter(m -> ms(m.createTime) >= from).count());
            // VOID orders are left out, and amounts use two decimals to match the screen, so 55.0
            // becomes "55.00".
            out.add(String.format("%.2f", backend.state.orders.stream().filter(o -> ids.contains(o.mchId) && !o.status.equals("VOID") && ms(o.createTime) >= from).mapToDouble(SalesTest::total).sum()));
        }
        return out;
    }

    static List<String> texts(View root, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(textOf(root, id));
        return out;
    }

    @Test
    public void salerHomeShowsOwnFiguresAndMerchantsToMaintain() {
        Activity sell = login("saler");
        View root = sell.getWindow().getDecorView();
        // mchFeedbackTime is a flag here, and merchants without it still need maintenance.
        long toMaintain = merchants("U105").stream().filter(m -> !m.mchFeedbackTime).count();
        waitUntil(() -> textOf(root, R.id.maintainMerchantNum).equals("" + toMaintain)
                && figures("U105").equals(texts(root, R.id.dayNewMerchant, R.id.dayPrice, R.id.weekNewMerchant, R.id.weekPrice, R.id.monthNewMerchant, R.id.monthPrice)));
        // The owner's figures must differ from the all-merchant ones, or the filter by U105 would
        // go unchecked.
        assertNotEquals(figures(null), figures("U105"));
    }

    View four(Activity home) {
        // The statistics page is the HomeFragmentFour among the home activity's fragments; get()
        // throws if none is attached.
        return ((HomeActivity) home).getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragmentFour).findFirst().get().getView();
    }

    @Test
    public void stationStatisticsCoverAllMerchantsAndOpenPerformance() {
        View four = four(login("partner"));
        int[] ids = {R.id.fmStatistics_dayNewMerchant, R.id.fmStatistics_dayPrice, R.id.fmStatistics_weekNewMerchant, R.id.fmStatistics_weekPrice,
                R.id.fmStatistics_monthNewMerchant, R.id.fmStatistics_monthPrice};
        // The partner's statistics cover all merchants, so the expected list uses a null owner.
        waitUntil(() -> texts(four, ids).equals(figures(null)));
        tap(four, R.id.fmStatistics_achievementLayout);
        SaleAchievementActivity a = (SaleAchievementActivity) next();
        // The performance screen opens on the day period.
        waitUntil(() -> textOf(a.getWindow().getDecorView(), R.id.saleMerchantDevelopmentVolume).equals(performance(null, 1).get(0)));
    }

    /** Development, activation and the old merchants' offline turnover since the start of the period. */
    List<String> performance(String owner, int type) {
        long from = since(type);
        Set<String> ids = merchants(owner).stream().map(m -> m.mchId).collect(Collectors.toSet());
        // first maps each merchant to its earliest non-void order, and a merchant counts as
        // activated in the period when that order falls inside it.
        Map<String, Order> first = new HashMap<>();
        for (Order o : backend.state.orders)
            if (ids.contains(o.mchId) && !o.status.equals("VOID") && (!first.containsKey(o.mchId) || ms(first.get(o.mchId).createTime) > ms(o.createTime)))
                first.put(o.mchId, o);
        double oldOffline = 0;
        // Old offline turnover sums paid cash orders in the period that are not the merchant's
        // first order, compared by identity. For example, a merchant's second cash order of 40.00,
        // paid today, adds 40.00.
        for (Order o : backend.state.orders)
            if (ids.contains(o.mchId) && o.paid && ms(o.createTime) >= from && first.get(o.mchId) != o && o.paymentMethod.equals("CASH")) oldOffline += o.paidAmount;
        // Returns the development count, activation count and turnover, in the order the screen's
        // ids are read.
        return Arrays.asList("" + merchants(owner).stream().filter(m -> ms(m.createTime) >= from).count(),
                "" + first.values().stream().filter(o -> ms(o.createTime) >= from).count(), String.format("%.2f", oldOffline));
    }

    @Test
    public void performanceFollowsDayWeekAndMonth() {
        tap(login("saler").getWindow().getDecorView(), R.id.achievementLayout);
        SaleAchievementActivity a = (SaleAchievementActivity) next();
        View root = a.getWindow().getDecorView();
        // Index 0 is unused so that each period type indexes its own radio button.
        int[] radios = {0, R.id.achievement_dayRadio, R.id.achievement_weekRadio, R.id.achievement_monthRadio};
        for (int type : new int[]{1, 3, 2}) {
            // Day is the screen's starting period, so it needs no click.
            if (type != 1) root.findViewById(radios[type]).performClick();
            List<String> expected = performance("U105", type);
            waitUntil(() -> texts(root, R.id.saleMerchantDevelopmentVolume, R.id.saleActivationQuantity, R.id.saleOldOfflineTurnover).equals(expected));
        }
        // Day and month must differ, or the loop could pass without the radios having any effect.
        assertNotEquals(performance("U105", 1), performance("U105", 3));
    }

    @Test
    public void productListLoadsAPageThatFailedAgain() {
        // With five more products, the list needs more than one page of ten.
        addProducts(5);
        login("saler");
        View root = start(CommoditySellListActivity.class).getWindow().getDecorView();
        ListView lv = root.findViewById(R.id.xlv);
        // The count minus 2 leaves out the list's one header and one footer view.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - 2 == 10);
        loadMoreAfterAFailure(lv);
        // After the failed load is retried, every backend product is listed.
        waitUntil(() -> lv.getAdapter().getCount() - 2 == backend.state.products.size());
    }

    static String row(ListView lv, int i, int id) {
        return textOf(lv.getAdapter().getView(i, null, lv), id);
    }

    @Test
    public void scheduleShowsMaintainedShareAndGoesOnToMaintain() {
        tap(login("saler").getWindow().getDecorView(), R.id.scheduleLayout);
        SaleScheduleActivity schedule = (SaleScheduleActivity) next();
        View root = schedule.getWindow().getDecorView();
        List<Merchant> mine = merchants("U105");
        long done = mine.stream().filter(m -> m.mchFeedbackTime).count();
        // The three fields show total, maintained and not maintained, so 3 of 4 maintained shows
        // 4, 3 and 1.
        waitUntil(() -> texts(root, R.id.schedule_total, R.id.schedule_isMaintain, R.id.schedule_noMaintain).equals(Arrays.asList("" + mine.size(), "" + done, "" + (mine.size() - done))));
        List<PieEntry> slices = ((PieChart) root.findViewById(R.id.chart)).getData().getDataSet().getEntries();
        // Slice 0 is the maintained share and slice 1 the rest, giving 0.75 and 0.25 for 3 of 4.
        assertEquals((float) done / mine.size(), slices.get(0).getValue(), 1e-6);
        assertEquals((float) (mine.size() - done) / mine.size(), slices.get(1).getValue(), 1e-6);

        tap(root, R.id.schedule_goMaintain);
        MerchantSellListActivity list = (MerchantSellListActivity) next();
        ListView lv = list.findViewById(R.id.xlv);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
        int m2 = -1;
        // Rows are read between the header and footer, and each must show the maintain button
        // labelled by its merchant's flag.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            String name = row(lv, i, R.id.tv_partnerName);
            Merchant m = backend.state.merchants.stream().filter(x -> x.name.equals(name)).findFirst().get();
            View maintain = lv.getAdapter().getView(i, null, lv).findViewById(R.id.itemMerchant_maintain);
            assertEquals(View.VISIBLE, maintain.getVisibility());
            assertEquals(name, m.mchFeedbackTime ? "已维护" : "立即维护", ((android.widget.TextView) maintain).getText().toString());
            // M2 must be among the rows, otherwise m2 stays -1 and the click below fails.
            if (m.mchId.equals("M2")) m2 = i;
        }
        lv.getAdapter().getView(m2, null, lv).findViewById(R.id.itemMerchant_maintain).performClick();
        Intent intent = nextIntent();
        assertEquals("M2", intent.getStringExtra("mchId"));
        // The intent captured from the click is used to build the maintain screen directly.
        SaleMaintainActivity maintain = Robolectric.buildActivity(SaleMaintainActivity.class, intent).setup().get();
        text(maintain, R.id.maintain_edit, "想要新品");
        maintain.findViewById(R.id.maintain_btn).performClick();
        waitUntil(maintain::isFinishing);
        // After the list gets RESULT_OK, the schedule must count M2 as maintained: maintained
        // rises by one and not maintained falls by one.
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
        waitUntil(() -> textOf(root, R.id.schedule_isMaintain).equals("" + (done + 1)));
        assertEquals("" + (mine.size() - done - 1), textOf(root, R.id.schedule_noMaintain));
        assertEquals((float) (done + 1) / mine.size(), ((PieChart) root.findViewById(R.id.chart)).getData().getDataSet().getEntries().get(0).getValue(), 1e-6);
    }

    @Test
    public void scheduleWithoutMerchantsShowsZerosAndNoChart() {
        // Giving every merchant to U104 leaves the manager with none, so all counts are 0 and the
        // chart gets no data.
        for (Merchant m : backend.state.merchants) m.ownerId = "U104";
        tap(login("manager").getWindow().getDecorView(), R.id.scheduleLayout);
        View root = next().getWindow().getDecorView();
        waitUntil(() -> texts(root, R.id.schedule_total, R.id.schedule_isMaintain, R.id.schedule_noMaintain).equals(Arrays.asList("0", "0", "0")));
        assertNull(((PieChart) root.findViewById(R.id.chart)).getData());
    }

    @Test
    public void statisticsIconsOpenTheOrderAndDeliveryPages() {
        View four = four(login("partner"));
        // The token is the first one the backend holds, followed by isTrial=false. Both icons must
        // open web pages whose address ends with this query.
        String token = "?token=" + backend.state.tokens.keySet().iterator().next() + "&isTrial=false";
        tap(four, R.id.iv_new_order_count);
        assertEquals("http://web.shop.example/#/orderStatisitc" + token, webUrl(nextIntent()));
        tap(four, R.id.iv_new_back_order_count);
        assertEquals("http://web.shop.example/#/sendStatisitc" + token, webUrl(nextIntent()));
    }
}
