/*
 * Paints a drawable over the strips of a LinearLayout that the system window insets cover, above
 * its children. It reads the same styleable as ScrimInsetsFrameLayout. Each fitSystemWindows call
 * stores a copy of the insets and enables drawing if a drawable was read. draw paints four edge
 * strips after the children. The drawable's callback is bound to this view only between attach and
 * detach.
 */
package com.mivorio.dev654108.app713909;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * <p>LinearLayout that draws a scrim drawable over the areas covered by the system window insets.</p>
 */
public class ScrimInsetsLinearLayout extends LinearLayout {
    private Drawable scrimDrawable;
    /**
     * A single Rect is reused for all four strips, so nothing is allocated while drawing.
     */
    private Rect scrimBounds = new Rect();
    /**
     * Stays null until fitSystemWindows runs. draw skips the scrim until then.
     */
    private Rect systemInsets;
    private InsetsCallback insetsCallback;

    public ScrimInsetsLinearLayout(
            Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs, 0);
    }
    
    public ScrimInsetsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray t = context.obtainStyledAttributes(
                attrs, R.styleable.ScrimInsetsFrameLayout, defStyleAttr, 0);
        if (t == null) {
            return;
        }
        // insetForeground is the only entry read from the styleable. The result is null when it is
        // unset.
        scrimDrawable = t.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
        t.recycle();
        // Drawing is disabled at first. fitSystemWindows re-enables it when both insets and a
        // drawable are present.
        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The scrim is painted after the children so that it covers them.
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (systemInsets != null && scrimDrawable != null) {
            int sc = canvas.save();
            // The canvas is shifted by the scroll offset so the strips stay at the visible edges.
            // The saved count is restored after the last strip.
            canvas.translate(getScrollX(), getScrollY());
            // Top
            scrimBounds.set(0, 0, width, systemInsets.top);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);
            // Bottom
            scrimBounds.set(0, height - systemInsets.bottom, width, height);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);
            // Left
            scrimBounds.set(0, systemInsets.top, systemInsets.left, height - systemInsets.bottom);
            // Left and right strips cover only the height between the top and bottom insets, which
            // avoids double-painting the corners. Example: with height 1920, top 63 and bottom
            // 126, the side strips run from y 63 to 1794.
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);
            // Right
            scrimBounds.set(width - systemInsets.right, systemInsets.top,
                    width, height - systemInsets.bottom);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);
            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Takes a copy, so the stored insets are unaffected if the passed Rect is changed
        // afterwards.
        systemInsets = new Rect(insets);
        setWillNotDraw(scrimDrawable == null);
        ViewCompat.postInvalidateOnAnimation(this);

        // true marks the insets as consumed here.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrimDrawable != null) {
            // Routes the drawable's invalidation requests to this view while it is attached.
            // onDetachedFromWindow removes the callback again.
            scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrimDrawable != null) {
            scrimDrawable.setCallback(null);
        }
    }

    public interface InsetsCallback {
    }

    /**
     * Stores the callback for inset changes.
     * @param insetsCallback the callback to store
     */
    public void setOnInsetsCallback(InsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }
}
