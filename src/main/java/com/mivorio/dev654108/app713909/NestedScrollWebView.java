/*
 * A WebView that acts as a nested-scrolling child, so a scrolling parent can take part of a
 * vertical drag before and after the web content scrolls. onTouchEvent works out each move's drag
 * delta and offers it to the parent with dispatchNestedPreScroll. It then computes how much the
 * content can take and reports the rest with dispatchNestedScroll. Whenever the parent moves this
 * view, the accumulated shift is added to a copy of the event, so the WebView sees steady
 * coordinates. The NestedScrollingChild methods all delegate to a NestedScrollingChildHelper
 * created by each constructor.
 */
package com.mivorio.dev654108.app713909;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements NestedScrollingChild {

    public static final String TAG = NestedScrollWebView.class
            .getSimpleName();

    /**
     * lastTouchY is the previous finger y, corrected for view movement; nestedOffsetY is the total
     * y shift of the view in its window since ACTION_DOWN.
     */
    private int lastTouchY;
    private int nestedOffsetY;
    /**
     * Reused output arrays filled by the helper; only index 1, the y value, is read.
     */
    private final int[] offsetInWindow = new int[2];
    private final int[] consumedScroll = new int[2];

    private NestedScrollingChildHelper childHelper;

    public NestedScrollWebView(final Context context) {
        super(context);
        initNestedHelper();
    }

    public NestedScrollWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initNestedHelper();
    }

    public NestedScrollWebView(final Context context, final AttributeSet attrs,
                               final int defStyle) {
        super(context, attrs, defStyle);
        initNestedHelper();
    }

    /**
     * Each constructor calls this before any nested method runs, since those methods all
     * dereference childHelper.
     */
    private void initNestedHelper() {
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(final float velocityX,
                                       final float velocityY, final boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(final float velocityX,
                                          final float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(final int dx, final int dy,
                                           final int[] consumed, final int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(final int dxConsumed,
                                        final int dyConsumed, final int dxUnconsumed,
                                        final int dyUnconsumed, final int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        // Start, stop and this query all use the touch type, so they refer to the same nested
        // scroll.
        return childHelper.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        boolean returnValue = false;

        // This copy goes to the WebView with its location shifted, so the caller's ev stays as it
        // was. It is recycled once the WebView has handled it.
        final MotionEvent event = MotionEvent.obtain(ev);
        final int action = ev.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            // Each gesture starts with no shift, so offsets from the previous gesture are not
            // applied.
            nestedOffsetY = 0;
        }

        // Taken from the unshifted event, so deltas measure the finger in view coordinates.
        int eventY = (int) ev.getY();
        event.offsetLocation(0, nestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = eventY;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                returnValue = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up: lastTouchY 500 and eventY 480 give deltaY 20.
                int deltaY = lastTouchY - eventY;
                // NestedPreScroll
                if (dispatchNestedPreScroll(0, deltaY, consumedScroll,
                        offsetInWindow)) {
                    // The parent's share comes off first; if it consumed 15 of 20, the content
                    // gets 5.
                    deltaY -= consumedScroll[1];
                    event.offsetLocation(0, offsetInWindow[1]);
                    nestedOffsetY += offsetInWindow[1];
                }
                // Scroll WebView Content
                final int oldY = getScrollY();
                // Subtracting the view's own movement keeps the next delta from counting it as
                // finger motion.
                lastTouchY = eventY - offsetInWindow[1];
                // Clamps at the top: oldY 3 and deltaY -10 give newScrollY 0, dyConsumed -3 and
                // dyUnconsumed -7 passed on to the parent.
                final int newScrollY = Math.max(0, oldY + deltaY);
                final int dyConsumed = newScrollY - oldY;
                final int dyUnconsumed = deltaY - dyConsumed;

                // NestedScroll
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed,
                        offsetInWindow)) {
                    lastTouchY -= offsetInWindow[1];
                    event.offsetLocation(0, offsetInWindow[1]);
                    nestedOffsetY += offsetInWindow[1];
                }

                returnValue = super.onTouchEvent(event);
                break;
            // A second finger going down or up ends the nested scroll just as lifting the last
            // finger does.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                stopNestedScroll();
                returnValue = super.onTouchEvent(event);
                break;
            // Other actions are not passed to the WebView and report the event as not handled.
            default:
                break;
        }
        event.recycle();
        return returnValue;
    }

    @Override
    public void setNestedScrollingEnabled(final boolean nestedScrollingEnabled) {
        childHelper.setNestedScrollingEnabled(nestedScrollingEnabled);
    }

    @Override
    public boolean startNestedScroll(final int axes) {
        // Uses the touch type, matching stopNestedScroll and hasNestedScrollingParent.
        return childHelper.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }
}
