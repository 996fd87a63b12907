/*
 * Drives the merchant screens of the delivery app under Robolectric by tapping views and reading
 * list rows, popups and dialogs, then checks both what the screens show and what backend.state
 * recorded. Helpers at the top find the merchant ListView (id xlv) on the home page's
 * HomeFragmentThree or on the seller's list, read one text per row through its adapter, and reach
 * popups and single-choice dialogs through Robolectric shadows. Tests reshape backend.state before
 * logging in or opening a screen, because the screens load from it. Results of started screens are
 * handed back by hand with receiveResult, using the request intent peeked before next() takes the
 * activity.
 */
package com.brivivo.delivery.place;

import static org.junit.Assert.assertArrayEquals;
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
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.brivivo.delivery.place.bean.MerchantNewBean;
import com.brivivo.delivery.place.ui.activity.merchant.LuckMerchantOrderActivity;
import com.brivivo.delivery.place.ui.activity.merchant.MerchantAddActivity;
import com.brivivo.delivery.place.ui.activity.merchant.MerchantSearchDetailActivity;
import com.brivivo.delivery.place.ui.activity.sell.SellActivity;
import com.brivivo.delivery.place.ui.fragment.HomeFragmentThree;
import com.brivivo.delivery.place.weight.rxjava.CountDownService;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.State;

public class MerchantsTest extends AppCase {
    /**
     * Set only by merchantPage; the edit test feeds the edit screen's result back through it, so
     * it stays null in tests that start from sellList or start(...).
     */
    HomeActivity home;

