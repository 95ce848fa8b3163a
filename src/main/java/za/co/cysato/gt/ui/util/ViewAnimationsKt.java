/*
 * Shows or hides a view with an animation resource after a delay, then runs a listener once the
 * animation's duration has passed. Each call creates Handlers on the calling thread, so that
 * thread needs a Looper, such as the main thread. The visibility check happens at call time, not
 * when the delayed runnable runs.
 */
package za.co.cysato.gt.ui.util;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ViewAnimationsKt {
	public static final void showWithAnimation(View view, int resId, long delay) {
		Intrinsics.checkParameterIsNotNull(view, "$receiver");
		showWithAnimation(view, resId, delay, NoOpAction.INSTANCE);
	}

	public static final void showWithAnimation(final View view, final int resId, long delay, final Function0<Unit> listener) {
		Intrinsics.checkParameterIsNotNull(view, "$receiver");
		Intrinsics.checkParameterIsNotNull(listener, "listener");
		// A view that is already visible is left alone, and the listener never runs.
		if(view.getVisibility() != View.VISIBLE) {
			(new Handler()).postDelayed(new Runnable() {
				@Override
				public final void run() {
					Animation animation = AnimationUtils.loadAnimation(view.getContext(), resId);
					Intrinsics.checkExpressionValueIsNotNull(animation, "AnimationUtils.loadAnimation(context, animationId)");
					// The view is made visible before the animation starts so that the animation
					// is drawn.
					view.setVisibility(View.VISIBLE);
					view.setAnimation(animation);
					runAfterAnimation(animation, listener);
					animation.start();
				}
			}, delay);
		}

	}

	/**
	 * Same as the full hideWithAnimation, with no delay.
	 */
	public static final void hideWithAnimation(View view, int resId, Function0<Unit> listener) {
		Intrinsics.checkParameterIsNotNull(view, "$receiver");
		Intrinsics.checkParameterIsNotNull(listener, "listener");
		hideWithAnimation(view, resId, 0L, listener);
	}

	public static final void hideWithAnimation(final View view, final int resId, long delay, final Function0<Unit> listener) {
		Intrinsics.checkParameterIsNotNull(view, "$receiver");
		Intrinsics.checkParameterIsNotNull(listener, "listener");
		// Only a visible view is animated. This method never changes visibility, so the view stays
		// VISIBLE after the animation unless the listener hides it.
		if(view.getVisibility() == View.VISIBLE) {
			(new Handler()).postDelayed(new Runnable() {
				@Override
				public final void run() {
					Animation animation = AnimationUtils.loadAnimation(view.getContext(), resId);
					Intrinsics.checkExpressionValueIsNotNull(animation, "AnimationUtils.loadAnimation(context, animationId)");
					runAfterAnimation(animation, listener);
					view.setAnimation(animation);
					animation.start();
				}
			}, delay);
		}

	}

	// Invokes the callback once the animation's duration has elapsed.
	private static final void runAfterAnimation(Animation animation, Function0<Unit> callback) {
		Handler handler = new Handler();
		// The delay counts from this post, made just before start(), so the callback fires one
		// duration after the animation starts.
		handler.postDelayed(callback != null ? new CallbackRunnable(callback) : null, animation
				.getDuration());
	}
}
