package de.gardevo.pxc.catalog.activities.content.productcatalog;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.gardevo.pxc.catalog.R;

/**
 *         Helper class which contains functions to either open
 *         or close the sliding container in the product
 *         catalog activity.
 */

public final class AnimationContainerHelper {

	/**
	 * Only static helpers live here, so the class is never instantiated.
	 */
	private AnimationContainerHelper() { }

	/**
	 * Animates the opening of the left panel to the reveal the
	 * selected product and the actual container view will be moved to the right.
	 *
	 * @param viewLeftContainer	left panel container view
	 * @param viewContainerMain	main container view
	 * @param listener	(optional) animation listener which listens on the animations ending
	 */
	public static void openSlide(View viewLeftContainer, View viewContainerMain, final AnimationHelperListener listener) {
		// Both views are required. If either is null nothing animates and only
		// onFinishSecondAnimation is sent, so callers waiting for the end still continue, but
		// onFinishFirstAnimation never fires on this path.
		if (viewLeftContainer != null && viewContainerMain != null) {
			Context context = viewLeftContainer.getContext();

			Animation animSlideLeft = AnimationUtils.loadAnimation(context, R.anim.view_current_to_left);
			Animation animMainSlidingLeft = AnimationUtils.loadAnimation(context, R.anim.left_to_right);

			// The left panel's end is reported as the first callback. Whether it really ends first
			// depends on the durations in the anim resources.
			animSlideLeft.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) { }

				@Override
				public void onAnimationRepeat(Animation animation) { }

				@Override
				public void onAnimationEnd(Animation animation) {
					if (listener != null) {
						listener.onFinishFirstAnimation();
					}
				}
			});

			animMainSlidingLeft.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) { }

				@Override
				public void onAnimationRepeat(Animation animation) { }

				@Override
				public void onAnimationEnd(Animation animation) {

					// Both views are cleared when the main view's animation ends. If the left
					// panel's animation is still running at that point, it is cut off.
					viewContainerMain.clearAnimation();
					viewLeftContainer.clearAnimation();

					if (listener != null) {
						listener.onFinishSecondAnimation();
					}
				}
			});

			// Listeners are attached before starting, and both animations start together, so
			// neither end callback can be missed.
			viewLeftContainer.startAnimation(animSlideLeft);
			viewContainerMain.startAnimation(animMainSlidingLeft);
		} else {
			if (listener != null) {
				listener.onFinishSecondAnimation();
			}
		}
	}

	/**
	 *
	 * Animates the closing of the left panel to the reveal the
	 * selected product and the actual container view will be moved to the center.
	 *
	 * @param viewLeftContainer	left panel container view
	 * @param viewContainerMain	main container view
	 * @param listener	(optional) animation listener which listens on the animations ending
	 */
	public static void closeSlide(View viewLeftContainer, View viewContainerMain, final AnimationHelperListener listener) {
		// Same null rule as openSlide: without both views only onFinishSecondAnimation is
		// delivered.
		if (viewLeftContainer != null && viewContainerMain != null) {
			Context context = viewLeftContainer.getContext();

			Animation animSlideRight = AnimationUtils.loadAnimation(context, R.anim.view_current_to_right);
			Animation animMainSlidingRight = AnimationUtils.loadAnimation(context, R.anim.right_to_left);

			animSlideRight.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) { }

				@Override
				public void onAnimationRepeat(Animation animation) { }

				@Override
				public void onAnimationEnd(Animation animation) {
					if (listener != null) {
						listener.onFinishFirstAnimation();
					}
				}
			});

			animMainSlidingRight.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) { }

				@Override
				public void onAnimationRepeat(Animation animation) { }

				@Override
				public void onAnimationEnd(Animation animation) {

					// Clearing here also stops the left panel's animation if it outlasts the main
					// one.
					viewLeftContainer.clearAnimation();
					viewContainerMain.clearAnimation();

					if (listener != null) {
						listener.onFinishSecondAnimation();
					}
				}
			});

			viewLeftContainer.startAnimation(animSlideRight);
			viewContainerMain.startAnimation(animMainSlidingRight);
		} else {
			if (listener != null) {
				listener.onFinishSecondAnimation();
			}
		}
	}

	public interface AnimationHelperListener {
		void onFinishFirstAnimation();
		void onFinishSecondAnimation();
	}
}
