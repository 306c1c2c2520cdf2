/*
 * Loading indicator that draws three dots which grow and shrink in turn. startAnim runs a
 * repeating linear 0-to-1 animator over 1200 ms, stores each value in mProgress and triggers a
 * redraw, and onDraw turns that progress into a scale for each dot. stopAnim cancels and drops the
 * animator; it runs before every restart and when the view leaves the window, so at most one
 * animator drives the view.
 */
package com.ixsatia.community.ui.myview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ixsatia.community.R;

/**
 * 加载动画：三个圆点依次放大缩小
 */
public class LVCircularZoom extends View {
    private static final int DOTS = 3;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mProgress;

    public LVCircularZoom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVCircularZoom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(context.getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is split into three equal cells, and the radius is capped by the smaller of
        // cell width and view height so every circle fits in its cell.
        float cell = getWidth() / (float) DOTS;
        float maxRadius = Math.min(cell, getHeight()) / 2f;
        for (int i = 0; i < DOTS; i++) {
            // 每个点的相位错开 1/3，缩放在 0.3 ~ 1 之间变化
            float phase = (mProgress + i / (float) DOTS) % 1f;
            // Triangle wave: phase 0 to 0.5 rises and 0.5 to 1 falls; e.g. progress 0.2 gives dot
            // 1 a phase of 0.533, a wave value of (1-0.533)*2 = 0.933, and a scale of
            // 0.3+0.7*0.933, about 0.95.
            float scale = 0.3f + 0.7f * (phase < 0.5f ? phase * 2 : (1 - phase) * 2);
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, maxRadius * scale, mPaint);
        }
    }

    public void startAnim() {
        // Cancelling any earlier animator first keeps repeated calls from leaving several
        // animators updating mProgress.
        stopAnim();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(1200);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops the infinite animator from invalidating a view that is no
        // longer shown.
        stopAnim();
        super.onDetachedFromWindow();
    }
}
