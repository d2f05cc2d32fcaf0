/*
 * ImageView that tints its image through a colour filter built from a ColorStateList.
 * initAttributes reads the tint attribute and applies it. drawableStateChanged reapplies the tint
 * when the list is stateful. setImageTint replaces both the list and the mode at run time.
 */
package com.mivorio.dev654108.app713909;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * <p>ImageView that tints its image with a color state list through a color filter.</p>
 */
public class TintableImageView extends ImageView {
    private ColorStateList tintColors;
    /**
     * The mode used for a tint that comes from attributes. Only setImageTint changes it.
     */
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        try {
            if (context != null) {
                TintTypedArray t = TintTypedArray.obtainStyledAttributes(context, attrs,
                        R.styleable.TintableImageView, defStyleAttr, 0);

                // A resource reference goes through AppCompatResources. A plain inline colour falls
                // to getColorStateList.
                int tintId = t.getResourceId(R.styleable.TintableImageView_tint, 0);
                if (tintId != 0) {
                    tintColors = AppCompatResources.getColorStateList(context, tintId);
                } else {
                    tintColors = t.getColorStateList(R.styleable.TintableImageView_tint);
                }

                t.recycle();

                // Applies the colour for the view's drawable state at construction time.
                applyTint();
            }
        } catch (Resources.NotFoundException e) {
            // a missing tint resource leaves the image untinted
        }
    }

    private void applyTint() {
        if (tintColors != null) {
            // Picks the colour for the current drawable state, or 0 when no state in the list
            // matches.
            setColorFilter(tintColors.getColorForState(getDrawableState(), 0), tintMode);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A list that is not stateful gives the same colour in every state, so it is not
        // reapplied.
        if (tintColors != null && tintColors.isStateful()) {
            applyTint();
        }
    }

    public final void setImageTint(ColorStateList colors, PorterDuff.Mode mode) {
        this.tintColors = colors;
        this.tintMode = mode;

        // A non-null list is applied at once for the current state and the view is redrawn. null
        // removes any colour filter.
        if (this.tintColors != null) {
            super.setColorFilter(this.tintColors.getColorForState(this.getDrawableState(), 0),
                    this.tintMode);
            this.invalidate();
        } else {
            super.clearColorFilter();
        }
    }
}
