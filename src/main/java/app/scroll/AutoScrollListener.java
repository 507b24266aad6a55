package app.scroll;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import app.view.ViewAnimationHelper;

/**
 * A {@link android.view.View.OnTouchListener} that automatically scrolls a {@link ListView}
 * while the pointer stays on or near one of its edges.
 */
public final class AutoScrollListener implements View.OnTouchListener
{
    /**
     * The system-defined delay between tick events.
     */
    public static final int tapTimeout = ViewConfiguration.getTapTimeout();

    /**
     * The {@link Runnable} that performs the actual component scrolling.
     */
    public androidx.activity.ActionRunnable scrollRunnable;

    /**
     * Whether scrolling has already been started since the last touch down.
     */
    public boolean scrollStarted;

    /**
     * Whether the scrolling runnable has been posted or run.
     */
    public boolean scrollDelayed;

    /**
     * Set on touch down.
     */
    public boolean needsReset;

    /**
     * Whether the view is being scrolled.
     */
    public boolean animating;

    /**
     * Whether scrolling is enabled.
     */
    public boolean enabled;

    /**
     * Current scroll deltas and ramp timing.
     */
    public final ScrollState scrollState;

    /**
     * The {@link AccelerateInterpolator} used to adjust velocity relative to distance from an edge.
     */
    public final AccelerateInterpolator interpolator;

    /**
     * Edge size as a fraction of the view size, X and Y.
     */
    public final float[] relativeVelocity;

    /**
     * Maximum edge size, X and Y.
     */
    public final float[] maxVelocity;

    /**
     * Scroll factor relative to the target size, X and Y.
     */
    public final float[] relativeMinDistance;

    /**
     * Minimum scroll amount, X and Y.
     */
    public final float[] relativeMaxVelocity;

    /**
     * Maximum scroll amount, X and Y.
     */
    public final float[] maxDistance;

    /**
     * The target component receiving auto scrolling events.
     */
    public final View target;

    /**
     * Edge behaviour: 0 and 1 scroll when the pointer is inside the edge (1 also beyond the start
     * while animating), 2 scrolls when the pointer is outside the start of the view.
     */
    public int edgeType;

    /**
     * Delay before scrolling starts.
     */
    public int delayTicks;

    public final ListView listView;

    /**
     * Defaults give a 20% edge region, a per-tick scroll of 0.001 of the target size, and a ramp
     * of 500 ms.
     */
    public AutoScrollListener(ListView target)
    {
        relativeVelocity = new float[]{0, 0};
        maxVelocity = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        relativeMinDistance = new float[]{0, 0};
        relativeMaxVelocity = new float[]{0, 0};
        maxDistance = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        scrollState = new ScrollState();
        interpolator = new AccelerateInterpolator();

        float dpi = Resources.getSystem().getDisplayMetrics().density;

        // Used as the upper bound of each tick's scroll. For density 2 that is (int)(3150.5) /
        // 1000 = 3.15 px.
        final float maxDistSlop = (int) (1575 * dpi + 0.5f) / 1E3f;

        maxDistance[0] = maxDistSlop;
        maxDistance[1] = maxDistSlop;

        // Used as the lower bound of each tick's scroll, not as a velocity. For density 2 that is
        // 630 / 1000 = 0.63 px.
        final float maxVel = (int) (315 * dpi + 0.5f) / 1E3f;

        relativeMaxVelocity[0] = maxVel;
        relativeMaxVelocity[1] = maxVel;

        edgeType = 1;

        maxVelocity[0] = Float.MAX_VALUE;
        maxVelocity[1] = Float.MAX_VALUE;

        relativeVelocity[0] = 0.2F;
        relativeVelocity[1] = 0.2F;

        relativeMinDistance[0] = 0.001F;
        relativeMinDistance[1] = 0.001F;

        // The first start after a touch down waits one tap timeout. Later restarts in the same
        // gesture run at once.
        delayTicks = tapTimeout;

        scrollState.rampUpTime = 500;
        scrollState.rampDownTime = 500;

        this.listView = target;
        this.target = target;
    }

    /**
     * Clamp a value to a specified range.
     *
     * @param value The value being clamped.
     * @param min   The smallest value.
     * @param max   The largest value.
     * @return The clamped value.
     */
    public static float clamp(float value, float min, float max)
    {
        if (value > max)
        {
            return max;
        }
        if (value < min)
        {
            return min;
        }
        return value;
    }

    /**
     * Compute the amount to scroll along one axis in the current scroll iteration.
     *
     * @param currentMotionPos        The location of the pointer within the view on this axis.
     * @param viewSize                The size of the view on this axis.
     * @param targetAvailableViewSize The size of the target on this axis.
     * @param index                   The index representing the dimension being processed. 0 = X axis,
     *                                1 = Y axis.
     * @return The amount to scroll.
     */
    public final float computeScrollDelta(float currentMotionPos, float viewSize, float targetAvailableViewSize,
                                          int index)
    {
        // This gives the edge size in pixels: the edge fraction times the view size, capped by
        // maxVelocity. A 500 px view gives a 100 px edge.
        final float maximumVelocity = relativeVelocity[index];
        final float maximumVelocityPx = maxVelocity[index];
        final float relativeVelocity = clamp(maximumVelocity * viewSize, 0, maximumVelocityPx);

        float value;

        value = computeEdgeValue(currentMotionPos, relativeVelocity);
        // The start edge counts negative and the end edge positive. With the pointer at 20 in a
        // 500 px view: start = 1 - 20/100 = 0.8 and end = 0, so the value is -0.8.
        value = computeEdgeValue(viewSize - currentMotionPos, relativeVelocity) - value;

        // Apply an exponential curve to the scroll amount based on the
        // proximity of the pointer to the edge.
        if (value < 0)
        {
            // The curve is applied to the magnitude and the sign is restored. The default
            // AccelerateInterpolator squares its input, so 0.8 becomes 0.64.
            value = -interpolator.getInterpolation(-value);
            value = clamp(value, -1, 1);
        }
        else if (value > 0)
        {
            value = interpolator.getInterpolation(value);
            value = clamp(value, -1, 1);
        }
        else
        {
            value = 0;
        }

        if (value != 0)
        {
            final float relativeMinDistance = this.relativeMinDistance[index];
            final float relativeMaxDistance = relativeMaxVelocity[index];
            final float maxDistance = this.maxDistance[index];
            final float distance = relativeMinDistance * targetAvailableViewSize;

            if (value > 0)
            {
                // Any nonzero value scrolls at least the lower bound. Example at density 2 with a
                // 1000 px target: 0.64 * 1 = 0.64 px, inside [0.63, 3.15].
                value = clamp(value * distance, relativeMaxDistance, maxDistance);
            }
            else
            {
                value = -clamp(-value * distance, relativeMaxDistance, maxDistance);
            }
        }
        else
        {
            value = 0;
        }

        return value;
    }

