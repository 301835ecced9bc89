/*
 * Shows short toasts through one shared Toast built on the application context, so a new message
 * replaces the current text instead of queuing another toast.
 */
package com.obtavel.zresale.util;

import android.widget.Toast;

import com.obtavel.zresale.MApplication;

/**
 * @Describe 复用同一个Toast实例的工具类
 */

public class ToastUtils {

    private static Toast toast;

    /**
     * 弹出Toast
     *
     * @param text 要弹出的内容
     */
    public static void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(MApplication.getInstance(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
