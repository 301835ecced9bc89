package com.obtavel.zresale.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obtavel.zresale.AppTestSupport;
import com.obtavel.zresale.MyWebActivity;
import com.obtavel.zresale.R;
import com.obtavel.zresale.home.audit.ChooseStoreDialog;
import com.obtavel.zresale.main.MainActivity;
import com.obtavel.zresale.net.HttpClient;
import com.obtavel.zresale.stub.ApiServer;
import com.obtavel.zresale.util.UserPrefs;
import com.obtavel.zresale.view.DataStatusView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 首页标签：用户、消息铃、公告、广告、菜单与角标、下拉刷新、加载失败重试；
 * 菜单跳转与门店选择；消息列表的分页、空状态和详情。
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Its data() object is edited by the tests, and those edits show up in its later replies, as
     * the refresh tests rely on.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Also points the app at this server through HttpClient.apiServer.
        server = AppTestSupport.startServer(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Name and role, the unread bell, three notices, the advert, the 2-column grid with badges. */
    @Test
    public void homeTabShowsUserNoticesAdvertAndMenus() throws Exception {
        // Launches the app, logs in through the login screen and starts the main screen from the
        // intent that login produced.
        MainActivity main = AppTestSupport.start(AppTestSupport.logInFromStart("zhangsan", "123456"));
        loaded(main);
        // The token is read after login so that the notice URL below can be checked against it.
        String token = UserPrefs.getToken(main);

        assertEquals("张三", text(main, R.id.tv_home_name));
        assertEquals("店长", text(main, R.id.tv_home_role));
        // resId reads the resource a drawable was created from, so the bell's state is checked by
        // which icon was set; unread notices give the has-unread icon.
        assertEquals(R.mipmap.message_notify_icon_has, resId(main.findViewById(R.id.iv_home_msg_notify).getBackground()));
        main.findViewById(R.id.iv_home_msg_notify).performClick();
        assertEquals(MsgListActivity.class.getName(), next(main).getComponent().getClassName());

        ViewGroup ticker = main.findViewById(R.id.home_scroll_news);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_news_parent).getVisibility());
        // The ticker holds one child view per notice, and each title is read from that child's
        // tv_2 view.
        assertEquals(Arrays.asList("618 活动预告", "会员积分规则调整", "门店盘点安排"), tickerTitles(ticker));
        // Tapping the second notice must open the web screen for that notice's id, with the login
        // token in the URL.
        ticker.getChildAt(1).findViewById(R.id.rl_first_layout).performClick();
        Activity notice = AppTestSupport.start(next(main));
        assertEquals("https://hv2.shop.example/#/noticedetail?token=" + token + "&id=4",
                shadowOf((WebView) notice.findViewById(R.id.web_view)).getLastLoadedUrl());

        View advert = main.findViewById(R.id.rl_home_advert);
        ImageView advertImage = main.findViewById(R.id.iv_home_advert);
        assertEquals(View.VISIBLE, advert.getVisibility());
        // The advert image arrives after the page data, so this polls until a drawable has been
        // set.
        assertTrue(AppTestSupport.idleUntil(() -> advertImage.getDrawable() != null, 5000));
        // The close icon hides the whole advert block, not only the image.
        main.findViewById(R.id.iv_home_advert_close).performClick();
        assertEquals(View.GONE, advert.getVisibility());

        RecyclerView grid = main.findViewById(R.id.rv_home_function_card);
        // A two-column grid of four cells; menuTexts gives null wherever a badge is hidden.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("本店开单", "借用调机", "审核", "销售报表"), menuTexts(grid, R.id.tv_function_title));
        // Only the first and third cells carry a count in the default data; the other two hide
        // their badge.
        assertEquals(Arrays.asList("2", null, "3", null), menuTexts(grid, R.id.tv_msg_count));
        // Each menu icon loads on its own, so all four cells are polled together until every one
        // has a drawable.
        assertTrue("menu icons load", AppTestSupport.idleUntil(() -> {
            for (int i = 0; i < 4; i++) {
                if (((ImageView) menu(grid, i).findViewById(R.id.iv_function_img)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        }, 5000));
    }

    /** A pull reloads; no unread shows the empty bell, no advert URL hides it, badges 0/under 100/"99+". */
    @Test
    public void pullReloadsBellAdvertAndBadges() throws Exception {
        MainActivity main = AppTestSupport.start(AppTestSupport.logInFromStart("zhangsan", "123456"));
        loaded(main);
        // Edits to this object take effect at the server's next reply.
        JSONObject data = server.data();
        // Marking every notice read should switch the bell to its empty icon.
        for (Object n : data.getJSONArray("Notices")) {
            ((JSONObject) n).put("HasBeenRead", 1);
        }
        // An empty advert address should hide the advert block.
        data.getJSONObject("App").put("Adv", "");
        // Adds 99 lendings and 97 audits for the same user. The lending badge goes from 0 to 99,
        // and the audit badge goes from 3 to 100, which must be shown capped as 99+.
        for (int i = 0; i < 99; i++) { // 0 lendings before, 3 audits before
            data.getJSONArray("Borrows").add(row("Id", 100 + i, "Status", 0, "UserId", 1001, "Details", new JSONArray()));
            if (i < 97) {
                data.getJSONArray("AuditFlows").add(row("Id", 100 + i, "BillType", 1, "Status", 0, "UserId", 1001,
                        "DateAdded", "2024-06-01 10:00:00"));
            }
        }

        ((SmartRefreshLayout) main.findViewById(R.id.sr_refresh_home)).autoRefresh();
        // Runs the delayed start of autoRefresh before polling for its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView grid = main.findViewById(R.id.rv_home_function_card);
        // Polls on the audit badge, since 99+ can only appear once the reloaded counts have been
        // applied.
        assertTrue(AppTestSupport.idleUntil(() -> "99+".equals(menuTexts(grid, R.id.tv_msg_count).get(2)), 5000));

        // Counts under 100 show as they are, and at 100 the text is capped: the four cells read 2,
        // 99, 99+ and hidden.
        assertEquals(Arrays.asList("2", "99", "99+", null), menuTexts(grid, R.id.tv_msg_count));
        // The badge backgrounds are checked per cell: the count of 2 uses the red_point image and
        // the count of 99 uses the home_main_point drawable.
        assertEquals(R.mipmap.red_point, resId(menu(grid, 0).findViewById(R.id.tv_msg_count).getBackground()));
        assertEquals(R.drawable.home_main_point, resId(menu(grid, 1).findViewById(R.id.tv_msg_count).getBackground()));
        assertEquals(R.mipmap.message_notify_icon_no, resId(main.findViewById(R.id.iv_home_msg_notify).getBackground()));
        assertEquals(View.GONE, main.findViewById(R.id.rl_home_advert).getVisibility());
        // Three ticker children after a reload show that the list was rebuilt; appending would
        // have left six.
        assertEquals("the ticker is rebuilt, not appended", 3, ((ViewGroup) main.findViewById(R.id.home_scroll_news)).getChildCount());

        // a pull that fails (server message, then no connection) ends the refresh too, so the next pull runs
        SmartRefreshLayout refresh = main.findViewById(R.id.sr_refresh_home);
        // Round one fails with the server's message caused by the text VerUpdate; round two, after
        // cutConnection, fails to connect at all.
        data.getJSONObject("App").put("VerUpdate", "x");
        for (int i = 0; i < 2; i++) {
            // The two-second idle lets the previous refresh finish closing; autoRefresh returns
            // false while a refresh is still under way, so the assert below would fail.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The toast count is taken before the pull, so the wait below notices a new toast even
            // when its text repeats an earlier one.
            int toasts = ShadowToast.shownToastCount();
            assertTrue(refresh.autoRefresh());
            assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 5000));
            AppTestSupport.cutConnection();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After both failures the layout is back in RefreshState.None, so a further pull can
        // start.
        assertEquals(RefreshState.None, refresh.getState());
        // The last failure was the lost connection, which shows the generic load-failed message.
        assertEquals("数据加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    /** A failed first load (server message, then no connection) shows the error state; a tap retries. */
    @Test
    public void failedLoadShowsErrorAndTapRetries() throws Exception {
        // The login intent is obtained before VerUpdate is broken, so login succeeds and only the
        // main screen's load fails.
        Intent next = AppTestSupport.logInFromStart("zhangsan", "123456");
        server.data().getJSONObject("App").put("VerUpdate", "x");
        MainActivity main = AppTestSupport.start(next);
        DataStatusView status = main.findViewById(R.id.DataStatus);
        assertTrue(AppTestSupport.idleUntil(() -> status.getCurrentStatus() == DataStatusView.Status.ERROR, 5000));
        // A short idle so that any late hide of the status layer would show up before the
        // visibility check.
        AppTestSupport.idleFor(300);
        assertEquals(View.VISIBLE, status.getVisibility());
        // Only the fixed start of the toast is checked, because the rest comes from the server's
        // message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请求数据有误"));

        AppTestSupport.cutConnection();
        // Tapping the status layer retries, and the state is back to LOADING at once, before any
        // reply arrives.
        status.performClick();
        assertEquals(DataStatusView.Status.LOADING, status.getCurrentStatus());
        assertTrue(AppTestSupport.idleUntil(() -> status.getCurrentStatus() == DataStatusView.Status.ERROR, 5000));
        assertEquals("数据加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        // a reply without ResponseID ends in the error state as well
        HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A minimal server that answers every path with 200 and the two-byte body {}, which has no
        // ResponseID field.
        bare.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        bare.start();
        HttpClient.apiServer = "http://127.0.0.1:" + bare.getAddress().getPort();
        // Cleared so that the toast checked below can only come from this retry.
        ShadowToast.reset();
        status.performClick();
        assertTrue(AppTestSupport.idleUntil(() -> status.getCurrentStatus() == DataStatusView.Status.ERROR, 5000));
        assertEquals("数据加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        bare.stop(0);

        // Back to the real server with a numeric VerUpdate; this retry must hide the layer and
        // fill in the user's name.
        HttpClient.apiServer = server.url();
        server.data().getJSONObject("App").put("VerUpdate", 0);
        status.performClick();
        assertTrue(AppTestSupport.idleUntil(() -> status.getVisibility() == View.GONE, 5000));
        assertEquals("张三", text(main, R.id.tv_home_name));
    }

    /** A failed load that comes back after the main screen has closed is dropped. */
    @Test
    public void failureAfterClosingIsDropped() throws Exception {
        Intent next = AppTestSupport.logInFromStart("zhangsan", "123456");
        // Released only after the activity has been destroyed, so the server's reply is held back
        // until the screen is gone.
        CountDownLatch closed = new CountDownLatch(1);
        HttpServer late = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each request waits up to five seconds for the latch and is then answered with 500 and no
        // body, so the failure reaches the app only after the screen has closed.
        late.createContext("/", ex -> {
            try {
                closed.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        // A thread pool keeps the blocked handlers from tying up the server's dispatcher thread,
        // so later requests still reach a handler.
        late.setExecutor(Executors.newCachedThreadPool());
        late.start();
        HttpClient.apiServer = "http://127.0.0.1:" + late.getAddress().getPort();
        // Builds, shows and fully closes a main screen whose first request is now waiting on the
        // server.
        Robolectric.buildActivity(MainActivity.class, next).setup().pause().stop().destroy();
        closed.countDown();
        // No toast may appear after destroy; the count is compared across one second of looper
        // time.
        int toasts = ShadowToast.shownToastCount();
        AppTestSupport.idleFor(1000);
        assertEquals(toasts, ShadowToast.shownToastCount());
        late.stop(0);
    }

    /** With three branches: sale and a branch-bound web page ask for the store first; lending and audits open at once. */
    @Test
    public void menuTapsOpenScreensWithChosenStore() throws Exception {
        MainActivity main = AppTestSupport.start(AppTestSupport.logInFromStart("zhangsan", "123456"));
        loaded(main);
        RecyclerView grid = main.findViewById(R.id.rv_home_function_card);

        // With several branches the sale cell opens the store dialog instead of a screen.
        menu(grid, 0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog dialog = storeDialog();
        assertEquals(Arrays.asList("中关村店", "西单店", "徐家汇店"), storeNames(dialog));
        // Cancel closes the dialog and starts nothing.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        menu(grid, 0).performClick();
        // Choosing a branch and confirming starts the sale screen with that branch's id and its
        // store's id.
        choose(storeDialog(), "西单店");
        Intent sale = next(main);
        assertEquals(OpenBillActivity.class.getName(), sale.getComponent().getClassName());
        assertEquals(12, sale.getIntExtra("BranchId", 0));
        assertEquals(1, sale.getIntExtra("storeId", 0));
        assertFalse(AppTestSupport.start(sale).isFinishing());

        // The lending and audit cells do not ask for a branch and start their screens at once.
        menu(grid, 1).performClick();
        assertEquals(LendMacActivity.class.getName(), next(main).getComponent().getClassName());
        menu(grid, 2).performClick();
        assertEquals(AuditActivity.class.getName(), next(main).getComponent().getClassName());

        // The report cell asks for a branch too, then opens a web page whose URL carries the
        // token, the store id and the branch id.
        menu(grid, 3).performClick();
        choose(storeDialog(), "徐家汇店");
        Activity web = AppTestSupport.start(next(main));
        assertEquals("https://hv2.erp.example/report/sales?token=" + UserPrefs.getToken(main) + "&storeid=2&branchid=21",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // A branch chosen in the dialog is passed on but not saved, so the stored branch id stays
        // 0.
        assertEquals("several branches are not saved", 0, UserPrefs.getBranchId(main));
    }

    /** With one branch (lisi): no store dialog, its ids go to the sale, the web page and the personal links. */
    @Test
    public void singleBranchIsUsedAndSaved() throws Exception {
        MainActivity main = AppTestSupport.start(AppTestSupport.logInFromStart("lisi", "654321"));
        loaded(main);
        String token = UserPrefs.getToken(main);
        // The single branch's store and branch ids are already stored before any menu is tapped.
        assertEquals(1, UserPrefs.getStoreId(main));
        assertEquals(11, UserPrefs.getBranchId(main));
        RecyclerView grid = main.findViewById(R.id.rv_home_function_card);

        // No dialog appears: the sale intent carries the stored ids directly.
        menu(grid, 0).performClick();
        Intent sale = next(main);
        assertEquals(OpenBillActivity.class.getName(), sale.getComponent().getClassName());
        assertEquals(11, sale.getIntExtra("BranchId", 0));
        assertEquals(1, sale.getIntExtra("storeId", 0));
        // The latest dialog, if there is one, must not be the store chooser.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ChooseStoreDialog);

        // Web links are checked through the URL extra on the started intent, without starting the
        // web screen.
        menu(grid, 3).performClick();
        assertEquals("https://hv2.erp.example/report/sales?token=" + token + "&storeid=1&branchid=11",
                next(main).getStringExtra("URL"));
        main.findViewById(R.id.rl_lend_mac_record).performClick();
        assertEquals("https://h5.shopdesk.example/#/BorrowRecord?token=" + token + "&storeid=1&branchid=11",
                next(main).getStringExtra("URL"));
    }

    /** From the bell, pages of notices up to the last page; a pull starts again; a tap marks read and opens the detail. */
    @Test
    public void messageListPagesAndOpensDetail() throws Exception {
        // Adds 20 notices with ids 101 to 120 before the main screen loads. HasBeenRead is i % 2,
        // so the notices with even i are unread.
        JSONArray notices = server.data().getJSONArray("Notices");
        for (int i = 1; i <= 20; i++) {
            notices.add(row("Id", 100 + i, "Title", "通知" + i, "Contents", "内容" + i,
                    "DateAdded", String.format("2024-07-%02d 09:00:00", i), "HasBeenRead", i % 2));
        }
        MainActivity main = AppTestSupport.start(AppTestSupport.logInFromStart("zhangsan", "123456"));
        loaded(main);
        main.findViewById(R.id.iv_home_msg_notify).performClick();
        MsgListActivity list = AppTestSupport.start(next(main));
        RecyclerView rows = list.findViewById(R.id.rv_msg_list);
        SmartRefreshLayout refresh = list.findViewById(R.id.sr_refresh_msg);
        // The first page holds 12 rows.
        assertTrue(AppTestSupport.idleUntil(() -> count(rows) == 12, 5000));
        // a load-more that fails is asked for again by the next one
        AppTestSupport.cutConnection();
        ShadowToast.reset();
        refresh.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        HttpClient.apiServer = server.url();

        // Pages of 12 give 24 rows, then 25 with 25 notices in all; the third call finds nothing
        // more and leaves the count at 25.
        for (int expected : new int[]{24, 25, 25}) {
            refresh.autoLoadMore();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The result of this wait is not asserted, so assertEquals below reports the actual
            // count if it never matched.
            AppTestSupport.idleUntil(() -> count(rows) == expected, 3000);
            assertEquals(expected, count(rows));
        }
        AppTestSupport.idleFor(300);
        assertEquals("no page after the last", 25, count(rows));
        assertEquals(View.GONE, list.findViewById(R.id.DataStatus).getVisibility());

        // A pull starts again from the first page, back to 12 rows.
        refresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppTestSupport.idleUntil(() -> count(rows) == 12, 5000));

        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        // The newest notice, number 20, comes first, and it is unread because 20 % 2 is 0.
        assertEquals("通知20", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_red_point).getVisibility());
        // Tapping the row opens the detail for id 120 and marks the notice read, which hides its
        // red point after the short idle.
        first.performClick();
        Activity detail = AppTestSupport.start(next(list));
        assertEquals("https://web.retail-app.example/#/noticedetail?token=" + UserPrefs.getToken(list) + "&id=120",
                shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());
        AppTestSupport.idleFor(100);
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_red_point).getVisibility());
    }

    /** No notices shows the empty state; a tap on it loads again. */
    @Test
    public void emptyMessageListShowsNoMessagesAndTapRetries() throws Exception {
        // Clearing the notices before login makes the list screen's first load come back empty.
        server.data().getJSONArray("Notices").clear();
        MainActivity main = AppTestSupport.start(AppTestSupport.logInFromStart("zhangsan", "123456"));
        loaded(main);
        main.findViewById(R.id.iv_home_msg_notify).performClick();
        MsgListActivity list = AppTestSupport.start(next(main));
        DataStatusView status = list.findViewById(R.id.DataStatus);
        assertTrue(AppTestSupport.idleUntil(() -> status.getCurrentStatus() == DataStatusView.Status.NO_DATA, 5000));
        assertEquals(View.VISIBLE, status.getVisibility());
        // The list screen's own empty text must be the one shown in the status layer.
        assertTrue(AppTestSupport.texts(status).contains("暂无消息"));

        // A notice added after the empty load gives the tap's reload exactly one row.
        server.data().getJSONArray("Notices").add(row("Id", 9, "Title", "新通知", "Contents", "", "DateAdded",
                "2024-07-01 09:00:00", "HasBeenRead", 0));
        status.performClick();
        RecyclerView rows = list.findViewById(R.id.rv_msg_list);
        assertTrue(AppTestSupport.idleUntil(() -> count(rows) == 1, 5000));
        assertEquals(View.GONE, status.getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** Waits for the home data (the page loads twice on start, see HomeFragment) and the grid. */
    private static void loaded(MainActivity main) throws Exception {
        // Loaded means the status layer is hidden and the fourth grid cell has a view holder; the
        // extra idle lets the second load on start settle as well.
        RecyclerView grid = main.findViewById(R.id.rv_home_function_card);
        assertTrue(AppTestSupport.idleUntil(() -> main.findViewById(R.id.DataStatus).getVisibility() == View.GONE
                && grid.findViewHolderForAdapterPosition(3) != null, 5000));
        AppTestSupport.idleFor(300);
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails the test here, instead of with a NullPointerException at the caller, when nothing
        // was started.
        assertTrue("an activity was started", intent != null);
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int resId(Drawable drawable) {
        // Robolectric records which resource id each drawable was created from.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static View menu(RecyclerView grid, int position) {
        // Works only for cells that are laid out, because findViewHolderForAdapterPosition returns
        // null for the others.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** One text per menu cell; null where the view is hidden. */
    private static List<String> menuTexts(RecyclerView grid, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            TextView view = menu(grid, i).findViewById(id);
            out.add(view.getVisibility() == View.VISIBLE ? view.getText().toString() : null);
        }
        return out;
    }

    private static List<String> tickerTitles(ViewGroup ticker) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ticker.getChildCount(); i++) {
            out.add(((TextView) ticker.getChildAt(i).findViewById(R.id.tv_2)).getText().toString());
        }
        return out;
    }

    private static int count(RecyclerView list) {
        // Zero until the screen sets an adapter, so polls can begin before the first reply
        // arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static Dialog storeDialog() throws Exception {
        // Lets the dialog show before the latest one is read.
        AppTestSupport.idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChooseStoreDialog && dialog.isShowing());
        return dialog;
    }

    private static List<String> storeNames(Dialog dialog) {
        List<String> out = new ArrayList<>();
        RecyclerView list = dialog.findViewById(R.id.rv_store_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_store_name)).getText().toString());
        }
        return out;
    }

    /** Marks one branch in the store dialog and confirms. */
    private static void choose(Dialog dialog, String branch) throws Exception {
        RecyclerView list = dialog.findViewById(R.id.rv_store_list);
        // Finds the row by the position of its name, taps it to mark the branch, then confirms;
        // the dialog must close afterwards.
        list.findViewHolderForAdapterPosition(storeNames(dialog).indexOf(branch)).itemView.findViewById(R.id.rl_item).performClick();
        AppTestSupport.idleFor(50);
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
    }

    private static JSONObject row(Object... kv) {
        // The ordered JSONObject keeps keys in insertion order. kv alternates key and value, so an
        // odd length throws ArrayIndexOutOfBoundsException at the last key.
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }
}
