package com.mivorio.dev654108.app713909;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView
  extends ImageView
{
  private final boolean adjustHeight;
  private final boolean adjustWidth;
  private final double heightRatio;
  private final int parentId;
  private final double widthRatio;
  
  public AspectRatioImageView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
    // The adjust attribute is a bit mask: bit 1 and bit 2 select the adjust modes
    this.adjustWidth = (typedArray.getInt(R.styleable.AspectRatioImageView_adjust, 0) & 0x1) == 1;
    this.adjustHeight = (typedArray.getInt(R.styleable.AspectRatioImageView_adjust, 0) & 0x2) == 2;
    // No parent id, or both ratios left at 1.0, turns the ancestor cap off.
    this.parentId = typedArray.getResourceId(R.styleable.AspectRatioImageView_ancestorId, View.NO_ID);
    this.widthRatio = typedArray.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0F);
    this.heightRatio = typedArray.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0F);
    typedArray.recycle();
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int horizontalPadding = getPaddingLeft() + getPaddingRight();
    int verticalPadding = getPaddingTop() + getPaddingBottom();
    // Both sizes exclude padding and go negative when padding exceeds the spec size.
    double availableWidth = View.MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
    double availableHeight = View.MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;
    // Limit the available size to a fraction of the ancestor with the configured id
    if (this.parentId != View.NO_ID && (this.widthRatio != 1.0 || this.heightRatio != 1.0))
    {
      // The climb stops at the window root, whose parent is not a View.
      for (ViewParent viewParent = getParent(); viewParent instanceof View; viewParent = viewParent.getParent())
      {
        View parent = (View) viewParent;
        if (parent.getId() == this.parentId)
        {
          ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
          if (layoutParams != null)
          {
            double maxWidth;
            // A fixed positive layout size wins. MATCH_PARENT, WRAP_CONTENT or zero fall back to
            // the ancestor's last measured size. For example, width 400, ratio 0.5 and padding 20
            // give 180.
            if (layoutParams.width > 0) {
              maxWidth = layoutParams.width * this.widthRatio - horizontalPadding;
            } else {
              maxWidth = parent.getMeasuredWidth() * this.widthRatio - horizontalPadding;
            }
            double maxHeight;
            if (layoutParams.height > 0) {
              maxHeight = layoutParams.height * this.heightRatio - verticalPadding;
            } else {
              maxHeight = parent.getMeasuredHeight() * this.heightRatio - verticalPadding;
            }
            // The cap can only shrink the available size, and a non-positive cap is ignored.
            availableHeight = maxHeight > 0.0 && availableHeight > maxHeight ? maxHeight : availableHeight;
            availableWidth = maxWidth > 0.0 && availableWidth > maxWidth ? maxWidth : availableWidth;
          }
          break;
        }
      }
    }
    Drawable drawable = getDrawable();
    if (drawable != null)
    {
      if (this.adjustWidth && this.adjustHeight)
      {
        // Scale the drawable to fit inside the available area
        double intrinsicWidth = drawable.getIntrinsicWidth();
        double intrinsicHeight = drawable.getIntrinsicHeight();
        if (intrinsicWidth > 0.0 && intrinsicHeight > 0.0)
        {
          // The smaller ratio makes both sides fit, and abs keeps a negative available size from
          // flipping the sign. For example, a 200x100 drawable in 300x300 gives scale 1.5 and
          // content 300x150. Adding 0.5 rounds to the nearest pixel.
          double scale = Math.min(Math.abs(availableWidth / intrinsicWidth), Math.abs(availableHeight / intrinsicHeight));
          super.onMeasure(View.MeasureSpec.makeMeasureSpec((int) (intrinsicWidth * scale + 0.5) + horizontalPadding, View.MeasureSpec.EXACTLY),
                  View.MeasureSpec.makeMeasureSpec((int) (scale * intrinsicHeight + 0.5) + verticalPadding, View.MeasureSpec.EXACTLY));
        }
        else
        {
          // Drawables without an intrinsic size report -1, so normal measurement is used.
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
      }
      else if (this.adjustWidth)
      {
        // Derive the height from the available width
        double intrinsicWidth = drawable.getIntrinsicWidth();
        if (intrinsicWidth > 0.0)
        {
          // The width spec is kept and the height follows it: width 300 with a 200x100 drawable
          // gives height 150 plus padding.
          super.onMeasure(widthMeasureSpec,
                  View.MeasureSpec.makeMeasureSpec((int) (availableWidth * drawable.getIntrinsicHeight() / intrinsicWidth + 0.5) + verticalPadding,
                  View.MeasureSpec.EXACTLY));
        }
        else
        {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
      }
      else if (this.adjustHeight)
      {
        // Derive the width from the available height
        double intrinsicHeight = drawable.getIntrinsicHeight();
        if (intrinsicHeight > 0.0)
        {
          super.onMeasure(View.MeasureSpec.makeMeasureSpec((int) (drawable.getIntrinsicWidth() * availableHeight / intrinsicHeight + 0.5)
                  + horizontalPadding, View.MeasureSpec.EXACTLY), heightMeasureSpec);
        }
        else
        {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
      }
      else
      {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
    }
    else
    {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
