package com.obtavel.zresale.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obtavel.zresale.AppTestSupport;
import com.obtavel.zresale.MyWebActivity;
import com.obtavel.zresale.R;
import com.obtavel.zresale.home.adapter.TabFragmentAdapter;
import com.obtavel.zresale.home.audit.AuditFilterDialog;
import com.obtavel.zresale.main.MainActivity;
import com.obtavel.zresale.net.HttpClient;
import com.obtavel.zresale.stub.ApiServer;
import com.obtavel.zresale.util.MemoryCache;
import com.obtavel.zresale.view.CustomDatePicker;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home menu: lending goods (LendMacActivity) and the audit lists with their filter
 * (AuditActivity), each reached from the launcher, the login screen and the home menu, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LendAndAuditTest {

    private static final String NO_RECORD = "暂无审核记录";

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        MemoryCache.remove("Add_Goods_Info", "Audit_Result", "refresh_audit");
        server = AppTestSupport.startServer(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Goods from the choice page (same goods merge), +/-, delete after confirm, submit stores the borrow. */
    @Test
    public void lendGoodsFromTheChoicePageAndSubmit() throws Exception {
        ActivityController<MainActivity> main = logIn("zhangsan", "123456");
        ActivityController<LendMacActivity> lendCtl = openMenu(main, "借用调机", LendMacActivity.class);
        LendMacActivity lend = lendCtl.get();
        TextView submit = lend.findViewById(R.id.btn_confirm);
        ViewGroup rows = lend.findViewById(R.id.ll_goods_parent);
        JSONArray borrows = server.data().getJSONArray("Borrows");
        int borrowsBefore = borrows.size();

        // no goods: submit sends nothing and says nothing
        int toasts = ShadowToast.shownToastCount();
        submit.performClick();
        waitFor(() -> false, 500);
        assertEquals(borrowsBefore, borrows.size());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(lend.isFinishing());

        // first pick: a charger and a phone with its serial
        pickGoods(lendCtl, "[" + goods(4, "20W USB-C 快充充电器", 0, "") + ","
                + goods(1, "苹果 iPhone 15 128G 黑色", 1, "356789012345671") + "]");
        assertEquals(2, rows.getChildCount());
        assertEquals(View.GONE, lend.findViewById(R.id.rl_open_bill_no_goods).getVisibility());
        assertEquals("提交(2)", submit.getText().toString());

        // the same charger again raises its row's count
        pickGoods(lendCtl, "[" + goods(4, "20W USB-C 快充充电器", 0, "") + "]");
        assertEquals(2, rows.getChildCount());
        View charger = rowOf(rows, "20W USB-C 快充充电器");
        View phone = rowOf(rows, "苹果 iPhone 15 128G 黑色");
        assertEquals("2", ((TextView) charger.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("提交(3)", submit.getText().toString());

        // + and - step from the shown count
        charger.findViewById(R.id.tv_plus).performClick();
        assertEquals("3", ((TextView) charger.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("提交(4)", submit.getText().toString());
        charger.findViewById(R.id.tv_minus).performClick();
        assertEquals("2", ((TextView) charger.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("提交(3)", submit.getText().toString());

        // long press the phone row, confirm: the row goes
        ((ViewGroup) phone).getChildAt(0).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertEquals(1, rows.getChildCount());
        assertEquals("提交(2)", submit.getText().toString());

        // submit: the borrow is stored, a toast, and the screen closes
        submit.performClick();
        assertTrue(waitFor(lend::isFinishing, 5000));
        assertEquals("借出提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(borrowsBefore + 1, borrows.size());
        JSONObject borrow = borrows.getJSONObject(borrows.size() - 1);
        assertEquals(1001, borrow.getIntValue("UserId"));
        assertEquals(0, borrow.getIntValue("Status"));
        JSONArray details = borrow.getJSONArray("Details");
        assertEquals(1, details.size());
        assertEquals(4, details.getJSONObject(0).getIntValue("ProId"));
        assertEquals(2, details.getJSONObject(0).getIntValue("ProCount"));
    }

    /**
     * Pending list pages to its last page without repeats; a row and the re-audit button open the check
     * page; its result reloads both tabs, and the home screen on return.
     */
    @Test
    public void auditListsPageOpenTheCheckPageAndReload() throws Exception {
        // 12 older pending flows: 15 pending in all, two pages of 12
        JSONArray flows = server.data().getJSONArray("AuditFlows");
        for (int i = 1; i <= 12; i++) {
            JSONObject flow = (JSONObject) flows.getJSONObject(0).clone();
            flow.put("Id", 100 + i);
            flow.put("BillCode", String.format("CG2024030%05d", i));
            flow.put("DateAdded", String.format("2024-03-%02d 10:00:00", i));
            flows.add(flow);
        }
        ActivityController<MainActivity> main = logIn("zhangsan", "123456");
        View auditCell = menuCell(main.get(), "审核");
        assertTrue(AppTestSupport.texts(auditCell).contains("15"));
        ActivityController<AuditActivity> auditCtl = openMenu(main, "审核", AuditActivity.class);
        AuditActivity audit = auditCtl.get();
        View pending = tab(audit, 0);
        View audited = tab(audit, 1);

        assertTrue(waitFor(() -> rowCount(pending) == 12, 5000));
        // a load-more that fails (no connection) is asked for again by the next one
        AppTestSupport.cutConnection();
        ShadowToast.reset();
        ((SmartRefreshLayout) pending.findViewById(R.id.sr_refresh_list)).autoLoadMore();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        HttpClient.apiServer = server.url();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((SmartRefreshLayout) pending.findViewById(R.id.sr_refresh_list)).autoLoadMore();
        assertTrue(waitFor(() -> rowCount(pending) >= 15, 5000));
        waitFor(() -> false, 500);
        assertEquals(15, rowCount(pending));
        assertEquals(0, rowCount(audited));
        // one more pull-up at the last page: no more data
        ((SmartRefreshLayout) pending.findViewById(R.id.sr_refresh_list)).autoLoadMore();
        waitFor(() -> false, 1000);
        assertEquals(15, rowCount(pending));

        // newest first: JY (no re-audit), then DB with Retrial 1
        RecyclerView list = pending.findViewById(R.id.rv_audit_list);
        list.scrollToPosition(0);
        waitFor(() -> rowOf(list, "单号：DB202405120001") != null, 2000);
        View first = rowOf(list, "单号：JY202405200001");
        View retrial = rowOf(list, "单号：DB202405120001");
        assertEquals(View.GONE, first.findViewById(R.id.rl_button).getVisibility());
        assertEquals(View.VISIBLE, retrial.findViewById(R.id.rl_button).getVisibility());
        assertTrue(AppTestSupport.texts(first).contains("待审核"));
        String check = "&billtype=2&status=0&allowchk=1&code=DB202405120001";
        retrial.performClick();
        Intent rowIntent = shadowOf(audit).getNextStartedActivity();
        assertEquals(MyWebActivity.class.getName(), rowIntent.getComponent().getClassName());
        String url = rowIntent.getStringExtra("URL");
        assertTrue(url, url.startsWith("https://hv2.shop.example/#/check?token=") && url.endsWith(check));
        retrial.findViewById(R.id.btn_reAudit).performClick();
        Intent reAudit = shadowOf(audit).getNextStartedActivity();
        assertEquals(url, reAudit.getStringExtra("URL"));

        // the check page: its server agrees to DB, then the page reports the result
        auditCtl.pause().stop();
        MyWebActivity web = AppTestSupport.start(reAudit);
        JSONObject db = flows.getJSONObject(1);
        db.put("Status", 1);
        db.put("OpinionResult", 1);
        web.jsBridge.auditDone("1");
        waitFor(() -> false, 100);
        assertTrue(web.isFinishing());
        auditCtl.restart().resume();

        // both tabs reload: pending without DB, audited with it (agreed)
        assertTrue(waitFor(() -> rowCount(audited) == 3 && rowOf(list, "单号：DB202405120001") == null, 5000));
        assertEquals(12, rowCount(pending));
        // the reload starts paging over, so the second page loads again
        ((SmartRefreshLayout) pending.findViewById(R.id.sr_refresh_list)).autoLoadMore();
        assertTrue(waitFor(() -> rowCount(pending) == 14, 5000));
        RecyclerView auditedList = audited.findViewById(R.id.rv_audit_list);
        assertTrue(waitFor(() -> rowOf(auditedList, "单号：DB202405120001") != null, 2000));
        assertTrue(AppTestSupport.texts(rowOf(auditedList, "单号：DB202405120001")).contains("审核通过"));

        // back home: it reloads once and shows one pending audit less
        audit.findViewById(R.id.ll_back).performClick();
        assertTrue(audit.isFinishing());
        main.restart().resume();
        assertTrue(waitFor(() -> AppTestSupport.texts(menuCell(main.get(), "审核")).contains("14"), 5000));
        assertNull(MemoryCache.get("refresh_audit"));
    }

    /** A user with no audit flows: each tab shows its no-record text, also once the system re-creates the screen. */
    @Test
    public void auditTabsWithoutFlowsShowNoRecord() throws Exception {
        ActivityController<MainActivity> main = logIn("lisi", "654321");
        ActivityController<AuditActivity> auditCtl = openMenu(main, "审核", AuditActivity.class);
        AuditActivity audit = auditCtl.get();
        View pending = tab(audit, 0);
        assertTrue(waitFor(() -> shows(pending, NO_RECORD), 5000));
        ((TabLayout) audit.findViewById(R.id.tabLayout)).getTabAt(1).select();
        View audited = tab(audit, 1);
        assertTrue(waitFor(() -> shows(audited, NO_RECORD), 5000));
        assertEquals(0, rowCount(pending) + rowCount(audited));

        auditCtl.recreate();
        assertTrue(waitFor(() -> shows(auditCtl.get().findViewById(R.id.viewPager), NO_RECORD), 5000));
    }

    /**
     * Bill types from the server, dates from the picker (start after end refused), confirm filters the
     * current tab only, and reset reloads it unfiltered.
     */
    @Test
    public void auditFilterByDatesAndBillTypeThenReset() throws Exception {
        ActivityController<MainActivity> main = logIn("zhangsan", "123456");
        AuditActivity audit = openMenu(main, "审核", AuditActivity.class).get();
        View pending = tab(audit, 0);
        View audited = tab(audit, 1);
        assertTrue(waitFor(() -> rowCount(pending) == 3, 5000));
        ((TabLayout) audit.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertTrue(waitFor(() -> rowCount(audited) == 2, 5000));

        AuditFilterDialog filter = openFilter(audit);
        RecyclerView types = filter.findViewById(R.id.rv_warehouse_list);
        assertTrue(waitFor(() -> types.getChildCount() == 4, 2000));
        assertEquals(Arrays.asList("采购单", "调拨单", "借用单", "退货单"), AppTestSupport.texts(types));

        // a start after the end is refused and the panel stays
        pickDate(filter, R.id.tv_start_time, "2024-04-20");
        pickDate(filter, R.id.tv_end_time, "2024-04-10");
        assertEquals("2024-04-20", ((TextView) filter.findViewById(R.id.tv_start_time)).getText().toString());
        filter.findViewById(R.id.btn_confirm).performClick();
        assertEquals("起始时间应小于结束时间", ShadowToast.getTextOfLatestToast());
        assertTrue(filter.isShowing());

        // dates only: the audited tab keeps TH (04-22), the pending tab is untouched
        pickDate(filter, R.id.tv_end_time, "2024-04-30");
        filter.findViewById(R.id.btn_confirm).performClick();
        assertFalse(filter.isShowing());
        RecyclerView auditedList = audited.findViewById(R.id.rv_audit_list);
        assertTrue(waitFor(() -> rowCount(audited) == 1 && rowOf(auditedList, "单号：TH202404220001") != null, 5000));
        assertTrue(AppTestSupport.texts(rowOf(auditedList, "单号：TH202404220001")).contains("审核驳回"));
        assertEquals(3, rowCount(pending));

        // plus bill type 采购单: nothing in those dates
        assertTrue(openFilter(audit) == filter);
        clickText(types, "采购单");
        filter.findViewById(R.id.btn_confirm).performClick();
        assertTrue(waitFor(() -> shows(audited, NO_RECORD), 5000));

        // reset clears the panel and reloads the tab unfiltered
        openFilter(audit);
        filter.findViewById(R.id.btn_reset).performClick();
        assertEquals("", ((TextView) filter.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals("", ((TextView) filter.findViewById(R.id.tv_end_time)).getText().toString());
        assertTrue(waitFor(() -> rowCount(audited) == 2 && !shows(audited, NO_RECORD), 5000));
        assertEquals(3, rowCount(pending));
    }

    // ------------------------------------------------------------------ helpers

    /** Launcher → guide and login → log in → the main screen with its menu loaded. */
    private static ActivityController<MainActivity> logIn(String user, String password) throws Exception {
        Intent started = AppTestSupport.logInFromStart(user, password);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started).setup();
        assertTrue(waitFor(() -> menuCell(main.get(), "审核") != null, 5000));
        return main;
    }

    /** Taps a home menu cell and starts the screen it opens on top of the main screen. */
    private static <T extends Activity> ActivityController<T> openMenu(ActivityController<MainActivity> main,
                                                                       String menu, Class<T> cls) {
        menuCell(main.get(), menu).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        main.pause().stop();
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static View menuCell(MainActivity main, String menu) {
        return rowOf(main.findViewById(R.id.rv_home_function_card), menu);
    }

    /** Tap 添加商品, the choice page hands back goods through its bridge, back on the lend screen. */
    private static void pickGoods(ActivityController<LendMacActivity> lend, String json) throws Exception {
        lend.get().findViewById(R.id.tv_add_goods).performClick();
        Intent intent = shadowOf(lend.get()).getNextStartedActivity();
        assertTrue(intent.getStringExtra("URL").startsWith("https://web.retail-app.example/#/choice?token="));
        lend.pause().stop();
        MyWebActivity web = AppTestSupport.start(intent);
        web.jsBridge.addGoods(json);
        waitFor(() -> false, 100);
        assertTrue(web.isFinishing());
        lend.restart().resume();
        assertNull(MemoryCache.get("Add_Goods_Info"));
    }

    private static String goods(int id, String name, int haveImei, String sn) {
        return new JSONObject(true).fluentPut("Id", id).fluentPut("Name", name).fluentPut("SNCode", sn)
                .fluentPut("HaveImei", haveImei).fluentPut("RetailPrice", "1.00").fluentPut("CategoryId", 1)
                .fluentPut("ProType", 1).fluentPut("AccountingType", 1).toJSONString();
    }

    /** The page view of an audit tab. */
    private static View tab(AuditActivity audit, int index) {
        ViewPager pager = audit.findViewById(R.id.viewPager);
        return ((TabFragmentAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private static int rowCount(View tab) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) tab.findViewById(R.id.rv_audit_list)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Whether the tab's status overlay is up with this text. */
    private static boolean shows(View tab, String text) {
        View status = tab.findViewById(R.id.DataStatus);
        return status.getVisibility() == View.VISIBLE && AppTestSupport.texts(status).contains(text);
    }

    /** The shown child of a list whose texts include text, or null. */
    private static View rowOf(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTestSupport.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void clickText(ViewGroup list, String text) {
        ArrayList<View> views = new ArrayList<>();
        list.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    /** Taps 筛选 and waits for the panel the WorkFlowType reply opens. */
    private static AuditFilterDialog openFilter(AuditActivity audit) throws Exception {
        audit.findViewById(R.id.tv_audit_filter).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AuditFilterDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return (AuditFilterDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a date field; the person turns the picker's wheels to date (show(date)) and confirms. */
    private static void pickDate(Dialog filter, int field, String date) {
        filter.findViewById(field).performClick();
        CustomDatePicker picker = (CustomDatePicker) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.show(date);
        picker.findViewById(R.id.tv_picker_confirm).performClick();
        assertFalse(picker.isShowing());
        assertEquals(date, ((TextView) filter.findViewById(field)).getText().toString());
    }

    /** Runs the main looper, with its clock moving (refresh animations), until done holds or the time is up. */
    private static boolean waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
