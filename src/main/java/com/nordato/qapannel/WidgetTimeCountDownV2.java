/*
 * Shows the remaining seconds with one truncated tenths digit and redraws it every interval
 * milliseconds on the main thread. start stores the duration and start time, clears pending ticks
 * and posts the first one. Each tick runs refresh, which recomputes the remaining time from the
 * wall clock, updates the text, and then either posts the next tick or, at zero, calls the
 * listener. stop cancels pending ticks and drops the listener, so onFinish does not fire for that
 * run.
 */
package com.nordato.qapannel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import k4.LayoutIds;
import k4.ViewIds;

/**
 * 倒计时的Widget
 */

public class WidgetTimeCountDownV2 extends FrameLayout {

    /**
     * The tick period in milliseconds is fixed at 100 in the constructor, which is one step of the
     * tenths digit.
     */
    public final long interval;
    public final TextView timeText;
    /**
     * The default is ten minutes, which is 600,000 ms.
     */
    public long duration = 10 * 60 * 1000;
    /**
     * This stays zero until start runs, so a refresh before start measures elapsed time from the
     * epoch, clamps to zero and shows "0.0" with the default duration.
     */
    public long startTime = 0;
    public TickHandlerV2 handler;
    public CountDownListenerV2 listener;

    public WidgetTimeCountDownV2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetTimeCountDownV2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        interval = 100;
        LayoutInflater.from(context).inflate(LayoutIds.m, this, true);
        timeText = findViewById(ViewIds.C);
        handler = new TickHandlerV2(Looper.getMainLooper(), this);
    }

    public static class TickHandlerV2 extends Handler {

        public final WidgetTimeCountDownV2 owner;
        public TickHandlerV2(@NonNull Looper looper, WidgetTimeCountDownV2 owner) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                owner.refresh();
            }
        }
    }

    /**
     * After stop, a later start resumes ticking, but onFinish stays silent until a listener is set
     * again.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        this.listener=null;
    }

    public void refresh() {
        // As in each tick, the elapsed wall-clock time is subtracted and the result is clamped at
        // zero.
        long timeLeft = this.duration - (System.currentTimeMillis() - this.startTime);
        if (timeLeft < 0) {
            timeLeft = 0;
        }
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeLeft);
        // Truncated tenths digit. For example, 3,470 ms gives seconds = 3 and (3470 − 3000) / 100 = 4,
        // so it shows "3.4".
        long tenths = (timeLeft - 1000 * seconds) / 100;
        // Seconds are not padded and not split into minutes, so 75,200 ms shows as "75.2".
        String hms = String.format(Locale.getDefault(), "%d.%d",seconds,tenths);
        timeText.setText(hms);

        if (timeLeft <= 0) {
            if (listener != null) {
                listener.onFinish();
            }
        } else {
            // At 100 ms per tick the tenths digit moves about once per tick.
            handler.sendEmptyMessageDelayed(1, interval);
        }
    }

    /**
     * 开始倒计时
     */
    public void start(long duration) {
        this.duration = duration;
        this.startTime = System.currentTimeMillis();
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, interval);
    }

    /**
     * 设置定时器监听
     */
    public void setTimeCountDownListener(CountDownListenerV2 listener) {
        this.listener = listener;
    }


    public interface CountDownListenerV2 {
        void onFinish();
    }
}
