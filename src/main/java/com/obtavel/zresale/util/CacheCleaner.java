/*
 * Deletes the files directly inside the main-page cache folder, a directory under the app's
 * external storage root named by mainCache after PathUtils formatting.
 */
package com.obtavel.zresale.util;

public class CacheCleaner {

    private static String mainCache = "main_cache";//主页面缓存目录名

    /**
     * 主页面缓存目录
     *
     * @return 主页面的缓存目录
     */
    private static String getMainCachePath() {
        return FileUtils.getAppDirectory() + PathUtils.format(mainCache);
    }

    /**
     * 清除主页面缓存
     */
    public static void clearMainCache() {
        FileUtils.clearDirectory(getMainCachePath());
    }
}
