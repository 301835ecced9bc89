/*
 * Bound service that hands APK downloads to the system DownloadManager and passes each finished
 * file to ApkInstaller. enqueueDownload on the binder records each download id with its file path
 * in downloadPaths. A receiver registered in onCreate and unregistered in onDestroy gets
 * completion broadcasts, looks the id up in that map, runs chmod on the file and calls the
 * installer. queryProgress reads the byte counts for an id from DownloadManager's cursor.
 */
package com.obtavel.zresale.update;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.util.LongSparseArray;

import com.obtavel.zresale.util.Logger;

import java.io.File;

public class DownloadService extends Service {

    private DownloadManager downloadManager;
    private DownloadBinder binder = new DownloadBinder();
    private DownloadFinishReceiver downloadFinishReceiver;
    /**
     * Maps download ids to absolute file paths, so the receiver can tell this service's downloads
     * from any other app's.
     */
    private LongSparseArray<String> downloadPaths;
    /**
     * Set through the binder and read when a download completes, so the value in force at
     * completion time is what the installer gets.
     */
    private boolean installAfterDownload = false;

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadPaths = new LongSparseArray<>();

        downloadFinishReceiver = new DownloadFinishReceiver();
        registerReceiver(downloadFinishReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class DownloadBinder extends Binder{
        /**
         * 开始下载
         * @param url  地址
         * @return  下载队列 id
         */
        public long enqueueDownload(String url){
            // Deletes any earlier zResale.apk first; file and targetFile name the same path in the
            // service's external Downloads folder.
            File file = ApkFileUtils.getApkFile(DownloadService.this,"zResale.apk");

            // 创建请求
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            // 指定下载路径和下载文件名
            File targetFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "zResale.apk");
            // Writes straight to a file Uri in the app's own external files folder instead of the
            // public Downloads folder.
            request.setDestinationUri(Uri.fromFile(targetFile));

            // 获取下载队列id
            long id = downloadManager.enqueue(request);

            // 通过下载队列id保存 对应的文件路径
            Logger.info("=======DownloadBinder", file.getAbsolutePath());
            // Recorded only after enqueue returns, because the id comes from DownloadManager.
            downloadPaths.put(id, file.getAbsolutePath());
            return id;
        }

        public void setInstallAfterDownload(boolean install){
            installAfterDownload = install;
        }

        /**
         * 查询下载进度
         * @param downloadId    下载队列id
         * @return  下载进度
         */
        public int queryProgress(long downloadId) {
            // Stays 0 when the query matches no row.
            int progress = 0;

            // 创建查询对象
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor cursor = null;
            try {
                cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {

                    // 获取下载好的和总字节数
                    int bytesSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // Example: 512 of 2048 bytes gives 0.25 × 100 = 25. The float division lets
                    // fractions through before the final cast drops any remainder.
                    int bytesTotal = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    // 计算进度百分比
                    progress = (int) ((bytesSoFar * 1.0f) / bytesTotal * 100);
                }
            } finally {
                // The cursor is closed even when reading the columns throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return progress;
        }

    }

    private class DownloadFinishReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which is never stored as a key, so the lookup returns
            // null.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
            String apkPath = downloadPaths.get(downloadId);

            Logger.info("=====DownloadFinishReceiver",apkPath);
            // Broadcasts for downloads not started through this binder find no path and are only
            // logged.
            if(apkPath != null && !apkPath.isEmpty()){
                ShellUtils.grantExecutePermission(apkPath);
                ApkInstaller.install(context,apkPath,installAfterDownload);
            }else{
                Logger.debug("=====DownloadFinishReceiver","apkPath is null");
            }

        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; without it the receiver would outlive the service.
        unregisterReceiver(downloadFinishReceiver);
        super.onDestroy();
    }
}
