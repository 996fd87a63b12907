/*
 * Walks the retail sale flow against the in-process backend: scanning or typing barcodes into the
 * basket, editing lines, restoring an unpaid basket, and paying by QR code or cash. The basket
 * lives in the static RetailOrderActivity.scanList, so it is cleared before each test and read
 * directly to count units. The helpers chain in order: retail opens the screen, capture passes the
 * merchant check and feeds codes to the scanner, back returns the scanner's result, total waits
 * for the shown sum, and pay opens the payment screen. The asserted totals give unit prices of
 * 33.00, 22.00, 8.80 and 78.00 for the codes ending 11, 42, 59 and 28.
 */
package com.brivivo.delivery.place;

import static com.brivivo.delivery.place.CartTest.all;
import static com.brivivo.delivery.place.CartTest.at;
import static com.brivivo.delivery.place.CartTest.dialogOk;
import static com.brivivo.delivery.place.CartTest.t;
import static com.brivivo.delivery.place.OrdersTest.tap;
import static com.brivivo.delivery.place.CartTest.toastNow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brivivo.delivery.place.ui.activity.retailOrder.CaptureActivity;
import com.brivivo.delivery.place.ui.activity.retailOrder.RetailOrderActivity;
import com.brivivo.delivery.place.ui.activity.retailOrder.RetailPayActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/**
 * A very tall screen lets the lists lay out more rows at once, so rows such as the payment methods
 * can be reached with getChildAt, which only returns laid-out children.
 */
@Config(qualifiers = "h3000dp")
public class RetailTest extends AppCase {
    /**
     * The retail screen opened by retail(); every other helper acts on it.
     */
    RetailOrderActivity r;

    @Before
    public void emptyBasket() {
        // scanList is static and outlives each activity, so a basket left by an earlier test would
        // change these totals.
        RetailOrderActivity.scanList.clear();
    }

    /** Opens the retail screen from the station home's quick menu. */
    void retail() {
        // Position 3 of the grid adapter is taken as the retail entry; its view is built from the
        // adapter and clicked directly.
        GridView g = login("operate").findViewById(R.id.nsgv);
        g.getAdapter().getView(3, null, g).findViewById(R.id.tv).performClick();
        r = (RetailOrderActivity) next();
    }

    Intent started() {
        // peekNextStartedActivity leaves the intent queued, so the next() call that follows still
        // finds the same activity.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).peekNextStartedActivity();
    }

    int units() {
        // Counts units, not lines: a repeated barcode raises a line's quantity, so two scans of
        // one code add 2 here but make only one line.
        return RetailOrderActivity.scanList.stream().mapToInt(x -> x.getProductNum().getNum()).sum();
    }

    /** Opens the scanner after the merchant check and scans the codes one by one. */
    CaptureActivity capture(String... codes) {
        // The tap runs the merchant check; started() waits until the scanner has been launched
        // after the check passes.
        tap(r, R.id.includeRetailOrder_archBarCode);
        started();
        CaptureActivity c = (CaptureActivity) next();
        for (String code : codes) {
            // Each scan must raise the unit count before the next code is fed, so the codes are
            // handled strictly one after another.
            int n = units();
            c.getCaptureHelper().onResult(new Result(code, null, null, BarcodeFormat.EAN_13));
            waitUntil(() -> units() > n);
        }
        return c;
    }

