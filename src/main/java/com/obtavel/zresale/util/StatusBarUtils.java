/*
 * Colours the status bar, optionally darkened toward black; the two-argument overload passes alpha
 * 0, and the flag changes make the window draw the bar background itself instead of a translucent
 * bar.
 */
package com.obtavel.zresale.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色设置（5.0 以下不处理）。只操作 Window，可在 super.onCreate 之前调用
 */
public class StatusBarUtils {

    public static void setStatusBarColor(Activity activity, int color) {
        setStatusBarColor(activity, color, 0);
    }

    /**
     * @param alpha 叠加黑色的透明度 0-255，0 表示原色
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(mixBlack(color, alpha));
    }

    private static int mixBlack(int color, int alpha) {
        // Alpha 0 returns the colour untouched, keeping its own alpha channel.
        if (alpha == 0) {
            return color;
        }
        // keep is the share of each channel left: alpha 51 gives 0.8, so red 101 becomes
        // (int)(80.8 + 0.5) = 81; Color.rgb makes the result opaque.
        float keep = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * keep + 0.5);
        int green = (int) (Color.green(color) * keep + 0.5);
        int blue = (int) (Color.blue(color) * keep + 0.5);
        return Color.rgb(red, green, blue);
    }
}
