/*
 * Robolectric tests for the product screens: the station's product tab, the category picker,
 * search with its history, the catalogue seen by sales and driver accounts, the product web pages
 * with their JavaScript bridge, and the on-sale form. Each test seeds or edits backend.state,
 * drives views, then polls with waitUntil until the network-driven list or label changes. The two
 * helper sets the home field, whose app token later URL checks rely on, and pickCategory and
 * onSale read whatever activity was started last, so they must follow the click that opens it.
 * Bridge methods are called from a separate thread through page, and their replies are read back
 * as javascript: URLs loaded into the WebView.
 */
package com.brivivo.delivery.place;

import static com.brivivo.delivery.place.OrdersTest.row;
import static com.brivivo.delivery.place.OrdersTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brivivo.delivery.place.ui.activity.MsWeb2Activity;
import com.brivivo.delivery.place.ui.activity.MsWebActivity;
import com.brivivo.delivery.place.ui.activity.commodity.CommodityDetailActivity;
import com.brivivo.delivery.place.ui.activity.commodity.SelectCategoryActivity;
import com.brivivo.delivery.place.ui.activity.commodity.UpCommodityActivity;
import com.brivivo.delivery.place.ui.fragment.HomeFragmentTwo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.State;

public class ProductsTest extends AppCase {

