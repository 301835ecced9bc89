/*
 * Runs one countdown at a time on Android's CountDownTimer and reports whole seconds left to a
 * single static callback. Starting a new countdown cancels the previous timer and replaces the
 * callback.
 */
package com.obtavel.zresale.util;

import android.os.CountDownTimer;

/**
 * @Describe
 * 倒计时工具类，回调中返回剩余的秒数
 */

public class CountdownHelper {
    private static CountDownTimer timer;
    private static CountdownCallback callback;


    public interface CountdownCallback {
        void onTick(long secondsLeft);

        void onFinish();
    }

    public static void startCountdown(long totalTime, long interval, CountdownCallback callback) {
        CountdownHelper.callback = callback;
        if (timer != null) {
            timer.cancel();
        }
        // 1s = 1000毫秒 毫秒除以1000，倒计时时间为“秒”最小单位
        timer = new CountDownTimer(totalTime, interval - 10) {
            // 这个interval 为间隔时间，计时器多久会走一次，单位是毫秒
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer seconds with 15 ms of slack for ticks that arrive late: 58995 ms left
                // gives (58995+15)/1000 = 59, not 58.
                CountdownHelper.callback.onTick((millisUntilFinished + 15) / 1000);
            }

            @Override
            public void onFinish() {
                CountdownHelper.callback.onFinish();
            }
        }.start();
    }

}
