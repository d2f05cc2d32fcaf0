/*
 * RecyclerView decoration for a linear list. It reserves room for a divider before selected items
 * and paints it there, and it adds extra spacing before the first counted item and after the last
 * item. The divider drawable comes from the theme's listDivider, and the spacing comes from
 * material_padding. getItemOffsets and onDraw apply the same test: the position must be above 0
 * and shouldDrawDivider must agree.
 */
package com.mivorio.dev654108.app713909;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws dividers only above (or before) items whose view holders implement DividerFilter
 * and report that a divider should be shown.
 */
public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int orientation;
    /**
     * Set true in the constructor, so the leading spacing goes before position 1 instead of
     * position 0.
     */
    private boolean skipFirst;
    private int dividerPadding;
    private int dividerSpacing;
    /**
     * Used for holders that do not implement DividerFilter. The class never assigns it, so it
     * keeps Java's default of false.
     */
    private boolean defaultDivide;

    /**
     * Used to query whether the item decoration should draw a divider on an item
     */
    public interface DividerFilter {
        boolean isDividerVisible();
    }

    public SelectiveDividerItemDecoration(Context context, AttributeSet attrs, int orientation) {
        final TypedArray a = context
                .obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        // Index 0 is the single listDivider entry requested just above.
        divider = a.getDrawable(0);
        a.recycle();
        // Any orientation other than VERTICAL or HORIZONTAL throws.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
        skipFirst = true;
        // Spacing and divider padding share the material_padding size in pixels.
        dividerSpacing = dividerPadding = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);
    }

    private boolean shouldDrawDivider(View child, RecyclerView parent) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
        // Holders that implement DividerFilter decide for themselves. All other holders use
        // defaultDivide.
        return (holder instanceof DividerFilter) ? ((DividerFilter) holder).isDividerVisible() : defaultDivide;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildLayoutPosition(view);
        int itemCount = parent.getAdapter().getItemCount();

        int beforeSpacing = 0;
        int afterSpacing = 0;
        // With skipFirst true, position 1 gets the leading spacing and the last position gets the
        // trailing spacing. Because of the else, an item that is both gets only the leading
        // spacing. For example, with itemCount 2, position 1 gets before spacing only.
        if (itemPosition == (skipFirst ? 1 : 0)) {
            beforeSpacing = dividerSpacing;
        } else if (itemPosition == (itemCount - 1)) {
            afterSpacing = dividerSpacing;
        }

        // Position 0 and items without a divider get only the spacing, with no room for a divider.
        if (itemPosition <= 0 || !shouldDrawDivider(view, parent)) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, beforeSpacing, 0, afterSpacing);
            } else {
                outRect.set(beforeSpacing, 0, afterSpacing, 0);
            }
        } else {
            // Example, vertical, with padding P and a divider 2 px tall: position 3 of 10 with a
            // divider gets a top offset of P + 2. Position 1 gets P + P + 2, because it also
            // carries the leading spacing.
            beforeSpacing += dividerPadding;
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.set(0, beforeSpacing + divider.getIntrinsicHeight(), 0, afterSpacing);
            } else {
                outRect.set(beforeSpacing + divider.getIntrinsicWidth(), 0, afterSpacing, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            int left = parent.getPaddingLeft();
            // Vertical dividers span the parent's width inside its left and right padding.
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            final int dividerHeight = divider.getIntrinsicHeight();
            // Adapter position 0 never gets a divider line, as it gets no divider gap.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (parent.getChildLayoutPosition(child) <= 0 || !shouldDrawDivider(child, parent)) {
                    continue;
                }
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                // Adding 0.5 before the int cast rounds a non-negative translation, e.g. 2.6
                // becomes 3, so the divider follows an item that is being animated.
                final int childTop = (int) (child.getTranslationY() + 0.5f);
                // The divider starts at the child's top minus its top margin, shifted by the
                // rounded translation, and is dividerHeight tall.
                final int top = child.getTop() - params.topMargin + childTop;
                final int bottom = top + dividerHeight;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        } else {
            // The horizontal case mirrors the vertical one. Dividers span the parent's height
            // inside its top and bottom padding and start at the child's left edge minus its left
            // margin, plus the rounded X translation.
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            final int childCount = parent.getChildCount();
            final int dividerWidth = divider.getIntrinsicWidth();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (parent.getChildLayoutPosition(child) <= 0 || !shouldDrawDivider(child, parent)) {
                    continue;
                }
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int childLeft = (int) (child.getTranslationX() + 0.5f);
                final int left = child.getLeft() - params.leftMargin + childLeft;
                final int right = left + dividerWidth;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }
}
