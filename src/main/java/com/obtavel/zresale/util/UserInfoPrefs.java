package com.obtavel.zresale.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoPrefs {
    /**
     * 用户信息保存信息
     */
    public static String prefsName = "user_info";

    /**
     * 保存字符串
     *
     * @param context 上下文
     * @param key     用于取值的键
     * @param value   要保存的数据
     * @return 返回布尔值 成功失败
     */
    public static boolean saveString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

}
