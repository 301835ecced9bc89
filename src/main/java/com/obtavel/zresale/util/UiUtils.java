/*
 * Small UI helpers: dp-to-pixel conversion, showing and hiding the keyboard, an 11-digit phone
 * check, two-decimal price text, and a shared pull-to-refresh style sized from
 * DeviceConfig.screenHeight.
 */
package com.obtavel.zresale.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.obtavel.zresale.R;
import com.obtavel.zresale.config.DeviceConfig;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class UiUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 隐藏键盘
     *
     * @param context 上下文
     */
    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示键盘
     */
    public static void showKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * 判断是否是手机号
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        // matches() must cover the whole string: a 1 followed by 10 more digits, 11 in all.
        // "10000000000" passes, while a 12-digit number or one with a "+" prefix fails.
        return phoneNumber.matches("[1][0123456789]\\d{9}");
    }

    /**
     * 格式化价格
     *
     * @param price 价格
     * @return 格式化后的价格
     */
    public static String formatPrice(float price) {
        // US symbols force '.' as the decimal separator so BigDecimal can parse the text. "#.00"
        // drops the leading zero, so 0.5f formats as ".50", which BigDecimal returns as "0.50"; 3f
        // gives "3.00".
        NumberFormat numberFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        String priceStr = numberFormat.format(price);
        BigDecimal bigDecimal = new BigDecimal(priceStr);
        return bigDecimal.toPlainString();
    }

    /**
     * 初始化SmartRefreshLayout
     */
    public static  void initRefreshLayout(Context activity, SmartRefreshLayout refreshLayout) {
        refreshLayout.setRefreshHeader(new ClassicsHeader(activity).setTextSizeTitle(14.0F).setPrimaryColor(activity.getResources().getColor(R.color.main_bg_color)))
                .setRefreshFooter(new ClassicsFooter(activity).setTextSizeTitle(14.0F).setFinishDuration(0).setPrimaryColor(activity.getResources().getColor(R.color.main_bg_color)));
        // Heights scale with screen height against a 640 base using integer arithmetic. At 1920 px
        // the header value is 1920*18/640 = 54 and the footer value is 30.
        // DeviceConfig.screenHeight must be set first, or both values are 0.
        refreshLayout.setHeaderHeightPx(DeviceConfig.screenHeight * 18/640);
        refreshLayout.setFooterHeight(DeviceConfig.screenHeight * 10/640);
    }
}
