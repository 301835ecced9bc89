/*
 * Thin wrappers over android.util.Log; String.valueOf logs a null msg as the text "null", and log
 * always uses the tag "Logger".
 */
package com.obtavel.zresale.util;

import android.util.Log;

/**
 * 日志工具，msg 可为 null
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
