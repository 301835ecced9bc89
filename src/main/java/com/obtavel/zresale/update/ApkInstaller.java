/*
 * Opens the system package installer on the APK at apkPath with an ACTION_VIEW intent of the APK
 * MIME type; the FileProvider authority string must match the provider the app declares.
 */
package com.obtavel.zresale.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 调起系统安装界面
 */
public class ApkInstaller {

    /**
     * @param installAfterDownload 未使用，总是安装
     */
    public static void install(Context context, String apkPath, boolean installAfterDownload) {
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a non-activity context such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0 以上通过 FileProvider 授权读取
            uri = FileProvider.getUriForFile(context, "com.obtavel.zresale.fileprovider", file);
            // Without this grant the installer could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
