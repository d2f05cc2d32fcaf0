package com.mivorio.dev654108.app713909;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Runs later to start an animation; the view is held weakly so a pending run does not keep it
 * alive. If the view is collected, run does nothing.
 */
final class AnimationStarter implements Runnable {
	private final WeakReference<View> viewRef;
	private final Animation animation;
	
	public AnimationStarter(final View view, final Animation animation) {
		this.viewRef = new WeakReference<View>(view);
		this.animation = animation;
	}
	
	@Override
	public final void run() {
		final View view = viewRef.get();
		if (view == null || animation == null) {
			return; // our view and / or the animation is not valid
		}
		// A GONE view is skipped, but INVISIBLE views still animate.
		if (view.getVisibility() == View.GONE) {
			// the view is set to be gone, do not show the animation
			return;
		}
		view.startAnimation(animation);
	}

}