    /**
     * Returns the closeness to the start edge, and 0 for a zero edge size. Types 0 and 1 give 0..1
     * inside the edge, and type 1 gives 1 beyond the start while animating. Type 2 grows without
     * bound beyond the start and is clamped only after interpolation.
     */
    public final float computeEdgeValue(float currentMotionPos, float edgeSize)
    {

        float value = 0;

        if (edgeSize != 0)
        {
            switch (edgeType)
            {
                case 0:
                case 1:
                    if (currentMotionPos < edgeSize)
                    {
                        if (currentMotionPos >= 0) // Pointer is after the very beginning of the view.
                        {
                            value = 1 - currentMotionPos / edgeSize;
                        }
                        else if (animating && edgeType == 1) // Handle the case of the pointer going beyond the beginning.
                        {
                            value = 1;
                        }
                    }
                    break;
                case 2:
                    if (currentMotionPos < 0)
                    {
                        value = currentMotionPos / -edgeSize;
                    }
                    break;
            }
        }

        return value;
    }

    /**
     * Processes a touch event and starts scrolling when the pointer is near an edge and the list
     * can scroll. Always returns false.
     */
    public final boolean handleTouch(View view, MotionEvent event)
    {
        // enabled is never set here, so nothing happens until a caller enables it.
        if (!enabled)
        {
            return false;
        }

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Clearing scrollStarted makes the first start in each gesture wait for
                // delayTicks.
                needsReset = true;
                scrollStarted = false;
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Get the local (X,Y) of the motion event and feed it into the
                // auto-scroller engine.
                final float x = event.getX();
                // Deltas are refreshed on every move, also while already animating.
                final float dX = computeScrollDelta(x, view.getWidth(), target.getWidth(), 0);
                final float dY = computeScrollDelta(event.getY(), view.getHeight(), target.getHeight(), 1);

                scrollState.deltaX = dX;
                scrollState.deltaY = dY;
                // Scrolling starts only if the list can still move in the direction of deltaY.
                if (!animating && canScrollList())
                {
                    if (scrollRunnable == null)
                    {
                        // Created once and reused for every later start.
                        scrollRunnable = new androidx.activity.ActionRunnable(this, 5);
                    }

                    animating = true;
                    scrollDelayed = true;
                    if (!scrollStarted && delayTicks > 0)
                    {
                        ViewAnimationHelper.postOnAnimationDelayed(this.target, scrollRunnable, delayTicks);
                    }
                    else
                    {
                        scrollRunnable.run();
                    }
                    scrollStarted = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // End all scrolling.
                endScroll();
                break;
        }

        return false;
    }

    public final void endScroll()
    {
        // If the runnable was posted or run, only animating is cleared. Otherwise the ramp-down
        // begins from the elapsed time, clamped to [0, rampDownTime], so 800 ms gives 500.
        if (scrollDelayed)
        {
            animating = false;
        }
        else
        {
            final ScrollState state = scrollState;
            final long now = AnimationUtils.currentAnimationTimeMillis();
            int timeUp = (int) (now - state.startTime);

            if (timeUp > state.rampDownTime)
                timeUp = state.rampDownTime;
            else if (timeUp < 0)
                timeUp = 0;

            state.elapsed = timeUp;
            state.velocity = state.computeVelocity(now);
            state.lastTime = now;
        }
    }

    /**
     * Returns <code>true</code> if the list can scroll in the current vertical direction.
     */
    public final boolean canScrollList()
    {
        final ScrollState state = scrollState;

        final float dy = state.deltaY;
        // This gives the sign, +1 or -1. A dy of 0 gives NaN, which the int cast turns into 0, so
        // nothing scrolls.
        final int verticalDirection = (int) (dy / Math.abs(dy));

        boolean result = false;

        if (verticalDirection != 0)
        {
            final ListView list = listView;
            final int count = list.getCount();

            if (count != 0)
            {
                final int childCount = list.getChildCount();
                final int firstPosition = list.getFirstVisiblePosition();
                // This is one past the last visible position.
                final int lastPosition = firstPosition + childCount;

                if (verticalDirection > 0)
                {
                    // Moving down is possible while items remain below or the last child extends
                    // past the bottom.
                    result = lastPosition < count || list.getChildAt(childCount - 1).getBottom() > list.getHeight();
                }
                else if (verticalDirection < 0)
                {
                    // Moving up is possible while items remain above or the first child starts
                    // above the top.
                    result = firstPosition > 0 || list.getChildAt(0).getTop() < 0;
                }
            }
        }

        return result;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        // Always false, so the list still receives every touch event.
        return handleTouch(view, event) && false;
    }
}
