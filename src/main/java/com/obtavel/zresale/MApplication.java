/*
 * Records the Application as a static singleton and, at process start, fills process-wide statics:
 * the version name, a numeric code made by stripping its dots, and the screen size, density and
 * status-bar height copied into DeviceConfig. Other code can read these only after onCreate has
 * run.
 */
package com.obtavel.zresale;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.obtavel.zresale.config.DeviceConfig;

/**
 * 应用入口：保存实例、版本号和屏幕参数
 */
public class MApplication extends Application {

    private static MApplication instance;
    public static String appVersion; // 版本名，例："1.0.4"
    public static int appVersionCode; // 去掉点的版本名，例：104

    public static MApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 与服务器版本的比较方式一致：1.0.4 - 104
        appVersionCode = Integer.parseInt(appVersion.replace(".", ""));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        DeviceConfig.screenWidth = metrics.widthPixels;
        DeviceConfig.screenHeight = metrics.heightPixels;
        DeviceConfig.density = metrics.density;
        // A 0 id means the platform dimen was not found, and DeviceConfig.statusBarHeight keeps
        // its old value.
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            DeviceConfig.statusBarHeight = getResources().getDimensionPixelSize(statusBarId);
        }
    }
}
