/*
 * A LinearLayout that plays an optional animation whenever its visibility really changes: the show
 * animation on VISIBLE, the hide animation on INVISIBLE or GONE. If the opposite animation is
 * still running, it is only cleared and no new one starts, so a quick toggle cuts the view
 * straight back.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

public class AnimatedLinearLayout extends LinearLayout {
	public AnimatedLinearLayout(Context context) {
		super(context);
	}

	public void setHideAnimation(Animation animation) {
		hideAnimation = animation;
	}

	public void setShowAnimation(Animation animation) {
		showAnimation = animation;
	}

	@Override
	public void setVisibility(int visibility) {
		// Repeating the current visibility starts nothing, so a view already shown does not replay
		// its show animation.
		if (getVisibility() != visibility) {
			boolean animating = false;

			if (visibility == View.VISIBLE) {
				if (hideAnimation != null && hideAnimation.hasStarted() && !hideAnimation.hasEnded()) {
					clearAnimation();
					animating = true;
				}
				if (showAnimation != null && !animating) {
					showAnimation.cancel();
					showAnimation.reset();
					startAnimation(showAnimation);
				}
			} else if (visibility == View.INVISIBLE || visibility == View.GONE) {
				if (showAnimation != null && showAnimation.hasStarted() && !showAnimation.hasEnded()) {
					clearAnimation();
					animating = true;
				}
				if (hideAnimation != null && !animating) {
					hideAnimation.cancel();
					hideAnimation.reset();
					startAnimation(hideAnimation);
				}
			}
		}

		// The visibility is applied after any animation has started, and also when it is
		// unchanged.
		super.setVisibility(visibility);	
	}
	
	public Animation hideAnimation;
	public Animation showAnimation;
}
