package com.bravero.ymctoc.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Flies a view along a quadratic Bézier curve from one view to another (the "added to cart"
 * animation), over the whole screen, and removes it at the end.
 */
public class BizierEvaluator2Anim {

    private static final long DURATION = 600;

    public static void startAnimation(Activity activity, final View flyingView, View startView, View endView) {
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        int[] rootLocation = new int[2];
        root.getLocationInWindow(rootLocation);
        int[] startLocation = new int[2];
        startView.getLocationInWindow(startLocation);
        int[] endLocation = new int[2];
        endView.getLocationInWindow(endLocation);

        int size = flyingView.getLayoutParams() != null && flyingView.getLayoutParams().width > 0
                ? flyingView.getLayoutParams().width : 80;
        PointF start = new PointF(startLocation[0] - rootLocation[0] + startView.getWidth() / 2f - size / 2f,
                startLocation[1] - rootLocation[1] + startView.getHeight() / 2f - size / 2f);
        PointF end = new PointF(endLocation[0] - rootLocation[0] + endView.getWidth() / 2f - size / 2f,
                endLocation[1] - rootLocation[1] + endView.getHeight() / 2f - size / 2f);
        // The control point lies above both ends, so the view rises before it falls into the end.
        PointF control = new PointF((start.x + end.x) / 2f, Math.min(start.y, end.y) - size * 3);

        if (flyingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) flyingView.getParent()).removeView(flyingView);
        }
        root.addView(flyingView, new FrameLayout.LayoutParams(size, size));
        flyingView.setX(start.x);
        flyingView.setY(start.y);

        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(control), start, end);
        animator.setDuration(DURATION);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                flyingView.setX(point.x);
                flyingView.setY(point.y);
                float fraction = animation.getAnimatedFraction();
                flyingView.setScaleX(1f - 0.5f * fraction);
                flyingView.setScaleY(1f - 0.5f * fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                root.removeView(flyingView);
            }
        });
        animator.start();
    }

    /**
     * B(t) = (1-t)²·P0 + 2t(1-t)·C + t²·P1.
     */
    private static class BezierEvaluator implements TypeEvaluator<PointF> {
        private final PointF control;

        BezierEvaluator(PointF control) {
            this.control = control;
        }

        @Override
        public PointF evaluate(float t, PointF startValue, PointF endValue) {
            float u = 1 - t;
            float x = u * u * startValue.x + 2 * t * u * control.x + t * t * endValue.x;
            float y = u * u * startValue.y + 2 * t * u * control.y + t * t * endValue.y;
            return new PointF(x, y);
        }
    }
}
