package com.obtavel.zresale.util;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.widget.EditText;

import com.obtavel.zresale.MApplication;
import com.obtavel.zresale.R;
import com.obtavel.zresale.login.LoginActivity;
import com.obtavel.zresale.personal.callback.JsonCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtils {

    /**
     * 公共处理返回结果
     *
     * @param result   数据
     * @param callback 回调
     */
    public static void handleResponse(String result, JsonCallback callback) {
        // Every parse problem lands in the catch and is reported with code -1 and the generic
        // data-error string. That covers malformed JSON, a missing ResponseID, and a non-zero
        // ResponseID that has no Message.
        try {
            JSONObject object = new JSONObject(result);
            int responseId = object.getInt("ResponseID");
            if (responseId == 0) {//操作成功
                // The whole raw reply is passed on, only trimmed; callers extract Data themselves,
                // for example through getDataObject.
                callback.onSuccess(result.trim());

            } else {
                String message = object.getString("Message");
                // The server's own ResponseID is forwarded so callers can branch on specific
                // codes.
                callback.onFailure(message.trim(), responseId);
            }
        } catch (JSONException e) {
            callback.onFailure(MApplication.getInstance().getString(R.string.data_error_tip), -1);
        }
    }

    /**
     * 获取返回json中的Data部分
     *
     * @param result 返回数据
     * @return Data部分
     */
    public static JSONObject getDataObject(String result) {
        // getJSONObject throws when Data is missing, null or an array, so each of those cases
        // returns null and callers must null-check.
        try {
            JSONObject object = new JSONObject(result);
            return object.getJSONObject("Data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取返回json中的Data数组
     *
     * @param result 返回数据
     * @return Data数组
     */
    public static JSONArray getDataArray(String result) {
        // Returns null when Data is absent or is not an array, for example when it is an object.
        try {
            JSONObject object = new JSONObject(result);
            return object.getJSONArray("Data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用于加密验证串
     *
     * @param s 待加密的字符串
     */
    public static String encryptToBase64(String s) {
        // The bytes come from the platform default charset, which is UTF-8 on Android.
        // Base64.DEFAULT inserts line breaks and a trailing newline into the result.
        return Base64.encodeToString(xorCipher(s.getBytes(), DesUtils.secretKey.getBytes()), Base64.DEFAULT);
    }

    //简单的异或混淆：每个字节先异或0x24，再加上密钥字节和密钥长度
    public static byte[] xorCipher(final byte[] target, final byte[] skey) {
        // 读取一行系统属性，结果未使用
        BufferedReader buf = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop");
            buf = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            buf.readLine();
            buf.close();
        } catch (IOException e) {
            // ignored
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        //处理明文
        byte[] byteSource = new byte[target.length];
        // The cipher works on a copy, so the caller's array is left unchanged.
        System.arraycopy(target, 0, byteSource, 0, target.length);
        int i = 0;
        int slen = skey.length;
        int tlen = byteSource.length;
        // i and j start at 0 and rise together, so skey[j % slen] cycles through the key from its
        // first byte, and each compound add wraps to a byte. Example with plain byte 0x41, key
        // byte 0x10 and key length 3: 0x41^0x24 = 0x65, then +0x10 = 0x75, then +3 = 0x78. An
        // empty key makes j % slen divide by zero and throw ArithmeticException for any non-empty
        // input.
        for (int j = 0; i < tlen; i++) {
            byteSource[i] = (byte) (byteSource[i] ^ 0x24);//0x24即"$"字符
            byteSource[i] += skey[j % slen];
            byteSource[i] += slen;
            j++;
        }
        return byteSource;

    }


    /**
     * 限制手机号码长度
     */
    public static void limitPhoneLength(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Setting the text fires this watcher again, but at exactly 11 characters the
                // check is false, so it does not loop. Pasting 13 digits keeps the first 11 and
                // puts the cursor at the end.
                if (s.length() > 11) {
                    ToastUtils.showToast("手机号码为11位数");
                    editText.setText(s.subSequence(0, 11));
                    editText.setSelection(s.subSequence(0, 11).length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 退出登录
     */
    public static void logout(Context activity) {
        activity.sendBroadcast(new Intent().setAction("Main_finish"));
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TOP only removes activities above an existing LoginActivity in the task. Because
        // FLAG_ACTIVITY_NEW_TASK is not set, the context passed in should be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);


    }
}
