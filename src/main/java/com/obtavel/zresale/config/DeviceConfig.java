package com.obtavel.zresale.config;

import android.os.Build;

/**
 * 用于保存App运行时的配置
 */

public class DeviceConfig {
    public static String deviceSerial = Build.SERIAL;//设备序列号
    public static boolean isUpdateChecked = false;//本次登录是否已检查过更新
    public static int screenWidth = 0;//设备宽度像素
    public static int screenHeight = 0;//设备高度像素
    public static float density = 0;//像素密度 1dp的像素大小
    public static int statusBarHeight = 0; //状态栏高度
    public static boolean isOnline; //是否是正式环境
    public static String userName = ""; //用户姓名
}
