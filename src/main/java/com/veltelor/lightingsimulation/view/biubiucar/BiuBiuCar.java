package com.veltelor.lightingsimulation.view.biubiucar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayDeque;

/**
 * The car drawn from plain shapes: a body with two eyes and a mouth, on two wheels.
 * Each part plays its animations one after another, over the given duration and through the given values.
 */
public class BiuBiuCar extends View {

    /**
     * Rotation of the eyes in degrees.
     */
    public float eyesRotation = 0f;
    /**
     * Scale of the mouth, 1 is its drawn size.
     */
    public float mouthScale = 1f;
    /**
     * Scale of the body with its eyes and mouth, 1 is its drawn size.
     */
    public float bodyScale = 1f;

    private final ArrayDeque<ValueAnimator> eyesQueue = new ArrayDeque<>();
    private final ArrayDeque<ValueAnimator> mouthQueue = new ArrayDeque<>();
    private final ArrayDeque<ValueAnimator> bodyQueue = new ArrayDeque<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public BiuBiuCar(Context context) {
        this(context, null);
    }

    public BiuBiuCar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playEyesAnim(long durationMs, float[] values) {
        play(eyesQueue, durationMs, values, value -> eyesRotation = value);
    }

    public void playMouthAnim(long durationMs, float[] values) {
        play(mouthQueue, durationMs, values, value -> mouthScale = value);
    }

    public void playCarRectAnim(long durationMs, float[] values) {
        play(bodyQueue, durationMs, values, value -> bodyScale = value);
    }

    private interface Setter {
        void set(float value);
    }

    /**
     * Queues the animation behind the part's running one; it starts at once when none runs.
     */
    private void play(ArrayDeque<ValueAnimator> queue, long durationMs, float[] values, Setter setter) {
        ValueAnimator anim = ValueAnimator.ofFloat(values);
        anim.setDuration(durationMs);
        anim.addUpdateListener(animator -> {
            setter.set((Float) animator.getAnimatedValue());
            invalidate();
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                queue.poll();
                if (!queue.isEmpty()) {
                    queue.peek().start();
                }
            }
        });
        queue.add(anim);
        if (queue.size() == 1) {
            anim.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        canvas.save();
        canvas.scale(bodyScale, bodyScale, w / 2, h / 2);
        // Wheels
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(w * 0.25f, h * 0.8f, h * 0.12f, paint);
        canvas.drawCircle(w * 0.75f, h * 0.8f, h * 0.12f, paint);
        // Body
        paint.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
        rect.set(w * 0.05f, h * 0.15f, w * 0.95f, h * 0.78f);
        canvas.drawRoundRect(rect, h * 0.12f, h * 0.12f, paint);
        // Eyes: white ovals with a dark pupil, turned by eyesRotation
        for (float cx : new float[]{w * 0.33f, w * 0.67f}) {
            float cy = h * 0.36f;
            canvas.save();
            canvas.rotate(eyesRotation, cx, cy);
            paint.setColor(Color.WHITE);
            rect.set(cx - w * 0.1f, cy - h * 0.12f, cx + w * 0.1f, cy + h * 0.12f);
            canvas.drawOval(rect, paint);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(cx, cy - h * 0.04f, h * 0.05f, paint);
            canvas.restore();
        }
        // Mouth
        canvas.save();
        canvas.scale(mouthScale, mouthScale, w / 2, h * 0.62f);
        paint.setColor(Color.rgb(0xFF, 0x8F, 0x00));
        rect.set(w * 0.38f, h * 0.57f, w * 0.62f, h * 0.67f);
        canvas.drawRoundRect(rect, h * 0.05f, h * 0.05f, paint);
        canvas.restore();
        canvas.restore();
    }
}
