/*
 * Appends the platform separator: "logs" becomes "logs/" on Android.
 */
package com.obtavel.zresale.util;

import java.io.File;

public class PathUtils {

    /**
     * 目录名后加分隔符
     */
    public static String format(String name) {
        return name + File.separator;
    }
}