    /** The merchant page of the home screen, reached by swiping to page 2. */
    View merchantPage(String account) {
        home = (HomeActivity) login(account);
        home.getVp().setCurrentItem(2);
        // get() throws if no HomeFragmentThree is attached, so the pager must have created that
        // page first.
        View page = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragmentThree).findFirst().get().getView();
        // Waiting for at least one row means callers see the loaded first page, not the empty
        // adapter that exists before the request returns.
        waitUntil(() -> rows(page).size() > 0);
        return page;
    }

    Activity sellList() {
        // The "saler" login lands on SellActivity; rl_two opens its merchant list, which next()
        // returns as the started activity.
        SellActivity sell = (SellActivity) login("saler");
        click(sell.findViewById(R.id.rl_two));
        Activity list = next();
        waitUntil(() -> rows(list.getWindow().getDecorView()).size() > 0);
        return list;
    }

    static View row(View root, int i) {
        ListView lv = root.findViewById(R.id.xlv);
        // Adapter positions include header views, so data index i is shifted by the header count;
        // with one header, data row 0 is adapter position 1. A null convertView makes the adapter
        // bind a fresh view, so its text reflects current data and clicks on it run the listeners
        // the adapter attached.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    static List<String> rows(View root, int id) {
        ListView lv = root.findViewById(R.id.xlv);
        List<String> texts = new ArrayList<>();
        // An adapter not yet set gives an empty list, which is what the waitUntil polls in the
        // tests wait out.
        if (lv.getAdapter() != null)
            for (int i = 0; i < lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount(); i++)
                texts.add(textOf(row(root, i), id));
        return texts;
    }

    static List<String> rows(View root) {
        return rows(root, R.id.tv_partnerName);
    }

    static View rowOf(View root, String name) {
        // The name must be listed; indexOf returns -1 otherwise, and row then asks for a position
        // before the first data row.
        return row(root, rows(root).indexOf(name));
    }

    View popup() {
        // Re-read on every call, so after the filter is reopened a new popup() call reaches the
        // new window rather than the closed one.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    static void chip(View popup, int group, String name) {
        ViewGroup g = popup.findViewById(group);
        // Chips are added only once the filter options have loaded, so the group is polled until
        // it has children.
        waitUntil(() -> g.getChildCount() > 0);
        for (int i = 0; i < g.getChildCount(); i++)
            if (textOf(g.getChildAt(i), R.id.tv_msg).equals(name)) g.getChildAt(i).findViewById(R.id.tv_msg).performClick();
    }

    /** The items of the latest single-choice dialog. */
    static List<String> choices() {
        // A plain message AlertDialog has no list view, so both the type and a non-null list are
        // required before reading items.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) items.add(lv.getAdapter().getItem(i).toString());
        return items;
    }

    /** Picks an item of the latest single-choice dialog. */
    static void pick(String item) {
        // The index comes from the shown items, so the item must be present; performItemClick
        // needs no row view here, so null is passed.
        int i = choices().indexOf(item);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
    }

    /** Opens the filter panel, taps a chip and closes the panel without confirming. */
    void tapFilterAndClose(View list, int group, String name) {
        click(list.findViewById(R.id.iv_merchant_select));
        chip(popup(), group, name);
        // The root of the popup is clicked instead of tv_next, so the chip is tapped but the list
        // is never re-queried with it.
        popup().performClick();
    }

    /** Six merchants more than a page of ten holds; they come last in the lists. */
    void sixMoreMerchants() {
        for (int i = 0; i < 6; i++) {
            State.Merchant m = new State.Merchant();
            m.mchId = "N" + i;
            m.name = "新店" + i;
            m.gradeId = "G1";
            // Each insert goes to the front of backend.state.merchants, ahead of the seeded six;
            // with 12 merchants in all, a page of ten leaves two for the second page, which the
            // load-more tests expect to be 新店4 and 新店5.
            backend.state.merchants.add(0, m);
        }
    }

    /** Clicks a view bound with xUtils' @Event, which drops a click within 300 ms of the last one. */
    static void click(View v) {
        settle(0);
        v.performClick();
    }

    /**
     * Takes a root view rather than an activity, so it also reaches fields inside popup windows.
     */
    static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    static void waitForDialog(String message) {
        // Matches on the dialog's message, so an earlier AlertDialog still showing does not
        // satisfy the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && message.equals(message()));
    }

    static void closeDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling after the positive button lets its handler run, so a caller can assert right
        // away that the form is finishing.
        settle(0);
    }

    @Test
    public void homeMerchantPageFiltersByLineShareTypeAndCategory() {
        View list = merchantPage("operate");
        // The "operate" account sees all six seeded merchants in this order.
        assertEquals(List.of("阳光早餐店", "小李烧烤", "鲜果坊", "家家乐超市", "老王面馆", "好邻居便利店"), rows(list));
        // A merchant with a line shows "配送线路 / " plus the line name; one without shows 设置线路
        // instead.
        assertEquals("配送线路 / 东线", textOf(rowOf(list, "好邻居便利店"), R.id.tv_line));
        assertEquals("设置线路", textOf(rowOf(list, "阳光早餐店"), R.id.tv_line));
        click(list.findViewById(R.id.iv_merchant_select));
        View filter = popup();
        chip(filter, R.id.llwl_line, "东线");
        chip(filter, R.id.llwl_share, "业务员推荐");
        chip(filter, R.id.llwl_category, "餐饮");
        // The line, share and category chips combine, and only 老王面馆 matches all three.
        filter.findViewById(R.id.tv_next).performClick();
        waitUntil(() -> rows(list).size() == 1);
        assertEquals(List.of("老王面馆"), rows(list));

        click(list.findViewById(R.id.iv_merchant_select));
        // popup() is read again because reopening the filter shows a new window; no merchant
        // matches, so the tv_error view appears.
        chip(popup(), R.id.llwl_line, "南线");
        popup().findViewById(R.id.tv_next).performClick();
        waitUntil(() -> list.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sellListShowsAllOrMineByCategory() {
        Activity list = sellList();
        View root = list.getWindow().getDecorView();
        assertEquals(6, rows(root).size());
        click(list.findViewById(R.id.iv_merchant_select));
        // 我的商户 with 餐饮 narrows the seller's six merchants to the two below.
        chip(popup(), R.id.llwl_share, "我的商户");
        chip(popup(), R.id.llwl_category, "餐饮");
        popup().findViewById(R.id.tv_next).performClick();
        waitUntil(() -> rows(root).size() == 2);
        assertEquals(List.of("阳光早餐店", "老王面馆"), rows(root));
    }

    /** A chip not confirmed, and a load-more that failed, leave the next page the same. */
    @Test
    public void merchantListLoadsTheNextPageOfTenFromItsFooter() {
        sixMoreMerchants();
        View root = sellList().getWindow().getDecorView();
        // Twelve merchants exist, so the first page stops at ten.
        assertEquals(10, rows(root).size());
        tapFilterAndClose(root, R.id.llwl_share, "我的商户");
        loadMoreAfterAFailure(root.findViewById(R.id.xlv));
        waitUntil(() -> rows(root).size() == 12);
        assertEquals(List.of("新店4", "新店5"), rows(root).subList(10, 12));
    }

    @Test
    public void searchResultsLoadAPageThatFailedAgain() {
        sixMoreMerchants();
        login("operate");
        // Opened without a keyword, the result screen lists every merchant, ten per page.
        View found = start(MerchantSearchDetailActivity.class).getWindow().getDecorView();
        waitUntil(() -> rows(found).size() == 10);
        loadMoreAfterAFailure(found.findViewById(R.id.xlv));
        waitUntil(() -> rows(found).size() == 12);
        assertEquals(List.of("新店4", "新店5"), rows(found).subList(10, 12));
    }

    @Test
    public void searchByKeywordKeepsHistoryNewestFirst() {
        View list = merchantPage("operate");
        click(list.findViewById(R.id.tv_search));
        Activity search = next();
        click(search.findViewById(R.id.tv_next));
        // An empty field is refused with a toast before any search starts.
        assertEquals("请输入要搜索的信息", toast());
        text(search, R.id.et_msg, " ");
        ((TextView) search.findViewById(R.id.et_msg)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(search.isFinishing());
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.llwl)).getChildCount());
        text(search, R.id.et_msg, "面");
        click(search.findViewById(R.id.tv_next));
        // A real keyword finishes the search screen and starts the result screen.
        assertTrue(search.isFinishing());
        Activity result = next();
        waitUntil(() -> rows(result.getWindow().getDecorView()).size() == 1);
        assertEquals("老王面馆", rows(result.getWindow().getDecorView()).get(0));
        row(result.getWindow().getDecorView(), 0).findViewById(R.id.rl_group).performClick();
        // Tapping a result row opens the same detail popup as the home list.
        assertEquals("老王面馆", textOf(popup(), R.id.tv_partnerName));

        // The first search screen finished, so a new instance is started for the next query.
        search = start(search.getClass());
        text(search, R.id.et_msg, "店");
        click(search.findViewById(R.id.tv_next));
        View found = next().getWindow().getDecorView();
        waitUntil(() -> rows(found).size() == 3);
        assertEquals("查询结果：3条", textOf(found, R.id.tv_count_number));

        search = start(search.getClass());
        ViewGroup history = search.findViewById(R.id.llwl);
        // History is newest first and holds only the two real keywords; the blank query was not
        // kept.
        assertEquals("店", textOf(history.getChildAt(0), R.id.tv_msg));
        assertEquals("面", textOf(history.getChildAt(1), R.id.tv_msg));
        history.getChildAt(1).findViewById(R.id.tv_msg).performClick();
        // Tapping a history chip starts the result screen with that chip's text as keyWords.
        assertEquals("面", nextIntent().getStringExtra("keyWords"));
    }

    @Test
    public void detailPopupShowsTheMerchantAndDialsItsNumbers() {
        View list = merchantPage("operate");
        rowOf(list, "好邻居便利店").findViewById(R.id.rl_group).performClick();
        View detail = popup();
        assertEquals("好邻居便利店", textOf(detail, R.id.tv_partnerName));
        assertEquals("浙江省 杭州市 上城区 解放路12号", textOf(detail, R.id.tv_location));
        assertEquals("普通", textOf(detail, R.id.tv_gradeName));
        assertEquals("东线", textOf(detail, R.id.tv_lineName));
        assertEquals("便利店", textOf(detail, R.id.tv_catName));
        detail.findViewById(R.id.iv_shouji).performClick();
        // iv_shouji dials the mobile number, iv_call the landline.
        assertEquals("tel:13900000001", nextIntent().getDataString());
        detail.findViewById(R.id.iv_call).performClick();
        // peekNextStartedActivity leaves the intent queued, so nextIntent below still reads the
        // same dial intent.
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).peekNextStartedActivity().getAction());
        assertEquals("tel:0571-88000001", nextIntent().getDataString());

        rowOf(list, "老王面馆").findViewById(R.id.rl_group).performClick();
        // For 老王面馆 the popup hides the whole telephone row.
        assertEquals(View.GONE, popup().findViewById(R.id.rl_telephone).getVisibility());
    }

    /** The dialog offers the lines only; the row and the merchant the popup hands on (here to 补单) carry the line picked. */
    void setLine(View list, String merchant, String line, String lineId) {
        rowOf(list, merchant).findViewById(R.id.rl_group).performClick();
        View detail = popup();
        detail.findViewById(R.id.tv_set_line).performClick();
        // The dialog lists exactly the three lines, in this order.
        assertEquals(List.of("东线", "西线", "南线"), choices());
        pick(line);
        waitUntil(() -> "设置成功".equals(toast()));
        // The row is fetched again through rowOf, since row views are bound fresh from the
        // adapter.
        assertEquals("配送线路 / " + line, textOf(rowOf(list, merchant), R.id.tv_line));
        // The popup already open updates in place; it is not reopened.
        assertEquals(line, textOf(detail, R.id.tv_lineName));
        assertEquals(lineId, backend.state.merchants.stream().filter(m -> m.name.equals(merchant)).findFirst().get().lineId);
        detail.findViewById(R.id.tv_replash_order).performClick();
        // The bean handed on from the popup carries the new lineId as well as the backend copy.
        assertEquals(lineId, ((MerchantNewBean) nextIntent().getSerializableExtra("merchantBean")).lineId);
    }

    @Test
    public void setLineOnHomePageStoresThePickedLine() {
        View list = merchantPage("operate");
        // 阳光早餐店 has no line, so it stays listed because the 东线 chip was never confirmed.
        tapFilterAndClose(list, R.id.llwl_line, "东线");
        setLine(list, "阳光早餐店", "西线", "L2");
    }

    @Test
    public void setLineOnSellListAfterTheFilterStoresThePickedLine() {
        View root = sellList().getWindow().getDecorView();
        tapFilterAndClose(root, R.id.llwl_line, "东线");
        setLine(root, "阳光早餐店", "南线", "L3");
    }

    @Test
    public void setLineOnSearchResultsStoresThePickedLine() {
        click(merchantPage("operate").findViewById(R.id.tv_search));
        Activity search = next();
        text(search, R.id.et_msg, "早餐");
        click(search.findViewById(R.id.tv_next));
        View found = next().getWindow().getDecorView();
        waitUntil(() -> rows(found).size() == 1);
        setLine(found, "阳光早餐店", "南线", "L3");
    }

    @Test
    public void editOwnMerchantReplacesItsRowAndOthersAreRefused() throws Exception {
        View list = merchantPage("partner");
        // The "partner" account may edit only its own merchants; 好邻居便利店 is refused with a toast.
        rowOf(list, "好邻居便利店").findViewById(R.id.rl_group).performClick();
        popup().findViewById(R.id.tv_edit).performClick();
        assertEquals("您没有权限编辑该商户", toast());

        rowOf(list, "小李烧烤").findViewById(R.id.rl_group).performClick();
        popup().findViewById(R.id.tv_edit).performClick();
        // Peeked before next() takes the activity, so the same request can be answered on home
        // later.
        Intent request = shadowOf(app).peekNextStartedActivity();
        Activity edit = next();
        assertEquals("江南大道300号", textOf(edit.getWindow().getDecorView(), R.id.et_mchAddressDetail));
        text(edit, R.id.et_mchName, "小李烧烤总店");
        click(edit.findViewById(R.id.tv_dengji));
        // 金牌 is stored as grade G3, as the assertion below shows.
        pick("金牌");
        File photo = choosePhoto(edit);
        click(edit.findViewById(R.id.tv_save));
        waitForDialog("编辑商户成功");
        State.Merchant m = backend.state.merchant("M5");
        assertEquals("小李烧烤总店", m.name);
        assertEquals("G3", m.gradeId);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), backend.state.files.get(m.image));
        closeDialog();
        assertTrue(edit.isFinishing());
        // Feeding the edit result to home makes the list replace 小李烧烤's row in place, at the same
        // index.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals(List.of("阳光早餐店", "小李烧烤总店"), rows(list).subList(0, 2));
    }

    @Test
    public void editKeepsTypedFieldsWhenTheCategoryPickerWaitsForItsList() {
        View list = merchantPage("partner");
        rowOf(list, "小李烧烤").findViewById(R.id.rl_group).performClick();
        popup().findViewById(R.id.tv_edit).performClick();
        // A copy is kept so the categories can be restored after the edit screen has loaded none.
        List<JSONObject> categories = new ArrayList<>(backend.state.categories);
        // Cleared before next() creates the edit screen, so its first category request comes back
        // empty.
        backend.state.categories.clear();
        Activity edit = next();
        waitUntil(() -> "没有可用的商户类别。无法创建用户".equals(toast()));
        settle(0);
        backend.state.categories.addAll(categories);
        text(edit, R.id.et_mchName, "小李烧烤总店");
        click(edit.findViewById(R.id.tv_mchCatName));
        // With the list now restored, tapping the category field asks for it again instead of
        // opening a dialog, and the typed name is kept.
        assertEquals("等待请求重新商户类型", toast());
        assertEquals("小李烧烤总店", textOf(edit, R.id.et_mchName));
        settle(0);
        click(edit.findViewById(R.id.tv_dengji));
        // The grade picker still works after the category request was retried.
        assertEquals(List.of("普通", "银牌", "金牌"), choices());
    }

    @Test
    public void merchantOrdersListsOnlyThatMerchantsOrders() {
        View list = merchantPage("operate");
        rowOf(list, "好邻居便利店").findViewById(R.id.rl_group).performClick();
        popup().findViewById(R.id.tv_luck_order).performClick();
        View orders = next().getWindow().getDecorView();
        waitUntil(() -> rows(orders, R.id.tv_name).size() > 0);
        assertEquals(List.of("好邻居便利店", "好邻居便利店", "好邻居便利店"), rows(orders, R.id.tv_name));
        String numbers = String.join(",", rows(orders, R.id.tv_order_number));
        // Row order is not asserted, so each number is looked for in the joined string, which also
        // serves as the failure message.
        for (String no : new String[]{"DD100001", "DD100005", "DD100009"}) assertTrue(numbers, numbers.contains(no));

        rowOf(list, "阳光早餐店").findViewById(R.id.rl_group).performClick();
        popup().findViewById(R.id.tv_luck_order).performClick();
        Activity none = next();
        // A merchant with no orders shows the tv_error view.
        waitUntil(() -> none.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void merchantOrdersLoadAPageThatFailedAgain() {
        // The test expects this order's merchant to end up with 11 orders: a first page of ten,
        // then one more.
        copies("DD100001", 0, 8);
        login("operate");
        View orders = start(LuckMerchantOrderActivity.class, new Intent(app, LuckMerchantOrderActivity.class)
                .putExtra("ordOrderMchId", backend.state.order("DD100001").mchId)).getWindow().getDecorView();
        waitUntil(() -> rows(orders, R.id.tv_name).size() == 10);
        loadMoreAfterAFailure(orders.findViewById(R.id.xlv));
        waitUntil(() -> rows(orders, R.id.tv_name).size() == 11);
    }

    @Test
    public void verifyMerchantBySmsCodeWithCountdown() {
        View list = merchantPage("operate");
        rowOf(list, "老王面馆").findViewById(R.id.tv_noVerification).performClick();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        View pop = popup();
        // The popup is prefilled with the merchant's mobile number.
        assertEquals("13900000002", textOf(pop, R.id.popPayVerification_MobileEdit));
        type(pop, R.id.popPayVerification_MobileEdit, "1390000");
        pop.findViewById(R.id.popPayVerification_getCode).performClick();
        // A seven-digit number is refused before any code request.
        assertEquals("请填写正确的联系电话", toast());
        settle(2000);
        type(pop, R.id.popPayVerification_MobileEdit, "13900000012");
        pop.findViewById(R.id.popPayVerification_getCode).performClick();
        waitUntil(() -> "验证码获取成功".equals(toast()));
        assertEquals(CountDownService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Robolectric only records a started service, so CountDownService is created here for the
        // countdown to run.
        Robolectric.buildService(CountDownService.class).create();
        settle(1000);
        // One second into the countdown the button reads 5 and a digit followed by 后重新发送, and
        // stays disabled.
        assertTrue(textOf(pop, R.id.popPayVerification_getCode).matches("5\\ds后重新发送"));
        assertFalse(pop.findViewById(R.id.popPayVerification_getCode).isEnabled());
        settle(60000);
        // After sixty more seconds the button is restored to its original text.
        assertEquals("获取手机验证码", textOf(pop, R.id.popPayVerification_getCode));

        type(pop, R.id.popPayVerification_CodeEdit, "123456");
        pop.findViewById(R.id.popPayVerification_Btn).performClick();
        // A wrong code is answered with a dialog, not a toast.
        waitForDialog("验证码错误");
        settle(2000);
        type(pop, R.id.popPayVerification_CodeEdit, "000012");
        pop.findViewById(R.id.popPayVerification_Btn).performClick();
        waitUntil(() -> "已成功认证".equals(toast()));
        waitUntil(() -> rowOf(list, "老王面馆").findViewById(R.id.tv_isVerification).getVisibility() == View.VISIBLE);
        // Success shows the verified mark on the row and sets allinpayMember on merchant M2.
        assertTrue(backend.state.merchant("M2").allinpayMember);
    }

    @Test
    public void maintenanceMarksTheMerchantAndTheCountsFollow() {
        SellActivity sell = (SellActivity) login("saler");
        // The seller's home counts three merchants still to maintain; the schedule screen shows
        // the same count.
        waitUntil(() -> textOf(sell.getWindow().getDecorView(), R.id.maintainMerchantNum).equals("3"));
        click(sell.findViewById(R.id.scheduleLayout));
        Activity schedule = next();
        waitUntil(() -> textOf(schedule.getWindow().getDecorView(), R.id.schedule_noMaintain).equals("3"));
        schedule.findViewById(R.id.schedule_goMaintain).performClick();
        Activity list = next();
        View root = list.getWindow().getDecorView();
        waitUntil(() -> rows(root).size() > 0);
        assertEquals("已维护", textOf(rowOf(root, "好邻居便利店"), R.id.itemMerchant_maintain));
        rowOf(root, "好邻居便利店").findViewById(R.id.itemMerchant_maintain).performClick();
        // An already maintained row starts no screen when tapped.
        assertNull(nextIntent());

        View maintainRow = rowOf(root, "阳光早餐店").findViewById(R.id.itemMerchant_maintain);
        assertEquals(View.VISIBLE, maintainRow.getVisibility());
        assertEquals("立即维护", ((TextView) maintainRow).getText().toString());
        maintainRow.performClick();
        Intent request = shadowOf(app).peekNextStartedActivity();
        Activity maintain = next();
        maintain.findViewById(R.id.maintain_btn).performClick();
        // Submitting with no chip picked and no text is refused.
        assertEquals("您没有选择或填写反馈内容", toast());
        RecyclerView chips = maintain.findViewById(R.id.maintain_recycler);
        // Four feedback chips load; the second one becomes typeName 配送服务 with typeNameId 2.
        waitUntil(() -> chips.getChildCount() == 4);
        chips.getChildAt(1).performClick();
        text(maintain, R.id.maintain_edit, "想要早点送到");
        settle(2000);
        maintain.findViewById(R.id.maintain_btn).performClick();
        waitUntil(maintain::isFinishing);
        assertEquals("维护成功", toast());
        // The picked chip and the typed text are both stored as feedback entries, the typed text
        // under typeNameId 5.
        assertEquals("[{\"typeName\":\"配送服务\",\"typeNameId\":2},{\"typeName\":\"想要早点送到\",\"typeNameId\":5}]",
                backend.state.feedbacks.get(0).getJSONArray("feedback").toJSONString());
        // Answering the list's request makes the row show 已维护, and both counts fall from 3 to 2.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, null);
        waitUntil(() -> textOf(rowOf(root, "阳光早餐店"), R.id.itemMerchant_maintain).equals("已维护"));
        waitUntil(() -> textOf(schedule.getWindow().getDecorView(), R.id.schedule_noMaintain).equals("2"));
        waitUntil(() -> textOf(sell.getWindow().getDecorView(), R.id.maintainMerchantNum).equals("2"));
    }

    /** Opens the location screen from the form, as the user does, and hands its answer back. */
    void locate(Activity form) {
        click(form.findViewById(R.id.tv_location));
        // The location screen may start after the click returns, so its intent is awaited before
        // it is peeked.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent request = shadowOf(app).peekNextStartedActivity();
        Activity location = next();
        // Confirming is only meaningful once the screen has filled in an address.
        waitUntil(() -> textOf(location.getWindow().getDecorView(), R.id.tv_location).length() > 0);
        click(location.findViewById(R.id.tv_sure));
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(location).getResultIntent());
    }

    /** Opens the gallery from the form and hands it the answer the gallery gives for a picked image. */
    File choosePhoto(Activity form) throws Exception {
        click(form.findViewById(R.id.tv_select_image));
        // getNextStartedActivity takes the gallery intent off the queue, so a later next() does
        // not return it.
        Intent gallery = shadowOf(app).getNextStartedActivity();
        File photo = File.createTempFile("shop", ".png", app.getCacheDir());
        // A real 4x4 PNG is written so that the upload sends actual bytes, which the tests compare
        // with what backend.state.files holds.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        // Both the plain path and the Android Q path point at the same file, so whichever one the
        // form reads finds it.
        media.setAndroidQToPath(photo.getPath());
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
        return photo;
    }

    @Test
    public void addMerchantWithLocationAndUploadedPhoto() throws Exception {
        View list = merchantPage("operate");
        click(list.findViewById(R.id.iv_merchant_add));
        Activity add = next();
        text(add, R.id.et_mchName, "鲜多多水果");
        text(add, R.id.et_mchContactName, "钱老板");
        text(add, R.id.et_mchContactMobile, "13900000009");
        click(add.findViewById(R.id.tv_mchCatName));
        // 水果店 is stored as category C4 and 银牌 as grade G2, as the assertion below shows.
        pick("水果店");
        click(add.findViewById(R.id.tv_dengji));
        pick("银牌");
        locate(add);
        assertEquals("浙江省 杭州市 西湖区", textOf(add.getWindow().getDecorView(), R.id.tv_location));
        // The location screen fills both the region field and the detail address.
        assertEquals("浙江省杭州市西湖区文三路", textOf(add.getWindow().getDecorView(), R.id.et_mchAddressDetail));

        File photo = choosePhoto(add);
        click(add.findViewById(R.id.tv_save));
        waitForDialog("新增商户成功");

        // A new merchant is appended last in backend.state.merchants.
        State.Merchant m = backend.state.merchants.get(backend.state.merchants.size() - 1);
        // The coordinates come from the location screen, stored as strings.
        assertEquals(List.of("鲜多多水果", "钱老板", "13900000009", "C4", "G2", "浙江省", "杭州市", "西湖区", "浙江省杭州市西湖区文三路", "30.259244", "120.130203"),
                List.of(m.name, m.contactName, m.contactMobile, m.catId, m.gradeId, m.province, m.city, m.district, m.addressDetail, m.latitude, m.longitude));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), backend.state.files.get(m.image));
        closeDialog();
        assertTrue(add.isFinishing());
    }

    void saveSays(Activity form, String message) {
        click(form.findViewById(R.id.tv_save));
        // toast() must be the message raised by this save, so each missing field is named in turn.
        assertEquals(message, toast());
    }

    @Test
    public void addMerchantNamesEachMissingRequiredField() {
        login("operate");
        Activity add = start(MerchantAddActivity.class);
        // Fields are checked in form order, so each save names only the first empty one.
        saveSays(add, "商户名称不能为空");
        text(add, R.id.et_mchName, "鲜多多水果");
        saveSays(add, "联系人不能为空");
        text(add, R.id.et_mchContactName, "钱老板");
        saveSays(add, "联系手机不能为空");
        text(add, R.id.et_mchContactMobile, "13900000009");
        saveSays(add, "请选择商户类别");
        click(add.findViewById(R.id.tv_mchCatName));
        pick("水果店");
        saveSays(add, "请选择所属区域");
        locate(add);
        // A blank detail address counts as empty even though locate filled one in.
        text(add, R.id.et_mchAddressDetail, " ");
        saveSays(add, "详细地址不能为空");
        // No failed save reached the backend.
        assertTrue(backend.state.merchants.stream().noneMatch(m -> m.name.equals("鲜多多水果")));
    }
}
