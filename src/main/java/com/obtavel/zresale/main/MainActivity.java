/*
 * Main screen with two tabs plus the in-app update download. onCreate registers the "Main_finish"
 * receiver, then sends a logged-out user to the login page (and to the guide page when this
 * version's guide flag is unset) and finishes; a logged-in user gets the tabs and possibly the
 * guide. On confirm, showUpdateDialog leads to startDownload, which binds DownloadService, queues
 * the file through its binder and polls progress until 100; a failure shows the retry state and
 * unbinds. onDestroy releases the receiver and any poll or binding still held.
 */
package com.obtavel.zresale.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.obtavel.zresale.BaseActivity;
import com.obtavel.zresale.MApplication;
import com.obtavel.zresale.R;
import com.obtavel.zresale.home.adapter.TabFragmentAdapter;
import com.obtavel.zresale.home.audit.DownloadDialog;
import com.obtavel.zresale.home.audit.HomeFragment;
import com.obtavel.zresale.login.GuidePageActivity;
import com.obtavel.zresale.login.LoginActivity;
import com.obtavel.zresale.personal.fragment.PersonalMainFragment;
import com.obtavel.zresale.update.DownloadService;
import com.obtavel.zresale.update.MainThreadExecutor;
import com.obtavel.zresale.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 主页面：首页和我的两个标签。未登录时转到登录页；本版本未看过引导页时显示引导页
 */
public class MainActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private ServiceConnection downloadConnection; // 绑定下载服务，下载完成前保持绑定
    private Disposable progressDisposable; // 下载进度轮询

    /**
     * 收到 "Main_finish"（token 失效退出登录）时关闭
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the login check so that onDestroy, which always unregisters, stays
        // balanced even when this activity finishes at once.
        registerReceiver(finishReceiver, new IntentFilter("Main_finish"));

        // The key ends with the version name, e.g. "once_show_guide_shouye1.0.4", so each new
        // version starts with the flag unset and shows the guide again.
        boolean guideSeen = getSharedPreferences("hmm_guide", MODE_PRIVATE)
                .getBoolean("once_show_guide_shouye" + MApplication.appVersion, false);
        if (!UserPrefs.isLoggedIn(this)) {
            // Login is started before the guide, so the guide lands on top and is seen first.
            startActivity(new Intent(this, LoginActivity.class));
            if (!guideSeen) {
                startActivity(new Intent(this, GuidePageActivity.class));
            }
            finish();
            // Returning here skips setContentView, so no views or tabs are built for a logged-out
            // user.
            return;
        }

        setContentView(R.layout.activity_main);
        initTabs();
        if (!guideSeen) {
            startActivity(new Intent(this, GuidePageActivity.class));
        }
    }

    private void initTabs() {
        viewPager = findViewById(R.id.vp_main);
        tabLayout = findViewById(R.id.tab_main);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment(this));
        fragments.add(new PersonalMainFragment(this));
        String[] titles = {getString(R.string.main_tab_home), getString(R.string.main_tab_personal)};

        // Titles follow the fragment order, 0 for home and 1 for personal; setupWithViewPager
        // makes one tab per adapter page.
        viewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), fragments, titles));
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 提示更新，确认后下载并显示进度，下载完成由服务调起安装
     *
     * @param updateUrl  安装包地址
     * @param updateType 1 为强制更新
     */
    public void showUpdateDialog(final String updateUrl, int updateType) {
        final DownloadDialog dialog = new DownloadDialog(this);
        // Type 1 calls showStartState; any other value keeps the dialog's default state and only
        // sets the hint title.
        if (updateType == 1) {
            dialog.showStartState();
        } else {
            dialog.setTitle(getString(R.string.download_apk_hint));
        }
        dialog.setListener(new DownloadDialog.DownloadConfirmListener() {
            @Override
            public void onConfirm() {
                startDownload(updateUrl, dialog);
            }
        });
        dialog.show();
    }

    private void startDownload(final String updateUrl, final DownloadDialog dialog) {
        // Kept in a field so downloadFailed and onDestroy unbind this same connection object.
        downloadConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
                try {
                    long downloadId = binder.enqueueDownload(updateUrl);
                    pollProgress(binder, downloadId, dialog);
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadFailed(dialog);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives later through
        // onServiceConnected.
        bindService(new Intent(this, DownloadService.class), downloadConnection, BIND_AUTO_CREATE);
    }

    /**
     * 每 500ms 在主线程查询一次进度，到 100 停止
     */
    private void pollProgress(final DownloadService.DownloadBinder binder, final long downloadId,
                              final DownloadDialog dialog) {
        progressDisposable = Observable.interval(500, TimeUnit.MILLISECONDS)
                .observeOn(MainThreadExecutor.getScheduler())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) {
                        int progress = binder.queryProgress(downloadId);
                        // A negative value skips this tick, neither updating the dialog nor
                        // stopping the poll.
                        if (progress < 0) {
                            return;
                        }
                        dialog.setProgress(progress);
                        // Polling stops at 100 or above, but the service stays bound until
                        // onDestroy, since only a failure unbinds earlier.
                        if (progress >= 100) {
                            progressDisposable.dispose();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        downloadFailed(dialog);
                    }
                });
    }

    private void downloadFailed(DownloadDialog dialog) {
        dialog.showRetryState();
        unbindService(downloadConnection);
        // Nulled so onDestroy does not unbind the same connection a second time.
        downloadConnection = null;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        // Null when no download has reached the polling step.
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
        if (downloadConnection != null) {
            unbindService(downloadConnection);
        }
        super.onDestroy();
    }
}
