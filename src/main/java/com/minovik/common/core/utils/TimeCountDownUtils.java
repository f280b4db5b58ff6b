/*
 * Runs CountDownTimer instances that write the remaining time into a TextView about once per
 * second and notify an ICountdownListener when they end. Every starter hands its work to
 * Utils.runOnUiThread or Utils.runOnUiThreadDelay, either at once or after a given delay.
 * startCountdown and startCountdownSplitByColon return their timer, which exposes cancel(), while
 * startCountdownByDateLine returns nothing. A null view or a non-positive duration skips the
 * countdown.
 */
package com.minovik.common.core.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

/**
 * 倒计时
 */
public class TimeCountDownUtils {
    private static final String TAG = "TimeCountDownUtils";

    /**
     * The null check lets startCountdownSplitByColon pass its timer into a lambda without checking
     * it there; a null timer is ignored.
     */
    private static void startTimer(CountDownTimer countDownTimer) {
        if (null != countDownTimer) {
            countDownTimer.start();
        }
    }

    /**
     * Widens the int duration to long and starts with no delay, so the result is null when
     * textView is null or duration is not positive.
     */
    public static CountDownTimer startCountdown(TextView textView, int duration, ICountdownListener listener) {
        return startCountdown(textView, duration, 0, listener);
    }

    /**
     * The timer is created inside the posted Runnable and never returned, so a caller has no
     * handle with which to cancel it.
     */
    public static void startCountdownByDateLine(TextView textView, long duration, ICountdownListener listener) {
        if (textView != null && duration > 0) {
            try {
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CountDownTimer timer = new CountDownTimer(duration, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Integer division truncates, so 59,999 ms left is passed to
                                // TimeUtils.secToTime as 59 seconds.
                                String time = TimeUtils.secToTime((int) (millisUntilFinished / 1000));
                                String format = time + "内达到目标立即提现";
                                textView.setText(format);

                            }

                            @Override
                            public void onFinish() {
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }
                        };
                        timer.start();
                    }
                });
            } catch (Throwable e) {
            }
        }

    }

    /**
     * 数字分裂冒号样式倒计时器
     *
     * @param textView       时钟赋值文本 View
     * @param duration       倒计时的总时长（单位为毫秒）
     * @param delayStartTime 延迟指定时间后开始倒计时
     * @param listener       回调监听事件，完成时回调
     * @return 返回 CountDownTimer
     */
    public static CountDownTimer startCountdownSplitByColon(TextView textView, long duration, long delayStartTime, ICountdownListener listener) {
        // Callers must null-check the returned timer before calling cancel() on it.
        if (textView == null || duration <= 0) {
            return null;
        }
        CountDownTimer countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding half a second rounds to the nearest second, because onTick rarely fires
                // exactly on a boundary: 4,996 ms left becomes 5,496 ms and shows 00:00:05 instead
                // of 00:00:04.
                long millis = millisUntilFinished + 500L;
                // Hours are not wrapped, so 100 or more hours print with three digits, while
                // minutes and seconds wrap at 60.
                String hms = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millis),
                        TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
                textView.setText(hms);
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };

        try {
            // The timer already exists but only starts after delayStartTime ms, so no tick or
            // onFinish arrives before then.
            Utils.runOnUiThreadDelay(() -> startTimer(countDownTimer), delayStartTime);
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
        return countDownTimer;
    }

    /**
     * 依次递减样式倒计时器，时间如：60s
     *
     * @param textView       时钟赋值文本 View
     * @param duration       倒计时的总时长（单位为毫秒）
     * @param delayStartTime 延迟指定时间后开始倒计时
     * @param listener       回调监听事件，完成时回调
     * @return 返回 CountDownTimer
     */
    public static CountDownTimer startCountdown(TextView textView, long duration, long delayStartTime, ICountdownListener listener) {
        if (textView == null || duration <= 0) {
            return null;
        }

        CountDownTimer countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This uses the same half-second rounding as the colon style, so 2,995 ms left
                // shows 3s rather than 2s.
                textView.setText((millisUntilFinished + 500L) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };

        try {
            Utils.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    if (countDownTimer != null) {
                        countDownTimer.start();
                    }
                }
            }, delayStartTime);
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
        return countDownTimer;
    }

    /**
     * Only completion is reported; each per-second update goes straight to the TextView.
     */
    public interface ICountdownListener {
        void onFinish();
    }
}
