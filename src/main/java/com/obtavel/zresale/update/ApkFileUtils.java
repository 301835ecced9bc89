/*
 * Returns the path for a downloaded APK under the app's external Downloads folder, deleting any
 * file already there so that each download begins with no old copy present.
 */
package com.obtavel.zresale.update;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ApkFileUtils {

    public static File getApkFile(Context context,String fileName){
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);

        if(file.exists()){
            file.delete();
        }
        return file;
    }
}