    /** Returns from the scanner to the basket, settled again. */
    void back(Activity c) {
        // Hands the scanner's own intent and result code to the basket's activity result. The
        // basket has settled once its empty-state view is gone.
        shadowOf(r).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), null);
        waitUntil(() -> r.findViewById(R.id.includeRetailOrder_allView).getVisibility() == View.GONE);
    }

    void total(String price) {
        // Waits because the total appears only after the basket settles; the expected text
        // includes the ￥ sign.
        waitUntil(() -> t(r, R.id.retailOrder_allPrice).equals(price));
    }

    RetailPayActivity pay() {
        tap(r, R.id.includeRetailOrderBoom_payBtn);
        started();
        RetailPayActivity p = (RetailPayActivity) next();
        // The amount field fills asynchronously, and waiting for any text keeps later reads from
        // seeing an empty field.
        waitUntil(() -> t(p, R.id.retailPay_payPrice).length() > 0);
        return p;
    }

    /**
     * Picks a payment method by position: 1 leads to an ALISCAN trade and 2 to the cash view, as
     * the tests below check.
     */
    void method(RetailPayActivity p, int i) {
        ((RecyclerView) p.findViewById(R.id.retailPay_payTypeRecycler)).getChildAt(i).performClick();
    }

    State.Order last() {
        // The newest order is taken to be the last one appended to the backend's list.
        return backend.state.orders.get(backend.state.orders.size() - 1);
    }

    @Test
    public void scannedAndTypedBarcodesBuildTheSettledBasket() {
        retail();
        // Two scans of the same code plus one other code give two lines, the first holding 2
        // units.
        CaptureActivity c = capture("6901234500011", "6901234500011", "6901234500042");
        assertEquals("已扫描 矿泉水", t(c, R.id.topShowText));
        // An unknown code adds nothing and only shows the not-found message.
        c.getCaptureHelper().onResult(new Result("0000", null, null, BarcodeFormat.EAN_13));
        waitUntil(() -> message().equals("条码不存在"));
        c.findViewById(R.id.scan_inputCode).performClick();
        Activity in = next();
        text(in, R.id.inputCode_edit, "6901234500059");
        in.findViewById(R.id.inputCode_btn).performClick();
        waitUntil(() -> t(in, R.id.inputCode_showText).equals("已扫描 橙汁饮料"));
        // The manual-entry screen reports to the scanner first; back then carries the scanner's
        // result on to the basket.
        shadowOf(c).receiveResult(in.getIntent(), shadowOf(in).getResultCode(), null);
        back(c);
        // Four units: 2 × 33.00 + 22.00 + 8.80 = 96.80, against a higher market price of 114.40.
        total("￥96.80");
        assertEquals("￥96.80", t(r, R.id.retailOrder_onlinePrice));
        assertEquals("￥114.40", t(r, R.id.retailOrder_marketPrice));
        assertEquals("4", t(r, R.id.retailOrder_productNum));
        assertEquals("2", t(r, R.id.itemRetailOrder_productNum, 0));
        // Only two of the three lines show until the list is expanded, and the expand label counts
        // the one that is hidden.
        assertEquals(2, all(r, R.id.itemRetailOrder_name).size());
        assertEquals("展开其余1件商品", t(r, R.id.retailOrder_showMoreText));
        tap(r, R.id.retailOrder_showMoreLayout);
        waitUntil(() -> all(r, R.id.itemRetailOrder_name).size() == 3);
        assertEquals("橙汁饮料", t(r, R.id.itemRetailOrder_name, 2));
    }

    @Test
    public void refusedMerchantCheckOpensNoScanner() {
        retail();
        // Giving U103 the DRIVER role makes the merchant check, run on the scan tap, refuse the
        // account.
        backend.state.user("U103").roleCode = "DRIVER";
        tap(r, R.id.includeRetailOrder_archBarCode);
        waitUntil(() -> message().equals("当前账号未开通零售"));
        // The extra settle gives a late activity start time to appear before the test asserts that
        // none happened.
        settle(500);
        assertNull(nextIntent());
    }

    @Test
    public void previousUnpaidBasketIsRestored() {
        retail();
        // With no unpaid order yet, history only reports that there is none.
        tap(r, R.id.retailOrder_history);
        waitUntil(() -> message().equals("没有未支付的零售订单"));
        back(capture("6901234500011", "6901234500028"));
        total("￥111.00");
        // Opening payment turns the 111.00 basket (33.00 + 78.00) into an unpaid order, and
        // leaving the pay screen empties the basket.
        RetailPayActivity p = pay();
        tap(p, R.id.retailPay_back);
        shadowOf(r).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), null);
        assertTrue(RetailOrderActivity.scanList.isEmpty());
        assertEquals(View.VISIBLE, r.findViewById(R.id.includeRetailOrder_allView).getVisibility());
        // History now reloads that unpaid order's lines into the basket.
        tap(r, R.id.retailOrder_history);
        waitUntil(() -> r.findViewById(R.id.includeRetailOrder_allView).getVisibility() == View.GONE);
        total("￥111.00");
        assertEquals("花生油", t(r, R.id.itemRetailOrder_name, 1));
    }

    @Test
    public void lineQuantityPriceAndDeleteSettleTheTotalsAgain() {
        retail();
        // The three lines at 33.00, 22.00 and 8.80 make 63.80.
        back(capture("6901234500011", "6901234500042", "6901234500059"));
        total("￥63.80");
        tap(r, R.id.retailOrder_showMoreLayout);
        waitUntil(() -> all(r, R.id.itemRetailOrder_name).size() == 3);
        at(r, R.id.itemRetailOrder_productNum, 1).performClick();
        // 5000 is refused and the dialog stays open for another value, which is 5.
        dialogOk("5000");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        dialogOk("5");
        // Four more units at 22.00 add 88.00, so 63.80 + 88.00 = 151.80 and 1 + 5 + 1 = 7 units.
        total("￥151.80");
        assertEquals("7", t(r, R.id.retailOrder_productNum));
        assertEquals("抽纸", t(r, R.id.itemConfirmOrder_fullDeliverName));
        at(r, R.id.itemRetailOrder_onlinePrice, 0).performClick();
        // A price of 0 is refused with a toast, and the dialog then takes 120.
        dialogOk("0");
        assertEquals("修改价格有误，请重试", toastNow());
        dialogOk("120");
        total("￥228.80");
        assertEquals("￥238.80", t(r, R.id.retailOrder_onlinePrice));
        assertEquals("-￥10.0", t(r, R.id.retailOrder_reductionPriceText));
        assertEquals("￥120", t(r, R.id.itemRetailOrder_onlinePrice, 0));
        // Deleting the 8.80 line is confirmed with the dialog's negative button, which leaves
        // 228.80 − 8.80 = 220.00.
        at(r, R.id.itemRetailOrder_delete, 2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        total("￥220.00");
        assertEquals(2, all(r, R.id.itemRetailOrder_name).size());
    }

    @Test
    public void qrPaymentShowsCodeAndAmountAndSucceedsOncePaid() throws Exception {
        retail();
        back(capture("6901234500011", "6901234500042"));
        // The total is 33.00 + 22.00 = 55.00.
        total("￥55.00");
        RetailPayActivity p = pay();
        // The QR amount is the total less a rebate: 55.00 − 0.55 = 54.45, where 0.55 is 1% of
        // 55.00.
        assertEquals("54.45", t(p, R.id.retailPay_payPrice));
        assertEquals("(返利:￥0.55)", t(p, R.id.retailPay_rebatePrice));
        assertNotNull(((ImageView) p.findViewById(R.id.retailPay_codeImage)).getDrawable());
        State.Order o = last();
        // Opening payment has already created one trade, with method WXSCAN.
        assertEquals("WXSCAN", backend.state.trades.values().iterator().next().method);
        // Choosing the second method opens a new ALISCAN trade for the same order number.
        method(p, 1);
        waitUntil(() -> backend.state.trades.size() == 2);
        State.Trade ali = new ArrayList<>(backend.state.trades.values()).get(1);
        assertEquals("ALISCAN", ali.method);
        assertEquals(o.ordOrderNo, ali.orderNo);
        // After two real seconds with the trade still unpaid, no success screen may have started.
        Thread.sleep(2000);
        settle(0);
        assertNull(nextIntent());
        // Marking the trade paid in the backend is enough. The pay screen notices it without
        // further input, opens the success screen with the paid amount and finishes.
        ali.paid = true;
        started();
        assertEquals("54.45", t(next(), R.id.retailPaySuccess_price));
        assertTrue(p.isFinishing());
        assertTrue(o.paid);
        // Handing the result back clears the basket for the next sale.
        shadowOf(r).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), null);
        assertTrue(RetailOrderActivity.scanList.isEmpty());
    }

    @Test
    public void cashCompletesTheOrder() {
        retail();
        back(capture("6901234500011", "6901234500042"));
        RetailPayActivity p = pay();
        // Method 2 is cash: the full 55.00 with no rebate and no QR image, and the cash button
        // shown instead.
        method(p, 2);
        assertEquals("55.00", t(p, R.id.retailPay_payPrice));
        assertEquals(View.GONE, p.findViewById(R.id.retailPay_codeImage).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.retailPay_codeCashBtnLayout).getVisibility());
        // Confirming cash finishes the order in the backend with the whole amount.
        tap(p, R.id.retailPay_codeIsCash);
        waitUntil(p::isFinishing);
        State.Order o = last();
        assertEquals("FINISHED", o.status);
        assertEquals("CASH", o.paymentMethod);
        assertEquals(55.0, o.paidAmount, 0);
        shadowOf(r).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), null);
        assertTrue(RetailOrderActivity.scanList.isEmpty());
        assertEquals(View.VISIBLE, r.findViewById(R.id.includeRetailOrder_allView).getVisibility());
    }
}
