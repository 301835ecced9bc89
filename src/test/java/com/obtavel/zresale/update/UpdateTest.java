/*
 * Robolectric tests cover the update prompt that appears after sign-in when the stub server's App
 * object reports a newer AndroidVer. Each test edits that App object through app(), signs in as 李四
 * through signIn, and finds prompts with updateDialogs. The first test then plays the system's
 * part in the download: it fetches the file itself, sets status and byte counts on the shadow
 * request, and sends the completion broadcast. The SystemDownloadManager shadow, installed through
 * @Config, rebuilds every query result, so the app's cursor reads see real byte counts and status.
 * The second test steps through equal, lower and forced versions by logging out and back in
 * between them.
 */
package com.obtavel.zresale.update;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obtavel.zresale.AppTestSupport;
import com.obtavel.zresale.R;
import com.obtavel.zresale.config.DeviceConfig;
import com.obtavel.zresale.home.audit.DownloadDialog;
import com.obtavel.zresale.login.LoginActivity;
import com.obtavel.zresale.main.MainActivity;
import com.obtavel.zresale.stub.ApiServer;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 版本更新：首页返回的 AndroidVer 高于本版本（104）时提示更新，确认后下载、显示进度，下载完成后打开系统安装界面。
 * 下载由系统的 DownloadManager 完成；测试在这一边界替系统取文件、设置状态并发出完成广播。
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateTest.SystemDownloadManager.class)
public class UpdateTest {

    private ApiServer server;
    /**
     * The application is kept so the tests can reach its download directory, its system services,
     * its content resolver and the activities it starts.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer(null);
        app = RuntimeEnvironment.getApplication();
        // 新进程：本次登录还没检查过更新（这个静态标志在同一 JVM 的前一个测试里可能已置位）
        DeviceConfig.isUpdateChecked = false;
        // Robolectric 不会自己绑定服务：把 bindService 接到真正的 DownloadService 上
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.buildService(DownloadService.class).create().get().onBind(null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 新版本：提示一次；确认后下载安装包到应用下载目录，显示进度，下载完成打开安装界面 */
    @Test
    public void newerVersionDownloadsAndOpensInstaller() throws Exception {
        app().put("AndroidVer", "1.0.5");
        MainActivity main = signIn();
        // Waits up to 5000 ms for exactly one update prompt. A second one would mean the check ran
        // twice.
        assertTrue(AppTestSupport.idleUntil(() -> updateDialogs().size() == 1, 5000));
        DownloadDialog dialog = updateDialogs().get(0);
        assertEquals("发现新版本，是否立即更新？", text(dialog, R.id.tv_title));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());

        // 同一次登录里下拉刷新首页，不再提示
        server.data().getJSONArray("Users").getJSONObject(1).put("Roles", "店长"); // 李四
        ((SmartRefreshLayout) main.findViewById(R.id.sr_refresh_home)).autoRefresh();
        // Waiting for the new role proves the refresh reached the server again. The extra 200 ms
        // gives any second prompt time to appear before the count is checked.
        assertTrue(AppTestSupport.idleUntil(() -> "店长".equals(text(main, R.id.tv_home_role)), 5000));
        AppTestSupport.idleFor(200);
        assertEquals(1, updateDialogs().size());

        dialog.findViewById(R.id.btn_confirm).performClick();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        assertTrue(AppTestSupport.idleUntil(() -> downloads.getRequestCount() == 1, 5000));
        long id;
        // The query goes through SystemDownloadManager. The first row is the only request, and its
        // id ties the request, the progress and the broadcast together.
        try (Cursor c = manager.query(new DownloadManager.Query())) {
            assertTrue(c.moveToFirst());
            id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertEquals(server.url() + "/download/app.apk", request.getUri().toString());
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "zResale.apk");
        // The destination must be zResale.apk under the app's external Downloads directory, which
        // is the same file the FileProvider URI below exposes.
        assertEquals(apk.getAbsolutePath(), request.getDestination().getPath());

