/*
 * Handles sideways swipes of a view, which is either dismissed or sent back. A capture records the
 * pointer and the view's starting left edge. While dragging, horizontal moves are clamped to one
 * view width on the allowed side, the top stays fixed and alpha fades with distance. On release,
 * velocity or distance decides dismissal, and SettleRunnable runs the settle animation.
 */
package app.swipe;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import db.spatial.meta.OctantUtil;

import viewcompat.ViewAnimationCompat;
import viewcompat.ViewLayoutCompat;

/**
 * Razón de ser: Callback que interpreta el arrastre lateral (dirección y velocidad) para
 * animarse desapareciendo del contenedor y anclándose a la posición derecha o izquierda.
 */

public final class SwipeDismissCallback extends OctantUtil {

    public final SwipeDismissBehavior behavior;

    /**
     * Holds the pointer that owns the drag, or INVALID_POINTER_ID when none; release resets it, so
     * any pointer may capture next.
     */
    public int capturedPointerId = MotionEvent.INVALID_POINTER_ID;
    public int startLeft;

    public SwipeDismissCallback(SwipeDismissBehavior behavior){
        this.behavior = behavior;
    }

    @Override
    public final boolean tryCaptureView(View child, int pointer) {
        // A second pointer cannot take over a drag in progress, and behavior.s(child) must also
        // return true.
        return (capturedPointerId == MotionEvent.INVALID_POINTER_ID || capturedPointerId == pointer)
                && behavior.s(child);
    }

    @Override
    public final int getViewHorizontalDragRange(View child) {
        return child.getWidth();
    }

    @Override
    public final void onViewCaptured(View capturedChild, int activePointerId) {
        capturedPointerId = activePointerId;
        startLeft = capturedChild.getLeft();

        ViewParent parent = capturedChild.getParent();
        if (parent != null) {
            // El comportamiento queda marcado mientras se pide al padre que no intercepte el toque
            behavior.c = true;
            parent.requestDisallowInterceptTouchEvent(true);
            behavior.c = false;
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        behavior.getClass();
    }

    @Override
    public final void onViewPositionChanged(View child, int left, int top) {
        // With width 400, f 0.1 and g 0.6, fading runs from 40 to 240 pixels; a drag of 140 gives
        // fraction (140-40)/200 = 0.5, so alpha is 0.5.
        final float startAlphaSwipeDistance = child.getWidth() * behavior.f;
        final float endAlphaSwipeDistance = child.getWidth() * behavior.g;
        final float distancePeeked = Math.abs(left - startLeft);
        final float fractionPeeked;

        if (distancePeeked <= startAlphaSwipeDistance) {
            fractionPeeked = 0;
        } else if (distancePeeked >= endAlphaSwipeDistance) {
            fractionPeeked = 1;
        } else {
            fractionPeeked =
                    (distancePeeked - startAlphaSwipeDistance)
                            / (endAlphaSwipeDistance - startAlphaSwipeDistance);
        }

        final float alpha = Math.min(Math.max(0f, 1 - fractionPeeked), 1f);

        child.setAlpha(alpha);
    }

    /**
     * @param xVel la velocidad horizontal del puntero, pixels por segundo
     * @param yVel la velocidad vertical, igual que <code>xVel</code>
     */
    @Override
    public final void onViewReleased(View child, float xVel, float yVel) {
        capturedPointerId = MotionEvent.INVALID_POINTER_ID;

        final int childWidth = child.getWidth();
        int targetLeft;
        boolean dismiss = false;

        // A nonzero velocity decides by its sign alone: with SWIPE_DIRECTION_ANY any fling
        // dismisses, otherwise it must point toward the allowed end, which flips under RTL.
        if (xVel != 0.f) {
            final boolean isRtl =
                    ViewLayoutCompat.getLayoutDirection(child) == View.LAYOUT_DIRECTION_RTL;
            if (behavior.d == SwipeDismissBehavior.SWIPE_DIRECTION_ANY) {
                dismiss = true;

            } else if (behavior.d == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) {
                dismiss = isRtl ? xVel < 0.f : xVel > 0.f;

            } else if (behavior.d == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
                dismiss = isRtl ? xVel > 0.f : xVel < 0.f;
            }
        } else {
            // With no velocity, the distance from startLeft must reach width times behavior.e; for
            // example, width 400 with e 0.5 needs 200 pixels either way.
            final int distanceToNearestEdge = child.getLeft() - startLeft;
            final int thresholdDistance = Math.round(child.getWidth() * behavior.e);

            dismiss = Math.abs(distanceToNearestEdge) >= thresholdDistance;
        }

        if (dismiss) {
            // The view leaves by one full width, to the left if the velocity is negative or it
            // sits left of startLeft, otherwise to the right.
            final boolean isKeptOnLeft = xVel < 0.f || child.getLeft() < startLeft;
            targetLeft = isKeptOnLeft ? startLeft - childWidth : startLeft + childWidth;

        } else {
            targetLeft = startLeft;
        }

        if (behavior.a.settleCapturedViewAt(targetLeft, child.getTop())) {
            ViewAnimationCompat.postOnAnimation(child, new SettleRunnable(behavior, child, dismiss));
        } else if (dismiss && behavior.getListener() != null) {
            behavior.getListener().onDismiss(child);
        }
    }

    @Override
    @SuppressWarnings("SuspiciousNameCombination")
    public final int clampViewPositionHorizontal(View child, int left, int dx) {
        final boolean isRtl =
                ViewLayoutCompat.getLayoutDirection(child) == View.LAYOUT_DIRECTION_RTL;

        final int min;
        final int max;

        // For example, startLeft 0, width 400 and START_TO_END in LTR allow 0 to 400, so left -50
        // returns 0; any other direction value allows -400 to 400.
        if (behavior.d == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) {
            if (isRtl) {
                min = startLeft - child.getWidth();
                max = startLeft;
            } else {
                min = startLeft;
                max = startLeft + child.getWidth();
            }
        } else if (behavior.d == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
            if (isRtl) {
                min = startLeft;
                max = startLeft + child.getWidth();
            } else {
                min = startLeft - child.getWidth();
                max = startLeft;
            }
        } else {
            min = startLeft - child.getWidth();
            max = startLeft + child.getWidth();
        }

        return Math.max(min, Math.min(left, max));
    }

    @Override
    public final int clampViewPositionVertical(View child, int top, int dy) {
        return child.getTop();
    }
}