    /**
     * Joins each data row's tv_ssuName with a trailing comma, so an empty list gives "" and one
     * row gives "X,". The adapter count includes header and footer views, so those are subtracted:
     * a count of 9 with one header and one footer gives 7 rows.
     */
    static String names(ListView lv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount(); i++)
            b.append(textOf(row(lv, i), R.id.tv_ssuName)).append(',');
        return b.toString();
    }

    /**
     * The adapter is only attached after the first page arrives, so callers get a list they can
     * read at once.
     */
    static ListView list(Activity a) {
        ListView lv = a.findViewById(R.id.xlv);
        waitUntil(() -> lv.getAdapter() != null);
        return lv;
    }

    /**
     * Set by two; tests read home.app.token from it to build expected page URLs.
     */
    HomeActivity home;

    View two(String account) {
        home = (HomeActivity) login(account);
        // Finds the product tab among the attached fragments by type; get throws if it is not
        // there.
        Fragment f = home.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof HomeFragmentTwo).findFirst().get();
        ListView lv = f.getView().findViewById(R.id.xlv);
        waitUntil(() -> lv.getAdapter() != null);
        return f.getView();
    }

    // picks a category the way a user does: a top category on the left, then a leaf in the middle
    Activity pickCategory(int left, int min) {
        // Uses the last started activity, so this must run right after the click that opens the
        // picker.
        Activity cat = next();
        ListView l = cat.findViewById(R.id.lv_left), m = cat.findViewById(R.id.lv_min);
        waitUntil(() -> l.getAdapter() != null);
        // getView builds a fresh row for that position and clicking its tv runs the adapter's
        // click handling without needing a layout pass.
        l.getAdapter().getView(left, null, l).findViewById(R.id.tv).performClick();
        m.getAdapter().getView(min, null, m).findViewById(R.id.tv).performClick();
        // Picking a leaf in the middle column is expected to finish the picker with a result.
        assertTrue(cat.isFinishing());
        return cat;
    }

    static String url(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.ww_web)).getLastLoadedUrl();
    }

    static Object bridge(Activity web) {
        // dph_open_js is the name the page's JavaScript uses for the app object; the tests call
        // its methods directly.
        return shadowOf((WebView) web.findViewById(R.id.ww_web)).getJavascriptInterface("dph_open_js");
    }

    // the page calls the bridge on the WebView's own thread
    static void page(Runnable call) throws InterruptedException {
        // join waits for the bridge method itself to return, but work it posts to the main looper
        // still needs settle or waitUntil before its effects show.
        Thread t = new Thread(call, "JavaBridge");
        t.start();
        t.join();
    }

    // waits for the app's message dialog, not the loading one, and returns its message
    static void dismissLatestDialog() {
        // Dismisses the dialog Robolectric saw shown last, then runs pending tasks so dismiss
        // listeners such as finishing the activity or answering the page have run when this
        // returns.
        ShadowDialog.getLatestDialog().dismiss();
        settle(0);
    }

    @Test
    public void stationListsProductsOnAndOffShelfByCategory() throws Exception {
        View v = two("operate");
        ListView lv = v.findViewById(R.id.xlv);
        assertEquals("东北大米,花生油,生抽酱油,矿泉水,橙汁饮料,苏打饼干,红烧牛肉面,", names(lv));
        v.findViewById(R.id.tv_categoryName).performClick();
        Activity cat = pickCategory(0, 2);
        // Robolectric does not deliver activity results on its own, so the picker's result intent
        // is handed to the home activity by hand.
        shadowOf(home).receiveResult(cat.getIntent(), Activity.RESULT_OK, shadowOf(cat).getResultIntent());
        assertEquals("调味品", textOf(v, R.id.tv_categoryName));
        // Left 0 and middle 2 select the seasoning category, which has exactly one product on
        // shelf.
        waitUntil(() -> names(lv).equals("生抽酱油,"));
        // tv_down switches to off-shelf products within the same chosen category.
        v.findViewById(R.id.tv_down).performClick();
        waitUntil(() -> names(lv).equals("鸡精,"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_down).getVisibility());
    }

    /**
     * Builds a picker category; parentId links it under another id, and 0 makes it top level.
     */
    static State.Category category(int id, int parentId, String label) {
        State.Category c = new State.Category();
        c.id = id;
        c.parentId = parentId;
        c.label = label;
        return c;
    }

    static void click(ListView lv, int i) {
        lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv).performClick();
    }

    @Test
    public void categoryPickerReturnsCategoriesFromEveryColumn() throws Exception {
        List<State.Category> cats = backend.state.productCategories;
        // Adds a new top-level category at the front and a third-level category under 12, so the
        // right column has an entry to pick.
        cats.add(0, category(4, 0, "新类"));
        cats.add(category(121, 12, "花生油类"));
        login("operate");
        Activity cat = start(SelectCategoryActivity.class);
        ListView l = cat.findViewById(R.id.lv_left), m = cat.findViewById(R.id.lv_min), r = cat.findViewById(R.id.lv_right);
        waitUntil(() -> l.getAdapter() != null);
        // The three clicks walk left, middle and right; a pick in the right column finishes with
        // that category's own name and id.
        click(l, 1);
        click(m, 1);
        click(r, 0);
        assertTrue(cat.isFinishing());
        assertEquals("花生油类 121", shadowOf(cat).getResultIntent().getStringExtra("categoryName") + " " + shadowOf(cat).getResultIntent().getStringExtra("categoryId"));

        // Drops the added top category and adds a chain 11 → 111 → 1111; picking 111 in the right
        // column still returns 111 although it has a child.
        cats.remove(0);
        cats.add(category(111, 11, "东北米"));
        cats.add(category(1111, 111, "五常米"));
        Activity again = start(SelectCategoryActivity.class);
        ListView r2 = again.findViewById(R.id.lv_right);
        waitUntil(() -> r2.getAdapter() != null);
        click(r2, 0);
        assertTrue(again.isFinishing());
        assertEquals("东北米", shadowOf(again).getResultIntent().getStringExtra("categoryName"));
    }

    @Test
    public void searchResultsLoadAFailedPageAgain() throws Exception {
        // Pages hold 10 rows, so with 12 matches the first page shows 10 and position 10 is the
        // load-more row.
        addProducts(12);
        login("operate");
        Activity a = start(CommodityDetailActivity.class, new Intent(app, CommodityDetailActivity.class).putExtra("keyWords", "NEW"));
        ListView lv = list(a);
        assertEquals(10, rows(lv));
        // With backend.down the load-more request fails and tv_error appears; after restoring the
        // backend the same row loads the remaining 2, giving 12.
        backend.down = true;
        row(lv, 10).performClick();
        waitUntil(() -> a.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
        backend.down = false;
        row(lv, 10).performClick();
        waitUntil(() -> rows(lv) == 12);
    }

    @Test
    public void trialStationSeesNoOffShelfTab() throws Exception {
        View v = two("trial");
        // A trial account gets no off-shelf tab, and its product pages carry isTrial=true.
        assertEquals(View.GONE, v.findViewById(R.id.tv_down).getVisibility());
        row(v.findViewById(R.id.xlv), 0).performClick();
        assertTrue(url(next()).endsWith("/goodsDetails?ssuCode=SSU1001&token=" + home.app.token + "&isTrial=true"));
    }

    @Test
    public void salesCataloguePagesNarrowsByCategoryAndClears() throws Exception {
        // Five extra products in category 31 give the sales catalogue more than one page.
        for (int i = 0; i < 5; i++) {
            State.Product x = new State.Product();
            x.ssuCode = x.barCode = x.ssuName = "NEW" + i;
            x.categoryId = 31;
            backend.state.products.add(x);
        }
        login("saler").findViewById(R.id.rl_one).performClick();
        Activity a = next();
        ListView lv = list(a);
        // Subtracting 2 removes the header and footer the adapter counts, leaving the first page
        // of 10.
        assertEquals(10, lv.getAdapter().getCount() - 2);
        row(lv, 10).performClick();
        // The second page appends the remaining 3, giving 13.
        waitUntil(() -> lv.getAdapter().getCount() - 2 == 13);
        a.findViewById(R.id.iv_categoryName).performClick();
        Activity cat = pickCategory(1, 1);
        shadowOf(a).receiveResult(cat.getIntent(), Activity.RESULT_OK, shadowOf(cat).getResultIntent());
        // The chosen category replaces the list with its single product.
        waitUntil(() -> names(lv).equals("橙汁饮料,"));

        a.findViewById(R.id.iv_categoryName).performClick();
        cat = next();
        // tv_clean returns a result that drops the category filter, so the list reloads to a first
        // page of 10.
        cat.findViewById(R.id.tv_clean).performClick();
        shadowOf(a).receiveResult(cat.getIntent(), Activity.RESULT_OK, shadowOf(cat).getResultIntent());
        waitUntil(() -> lv.getAdapter().getCount() - 2 == 10);
    }

    @Test
    public void driverCataloguePageOpensReadOnly() throws Exception {
        login("driver1").findViewById(R.id.rl_one).performClick();
        ListView lv = list(next());
        row(lv, 2).performClick();
        String u = url(next());
        // A driver's product page opens with readonly=true and isTrial=false.
        assertTrue(u, u.contains("/goodsDetails?ssuCode=SSU1003&token=") && u.endsWith("&readonly=true&isTrial=false"));
    }

    @Test
    public void searchKeepsHistoryOpensResultsAndClears() throws Exception {
        View v = two("operate");
        v.findViewById(R.id.tv_search).performClick();
        Activity s = next();
        // An empty keyword only shows a toast; no result screen is started.
        s.findViewById(R.id.tv_next).performClick();
        assertEquals("请输入要搜索的信息", toast());
        assertNull(nextIntent());

        text(s, R.id.et_msg, "油");
        s.findViewById(R.id.tv_next).performClick();
        // A valid search finishes the search screen and starts the result screen with the keyword.
        assertTrue(s.isFinishing());
        Activity r = next();
        ListView lv = list(r);
        assertEquals("花生油,生抽酱油,", names(lv));
        assertEquals("查询结果：2", textOf(r.getWindow().getDecorView(), R.id.tv_count_number));

        v.findViewById(R.id.tv_search).performClick();
        s = next();
        text(s, R.id.et_msg, "咖啡");
        s.findViewById(R.id.tv_next).performClick();
        r = next();
        View none = r.findViewById(R.id.tv_error);
        // No match shows tv_error and a count of 0.
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("查询结果：0", textOf(r.getWindow().getDecorView(), R.id.tv_count_number));

        v.findViewById(R.id.tv_search).performClick();
        s = next();
        ViewGroup chips = s.findViewById(R.id.llwl);
        // History keeps both keywords with the most recent first; tapping an older one starts a
        // search with that keyword.
        assertEquals(2, chips.getChildCount());
        assertEquals("咖啡", textOf(chips.getChildAt(0), R.id.tv_msg));
        chips.getChildAt(1).findViewById(R.id.tv_msg).performClick();
        assertEquals("油", nextIntent().getStringExtra("keyWords"));

        // A fresh search screen is started; the confirmation's negative button is the one that
        // clears the history.
        s = start(s.getClass());
        s.findViewById(R.id.search_history_clean).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(0);
        assertEquals("操作成功", toast());
        assertEquals(0, ((ViewGroup) s.findViewById(R.id.llwl)).getChildCount());
        // A newly started search screen is also empty, so the clear reaches stored history and not
        // just the current views.
        assertEquals(0, ((ViewGroup) start(s.getClass()).findViewById(R.id.llwl)).getChildCount());
    }

    @Test
    public void productPageBridgeChangesPriceAndShelfAndRefusesToDeleteABookedProduct() throws Exception {
        View v = two("operate");
        row(v.findViewById(R.id.xlv), 0).performClick();
        MsWebActivity web = (MsWebActivity) next();
        assertTrue(url(web).endsWith("/goodsDetails?ssuCode=SSU1001&token=" + home.app.token + "&isTrial=false"));
        MsWebActivity js = (MsWebActivity) bridge(web);

        // Bridge calls take JSON strings and answer by loading javascript:mobileCallBack(...) into
        // the WebView, so the last loaded URL shows the reply.
        page(() -> js.ssuPriceUpdate("{\"ssuCode\":\"SSU1001\",\"ssuPricing\":\"31\",\"ssuSellingPrice\":\"34.10\"}"));
        waitUntil(() -> url(web).startsWith("javascript:mobileCallBack(") && url(web).contains("改价成功"));
        // Delta 0 requires the exact stored selling price.
        assertEquals(34.1, backend.state.product("SSU1001").selling, 0);

        page(() -> js.ssuStatusUpdate("{\"ssuCode\":\"SSU1001\",\"ssuStatus\":\"2\"}"));
        waitUntil(() -> url(web).contains("下架成功"));
        assertEquals(2, backend.state.product("SSU1001").status);

        // The backend refuses to delete a product with unfinished orders; after the dialog is
        // dismissed the page gets a reply with success false and stays open.
        page(() -> js.ssuDelete("{\"ssuCode\":\"SSU1001\"}"));
        assertEquals("该商品有未完成的订单,暂不能删除", message(dialog()));
        dismissLatestDialog();
        // The reply's JSON is passed inside a quoted JavaScript string, so its quotes appear
        // escaped in the URL.
        assertTrue(url(web).startsWith("javascript:mobileCallBack(") && url(web).contains("\\\"success\\\":false"));
        assertFalse(web.isFinishing());
        assertTrue(backend.state.products.contains(backend.state.product("SSU1001")));
    }

    @Test
    public void productPageGoesToPromotionAndSaleDeletesAndCloses() throws Exception {
        View v = two("operate");
        ListView lv = v.findViewById(R.id.xlv);
        v.findViewById(R.id.tv_down).performClick();
        waitUntil(() -> names(lv).equals("鸡精,"));
        row(lv, 0).performClick();
        MsWebActivity web = (MsWebActivity) next();
        // goPromotion opens the second web activity on the given product code.
        page(() -> ((MsWebActivity) bridge(web)).goPromotion("SSU1008"));
        MsWeb2Activity web2 = (MsWeb2Activity) next();
        assertTrue(url(web2).contains("/goodsDetails?ssuCode=SSU1008&token="));

        MsWeb2Activity js = (MsWeb2Activity) bridge(web2);
        // goOnSale opens the on-sale form, whose title comes from the ssuName in the JSON.
        page(() -> js.goOnSale("{\"ssuCode\":\"SSU1008\",\"ssuName\":\"鸡精\"}"));
        assertEquals("鸡精", textOf(next().getWindow().getDecorView(), R.id.tv_ssuName));

        // Deleting from the second page finishes it, removes the product, and refreshes the
        // station's off-shelf list, which is now empty and shows tv_error.
        page(() -> js.ssuDelete("{\"ssuCode\":\"SSU1008\"}"));
        waitUntil(web2::isFinishing);
        assertEquals("删除成功", toast());
        assertNull(backend.state.product("SSU1008"));
        waitUntil(() -> v.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);

        page(() -> ((MsWebActivity) bridge(web)).close());
        assertTrue(web.isFinishing());
    }

    /**
     * Opens the station's off-shelf tab, opens its only product page and calls goOnSale with the
     * given JSON; the JSON may name a product the backend does not know.
     */
    UpCommodityActivity onSale(String json) throws Exception {
        View v = two("operate");
        ListView lv = v.findViewById(R.id.xlv);
        v.findViewById(R.id.tv_down).performClick();
        waitUntil(() -> names(lv).equals("鸡精,"));
        row(lv, 0).performClick();
        Object js = bridge(next());
        page(() -> ((MsWebActivity) js).goOnSale(json));
        return (UpCommodityActivity) next();
    }

    /**
     * The picker dialog holds a row of five NumberPickers, year, month, day, hour and minute in
     * that order; ymdhm needs at least five values.
     */
    static void pickTime(Activity a, int id, int... ymdhm) throws Exception {
        a.findViewById(id).performClick();
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup row = (ViewGroup) shadowOf(d).getView();
        for (int i = 0; i < 5; i++) ((NumberPicker) row.getChildAt(i)).setValue(ymdhm[i]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
    }

    @Test
    public void puttingOnSaleSavesPricesGradePricesLockedStockAndShelfTimes() throws Exception {
        UpCommodityActivity up = onSale("{\"ssuCode\":\"SSU1008\",\"ssuName\":\"鸡精\"}");
        // The stock label is filled from the server's answer, so the form is read only after it
        // appears.
        waitUntil(() -> textOf(up.getWindow().getDecorView(), R.id.tv_kucun).length() > 0);
        View s = up.getWindow().getDecorView();
        assertEquals("售卖库存(当前仓库库存50,销售库存≤仓储库存)", textOf(s, R.id.tv_kucun));
        assertEquals("5.00 5.5 7.00", textOf(s, R.id.ssuPricingEdit) + " " + textOf(s, R.id.ssuSellingPriceText) + " " + textOf(s, R.id.ssuMarketPriceEdit));
        ViewGroup grades = up.findViewById(R.id.nslv_gradePriceList);
        assertEquals(3, grades.getChildCount());
        // Grade rows carry their own ratio; the silver grade multiplies by 1.08.
        assertEquals("银牌 *1.08", textOf(grades.getChildAt(1), R.id.tv_msg) + " " + textOf(grades.getChildAt(1), R.id.onlineRatio));

        text(up, R.id.ssuPricingEdit, "12");
        // Editing pricing recomputes the other prices at once; both pairs, 5 → 5.5 and 12 → 13.2,
        // match selling = pricing × 1.1.
        assertEquals("13.2 16.00", textOf(s, R.id.ssuSellingPriceText) + " " + textOf(s, R.id.ssuMarketPriceEdit));
        ((EditText) grades.getChildAt(1).findViewById(R.id.ssuPricingEdit)).setText("10");
        settle(0);
        // The grade row's selling price follows its own ratio: 10 × 1.08 = 10.8.
        assertEquals("10.8 13.00", textOf(grades.getChildAt(1), R.id.ssuSellingPriceText) + " " + textOf(grades.getChildAt(1), R.id.ssuMarketPriceEdit));
        text(up, R.id.et_ssuSellingLockedNum, "8");
        // Locking 8 of the 50 in stock leaves 42 available, shown both in the formula label and as
        // 42.0.
        assertEquals("42 = 50 - |42.0", textOf(s, R.id.tv_lock) + "|" + textOf(s, R.id.tv_ssuSellingAvailableNum));
        pickTime(up, R.id.tv_upShelfTime, 2030, 5, 1, 8, 30);
        pickTime(up, R.id.tv_downShelfTime, 2030, 6, 30, 20, 0);
        // Picked times are shown zero-padded as yyyy-MM-dd HH:mm.
        assertEquals("2030-05-01 08:30", textOf(s, R.id.tv_upShelfTime));

        up.findViewById(R.id.tv_next).performClick();
        // Saving is asynchronous; status changes to 1 once the backend has stored it.
        waitUntil(() -> backend.state.product("SSU1008").status == 1);
        State.Product p = backend.state.product("SSU1008");
        // Prices are stored as doubles and print with a decimal; locked is a whole count.
        assertEquals("12.0 13.2 16.0 8 2030-05-01 08:30 2030-06-30 20:00", p.pricing + " " + p.selling + " " + p.market + " " + p.locked + " " + p.upShelfTime + " " + p.downShelfTime);
        assertEquals(10.8, p.gradePrices.get(1).selling, 0);
        assertEquals("上架成功,稍后刷新查看", message(dialog()));
        dismissLatestDialog();
        assertTrue(up.isFinishing());
        assertEquals(1, backend.state.product("SSU1008").status);
    }

    @Test
    public void onSaleLimitsLockedStockAndPriceDigitsAndTheServerRefusesNoPrice() throws Exception {
        UpCommodityActivity up = onSale("{\"ssuCode\":\"SSU1008\",\"ssuName\":\"鸡精\"}");
        View s = up.getWindow().getDecorView();
        waitUntil(() -> textOf(s, R.id.tv_kucun).length() > 0);
        // A locked count above the 50 in stock is cut back to 50, leaving 0.0 available.
        text(up, R.id.et_ssuSellingLockedNum, "60");
        assertEquals("50|0.0", textOf(s, R.id.et_ssuSellingLockedNum) + "|" + textOf(s, R.id.tv_ssuSellingAvailableNum));
        // Prices keep at most two decimals, so a third decimal typed after 6.25 is dropped.
        text(up, R.id.ssuPricingEdit, "6.25");
        ((EditText) up.findViewById(R.id.ssuPricingEdit)).getText().append("9");
        assertEquals("6.25", textOf(s, R.id.ssuPricingEdit));

        // An empty price reaches the backend, which refuses it; the product keeps status 2 and no
        // locked stock, and the form stays open.
        text(up, R.id.ssuPricingEdit, "");
        up.findViewById(R.id.tv_next).performClick();
        assertEquals("请输入正确的价格", message(dialog()));
        assertEquals(2, backend.state.product("SSU1008").status);
        assertEquals(0, backend.state.product("SSU1008").locked);
        assertFalse(up.isFinishing());
    }

    @Test
    public void onSaleForAnUnknownProductRefusesToSaveAndCloses() throws Exception {
        UpCommodityActivity up = onSale("{\"ssuCode\":\"SSU9999\",\"ssuName\":\"无\"}");
        // For an unknown code the form shows a toast and then the server's dialog; dismissing it
        // finishes the form, and editing after that only shows a toast asking to enter again.
        up.findViewById(R.id.tv_next).performClick();
        assertEquals("数据异常请返回重新修改", toast());
        assertEquals("未找到该商品", message(dialog()));
        dismissLatestDialog();
        assertTrue(up.isFinishing());
        text(up, R.id.ssuPricingEdit, "12");
        pickTime(up, R.id.tv_upShelfTime, 2030, 5, 1, 8, 30);
        assertEquals("请重新进入", toast());
    }
}
