/*
 * Shows a minutes:seconds countdown in the inflated text view and redraws it about once per second
 * on the main thread. start stores the duration and start time, clears pending ticks and posts the
 * first tick. Each tick calls refresh, which works out the remaining time from the wall clock,
 * updates the text, and then either posts the next tick or, at zero, calls the listener and stops
 * posting. Detaching the view clears any pending ticks.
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

public class WidgetTimeCountDown extends FrameLayout {

    public final TextView timeText;
    /**
     * The default is 45 minutes, which is 2,700,000 ms, used until start supplies a value.
     */
    public long duration = 45 * 60 * 1000;
    public long startTime = System.currentTimeMillis();
    public final TickHandler handler;
    public CountDownListener listener;

    public WidgetTimeCountDown(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetTimeCountDown(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(LayoutIds.l, this, true);
        timeText = findViewById(ViewIds.C);
        handler = new TickHandler(Looper.getMainLooper(), this);
    }

    /**
     * Runs on the main looper and forwards only message code 1, the tick, to the owning widget.
     */
    public static class TickHandler extends Handler {

        public final WidgetTimeCountDown owner;
        public TickHandler(@NonNull Looper looper, WidgetTimeCountDown owner) {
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

    public void refresh() {
        // The remaining time is recomputed from elapsed wall-clock time instead of being
        // decremented, so late ticks do not add up to drift.
        long timeLeft = this.duration - (System.currentTimeMillis() - this.startTime);
        if (timeLeft < 0) {
            timeLeft = 0;
        }
        // Seconds are total seconds minus whole minutes. For example, 125,400 ms gives 2 minutes
        // and 125 − 120 = 5 seconds, which shows as "02:05". Minutes are not folded into hours, so
        // 90 minutes shows as "90:00".
        String hms = String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeLeft), TimeUnit.MILLISECONDS.toSeconds(timeLeft) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeLeft)));
        timeText.setText(hms);

        // At zero no further tick is posted, which ends the loop, and the listener may be null.
        if (timeLeft <= 0) {
            if (listener != null) {
                listener.onFinish();
            }
        } else {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * 开始倒计时
     */
    public void start(long duration) {
        this.duration = duration;
        this.startTime = System.currentTimeMillis();
        // Clearing pending messages first keeps a restart from running two tick chains at once.
        handler.removeCallbacksAndMessages(null);
        // The first tick comes one second later, so the text keeps its old content until then.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Leaving the window (its screen closing) ends the tick loop.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 设置定时器监听
     */
    public void setTimeCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }


    public interface CountDownListener {
        void onFinish();
    }
}
