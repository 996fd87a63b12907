/*
 * Robolectric tests cover collecting payment: a popup lists pay methods, picking one updates the
 * rebate and payable amounts, and confirming records cash, opens a QR page, or opens a web payment
 * page. The web page's result goes to a dialog activity that checks the trade. Polling screens
 * finish once a test marks the matching trade in backend.state as paid. Helpers find list rows by
 * the order number in their adapter items, select pay method rows by PayBean.ordPayMethod, and
 * type into the first EditText of the latest dialog.
 */
package com.brivivo.delivery.place;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivivo.delivery.place.bean.OrderListBean;
import com.brivivo.delivery.place.bean.PayBean;
import com.brivivo.delivery.place.ui.activity.order.OrderDetailsActivity;
import com.brivivo.delivery.place.ui.activity.order.ScanCodeActivity;
import com.brivivo.delivery.place.ui.activity.order.SelectPayTypePopup;
import com.brivivo.delivery.place.ui.activity.pay.AlipayWebActivity;
import com.brivivo.delivery.place.ui.activity.pay.PayReturnDialogActivity;
import com.brivivo.delivery.place.ui.activity.pay.ScanCodeTLActivity;
import com.brivivo.delivery.place.ui.fragment.order.DeliveryFragment;
import com.brivivo.delivery.place.ui.fragment.order.ReceivableFragment;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.State;

public class PaymentTest extends AppCase {

    /** Logs in and opens the order list on the tab a home-screen counter leads to. */
    static Activity orders(AppCase t, String account, int counter) {
        // Clicks the counter view on the activity that login returns and hands back the screen
        // that click started.
        t.login(account).findViewById(counter).performClick();
        return t.next();
    }

    static ListView tab(Activity a, Class<? extends Fragment> tab) {
        // Returns the list of the first fragment of the given class and fails with the class's
        // simple name when none is present.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.xlv);
        throw new AssertionError(tab.getSimpleName());
    }

    static View find(ListView lv, String no) {
        ListAdapter a = lv.getAdapter();
        // Only OrderListBean items are compared, so other adapter items are skipped. The result is
        // null with no adapter or no match, which row keeps polling on.
        for (int i = 0; a != null && i < a.getCount(); i++)
            if (a.getItem(i) instanceof OrderListBean && no.equals(((OrderListBean) a.getItem(i)).ordOrderNo)) return a.getView(i, null, lv);
        return null;
    }

    static View row(ListView lv, String no) {
        View[] r = new View[1];
        // A one-element array holds the view because the lambda can only capture effectively final
        // locals.
        waitUntil(() -> (r[0] = find(lv, no)) != null);
        return r[0];
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void pick(String method) {
        ListView lv = popup().getContentView().findViewById(R.id.lv);
        // Clicks the select view of each row whose method matches. With no match, the selection is
        // left unchanged.
        for (int i = 0; i < lv.getCount(); i++)
            if (((PayBean) lv.getItemAtPosition(i)).ordPayMethod.equals(method))
                lv.getAdapter().getView(i, null, lv).findViewById(R.id.iv_selectLayout).performClick();
    }

    static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        // Searches depth-first in child order and returns the first EditText found, or null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (field(((ViewGroup) v).getChildAt(i)) != null) return field(((ViewGroup) v).getChildAt(i));
        return null;
    }

    /** Types into the latest input dialog and confirms it. */
    static void enter(String value) {
        field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(value);
        button(BUTTON_POSITIVE);
    }

    Intent started() {
        // Waits until a start is recorded, then takes it.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return nextIntent();
    }

