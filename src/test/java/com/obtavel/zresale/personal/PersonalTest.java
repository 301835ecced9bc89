/*
 * Robolectric tests of the personal tab and the screens it opens, each run from app launch and
 * sign-in against a stub API server created in setUp. Tests shape what the app loads by changing
 * the stub's live Orders JSON through order(), then read figures, list rows and started intents
 * back from the views. After cutConnection makes requests fail, tests point HttpClient.apiServer
 * back at server.url(). codes() reads a list through its adapter, while row() scrolls so clicks go
 * to a real on-screen row.
 */
package com.obtavel.zresale.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obtavel.zresale.AppTestSupport;
import com.obtavel.zresale.MyWebActivity;
import com.obtavel.zresale.R;
import com.obtavel.zresale.home.OpenBillActivity;
import com.obtavel.zresale.home.audit.DownloadDialog;
import com.obtavel.zresale.login.LoginActivity;
import com.obtavel.zresale.main.MainActivity;
import com.obtavel.zresale.net.HttpClient;
import com.obtavel.zresale.stub.ApiServer;
import com.obtavel.zresale.util.UserPrefs;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我的标签页：个人中心数据、开单记录、修改密码、退出登录，从启动、登录开始，对着替身服务器。
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh stub per test, so order edits made by one test do not carry over.
        server = AppTestSupport.startServer(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 个人中心：姓名、四项数字及标题；下拉刷新重新加载；排名等四个网页带 token、门店、分店 */
    @Test
    public void personalTabShowsFiguresRefreshesAndOpensPages() throws Exception {
        MainActivity main = signIn("lisi", "654321");
        openPersonalTab(main);
        // 李四只有一单已付款 2199.12，没有退货
        assertEquals(Arrays.asList("李四", "2199.12", "销售总额(元)", "1", "订单数", "2199.12", "客单价(元)", "0", "退货数"),
                figures(main));

        // 该单退货后下拉刷新
        order("LS202405280007").put("Status", 7);
        SmartRefreshLayout refresh = main.findViewById(R.id.sr_refresh);
        refresh.autoRefresh();
        assertTrue(AppTestSupport.idleUntil(() -> "1".equals(text(main, R.id.tv_return_no)), 5000));
        // With no paid orders the total and unit price both read 0.00, and the return count
        // becomes 1.
        assertEquals(Arrays.asList("李四", "0.00", "销售总额(元)", "0", "订单数", "0.00", "客单价(元)", "1", "退货数"),
                figures(main));

        // 连不上时的下拉：提示后刷新也结束
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppTestSupport.cutConnection();
        int toasts = ShadowToast.shownToastCount();
        assertTrue(refresh.autoRefresh());
        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Even after a failed request the refresh layout goes back to None once the toast has
        // shown.
        assertEquals(RefreshState.None, refresh.getState());
        HttpClient.apiServer = server.url();

        // 李四只有一个分店（门店 1 / 分店 11），首页已保存
        String t = "token=" + UserPrefs.getToken(main) + "&";
        String sb = "storeid=1&branchid=11";
        assertEquals("https://h5.shopdesk.example/#/report/SalesmanRanking?" + t + sb, webUrl(main, R.id.iv_ranking));
        assertEquals("https://h5.shopdesk.example/#/BorrowRecord?" + t + sb, webUrl(main, R.id.rl_lend_mac_record));
        assertEquals("https://h5.shopdesk.example/#/reward?" + t + "handlerid=1002&" + sb, webUrl(main, R.id.rl_mine_award));
        assertEquals("https://h5.shopdesk.example/#/return?" + t + sb, webUrl(main, R.id.rl_refund_record));
    }

    /** 系统重建（如旋转屏幕）后，恢复的"我的"标签和开单记录页照常加载 */
    @Test
    public void recreatedPersonalTabAndBillRecordsLoad() throws Exception {
        // recreate() destroys and rebuilds the activity as on a configuration change; the restored
        // tab must load its data again.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                AppTestSupport.logInFromStart("lisi", "654321")).setup();
        openPersonalTab(main.get());
        main.recreate();
        openPersonalTab(main.get());
        assertEquals("2199.12", text(main.get(), R.id.tv_total_money));

        main.get().findViewById(R.id.rl_open_bill_record).performClick();
        ActivityController<BillRecordActivity> bills = Robolectric.buildActivity(BillRecordActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        // The record screen is recreated too, and both the first tab's list and the empty last tab
        // must still load.
        bills.recreate();
        ViewPager pager = bills.get().findViewById(R.id.viewPager);
        assertTrue(AppTestSupport.idleUntil(() -> codes(list(pager, 0)).contains("LS202405280007"), 5000));
        ((TabLayout) bills.get().findViewById(R.id.tabLayout)).getTabAt(3).select();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.texts(page(pager, 3)).contains("暂无开单记录"), 5000));
    }

    /**
     * 开单记录：四个标签按状态列出本人订单，加载更多，日期筛选与重置；取消待付款订单后它出现在已取消下；
     * 点一行打开详情页，"补全订单"带单号打开开单页
     */
    @Test
    public void billRecordsListFilterCancelDetailAndFix() throws Exception {
        // 再加 8 张较早的已付款订单，共 14 张，分两页；LS202405020002 改为今天开的单
        JSONArray orders = server.data().getJSONArray("Orders");
        // Each clone copies an existing order through a JSON round trip, so it is a separate
        // object with its own code, and its DateAdded day ranges 1 to 8 so later clones sort
        // first.
        for (int i = 1; i <= 8; i++) {
            JSONObject o = (JSONObject) JSONObject.parse(order("LS202405020002").toJSONString());
            o.put("Code", "LS20240401000" + i);
            o.put("DateAdded", "2024-04-0" + i + " 10:00:00");
            orders.add(o);
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        // Moving this order to today makes it the newest and the only one a today-to-today filter
        // keeps.
        order("LS202405020002").put("DateAdded", today + " 08:00:00");

        MainActivity main = signIn("zhangsan", "123456");
        openPersonalTab(main);
        main.findViewById(R.id.rl_open_bill_record).performClick();
        BillRecordActivity bills = AppTestSupport.start(shadowOf(main).getNextStartedActivity());
        ViewPager pager = bills.findViewById(R.id.viewPager);
        TabLayout tabs = bills.findViewById(R.id.tabLayout);
        assertEquals(Arrays.asList("全部", "待付款", "已付款", "已取消"), tabTitles(tabs));

        // 全部：第一页 12 张，最新在前；加载更多后 14 张
        RecyclerView all = list(pager, 0);
        // The first page holds 12 of the 14 orders, newest first.
        assertTrue(AppTestSupport.idleUntil(() -> codes(all).size() == 12, 5000));
        assertEquals("LS202405020002", codes(all).get(0));
        // 连不上时的加载更多失败后，下一次仍取第二页
        AppTestSupport.cutConnection();
        // Clearing toasts first lets the wait treat any non-null text as the failure toast.
        ShadowToast.reset();
        ((SmartRefreshLayout) page(pager, 0).findViewById(R.id.sr_refresh_list)).autoLoadMore();
        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        HttpClient.apiServer = server.url();
        // The 1 s idle lets the failed load-more finish before the next one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((SmartRefreshLayout) page(pager, 0).findViewById(R.id.sr_refresh_list)).autoLoadMore();
        assertTrue(AppTestSupport.idleUntil(() -> codes(all).size() == 14, 5000));
        // The last two rows are the oldest clones, day 2 before day 1.
        assertEquals(Arrays.asList("LS202404010002", "LS202404010001"), codes(all).subList(12, 14));
        // 换到别的标签再回来：从第一页重新加载
        tabs.getTabAt(2).select();
        tabs.getTabAt(0).select();
        assertTrue(AppTestSupport.idleUntil(() -> codes(all).size() == 12, 5000));
        // The extra 300 ms checks that no second page gets appended after the reload.
        AppTestSupport.idleFor(300);
        assertEquals(12, codes(all).size());

        // 日期筛选：起止都选今天，只剩今天的单；重置后回到第一页
        bills.findViewById(R.id.ll_record_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        pickToday(filter, R.id.tv_start_time);
        pickToday(filter, R.id.tv_end_time);
        filter.findViewById(R.id.btn_confirm).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> codes(all).size() == 1, 5000));
        assertEquals("LS202405020002", codes(all).get(0));
        bills.findViewById(R.id.ll_record_filter).performClick();
        // Reset is clicked on the same dialog object after the filter button reopens it; the list
        // returns to the unfiltered first page.
        filter.findViewById(R.id.btn_reset).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> codes(all).size() == 12, 5000));

        // 点一行打开订单详情页
        row(all, 0).performClick();
        Intent detail = shadowOf(bills).getNextStartedActivity();
        assertEquals(MyWebActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page is a web page whose URL carries the token and the order code.
        assertEquals("https://h5.shopdesk.example/#/orderDetail?token=" + UserPrefs.getToken(bills) + "&code=LS202405020002",
                detail.getStringExtra("URL"));

        // 预售待补单：补全订单打开开单页，带单号和门店分店
        int pre = codes(all).indexOf("LS202405200005");
        View preRow = row(all, pre);
        // This pre-sale order has no cancel button and shows the deposit already paid.
        assertEquals(View.GONE, preRow.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals("已付定金：¥1000.00", text(preRow, R.id.tv_record_deposit_price));
        preRow.findViewById(R.id.btn_fix_order).performClick();
        Intent fix = shadowOf(bills).getNextStartedActivity();
        assertEquals(OpenBillActivity.class.getName(), fix.getComponent().getClassName());
        assertEquals("LS202405200005", fix.getStringExtra("order_code"));
        assertEquals(1, fix.getIntExtra("storeId", 0));
        assertEquals(11, fix.getIntExtra("BranchId", 0));
        // Opening that intent loads the order's goods into the bill page.
        OpenBillActivity sale = AppTestSupport.start(fix);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.texts(sale.getWindow().getDecorView())
                .contains("华为 Mate 60 Pro 512G 雅川青"), 5000));
        // 补单提交后（结果 9）开的新单仍在该门店分店
        shadowOf(bills).receiveResult(fix, 9, null);
        Intent nextSale = shadowOf(bills).getNextStartedActivity();
        assertEquals(OpenBillActivity.class.getName(), nextSale.getComponent().getClassName());
        assertEquals(1, nextSale.getIntExtra("storeId", 0));
        assertEquals(11, nextSale.getIntExtra("BranchId", 0));

        // 全部（已加载到第二页）：确认后取消待付款单，提示并从第一页重新加载，该行显示已取消
        ((SmartRefreshLayout) page(pager, 0).findViewById(R.id.sr_refresh_list)).autoLoadMore();
        assertTrue(AppTestSupport.idleUntil(() -> codes(all).size() == 14, 5000));
        row(all, codes(all).indexOf("LS202405100003")).findViewById(R.id.btn_cancel).performClick();
        DownloadDialog confirm = (DownloadDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定取消该订单吗？", text(confirm.findViewById(R.id.tv_title)));
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Confirming changes the stub's order to Status -1.
        assertEquals(-1, order("LS202405100003").getIntValue("Status"));
        AppTestSupport.idleFor(300);
        assertEquals(12, codes(all).size());
        View cancelledRow = row(all, codes(all).indexOf("LS202405100003"));
        assertEquals("已取消", text(cancelledRow, R.id.tv_audit_status));
        // A cancelled row hides its cancel button.
        assertFalse(cancelledRow.findViewById(R.id.btn_cancel).isShown());

        // 待付款：没有了；已取消标签下出现该单
        tabs.getTabAt(1).select();
        // The only pending order is now cancelled, so the pending tab shows its empty text.
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.texts(page(pager, 1)).contains("暂无开单记录"), 5000));

        tabs.getTabAt(2).select();
        RecyclerView paid = list(pager, 2);
        // Ten orders remain in the paid tab and two in the cancelled tab, newest first.
        assertTrue(AppTestSupport.idleUntil(() -> codes(paid).size() == 10, 5000));
        tabs.getTabAt(3).select();
        RecyclerView cancelled = list(pager, 3);
        assertTrue(AppTestSupport.idleUntil(() -> codes(cancelled).size() == 2, 5000));
        assertEquals(Arrays.asList("LS202405150004", "LS202405100003"), codes(cancelled));
    }

    /** 修改密码：本地校验先拦下（不发请求），原密码错误显示服务器消息；成功后回到登录页，新密码可登录，旧密码不行 */
    @Test
    public void passwordChangeChecksThenLogsInWithNewPassword() throws Exception {
        MainActivity main = signIn("lisi", "654321");
        openPersonalTab(main);
        main.findViewById(R.id.rl_modify_pwd).performClick();
        ModifyPwdActivity modify = AppTestSupport.start(shadowOf(main).getNextStartedActivity());

        // 10 + 10 + 1 = 21 characters, one past the limit of 20; abcde below is 5, one short of 6.
        String twentyOne = "abcdefghij0123456789x";
        // Each row holds old password, new password, repeat and the expected toast; each row
        // breaks exactly one local rule.
        String[][] refused = {
                {"", "abcdef", "abcdef", "请输入原密码"},
                {"654321", "", "abcdef", "请输入新密码"},
                {"654321", "abcdef", "", "请再次输入新密码"},
                {"654321", "abcdef", "abcdeg", "两次输入的新密码不一致"},
                {"654321", "abcde", "abcde", "密码长度需为6-20位"},
                {"654321", twentyOne, twentyOne, "密码长度需为6-20位"},
        };
        for (String[] c : refused) {
            int shown = ShadowToast.shownToastCount();
            submitPassword(modify, c[0], c[1], c[2]);
            AppTestSupport.idleFor(400);
            // 只有本地提示一条；若发了请求，回复还会再提示一条
            assertEquals(c[3], shown + 1, ShadowToast.shownToastCount());
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }

        // A wrong old password passes the local checks, so the server's message shows and the page
        // stays open.
        submitPassword(modify, "111111", "abcdef", "abcdef");
        assertTrue(AppTestSupport.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(modify.isFinishing());

        submitPassword(modify, "654321", "abcdef", "abcdef");
        // Success closes both this page and the home page and starts the login screen.
        assertTrue(AppTestSupport.idleUntil(modify::isFinishing, 5000));
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        Intent login = shadowOf(modify).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity loginScreen = AppTestSupport.start(login);
        ((TextView) loginScreen.findViewById(R.id.ed_input_userName)).setText("lisi");
        ((TextView) loginScreen.findViewById(R.id.ed_input_userPsw)).setText("654321");
        loginScreen.findViewById(R.id.btn_login).performClick();
        // The old password is refused by the server and no activity is started.
        assertTrue(AppTestSupport.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(shadowOf(loginScreen).getNextStartedActivity());
        // AppTestSupport.logIn returns the intent started after a successful login.
        Intent next = AppTestSupport.logIn(loginScreen, "lisi", "abcdef");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** 退出登录：确认后服务器注销令牌，本地用户清空，打开登录页并关闭主页；再次启动显示登录页 */
    @Test
    public void logoutEndsSessionAndNextStartShowsLogin() throws Exception {
        MainActivity main = signIn("zhangsan", "123456");
        openPersonalTab(main);
        // Kept so the stub can be asked about this token after logout.
        String token = UserPrefs.getToken(main);

        main.findViewById(R.id.rl_login_off).performClick();
        DownloadDialog confirm = (DownloadDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", text(confirm.findViewById(R.id.tv_title)));
        confirm.findViewById(R.id.btn_confirm).performClick();

        assertTrue(main.isFinishing());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(UserPrefs.isLoggedIn(main));
        // Logging out clears the stored user: logged-in flag false and an empty user name.
        assertEquals("", UserPrefs.getUserName(main));
        // 服务器上旧令牌已失效
        assertTrue(AppTestSupport.idleUntil(() -> responseId(token) == 1, 5000));

        // On the next launch the home page is started but finishing, and the login page follows
        // it.
        List<Activity> shown = AppTestSupport.launch();
        assertEquals(2, shown.size());
        assertTrue(shown.get(0) instanceof MainActivity && shown.get(0).isFinishing());
        assertTrue(shown.get(1) instanceof LoginActivity);
    }

    // ------------------------------------------------------------------ 辅助

    /** 启动应用，过引导页，登录，等首页数据到达 */
    private static MainActivity signIn(String user, String pwd) throws Exception {
        List<Activity> shown = AppTestSupport.launch();
        // The last activity launched holds the enter button; the one before it is the login
        // screen.
        Activity top = shown.get(shown.size() - 1);
        top.findViewById(R.id.tv_enter_app).performClick();
        LoginActivity login = (LoginActivity) shown.get(shown.size() - 2);
        MainActivity main = AppTestSupport.start(AppTestSupport.logIn(login, user, pwd));
        // The home page counts as ready once its user name text is filled.
        assertTrue(AppTestSupport.idleUntil(() -> text(main, R.id.tv_home_name).length() > 0, 5000));
        return main;
    }

    /** 选中"我的"标签，等个人中心数据到达 */
    private static void openPersonalTab(MainActivity main) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(1).select();
        // The tab counts as loaded once the total title no longer shows 营业总额.
        assertTrue(AppTestSupport.idleUntil(() -> !"营业总额".equals(text(main, R.id.tv_total_money_title)), 5000));
    }

    /**
     * Name first, then each figure followed by its title, in screen order.
     */
    private static List<String> figures(Activity a) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.tv_name, R.id.tv_total_money, R.id.tv_total_money_title, R.id.tv_order_num,
                R.id.tv_order_num_title, R.id.tv_unit_price, R.id.tv_unit_price_title, R.id.tv_return_no,
                R.id.tv_return_no_title}) {
            out.add(text(a, id));
        }
        return out;
    }

    private static String webUrl(MainActivity main, int id) {
        // Each call clicks one entry and takes the next started intent, which must target
        // MyWebActivity; its URL extra is returned.
        main.findViewById(id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyWebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("URL");
    }

    /**
     * Fills all three fields and taps confirm without waiting, so callers idle or wait for the
     * outcome themselves.
     */
    private static void submitPassword(ModifyPwdActivity a, String old, String pwd, String again) {
        ((TextView) a.findViewById(R.id.ed_old_psw)).setText(old);
        ((TextView) a.findViewById(R.id.ed_new_pwd)).setText(pwd);
        ((TextView) a.findViewById(R.id.ed_new_pwd_again)).setText(again);
        a.findViewById(R.id.btn_reset_confirm).performClick();
    }

    /** 在日期弹窗里点开日期，选择器停在今天，点确定 */
    private static void pickToday(Dialog filter, int field) {
        // The date picker is taken as the latest dialog; it opens on today, so confirming picks
        // today.
        filter.findViewById(field).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_picker_confirm).performClick();
    }

    private static List<String> tabTitles(TabLayout tabs) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return out;
    }

    private static View page(ViewPager pager, int i) {
        // The page is the fragment the tab adapter returns for that index, and its root view is
        // searched by the callers.
        Fragment f = (Fragment) ((com.obtavel.zresale.home.adapter.TabFragmentAdapter) pager.getAdapter()).getItem(i);
        return f.getView();
    }

    private static RecyclerView list(ViewPager pager, int i) {
        return page(pager, i).findViewById(R.id.rv_audit_list);
    }

    /** 列表各行的订单号，经列表自己的适配器绑定读出 */
    @SuppressWarnings("unchecked")
    private static List<String> codes(RecyclerView rv) {
        // A new holder is created and bound for each item, so every item is read, including ones
        // scrolled off screen, without touching the list's own rows; the 订单号： prefix is stripped,
        // and a list with no adapter gives an empty result.
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        if (adapter == null) {
            return out;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(text(holder.itemView, R.id.tv_record_order_num).replace("订单号：", ""));
        }
        return out;
    }

    /** 滚到第 pos 行，返回屏幕上的那一行 */
    private static View row(RecyclerView rv, int pos) throws InterruptedException {
        // Scrolls first and idles so the layout places the row; a null holder fails with the
        // position in the message.
        rv.scrollToPosition(pos);
        AppTestSupport.idleFor(100);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(pos);
        assertNotNull("row " + pos, holder);
        return holder.itemView;
    }

    private JSONObject order(String code) {
        // Returns the stub's live object, so changes made through it reach the server data; an
        // unknown code fails with that code.
        for (Object o : server.data().getJSONArray("Orders")) {
            if (code.equals(((JSONObject) o).getString("Code"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError(code);
    }

    /** 以给定令牌直接问替身服务器，返回 ResponseID（1 为令牌无效） */
    private int responseId(String token) {
        try {
            // setDoOutput makes the connection send a POST with the JSON body; any failure in
            // sending or parsing becomes an AssertionError.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/Api/ZgjApp/PersonalCenter").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("{\"token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getIntValue("ResponseID");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * All text overloads end in the one that casts the view to TextView and returns its text.
     */
    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
