/*
 * Builds absolute paths for the app's folders under the external storage root. Each path ends in a
 * separator so file names can be appended directly. The getters only build strings; nothing exists
 * on disk until ensureDirectory is called with one of them, and clearDirectory empties a folder
 * again.
 */
package com.obtavel.zresale.util;

import android.os.Environment;

import java.io.File;

/**
 * 用于封装 App 各个文件目录位置的工具类
 */

public class FileUtils {

    /**
     * App顶级目录
     */
    public static String getAppDirectory() {
        // 目录以分隔符结尾
        return Environment.getExternalStorageDirectory() + File.separator + "ZMan" + File.separator;
    }

    /**
     * 图片目录
     */
    public static String getImageDirectory() {
        // The subfolder getters repeat the root prefix instead of calling getAppDirectory, so
        // renaming the root folder means editing every getter.
        return Environment.getExternalStorageDirectory() + File.separator + "ZMan" + File.separator + "image" + File.separator;
    }

    /**
     * 用户信息目录
     */
    public static String getUserInfoDirectory() {
        return Environment.getExternalStorageDirectory() + File.separator + "ZMan" + File.separator + "userinfo" + File.separator;
    }

    /**
     * 聊天图片目录
     */
    public static String getChatPicDirectory() {
        return Environment.getExternalStorageDirectory() + File.separator + "ZMan" + File.separator + "chat_pic" + File.separator;
    }

    /**
     * 拒绝原因图片目录
     */
    public static String getRefusePicDirectory() {
        return Environment.getExternalStorageDirectory() + File.separator + "ZMan" + File.separator + "refuse_pic" + File.separator;
    }

    /**
     * 相机目录
     */
    public static String getCameraDirectory() {
        return Environment.getExternalStorageDirectory() + File.separator + "ZMan" + File.separator + "image_camera" + File.separator;
    }


    /**
     * 检查文件目录是否存在，若不存在就创建目录而且创建成功则返回true否则返回false。 如果存在就直接返回true
     *
     * @param directoryName 目录名称
     * @return 目录是否可用
     */
    public static boolean ensureDirectory(String directoryName) {
        // Returns true for any existing path, even when that path is a file rather than a
        // directory. mkdirs also creates any missing parent folders.
        File file = new File(directoryName);

        if (!file.exists()) {
            return file.mkdirs();
        }

        return true;
    }


    /**
     * 清空指定文件夹下的所有文件，若是文件则直接删除
     *
     * @param path 要清理的文件夹路径
     */
    public static void clearDirectory(String path) {
        try {
            File file = new File(path);
            if (file.isDirectory()) {
                // listFiles returns null on an I/O error, and the NullPointerException catch
                // absorbs that case. Only direct children are deleted, and the folder itself is
                // kept. File.delete fails on non-empty subfolders, so those stay.
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            } else {
                // A plain file path is deleted directly; a missing path is simply left alone.
                file.delete();
            }
        } catch (NullPointerException e) {
            //ignore
        }
    }
}
