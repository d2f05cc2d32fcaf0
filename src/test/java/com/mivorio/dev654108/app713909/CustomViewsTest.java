/*
 * Checks the app's custom widgets under Robolectric. Each test builds a widget from an attribute
 * set made in code, then measures, lays out or draws it, or feeds it events, and compares the
 * result with fixed expectations. The results checked are sizes, color filters, drawn rectangles,
 * callback sequences and saved state. Shared helpers build the attribute sets, force an exact
 * measure and layout pass, and make drawables with a chosen intrinsic size. Apart from these
 * helpers, the tests share only the application context.
 */
package com.mivorio.dev654108.app713909;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.NestedScrollingParent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    /**
     * Application context for views that need no window; tests that depend on focus, windows or
     * saved state build an activity instead.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Reads the varargs as alternating attribute id and string value, so an odd count fails on the
     * last pair and a wrong type fails the casts; with no arguments it returns an empty set, which
     * the view constructors here still accept.
     */
    private static AttributeSet attrs(Object... pairs) {
        org.robolectric.android.AttributeSetBuilder b = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) {
            b.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        }
        return b.build();
    }

    /**
     * Measures with EXACTLY specs and then lays out at the origin, so the measured size is w by h
     * unless the view's onMeasure sets something else.
     */
    private static void layout(View v, int w, int h) {
        v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /**
     * A GradientDrawable sized this way reports w and h as its intrinsic size, which gives the
     * image views a known aspect ratio without loading resources.
     */
    private static GradientDrawable sized(int w, int h) {
        GradientDrawable d = new GradientDrawable();
        d.setSize(w, h);
        return d;
    }

    @Test
    public void aspectRatioImageViewFitsDrawableAndAncestorCap() {
        AspectRatioImageView both = new AspectRatioImageView(ctx, attrs(R.attr.adjust, "width|height",
                R.attr.ancestorId, "@android:id/list", R.attr.widthRatio, "0.5"));
        both.setImageDrawable(sized(200, 100));
        FrameLayout ancestor = new FrameLayout(ctx);
        ancestor.setId(android.R.id.list);
        ancestor.setLayoutParams(new ViewGroup.LayoutParams(400, 400));
        ancestor.addView(both);
        // Both measure passes use the same 300-pixel AT_MOST spec, so the ancestor lookup is the
        // only thing that changes between them.
        int atMost = MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST);
        both.measure(atMost, atMost);
        // 200 is widthRatio 0.5 times the 400-pixel width of the ancestor matched by its list id,
        // and 100 keeps the drawable's 200:100 ratio.
        assertEquals(200, both.getMeasuredWidth());
        assertEquals(100, both.getMeasuredHeight());
        // With the id cleared no ancestor matches, so only the spec caps the second pass: width
        // 300 and height 300 / 2 = 150.
        ancestor.setId(View.NO_ID);
        Robolectric.setupActivity(Activity.class).setContentView(ancestor);
        both.measure(atMost, atMost);
        assertEquals(300, both.getMeasuredWidth());
        assertEquals(150, both.getMeasuredHeight());

        AspectRatioImageView width = new AspectRatioImageView(ctx, attrs(R.attr.adjust, "width"));
        width.setImageDrawable(sized(200, 100));
        width.setPadding(0, 5, 0, 5);
        // The height spec is EXACTLY 10, yet 160 is expected: the width 300 scaled by the
        // drawable's 100/200 ratio gives 150, plus 5 top and 5 bottom padding. Adjusting to the
        // width therefore wins over the exact height.
        layout(width, 300, 10);
        assertEquals(160, width.getMeasuredHeight());
    }

    /**
     * PorterDuffColorFilter compares equal by color and mode, which lets the filters below be
     * checked with assertEquals.
     */
    private static PorterDuffColorFilter srcIn(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Test
    public void tintableImageViewTintsAndFollowsState() {
        // An inline color becomes a SRC_IN filter of that color directly.
        TintableImageView inline = new TintableImageView(ctx, attrs(R.attr.tint, "#ff0000"));
        assertEquals(srcIn(Color.RED), inline.getColorFilter());
        // A color state list resource is resolved against the view's state: the filter is black
        // while the view is enabled and 0x80000000 once it is disabled. So setEnabled must trigger
        // a new tint.
        TintableImageView listed = new TintableImageView(ctx, attrs(R.attr.tint, "@android:color/primary_text_light"));
        assertEquals(srcIn(Color.BLACK), listed.getColorFilter());
        listed.setEnabled(false);
        assertEquals(srcIn(0x80000000), listed.getColorFilter());
    }

    @Test
    public void scrimInsetsLayoutDrawsScrimOverInsets() {
        // #ff00ff00 equals Color.GREEN, which is how the recording canvas tells scrim rectangles
        // apart from anything else drawn.
        ScrimInsetsFrameLayout scrim = new ScrimInsetsFrameLayout(ctx, attrs(R.attr.insetForeground, "#ff00ff00"));
        layout(scrim, 100, 100);
        final List<Rect> drawn = new ArrayList<>();
        // Overrides only drawRect(Rect, Paint) and copies each rect, so later reuse of the same
        // instance by the caller cannot change entries already recorded.
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(Rect r, Paint paint) {
                if (paint.getColor() == Color.GREEN) {
                    drawn.add(new Rect(r));
                }
            }
        };
        scrim.draw(canvas);
        // With no insets set, nothing green is drawn.
        assertTrue(drawn.isEmpty());
        // This Rect carries inset sizes, not coordinates: left 5, top 10, right 0, bottom 20.
        scrim.fitSystemWindows(new Rect(5, 10, 0, 20));
        scrim.draw(canvas);
        // On the 100 by 100 view, the top strip spans y 0 to 10 and the bottom strip y 80 to 100.
        // The side strips fill y 10 to 80. The right inset is 0, yet a zero-width rect at x 100 is
        // still expected, so all four edges are drawn in this order.
        assertEquals(Arrays.asList(new Rect(0, 0, 100, 10), new Rect(0, 80, 100, 100), new Rect(0, 10, 5, 80),
                new Rect(100, 10, 100, 80)), drawn);
    }

    /**
     * Records every nested-scroll callback as text and accepts any nested scroll. In pre-scroll it
     * takes a third of dy, with integer division toward zero, and shifts the target by that
     * amount. The child's later deltas therefore show whether it accounts for being moved.
     */
    static class Parent extends FrameLayout implements NestedScrollingParent {
        final List<String> calls = new ArrayList<>();

        Parent(Context c) {
            super(c);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes) {
            calls.add("start " + axes);
            return true;
        }

        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
            calls.add("pre " + dy);
            consumed[1] = dy / 3;
            target.offsetTopAndBottom(-consumed[1]);
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            calls.add("scroll " + dyConsumed + " " + dyUnconsumed);
        }

        @Override
        public void onStopNestedScroll(View target) {
            calls.add("stop");
        }
    }

    @Test
    public void nestedScrollWebViewHandsDragsToParent() {
        Parent parent = new Parent(ctx);
        NestedScrollWebView web = new NestedScrollWebView(ctx, attrs());
        parent.addView(web);
        Robolectric.setupActivity(Activity.class).setContentView(parent);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at 100, up 30 to 70, back down to 100, then release at the same point.
        int[] ys = {100, 70, 100, 100};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent ev = MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0);
            web.onTouchEvent(ev);
            // The event's y must come back unchanged, so any offset applied while handling it has
            // to be undone before returning.
            assertEquals(ys[i], ev.getY(), 0);
        }
        // Axes 2 is View.SCROLL_AXIS_VERTICAL. On the first move, dy is 30: the parent takes 10
        // and shifts the view up 10, and the web view scrolls the other 20. The second move
        // reports -20 rather than -30 because the 10-pixel shift counts. The parent takes -20 / 3
        // = -6, and the remaining -14 is reported unconsumed.
        assertEquals(Arrays.asList("start 2", "pre 30", "scroll 20 0", "pre -20", "scroll 0 -14", "stop"), parent.calls);
    }

    @Test
    public void scrollingTextViewStaysFocused() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout root = new LinearLayout(activity);
        ScrollingTextView text = new ScrollingTextView(activity, attrs(android.R.attr.ellipsize, "marquee"));
        EditText edit = new EditText(activity);
        root.addView(text);
        root.addView(edit);
        activity.setContentView(root);
        // Focus moves to the EditText, yet the marquee text view is still expected to report
        // itself focused, which TextView marquee scrolling depends on.
        assertTrue(edit.requestFocus());
        assertTrue(text.isFocused());
    }

    /**
     * A holder that opts into a divider through the filter interface; the plain holder used for
     * position 2 does not implement it.
     */
    static class Divided extends RecyclerView.ViewHolder implements SelectiveDividerItemDecoration.DividerFilter {
        Divided(View v) {
            super(v);
        }

        @Override
        public boolean isDividerVisible() {
            return true;
        }
    }

    @Test
    public void selectiveDividerGivesOffsets() {
        RecyclerView list = new RecyclerView(ctx);
        list.setLayoutManager(new LinearLayoutManager(ctx));
        // positions 0, 1 and 3 ask for a divider, 2 does not
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int type) {
                View v = new View(p.getContext());
                v.setMinimumHeight(10);
                // View type 0 gets Divided, type 1 an anonymous holder without the filter.
                return type == 0 ? new Divided(v) : new RecyclerView.ViewHolder(v) {
                };
            }

            @Override
            public int getItemViewType(int position) {
                return position == 2 ? 1 : 0;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
        // 1000 pixels of height leave room for all four 10-pixel rows, so getChildAt(i) is the
        // child at position i.
        layout(list, 100, 1000);
        SelectiveDividerItemDecoration decoration = new SelectiveDividerItemDecoration(ctx, null, LinearLayoutManager.VERTICAL);
        // d is the height of the theme's listDivider drawable, which the expected offsets add.
        int d = ctx.obtainStyledAttributes(new int[]{android.R.attr.listDivider}).getDrawable(0).getIntrinsicHeight();
        // d must be positive, or missing divider space would still match the expectations.
        assertTrue(d > 0);
        // Position 0 gets no offset although it asks for one, position 2 gets none because its
        // holder lacks the filter, and only position 3, the last, gets a bottom offset.
        Rect[] expected = {new Rect(), new Rect(0, 32 + d, 0, 0), new Rect(), new Rect(0, 16 + d, 0, 16)};
        for (int i = 0; i < 4; i++) {
            Rect out = new Rect();
            // The decoration is called directly with a null state instead of through a draw pass.
            decoration.getItemOffsets(out, list.getChildAt(i), list, null);
            assertEquals(expected[i], out);
        }
    }

    @Test
    public void slidingPanelFadesOutAndRestoresVisibility() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        // The 500 ms duration is what the elapsed-time check below measures against.
        SlidingPanel panel = new SlidingPanel(activity, attrs(R.attr.animationDuration, "500"));
        // saveHierarchyState keys a view's state by id, so the panel needs one for its state to be
        // saved and later found.
        panel.setId(android.R.id.list);
        root.addView(panel);
        activity.setContentView(root);
        panel.fadeOut();
        long start = SystemClock.uptimeMillis();
        // Idling the main looper runs the fade to its end and advances the Robolectric clock by
        // the time this takes.
        shadowOf(Looper.getMainLooper()).idle();
        long fade = SystemClock.uptimeMillis() - start;
        // The window of 500 to under 600 ms allows for the last animation frame landing a little
        // past the set duration.
        assertTrue(fade + " ms", fade >= 500 && fade < 600);
        assertEquals(View.GONE, panel.getVisibility());

        SparseArray<Parcelable> state = new SparseArray<>();
        root.saveHierarchyState(state);
        // The new panel gets the same id so the state saved under that id is applied to it.
        SlidingPanel restored = new SlidingPanel(activity, attrs());
        restored.setId(android.R.id.list);
        restored.restoreHierarchyState(state);
        assertEquals(View.GONE, restored.getVisibility());
    }
}