        // 系统下载到一半
        byte[] bytes;
        // The bytes come from the stub server's own download URL, so the sizes and the written
        // file match what the server serves.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            bytes = in.readAllBytes();
        }
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(bytes.length);
        request.setBytesSoFar(bytes.length / 2);
        // The expected value uses the same integer steps as the byte counts. For example, 1001
        // bytes gives 500 so far and 500 * 100 / 1001 = 49, not 50.
        int half = bytes.length / 2 * 100 / bytes.length;
        ProgressBar progress = dialog.findViewById(R.id.down_progress);
        assertTrue(AppTestSupport.idleUntil(() -> progress.getProgress() == half, 5000));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_1).getVisibility());

        // 系统下载完成：文件写好、状态成功，发出完成广播
        Files.write(apk.toPath(), bytes);
        // The file is written before success is reported, so when the app reacts to completion the
        // file already exists.
        request.setBytesSoFar(bytes.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(AppTestSupport.idleUntil(() -> progress.getProgress() == 100, 5000));
        // The broadcast carries the request's id; the app is expected to match it before opening
        // the installer.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppTestSupport.idleFor(100);

        // getNextStartedActivity returns the intent the app started after the broadcast. No other
        // activity may be started between them.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.obtavel.zresale.fileprovider/download/zResale.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // 安装界面经由 FileProvider 看到的正是下载的文件
        try (Cursor c = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            // The query through the FileProvider URI must report the downloaded file's name and
            // its full byte count.
            assertTrue(c.moveToFirst());
            assertEquals("zResale.apk", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(bytes.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** 相同或更低的版本不提示；强制更新关不掉；下载出错时回到可重试（可关闭）的状态 */
    @Test
    public void sameOrLowerVersionNoPromptForcedAndRetry() throws Exception {
        // 1.0.4 matches the running version, so no prompt should appear. The 300 ms idle gives a
        // wrongly raised prompt time to show.
        app().put("AndroidVer", "1.0.4");
        MainActivity main = signIn();
        AppTestSupport.idleFor(300);
        assertEquals(0, updateDialogs().size());

        app().put("AndroidVer", "1.0.3");
        // Logging out and in starts a new sign-in, so the next version is checked again.
        logOut(main);
        main = signIn();
        AppTestSupport.idleFor(300);
        assertEquals(0, updateDialogs().size());

        // 强制更新，安装包地址下载管理器不接受
        app().put("AndroidVer", "1.0.5");
        app().put("VerUpdate", 1);
        // DownloadManager.Request accepts only http and https URIs, so this address makes the
        // request fail when the app tries to download.
        app().put("AndroidUpdateUrl", "ftp://127.0.0.1/app.apk");
        logOut(main);
        signIn();
        assertTrue(AppTestSupport.idleUntil(() -> updateDialogs().size() == 1, 5000));
        DownloadDialog dialog = updateDialogs().get(0);
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals("立即更新", text(dialog, R.id.btn_confirm));
        // While the update is forced, back must not close the prompt.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // After the failed request the prompt stays open but must have become closable by back, so
        // the user can retry or leave.
        dialog.findViewById(R.id.btn_confirm).performClick();
        AppTestSupport.idleFor(300);
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    // ------------------------------------------------------------------ 辅助

    /**
     * 系统的下载管理器：查询结果的各列都能按列名读出。Robolectric 的游标只经 getLong 给出字节数，
     * getInt 读到 0，而系统的游标两者都行。
     */
    @Implements(DownloadManager.class)
    public static class SystemDownloadManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // The column order matters: index 1 is COLUMN_STATUS, which is read with getInt, while
            // the id and both byte counts are read with getLong.
            String[] columns = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES};
            MatrixCursor rows = new MatrixCursor(columns);
            // Closing the parent's cursor after copying is fine, because the MatrixCursor holds
            // its own copies of the values.
            try (Cursor c = super.query(query)) {
                while (c.moveToNext()) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        row[i] = i == 1 ? c.getInt(c.getColumnIndex(columns[i])) : c.getLong(c.getColumnIndex(columns[i]));
                    }
                    rows.addRow(row);
                }
            }
            return rows;
        }
    }

    /** 启动应用，（首次时）过引导页，李四登录，等首页数据到达 */
    private static MainActivity signIn() throws Exception {
        List<Activity> shown = AppTestSupport.launch();
        // launch returns the activities shown, newest last. A non-login screen on top is the
        // first-run guide.
        Activity top = shown.get(shown.size() - 1);
        if (!(top instanceof LoginActivity)) {
            top.findViewById(R.id.tv_enter_app).performClick();
            // After the guide is dismissed, the activity just below it in the list is taken as the
            // login screen.
            top = shown.get(shown.size() - 2);
        }
        MainActivity main = AppTestSupport.start(AppTestSupport.logIn(top, "lisi", "654321"));
        // Sign-in counts as done only when the home name is filled in, which means the home data
        // has arrived.
        assertTrue(AppTestSupport.idleUntil(() -> text(main, R.id.tv_home_name).length() > 0, 5000));
        return main;
    }

    /** 从"我的"标签退出登录 */
    private static void logOut(MainActivity main) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(1).select();
        // The 100 ms idle lets the 我的 tab's page attach before its logout row is clicked.
        AppTestSupport.idleFor(100);
        main.findViewById(R.id.rl_login_off).performClick();
        // The latest dialog is the logout confirmation, and confirming it must finish the main
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(main.isFinishing());
    }

    /** 提示更新的弹窗（标题为更新提示的 DownloadDialog） */
    private static List<DownloadDialog> updateDialogs() {
        List<DownloadDialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only shown DownloadDialogs with the update title are kept, so other dialogs never
            // change the counts asserted above.
            if (d instanceof DownloadDialog && "发现新版本，是否立即更新？".equals(text(d, R.id.tv_title))) {
                out.add((DownloadDialog) d);
            }
        }
        return out;
    }

    private JSONObject app() {
        // Changes to this object alter what the stub server returns on later requests, which is
        // how each test picks the version and the update fields.
        return server.data().getJSONObject("App");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