    static void sleep(long ms) {
        // Waits on the wall clock so that other threads get real time to run.
        long end = System.currentTimeMillis() + ms;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    static String prices(View p) {
        return textOf(p, R.id.tv_rebatePrice) + " " + textOf(p, R.id.tv_pay_money);
    }

    @Test
    public void qrPaymentShowsTheRebatedAmountAndPollsTheTradeUntilPaid() {
        Activity list = orders(this, "operate", R.id.rl_delivery);
        row(tab(list, DeliveryFragment.class), "DD100005").findViewById(R.id.orderListReceivables).performClick();
        waitUntil(() -> popup() != null);
        View p = popup().getContentView();
        // Market 91.00, online 77.00, and a payable equal to the online price before a method is
        // picked.
        assertEquals("￥91.00 ￥77.00 ￥77.00", textOf(p, R.id.tv_marketPrice) + " " + textOf(p, R.id.tv_onlinePrice) + " " + textOf(p, R.id.tv_pay_money));
        pick("WXSCAN");
        // The shown amounts satisfy 77.00 − 0.77 = 76.23.
        assertEquals("-￥0.77 ￥76.23", prices(p));
        p.findViewById(R.id.rl_buttom).performClick();
        Intent qr = started();
        Activity scan = start(ScanCodeTLActivity.class, qr);
        assertEquals("应付:￥76.23", textOf(scan.getWindow().getDecorView(), R.id.tv_money));
        assertNotNull(((ImageView) scan.findViewById(R.id.iv_code)).getDrawable());
        sleep(6000);
        // With the trade unpaid after six seconds, no message has appeared.
        assertEquals("", message());
        // The trade is keyed by the outOrderNo in the PayBean passed as "thirdPayVO". Marking it
        // paid lets the page report success.
        backend.state.trades.get(((PayBean) qr.getSerializableExtra("thirdPayVO")).outOrderNo).paid = true;
        waitUntil(() -> message().startsWith("支付成功"));
        button(BUTTON_POSITIVE);
        assertEquals(RESULT_OK, shadowOf(scan).getResultCode());
        // Passing the result to the list makes the row show as collected.
        shadowOf(list).receiveResult(qr, RESULT_OK, null);
        waitUntil(() -> textOf(find(tab(list, DeliveryFragment.class), "DD100005"), R.id.receivablesStatus).equals("已收款"));
    }

    @Test
    public void qrPageReopenedBeforeTheOldOneClosesStillSeesThePayment() {
        login("operate");
        State.Trade t = new State.Trade();
        t.outOrderNo = "T1";
        backend.state.trades.put(t.outOrderNo, t);
        PayBean vo = new PayBean();
        vo.qrCode = "weixin://wxpay/bizpayurl?pr=T1";
        vo.outOrderNo = t.outOrderNo;
        vo.thirdPayAmount = new PayBean();
        vo.thirdPayAmount.amount = "76.23";
        Intent qr = new Intent(app, ScanCodeActivity.class).putExtra("isWx", true).putExtra("thirdPayVO", vo);
        ActivityController<ScanCodeActivity> old = Robolectric.buildActivity(ScanCodeActivity.class, qr).setup();
        Activity again = start(ScanCodeActivity.class, qr);
        // The first page is destroyed after the second has opened, and the second still reports
        // the payment.
        old.pause().stop().destroy();
        sleep(6000);
        t.paid = true;
        waitUntil(() -> shadowOf(again).getResultCode() == RESULT_OK);
        assertTrue(message().startsWith("支付成功"));
        sleep(5000); // the page's thread sends one more query after its sleep; it goes to this test's backend
    }

    @Test
    public void driverCollectsCashOnlyOnOwnOrderInDetails() {
        login("driver1");
        Activity other = start(OrderDetailsActivity.class, new Intent(app, OrderDetailsActivity.class).putExtra("ordOrderNo", "DD100008"));
        waitUntil(() -> textOf(other.getWindow().getDecorView(), R.id.tv_ordOrderStatusName).equals("待收款"));
        // The driver sees no actions on another courier's order.
        assertEquals(View.GONE, other.findViewById(R.id.ll_group).getVisibility());
        Activity d = start(OrderDetailsActivity.class, new Intent(app, OrderDetailsActivity.class).putExtra("ordOrderNo", "DD100007"));
        waitUntil(() -> d.findViewById(R.id.ll_group).getVisibility() == View.VISIBLE && d.findViewById(R.id.orderDetailsReceivables).getVisibility() == View.VISIBLE);
        d.findViewById(R.id.orderDetailsReceivables).performClick();
        waitUntil(() -> popup() != null);
        View p = popup().getContentView();
        p.findViewById(R.id.rl_buttom).performClick();
        // Confirming before a method is picked only toasts.
        assertEquals("请选择支付方式", toast());
        pick("CASH");
        // Cash gives no rebate, so the payable stays at 66.0.
        assertEquals("-￥0.0 ￥66.0", prices(p));
        p.findViewById(R.id.rl_buttom).performClick();
        waitUntil(() -> !popup().isShowing());
        assertEquals("操作成功", toast());
        waitUntil(() -> textOf(d.getWindow().getDecorView(), R.id.tv_ordOrderStatusName).equals("已完成"));
        assertEquals("支付金额 ￥66.00", textOf(d.getWindow().getDecorView(), R.id.tv_pay_money));
    }

    @Test
    public void payMethodIsPickedAndPaidWhenTheOrderCarriesNoPrices() {
        Activity home = login("operate");
        PayBean data = new PayBean();
        data.ordPaymentMethodPriceList = new ArrayList<>();
        for (String m : new String[] {"CASH", "WXSCAN"}) {
            // These entries carry only a method name and no prices.
            PayBean b = new PayBean();
            b.ordPayMethod = m;
            data.ordPaymentMethodPriceList.add(b);
        }
        SelectPayTypePopup p = new SelectPayTypePopup(home);
        // The popup is filled directly, without an order list, for order DD100007.
        p.setData(home.findViewById(android.R.id.content), data, "鲜果坊", "DD100007");
        p.show();
        pick("WXSCAN");
        p.getContentView().findViewById(R.id.rl_buttom).performClick();
        assertEquals(ScanCodeTLActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void alipayPageHandsItsTradeToPayReturnDialogWhichPollsAndReports() {
        Activity list = orders(this, "operate", R.id.rl_Receivable);
        row(tab(list, ReceivableFragment.class), "DD100008").findViewById(R.id.orderListReceivables).performClick();
        waitUntil(() -> popup() != null);
        pick("ALLINPAY_ALI_OFFLINE");
        // The shown amounts satisfy 39.60 − 1.19 = 38.41.
        assertEquals("-￥1.19 ￥38.41", prices(popup().getContentView()));
        popup().getContentView().findViewById(R.id.rl_buttom).performClick();
        Intent web = started();
        String no = web.getStringExtra("payID");
        ActivityController<AlipayWebActivity> page = Robolectric.buildActivity(AlipayWebActivity.class, web).setup();
        // The page loads the shop URL with the trade number taken from the "payID" extra.
        assertEquals("http://web.shop.example/#/pay?outOrderNo=" + no, shadowOf((WebView) page.get().findViewById(R.id.alipay_web)).getLastLoadedUrl());
        // Pausing, stopping and restarting the page sets RESULT_PAY with a result intent.
        page.pause().stop().restart();
        Intent back = shadowOf(page.get()).getResultIntent();
        assertEquals(AlipayWebActivity.RESULT_PAY, shadowOf(page.get()).getResultCode());

        shadowOf(list).receiveResult(web, AlipayWebActivity.RESULT_PAY, back);
        Activity unpaid = start(PayReturnDialogActivity.class, started());
        waitUntil(unpaid::isFinishing);
        // While the trade is unpaid, the dialog activity finishes with RESULE_DIS.
        assertEquals(PayReturnDialogActivity.RESULE_DIS, shadowOf(unpaid).getResultCode());

        backend.state.trades.get(no).paid = true;
        shadowOf(list).receiveResult(web, AlipayWebActivity.RESULT_PAY, back);
        Intent poll = started();
        Activity paid = start(PayReturnDialogActivity.class, poll);
        waitUntil(paid::isFinishing);
        // Once the trade is paid, the dialog's result code passed back to the list shows the
        // success message.
        shadowOf(list).receiveResult(poll, shadowOf(paid).getResultCode(), null);
        assertTrue(message().startsWith("支付成功"));
    }

    @Test
    public void emptyQrCodeReportsTheDailyLimitAndKeepsThePicker() {
        // A limit of 0 makes the backend return an empty QR code. The picker stays open and no
        // payment screen starts.
        backend.state.dailyTradeLimit = 0;
        Activity list = orders(this, "operate", R.id.rl_Receivable);
        row(tab(list, ReceivableFragment.class), "DD100007").findViewById(R.id.orderListReceivables).performClick();
        waitUntil(() -> popup() != null);
        pick("ALLINPAY_WX");
        popup().getContentView().findViewById(R.id.rl_buttom).performClick();
        waitUntil(() -> "今日订单数量已超出限制".equals(toast()));
        assertTrue(popup().isShowing());
        assertNull(nextIntent());
    }
}
