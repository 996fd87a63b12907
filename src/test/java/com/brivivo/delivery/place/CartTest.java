/*
 * Drives the replenishment flow on Robolectric against the test backend. A test logs in as the
 * operate account and opens a merchant's product list. It adds goods by quantity popup, scan,
 * picked image or typed code, then edits, deletes and settles the cart, checking both the screens
 * and backend.state.carts. replash() must run before anything reads r or mch, because cart(),
 * qty() and openCart() key the backend cart map by the merchant id it records. Most checks poll
 * with waitUntil or settle, because list loads and cart updates reach the views asynchronously.
 */
package com.brivivo.delivery.place;

import static com.brivivo.delivery.place.OrdersTest.more;
import static com.brivivo.delivery.place.OrdersTest.rows;
import static com.brivivo.delivery.place.OrdersTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivivo.delivery.place.bean.MerchantNewBean;
import com.brivivo.delivery.place.ui.activity.commodity.replash.CartActivity;
import com.brivivo.delivery.place.ui.activity.commodity.replash.ConfirmActivity;
import com.brivivo.delivery.place.ui.activity.commodity.replash.ReplashActivity;
import com.brivivo.delivery.place.ui.activity.commodity.replash.SuccessActivity;
import com.brivivo.delivery.place.ui.activity.order.OrderDetailsActivity;
import com.brivivo.delivery.place.ui.activity.retailOrder.CaptureActivity;
import com.brivivo.delivery.place.ui.fragment.HomeFragmentThree;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/**
 * Runs every test with a screen height qualifier of 3000dp.
 */
@Config(qualifiers = "h3000dp")
public class CartTest extends AppCase {
    /**
     * Product list screen opened by replash(); it stays null until replash() runs.
     */
    ReplashActivity r;
    /**
     * Merchant id read from the merchantBean extra; it is the key of this merchant's entry in
     * backend.state.carts.
     */
    String mch;

