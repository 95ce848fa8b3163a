/*
 * Adapts a Kotlin no-argument function to a Runnable; run() invokes it and fails if the function
 * returns null.
 */
package za.co.cysato.gt.ui.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class CallbackRunnable implements Runnable {
	private final Function0 callback;

	CallbackRunnable(Function0 callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		Intrinsics.checkExpressionValueIsNotNull(this.callback.invoke(), "invoke(...)");
	}
}
