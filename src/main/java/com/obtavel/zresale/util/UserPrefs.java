/*
 * Stores and reads the signed-in user's details in the user_info shared preferences. The token is
 * kept encrypted through DesUtils and is decrypted on every read. Writers use commit, and readers
 * fall back to an empty string or 0 when a key is missing. A separate preferences file holds the
 * first-launch flag, so clearing the user info leaves that flag in place.
 */
package com.obtavel.zresale.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obtavel.zresale.login.model.User;

public class UserPrefs {
    /**
     * Name of the preferences file; saveUser also uses it as the key for the serialized user.
     */
    public static String prefsName = "user_info";
    public static String userNameKey = "userName";
    public static String tokenKey = "token";
    public static String userIdKey = "USER_ID";
    public static String homeMainKey = "HOME_MAIN";
    public static String userRoleKey = "USER_ROLE";
    public static String storeIdKey = "store_id";
    public static String branchIdKey = "branch_id";

    /**
     * The token is encrypted before it is stored. If encryption throws, the error is only printed
     * and no token is written, but the serialized user is still saved. The user is serialized even
     * when it is null.
     */
    public static void saveUser(Context context, User user) {
        if (user != null) {
            try {
                UserInfoPrefs.saveString(context, tokenKey, DesUtils.encrypt(user.getToken()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UserInfoPrefs.saveString(context, prefsName, ObjectSerializer.serialize(user));
    }

    public static void saveUserInfo(Context context, String userName, String userRole, String userId) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(userNameKey, userName);
        editor.putString(userRoleKey, userRole);
        editor.putString(userIdKey, userId);
        editor.commit();
    }

    /**
     * Takes the context as the last argument, unlike the other writers; a null context writes
     * nothing.
     */
    public static void saveStoreInfo(int storeId, int branchId, Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(storeIdKey, storeId);
        editor.putInt(branchIdKey, branchId);
        editor.commit();
    }

    public static String getUserName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getString(userNameKey, "");
    }

    public static int getStoreId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns 0 when no store has been saved.
        return preferences.getInt(storeIdKey, 0);
    }

    public static int getBranchId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getInt(branchIdKey, 0);
    }

    public static String getUserId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getString(userIdKey, "");
    }

    public static void clearUserInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Removes every key in user_info, including the store and branch ids. The first-launch
        // flag lives in another file and is kept.
        editor.clear();
        editor.commit();
    }

    public static String getToken(Context context) {
        // MODE_MULTI_PROCESS makes the preferences check the file on disk again, so a token
        // written by another process is seen.
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        String token = null;
        try {
            token = DesUtils.decrypt(sharedPreferences.getString(tokenKey, null));
        } catch (Exception e) {
            e.printStackTrace();
            // A failed decryption returns an empty string rather than null.
            return "";
        }
        return token;
    }

    public static boolean isLoggedIn(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        boolean isValid = false;
        try {
            // True only when the stored token decrypts to a non-empty string; any exception counts
            // as logged out.
            isValid =  !TextUtils.isEmpty(DesUtils.decrypt(sharedPreferences.getString(tokenKey, null)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    private static String firstLoadingKey = "isFirstLoading";
    public static boolean isFirstLoading(Context context) {
        // The flag has its own file, named the same as its key, and reads as true until
        // setFirstLoadingDone runs.
        SharedPreferences sharedPreferences = context.getSharedPreferences(firstLoadingKey, Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getBoolean(firstLoadingKey, true);
    }

    public static void setFirstLoadingDone(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(firstLoadingKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(firstLoadingKey, false);
        // apply writes in the background, unlike the commit used for the user info.
        editor.apply();
    }
}
