/*
 * LinearLayout that can fade itself out and that keeps its visibility across saved instance state.
 * The constructor loads the fade animation, gives it a duration read from attributes, and attaches
 * a listener that hides the panel when the animation ends. fadeOut posts the start to the view's
 * message queue. onSaveInstanceState and onRestoreInstanceState carry the visibility value through
 * SavedState.
 */
package com.mivorio.dev654108.app713909;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
    /**
     * Overwritten in the constructor by the attribute value, which itself falls back to 300
     * milliseconds.
     */
    private int animationDuration = 300;
    private boolean animating = false;
    private Animation slideAnimation = null;
    
    public SlidingPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.SlidingPanel, 0, 0);

        // Reads animationDuration of the SlidingPanel styleable, falling back to 300.
        animationDuration = a.getInt(
                R.styleable.SlidingPanel_animationDuration, 300);
        a.recycle();    
        
        // animationListener is already set at this point, because field initializers run after
        // super() and before the rest of the constructor body.
        slideAnimation = AnimationUtils.loadAnimation (context, R.anim.fade);
        slideAnimation.setDuration(animationDuration);
        slideAnimation.setAnimationListener(animationListener);
    }
    
    /**
     * Posts the fade-out, which runs for the read duration and leaves the panel GONE. A panel that
     * is already GONE when the post runs is left as it is.
     */
    public void fadeOut()
    {
        post(new AnimationStarter(this, slideAnimation));
    }
    
    @Override
    protected Parcelable onSaveInstanceState()
    {
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.visibilityState = getVisibility();
        return savedState;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // The cast assumes the state was produced by onSaveInstanceState above.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Reapplies whatever visibility was saved, e.g. GONE after a fadeOut that completed.
        setVisibility(savedState.visibilityState);
    }
    
    Animation.AnimationListener animationListener = new Animation.AnimationListener()
    {
        @Override
        public final void onAnimationEnd(Animation animation)
        {
            // Runs when the fade finishes, so the panel no longer takes layout space.
            setVisibility(View.GONE);
        }
        
        @Override
        public final void onAnimationRepeat(Animation animation){}
        
        @Override
        public final void onAnimationStart(Animation animation){}
    };
    
    static class SavedState extends BaseSavedState
    {
        int visibilityState;
        
        SavedState(Parcelable superState)
        {
            super(superState);
        }
        
        /**
         * Reads the superclass state first and the visibility int last, matching the write order
         * in writeToParcel.
         */
        private SavedState(Parcel in)
        {
            super(in);
            visibilityState = in.readInt();
        }
        
        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeInt(visibilityState);
        }
        
        /**
         * Rebuilds a SavedState from a parcel through the private Parcel constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public final SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public final SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