    /**
     * Depth-first walk that adds v before its children, so matches come in layout order. An id of
     * 0 matches every view, which is how whole dialogs are scanned.
     */
    static List<View> all(View v, int id, List<View> out) {
        if (v.getId() == id || id == 0) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), id, out);
        return out;
    }

    static List<View> all(Activity a, int id) {
        return all(a.getWindow().getDecorView(), id, new ArrayList<>());
    }

    /**
     * Returns the i-th view with this id in walk order, so index 0 belongs to the first row shown;
     * it throws IndexOutOfBoundsException when fewer match.
     */
    static View at(Activity a, int id, int i) {
        return all(a, id).get(i);
    }

    static String t(Activity a, int id) {
        return textOf(a.getWindow().getDecorView(), id);
    }

    /**
     * Text of the i-th matching view; that view must be a TextView or the cast fails.
     */
    static String t(Activity a, int id, int i) {
        return ((TextView) at(a, id, i)).getText().toString();
    }

    /**
     * Idles the main looper first, so a toast posted by a click handler is shown before it is
     * read.
     */
    static String toastNow() {
        shadowOf(Looper.getMainLooper()).idle();
        return toast();
    }

    /** Types into the latest edit dialog and taps 确定. */
    static void dialogOk(String input) {
        // Sets every EditText in the dialog, so a dialog with two inputs gets the same value in
        // both, then clicks each TextView carrying the confirm label.
        List<View> views = all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, new ArrayList<>());
        for (View v : views) if (v instanceof EditText) ((EditText) v).setText(input);
        for (View v : views) if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
    }

    static View row(ListView lv, int i) {
        // Adapter position 0 is not a product row, so row i is built from position i + 1; for
        // example, row(lv, 0) asks for position 1. The view is built fresh by the adapter and is
        // not the one on screen.
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    void replash() {
        // Opens the replenish screen from the first merchant row of HomeFragmentThree's list, then
        // records the activity and the merchant id.
        HomeActivity home = (HomeActivity) login("operate");
        Fragment f = home.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof HomeFragmentThree).findFirst().get();
        ListView lv = f.getView().findViewById(R.id.xlv);
        // The count includes two non-row entries, so a count above 2 means at least one merchant
        // row has loaded.
        waitUntil(() -> lv.getCount() > 2);
        row(lv, 0).findViewById(R.id.iv_replash).performClick();
        r = (ReplashActivity) next();
        mch = ((MerchantNewBean) r.getIntent().getSerializableExtra("merchantBean")).mchId;
        waitUntil(() -> ((ListView) r.findViewById(R.id.xlv)).getCount() > 2);
    }

    Map<String, Integer> cart() {
        // Live map from backend state, or null while this merchant has no cart.
        return backend.state.carts.get(mch);
    }

    int qty(String code) {
        // Returns 0 both when the merchant has no cart and when the code is not in it.
        return cart() == null ? 0 : cart().getOrDefault(code, 0);
    }

    /** Fills the merchant's cart (code, quantity, ...) and opens it from the product list. */
    Activity openCart(Object... items) {
        // Items are code/quantity pairs: openCart("SSU1001", 2, "SSU1004", 3) stores {SSU1001=2,
        // SSU1004=3}, and an odd number of arguments throws ArrayIndexOutOfBoundsException. The
        // LinkedHashMap keeps the given order. The cart is stored after replash(), so the cart
        // screen loads it when it opens.
        replash();
        Map<String, Integer> c = new LinkedHashMap<>();
        for (int i = 0; i < items.length; i += 2) c.put((String) items[i], (Integer) items[i + 1]);
        backend.state.carts.put(mch, c);
        tap(r, R.id.rl_shop);
        Activity a = next();
        // Waits for one name view per stored item, then settles so that totals and promotion
        // prompts finish updating.
        waitUntil(() -> all(a, R.id.itemShopCartCommodity_name).size() == c.size());
        settle(1000);
        return a;
    }

    /** Taps a row's add button and returns the quantity popup once the cart quantity is in. */
    View popup(View row) {
        row.findViewById(R.id.iv_jia).performClick();
        // The add click opened this popup; the test waits until its quantity field is filled
        // before returning it.
        View c = shadowOf(app).getLatestPopupWindow().getContentView();
        waitUntil(() -> textOf(c, R.id.et_shop_number).length() > 0);
        return c;
    }

    void badge(String prefix) {
        // Matches by prefix because the badge may show a capped form such as 99+.
        waitUntil(() -> r.findViewById(R.id.tv_cart_number).getVisibility() == View.VISIBLE && t(r, R.id.tv_cart_number).startsWith(prefix));
    }

    @Test
    public void productsAreAddedToTheMerchantsCartFromItsList() {
        replash();
        ListView lv = r.findViewById(R.id.xlv);
        // Seven products, not counting the two extra entries.
        assertEquals(7, lv.getCount() - 2);
        assertEquals("东北大米", textOf(row(lv, 0), R.id.tv_ssuName));
        // Row 1 is SSU1002. The popup opens at 1, and two plus taps make 3, so the badge reads 3.
        View c = popup(row(lv, 1));
        assertEquals("1", textOf(c, R.id.et_shop_number));
        c.findViewById(R.id.iv_jia).performClick();
        c.findViewById(R.id.iv_jia).performClick();
        c.findViewById(R.id.rl_buttom).performClick();
        badge("3");
        assertEquals("花生油 加入购物车成功", toastNow());
        View c2 = popup(row(lv, 3));
        ((TextView) c2.findViewById(R.id.et_shop_number)).setText("2");
        // Row 3 is SSU1004, set by typing 2. The badge counts units across products: 3 + 2 = 5.
        c2.findViewById(R.id.rl_buttom).performClick();
        badge("5");
        assertEquals(Map.of("SSU1002", 3, "SSU1004", 2), cart());
    }

    @Test
    public void popupQuantityIsCappedByStockAndOpensAtTheCartQuantity() {
        replash();
        ListView lv = r.findViewById(R.id.xlv);
        // Highest quantity the popup allows for SSU1007 (row 6), read from backend stock.
        int max = backend.state.product("SSU1007").available();
        View c = popup(row(lv, 6));
        ((TextView) c.findViewById(R.id.et_shop_number)).setText("9999");
        // Typing 9999 is cut down to the available stock at once, and a further plus tap is
        // refused with a toast.
        assertEquals("" + max, textOf(c, R.id.et_shop_number));
        c.findViewById(R.id.iv_jia).performClick();
        assertEquals("已到最大购买数量：" + max, toastNow());
        c.findViewById(R.id.rl_buttom).performClick();
        badge("" + max);
        // After the add, reopening the popup starts from the cart quantity, not from 1.
        assertEquals("" + max, textOf(popup(row(lv, 6)), R.id.et_shop_number));
    }

    @Test
    public void searchAndPagingFilterTheListAndTheBadgeStopsAt99() {
        // Eight more products make 15 rows: a first page of 10, then 5 more after loading.
        addProducts(8);
        // Every merchant gets 120 units of SSU1001, so whichever merchant replash() opens, its
        // badge passes 99 and shows 99+.
        for (State.Merchant m : backend.state.merchants) backend.state.carts.put(m.mchId, new LinkedHashMap<>(Map.of("SSU1001", 120)));
        replash();
        badge("99+");
        ListView lv = r.findViewById(R.id.xlv);
        assertEquals(10, lv.getCount() - 2);
        more(lv);
        waitUntil(() -> lv.getCount() - 2 == 15);
        // Searching narrows the list to two oil products; a term with no match shows the error
        // view instead of rows.
        text(r, R.id.et_search, "油");
        tap(r, R.id.tv_search);
        waitUntil(() -> lv.getCount() - 2 == 2);
        assertEquals("花生油", textOf(row(lv, 0), R.id.tv_ssuName));
        text(r, R.id.et_search, "榴莲");
        tap(r, R.id.tv_search);
        waitUntil(() -> r.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedPageOfProductsIsLoadedAgain() {
        addProducts(8);
        replash();
        ListView lv = r.findViewById(R.id.xlv);
        // After a failed page is loaded again, all 15 products must be in the list.
        loadMoreAfterAFailure(lv);
        waitUntil(() -> rows(lv) == 15);
    }

    @Test
    public void aLateProductPageDoesNotReplaceANewerSearch() throws Exception {
        addProducts(8);
        replash();
        ListView lv = r.findViewById(R.id.xlv);
        // page 2 finds no connection twice and is tried again 1.5 s after the tap, once the search is in
        String port = System.getProperty("http.proxyPort");
        // Binds a free port and closes it at once, so a proxy on that port finds nothing listening
        // and page 2 cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        }
        more(lv);
        Thread.sleep(800);
        // Restores the proxy after 800 ms, while page 2 is still waiting to retry, so the search
        // below succeeds first.
        System.setProperty("http.proxyPort", port);
        text(r, R.id.et_search, "油");
        r.findViewById(R.id.tv_search).performClick();
        waitUntil(() -> rows(lv) == 2);
        // Waits 2.5 s past the search so the retried page 2 has come back; the list must still
        // hold only the two search results.
        long late = System.currentTimeMillis() + 2500;
        waitUntil(() -> System.currentTimeMillis() > late);
        assertEquals(2, rows(lv));
        assertEquals("花生油", textOf(row(lv, 0), R.id.tv_ssuName));
    }

    @Test
    public void scannedPickedAndTypedBarcodesAddToTheCart() throws Exception {
        replash();
        tap(r, R.id.replash_scanCode);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The scan button starts the capture screen; its intent is kept so the result can later be
        // returned to r.
        Intent scan = nextIntent();
        CaptureActivity cap = start(CaptureActivity.class, scan);
        // Feeds a decoded EAN-13 result straight into the capture helper. The same code twice
        // gives a quantity of 2; an unknown code gives a not-found message.
        cap.getCaptureHelper().onResult(new Result("6901234500011", null, null, BarcodeFormat.EAN_13));
        waitUntil(() -> qty("SSU1001") == 1);
        cap.getCaptureHelper().onResult(new Result("6901234500011", null, null, BarcodeFormat.EAN_13));
        waitUntil(() -> t(cap, R.id.topShowText).equals("东北大米 已加入购物车,共2件"));
        cap.getCaptureHelper().onResult(new Result("6900000000000", null, null, BarcodeFormat.EAN_13));
        waitUntil(() -> message().equals("条码不存在"));

        // Renders a 300×100 EAN-13 image in black and white pixels, saves it as a PNG and returns
        // it as the picked album image, which must resolve to SSU1004.
        BitMatrix m = new MultiFormatWriter().encode("6901234500042", BarcodeFormat.EAN_13, 300, 100);
        Bitmap b = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 100; y++) b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        File f = new File(app.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        cap.findViewById(R.id.scanCode_albumLayout).performClick();
        shadowOf(cap).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        waitUntil(() -> qty("SSU1004") == 1);

        cap.findViewById(R.id.scan_inputCode).performClick();
        Activity in = next();
        text(in, R.id.inputCode_edit, "6901234500035");
        in.findViewById(R.id.inputCode_btn).performClick();
        waitUntil(() -> t(in, R.id.inputCode_showText).equals("生抽酱油 已加入购物车,共1件"));
        assertEquals(1, qty("SSU1003"));
        // A typed code that matches no product is refused in the same way as an unknown scan.
        text(in, R.id.inputCode_edit, "123");
        in.findViewById(R.id.inputCode_btn).performClick();
        waitUntil(() -> message().equals("条码不存在"));

        assertEquals(Activity.RESULT_OK, shadowOf(cap).getResultCode());
        // Hands the capture result back to the replenish screen, whose badge then counts 2 + 1 + 1
        // = 4 units.
        shadowOf(r).receiveResult(scan, Activity.RESULT_OK, null);
        badge("4");
    }

    @Test
    public void cartEditsQuantitiesSelectionAndDeletesWithTheTotalRecomputed() {
        // The totals below give the unit prices: 2×33 + 3×22 + 11 = 143 for SSU1001, SSU1004 and
        // SSU1006.
        Activity a = openCart("SSU1001", 2, "SSU1004", 3, "SSU1006", 1);
        assertEquals("粮油满减", t(a, R.id.itemShopCartSecondLevel_label, 0));
        assertEquals("再购34.00元可满100.00元减10.00元", t(a, R.id.itemShopCartSecondLevel_desc, 0));
        assertEquals("已满60.00元赠抽纸2件", t(a, R.id.itemShopCartSecondLevel_desc, 1));
        assertEquals("143.00", t(a, R.id.shopCart_boomPrice));
        // Tapping this view raises SSU1001 from 2 to 3. The total becomes 143 + 33 = 176, and the
        // amount still needed for the reduction drops from 34 to 1.
        at(a, R.id.itemShopCartCommodity_subtract, 0).performClick();
        waitUntil(() -> qty("SSU1001") == 3);
        settle(1000);
        assertEquals("176.00", t(a, R.id.shopCart_boomPrice));
        assertEquals("再购1.00元可满100.00元减10.00元", t(a, R.id.itemShopCartSecondLevel_desc, 0));
        // Typing 5 in the quantity dialog adds 2×22, so 176 becomes 220.
        at(a, R.id.itemShopCartCommodity_shopNum, 1).performClick();
        dialogOk("5");
        waitUntil(() -> qty("SSU1004") == 5);
        settle(1000);
        assertEquals("5", t(a, R.id.itemShopCartCommodity_shopNum, 1));
        assertEquals("220.00", t(a, R.id.shopCart_boomPrice));
        // Unselecting SSU1006 takes its 11 off, giving 209. The first select-all tap brings back
        // 220, and the second clears the total to 0.00.
        at(a, R.id.itemShopCartCommodity_select, 2).performClick();
        settle(1000);
        assertEquals("209.00", t(a, R.id.shopCart_boomPrice));
        tap(a, R.id.shopCart_boomChoseLayout);
        settle(1000);
        assertEquals("220.00", t(a, R.id.shopCart_boomPrice));
        tap(a, R.id.shopCart_boomChoseLayout);
        settle(1000);
        assertEquals("0.00", t(a, R.id.shopCart_boomPrice));
        at(a, R.id.itemShopCartCommodity_select, 0).performClick();
        // Edit mode turns the bottom button into delete. The deletion goes through on the dialog's
        // negative button and leaves two rows.
        tap(a, R.id.shopCart_editAndDelete);
        assertEquals("删除", t(a, R.id.shopCart_boomNextBtn));
        tap(a, R.id.shopCart_boomNextBtn);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> all(a, R.id.itemShopCartCommodity_name).size() == 2);
        assertEquals(Map.of("SSU1004", 5, "SSU1006", 1), cart());
        assertEquals("结算", t(a, R.id.shopCart_boomNextBtn));
        // The cart screen reports RESULT_OK after the change.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void cartRefusesQuantitiesBeyondLimitOrOneAndEmptySelections() {
        // SSU1005 is already at its limit of 10 and SSU1006 at 1, so the taps below are refused in
        // both directions and the cart is unchanged.
        Activity a = openCart("SSU1005", 10, "SSU1006", 1);
        at(a, R.id.itemShopCartCommodity_subtract, 0).performClick();
        assertEquals("已到最大购买数量", toastNow());
        at(a, R.id.itemShopCartCommodity_add, 1).performClick();
        assertEquals("不能在减少了哟！", toastNow());
        at(a, R.id.itemShopCartCommodity_shopNum, 0).performClick();
        // 11 is over the limit, so the dialog stays open and shows the limit message.
        dialogOk("11");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, new ArrayList<>()).stream()
                .anyMatch(v -> v instanceof TextView && "购买数量太大,最多购买10".contentEquals(((TextView) v).getText())));
        ShadowDialog.getLatestDialog().dismiss();
        // Select-all here leaves no row selected, so both settling and, in edit mode, deleting are
        // refused.
        tap(a, R.id.shopCart_boomChoseLayout);
        tap(a, R.id.shopCart_boomNextBtn);
        assertEquals("请选择需要购买的商品", toastNow());
        tap(a, R.id.shopCart_editAndDelete);
        tap(a, R.id.shopCart_boomNextBtn);
        assertEquals("请选择需要删除的商品", toastNow());
        settle(500);
        assertEquals(Map.of("SSU1005", 10, "SSU1006", 1), cart());
    }

    @Test
    public void selectAllLeavesOutItemsThatCannotBeBought() {
        Activity a = openCart("SSU1001", 2, "SSU1008", 1);
        // SSU1008 cannot be bought; after the select-all tap the total is 0.00, so that product
        // adds nothing to it.
        tap(a, R.id.shopCart_boomChoseLayout);
        settle(1000);
        assertEquals("0.00", t(a, R.id.shopCart_boomPrice));
    }

    @Test
    public void plainCartDropsTheRowsOfAnEmptiedCart() {
        replash();
        backend.state.carts.put(mch, new LinkedHashMap<>(Map.of("SSU1001", 2)));
        // Starts the plain cart screen directly, using the merchantBean from the replenish intent,
        // for a cart of one product.
        Activity a = start(CartActivity.class, new Intent(app, CartActivity.class).putExtra("merchantBean", r.getIntent().getSerializableExtra("merchantBean")));
        ListView lv = a.findViewById(R.id.xlv);
        waitUntil(() -> rows(lv) == 1);
        tap(a, R.id.tv_edit);
        tap(a, R.id.tv_next);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // Deleting the only row shows the error view and leaves no rows.
        waitUntil(() -> a.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(lv));
    }

    @Test
    public void orderSuccessWithoutAnAmountStillShowsTheOrder() {
        // The payload carries an order number but no amount; the message must still include D1.
        Activity ok = start(SuccessActivity.class, new Intent(app, SuccessActivity.class)
                .putExtra("data", "{\"data\":{\"buildOrderVo\":{\"ordOrderNo\":\"D1\"}}}"));
        assertTrue(t(ok, R.id.tv_msg).contains("D1"));
    }

    @Test
    public void promotionProductsAreAddedFromThePromptsDetails() {
        Activity a = openCart("SSU1001", 2);
        // The first promotion prompt's button opens a details list of three products.
        at(a, R.id.itemShopCartSecondLevel_topBtn, 0).performClick();
        Activity d = next();
        waitUntil(() -> all(d, R.id.itemPromotionDetails_addCart).size() == 3);
        assertEquals("生抽酱油", t(d, R.id.itemPromotionDetails_ssuName, 2));
        // Adds the third product through the same quantity popup: it starts at 1, and two plus
        // taps give 3.
        at(d, R.id.itemPromotionDetails_addCart, 2).performClick();
        View c = shadowOf(app).getLatestPopupWindow().getContentView();
        waitUntil(() -> textOf(c, R.id.et_shop_number).length() > 0);
        c.findViewById(R.id.iv_jia).performClick();
        c.findViewById(R.id.iv_jia).performClick();
        c.findViewById(R.id.rl_buttom).performClick();
        // Polls, because the toast may be posted after the click returns.
        waitUntil(() -> "生抽酱油 加入购物车成功".equals(toastNow()));
        assertEquals(3, qty("SSU1003"));
        d.findViewById(R.id.PromotionDetailBack).performClick();
        // Passes the details screen's result back to the cart, which then shows the added product
        // as a second row.
        shadowOf(a).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), null);
        waitUntil(() -> all(a, R.id.itemShopCartCommodity_name).size() == 2);
    }

    @Test
    public void settledCartBecomesAnApprovingOrderWithItsDetailReachable() {
        Activity a = openCart("SSU1001", 5, "SSU1004", 3, "SSU1006", 1);
        // Leaves SSU1006 out, so there are 5 + 3 = 8 items at 5×33 + 3×22 = 231. 231 less the full
        // reduction of 10 gives 221 payable.
        at(a, R.id.itemShopCartCommodity_select, 2).performClick();
        tap(a, R.id.shopCart_boomNextBtn);
        Activity c = next();
        waitUntil(() -> t(c, R.id.tv_buttom_money).length() > 0);
        assertEquals("共计8件商品", t(c, R.id.tv_confirm_count));
        assertEquals("￥231.00", t(c, R.id.tv_confirm_price));
        assertEquals("优惠：￥42.00", t(c, R.id.tv_discount_amount));
        assertEquals("10.0", t(c, R.id.confirmOrder_FullReduction));
        assertEquals("抽纸", t(c, R.id.itemConfirmOrder_fullDeliverName));
        assertEquals("2", t(c, R.id.itemConfirmOrder_fullDeliverNum));
        assertTrue(t(c, R.id.tv_buttom_money).startsWith("合计：￥221.0"));
        assertEquals(2, ((ListView) c.findViewById(R.id.nslv)).getAdapter().getCount());
        // The note is stored trimmed of its spaces, and the settled goods leave the cart.
        text(c, R.id.et_remark, " 早上送 ");
        tap(c, R.id.tv_next);
        waitUntil(c::isFinishing);
        Activity ok = next();
        State.Order o = backend.state.orders.get(backend.state.orders.size() - 1);
        assertEquals("APPROVING", o.status);
        assertEquals("早上送", o.note);
        assertEquals(Map.of("SSU1006", 1), cart());
        assertTrue(t(ok, R.id.tv_msg).contains(o.ordOrderNo));
        assertTrue(t(ok, R.id.tv_msg).contains("￥221.00"));
        // Returning the confirm screen's result to the cart finishes the cart.
        shadowOf(a).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), null);
        assertTrue(a.isFinishing());
        // The success screen opens the order detail for that ordOrderNo.
        ok.findViewById(R.id.tv_luck_order).performClick();
        Intent detail = nextIntent();
        assertEquals(OrderDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(o.ordOrderNo, detail.getStringExtra("ordOrderNo"));
    }

    @Test
    public void failedSettlementKeepsTheOrderFromBeingSubmitted() {
        Activity a = openCart("SSU1001", 5);
        // Stock drops below the cart quantity after the cart is opened, so the confirm screen's
        // check fails.
        backend.state.product("SSU1001").stock = 2;
        tap(a, R.id.shopCart_boomNextBtn);
        ConfirmActivity c = (ConfirmActivity) next();
        waitUntil(() -> message().startsWith("东北大米 库存不足"));
        int orders = backend.state.orders.size();
        // Submitting after that failure is refused: the order count stays the same and SSU1001
        // remains in the cart.
        tap(c, R.id.tv_next);
        assertEquals("购物车异常,请重新进入", toastNow());
        settle(500);
        assertEquals(orders, backend.state.orders.size());
        assertNotNull(cart().get("SSU1001"));
    }
}
