/*
 * Robolectric tests for the promotion list and detail screens reached from the sales, driver and
 * operator home screens. search opens the list and stores its RecyclerView in the list field,
 * which open then reads, so search must run first. Promotion times are written relative to the
 * current clock with time, so a test can move a promotion between its before-start, running and
 * ended phases by editing backend state and then refreshing or letting simulated time pass. The
 * other tests cover adding a promoted product to a merchant's cart from a popup and how the web
 * activities treat links to other hosts.
 */
package com.brivivo.delivery.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.brivivo.delivery.place.app.AppConfig;
import com.brivivo.delivery.place.ui.activity.MsWeb2Activity;
import com.brivivo.delivery.place.ui.activity.MsWebActivity;
import com.brivivo.delivery.place.ui.activity.promotion.PromotionDetailsActivity;
import com.brivivo.delivery.place.ui.fragment.HomeFragmentFour;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import server.State;

public class PromotionsTest extends AppCase {

    /**
     * A RecyclerView creates view holders only after measure and layout, so it is laid out at an
     * exact 1080 × 6000 size first; a position with no bound holder makes
     * findViewHolderForAdapterPosition return null and this throws.
     */
    static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Formats now plus fromNow milliseconds in the server's time format; a negative offset gives a
     * past time.
     */
    static String time(long fromNow) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + fromNow));
    }

    static String s(Activity a, int id) {
        return textOf(a.getWindow().getDecorView(), id);
    }

    /**
     * Set by search and read by open.
     */
    RecyclerView list;

    // opens the promotion list from a home screen's view and waits for it
    Activity search(View entry) throws InterruptedException {
        entry.performClick();
        Activity a = next();
        list = a.findViewById(R.id.salePromotionSearchRecycler);
        waitUntil(() -> list.getAdapter() != null);
        return a;
    }

    Activity open(int i) {
        row(list, i).performClick();
        Activity d = next();
        // The date layout becomes visible only once the detail has loaded, so it serves as the
        // ready signal.
        waitUntil(() -> d.findViewById(R.id.PromotionDetailDateLayout).getVisibility() == View.VISIBLE);
        return d;
    }

    @Test
    public void salesHomeListsPromotionsAndOneShowsItsRulesTiersProductsAndPages() throws Exception {
        Activity sell = login("saler");
        search(sell.findViewById(R.id.salePromotionSearchLayout));
        assertEquals(3, list.getAdapter().getItemCount());
        View r = row(list, 1);
        State.Promotion p = backend.state.promotion(2);
        // The five row fields are joined without separators and compared to the backend
        // promotion's own times.
        assertEquals("饮料满赠（满赠）饮料满60赠抽纸2包" + p.startTime + p.endTime, textOf(r, R.id.itemSalePromotionSearch_eventName)
                + textOf(r, R.id.itemSalePromotionSearch_eventTypeName) + textOf(r, R.id.itemSalePromotionSearch_description)
                + textOf(r, R.id.itemSalePromotionSearch_startTime) + textOf(r, R.id.itemSalePromotionSearch_endTime));

        r.performClick();
        Intent intent = nextIntent();
        // The promotion id travels as an Integer extra named eventId.
        assertEquals(Integer.valueOf(2), intent.getExtras().get("eventId"));
        // Robolectric records the intent without starting the activity, so the detail is started
        // from it by hand.
        Activity d = start(PromotionDetailsActivity.class, intent);
        waitUntil(() -> d.findViewById(R.id.PromotionDetailDateLayout).getVisibility() == View.VISIBLE);
        assertEquals("饮料满赠", s(d, R.id.PromotionDetailTitle));
        assertEquals(p.rule, s(d, R.id.PromotionDetail_rulesText));
        // The date range shows only the first 10 characters of each time, the date part.
        assertEquals(p.startTime.substring(0, 10) + "~" + p.endTime.substring(0, 10), s(d, R.id.PromotionDetailDate));
        assertEquals("距结束", s(d, R.id.PromotionDetailCountDown_text));
        // Whole hours left are 24 × days + hours; 2 days and 23 hours give 71.
        int hoursLeft = 24 * Integer.parseInt(s(d, R.id.itemCountDown_Day)) + Integer.parseInt(s(d, R.id.itemCountDown_Hour));
        assertTrue(hoursLeft == 71 || hoursLeft == 72); // ends 72 h after the stand-in started

        View tier = ((android.view.ViewGroup) d.findViewById(R.id.PromotionDetail_discountLayout)).getChildAt(0);
        assertEquals("满赠 满60.00元赠抽纸2件", textOf(tier, R.id.itemPromotionDetailsDiscount_name) + " " + textOf(tier, R.id.itemPromotionDetailsDiscount_desc));
        RecyclerView codes = tier.findViewById(R.id.itemPromotionDetailsDiscount_recycler);
        assertEquals("橙汁饮料", textOf(row(codes, 1), R.id.itemPromotionDetailsDiscountSsu_text));
        row(codes, 1).findViewById(R.id.itemPromotionDetailsDiscountSsu_text).performClick();
        // A product code inside a tier opens its page with only the ssuCode parameter.
        assertTrue(nextIntent().getStringExtra("webUrl").endsWith("/goodsDetails?ssuCode=SSU1005"));

        RecyclerView products = d.findViewById(R.id.PromotionDetailRecycler);
        waitUntil(() -> products.getAdapter() != null);
        assertEquals(2, products.getAdapter().getItemCount());
        View first = row(products, 0);
        assertTrue((textOf(first, R.id.itemPromotionDetails_ssuName) + " "
                + textOf(first, R.id.itemPromotionDetailsEventMark) + " " + textOf(first, R.id.itemPromotionDetails_sellingPrice)).startsWith("矿泉水 满赠 线上价：￥22.0"));
        // The detail was opened without showAdd, so add-to-cart buttons are hidden.
        assertEquals(View.GONE, first.findViewById(R.id.itemPromotionDetails_addCart).getVisibility());
        first.performClick();
        String url = shadowOf((WebView) next().findViewById(R.id.ww_web)).getLastLoadedUrl();
        assertTrue(url, url.contains("/goodsDetails?ssuCode=SSU1004&token=") && url.endsWith("&readonly=true&isTrial=false"));
    }

    // opens, from a driver's list, the third promotion set to start 10 s from now
    Activity startsIn10s(State.Promotion p) throws InterruptedException {
        search(login("driver1").findViewById(R.id.driverPromotionSearchLayout));
        // The start time is changed after the list has loaded, so the detail fetched by open reads
        // the new time.
        p.startTime = time(10000);
        return open(2);
    }

    @Test
    public void countdownRunsFromTheServersTimeAndTurnsToTheEndWhenTheStartComes() throws Exception {
        State.Promotion p = backend.state.promotion(3);
        Activity d = startsIn10s(p);
        assertEquals("距开始", s(d, R.id.PromotionDetailCountDown_text));
        // With under a day to go the day box is hidden and hours and minutes read zero.
        assertEquals(View.GONE, d.findViewById(R.id.itemCountDown_dayLayout).getVisibility());
        assertEquals("00:00", s(d, R.id.itemCountDown_Hour) + ":" + s(d, R.id.itemCountDown_Minute));
        int second = Integer.parseInt(s(d, R.id.itemCountDown_Second));
        // One second of simulated time takes one off the seconds shown; starting 10 s out keeps
        // this from wrapping below zero.
        settle(1000);
        assertEquals(second - 1, Integer.parseInt(s(d, R.id.itemCountDown_Second)));

        // Moving the start an hour into the past and letting 10 s pass takes the countdown past
        // its old target, after which the detail shows the time until the end.
        p.startTime = time(-3600000);
        settle(10000);
        waitUntil(() -> s(d, R.id.PromotionDetailCountDown_text).equals("距结束"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.itemCountDown_dayLayout).getVisibility());
        assertTrue(s(d, R.id.itemCountDown_Day).matches("[67]")); // ends 168 h after the stand-in started
    }

    @Test
    public void aRefreshDuringTheCountdownStopsTheOldPhasesTimer() throws Exception {
        State.Promotion p = backend.state.promotion(3);
        Activity d = startsIn10s(p);
        settle(500);
        // The start is moved into the past before the refresh, so the reload switches the display
        // to the ending phase.
        p.startTime = time(-3600000);
        ((SmartRefreshLayout) d.findViewById(R.id.PromotionDetailRef)).autoRefresh();
        waitUntil(() -> s(d, R.id.PromotionDetailCountDown_text).equals("距结束"));
        settle(600); // past the old timer's next tick, before the new one's
        // The day box still visible shows that a tick from the earlier phase did not overwrite the
        // ending phase's display.
        assertEquals(View.VISIBLE, d.findViewById(R.id.itemCountDown_dayLayout).getVisibility());
    }

    @Test
    public void aProductIsAddedEvenIfItsPopupIsClosedBeforeTheCartAnswers() {
        login("operate");
        // showAdd with a merchant id and name turns on the add-to-cart buttons for that merchant.
        Activity d = start(PromotionDetailsActivity.class, new Intent(app, PromotionDetailsActivity.class).putExtra("eventId", 2)
                .putExtra("showAdd", true).putExtra("mchID", "M1").putExtra("mchName", "好邻居便利店"));
        RecyclerView products = d.findViewById(R.id.PromotionDetailRecycler);
        waitUntil(() -> products.getAdapter() != null);
        row(products, 0).findViewById(R.id.itemPromotionDetails_addCart).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        waitUntil(() -> textOf(popup.getContentView(), R.id.et_shop_number).length() > 0);
        // The popup is closed straight after rl_buttom is pressed, before the cart request
        // answers; the toast and a cart count of 1 show the add still went through.
        popup.getContentView().findViewById(R.id.rl_buttom).performClick();
        popup.dismiss();
        waitUntil(() -> "矿泉水 加入购物车成功".equals(toast()));
        assertEquals(Integer.valueOf(1), backend.state.carts.get("M1").get("SSU1004"));
    }

    @Test
    public void pagesKeepOnlyTheAppsOwnLinksInTheirWebView() {
        login("saler");
        // Both web activities must follow the same link rule.
        for (Class<? extends Activity> c : List.of(MsWebActivity.class, MsWeb2Activity.class)) {
            WebView v = start(c, new Intent(app, c).putExtra("webUrl", AppConfig.BASE_WEB_URL + "/goodsDetails?ssuCode=SSU1004")).findViewById(R.id.ww_web);
            WebViewClient client = shadowOf(v).getWebViewClient();
            // A link on static.shop.example loads inside the WebView, while a link to another host
            // leaves the last loaded URL unchanged and is sent out as an ACTION_VIEW intent.
            client.shouldOverrideUrlLoading(v, "http://static.shop.example/pages/a.html");
            assertEquals("http://static.shop.example/pages/a.html", shadowOf(v).getLastLoadedUrl());
            client.shouldOverrideUrlLoading(v, "http://other.example/b");
            assertEquals("http://static.shop.example/pages/a.html", shadowOf(v).getLastLoadedUrl());
            Intent out = nextIntent();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals("http://other.example/b", out.getDataString());
        }
    }

    @Test
    public void endedPromotionSaysSoAndAnUnknownOneClosesTheDetail() throws Exception {
        HomeActivity home = (HomeActivity) login("operate");
        View four = home.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof HomeFragmentFour).findFirst().get().getView();
        search(four.findViewById(R.id.promotionSearchLayout));
        State.Promotion p = backend.state.promotion(1);
        // Fixed past times make this promotion ended whenever the test runs.
        p.startTime = "2020-01-01 08:00:00";
        p.endTime = "2020-01-01 20:00:00";
        Activity d = open(0);
        assertEquals("活动已结束", s(d, R.id.PromotionDetailCountDown_text));
        // An ended promotion shows its end time with a suffix instead of the date range, and the
        // countdown is hidden.
        assertEquals("2020-01-01 20:00:00结束", s(d, R.id.PromotionDetailDate));
        assertEquals(View.GONE, d.findViewById(R.id.itemCountDown_Layout).getVisibility());

        // Id 99 is not in the backend, so the detail shows a dialog and finishes once it is
        // dismissed.
        Activity none = start(PromotionDetailsActivity.class, new Intent(app, PromotionDetailsActivity.class).putExtra("eventId", 99));
        assertEquals("活动不存在", message(dialog()));
        ProductsTest.dismissLatestDialog();
        assertTrue(none.isFinishing());
    }
}
