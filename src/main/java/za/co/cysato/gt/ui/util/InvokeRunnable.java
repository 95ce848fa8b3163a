/*
 * Adapts a Kotlin no-argument function to a Runnable for an executor; run() invokes it and fails
 * if the function returns null.
 */
package za.co.cysato.gt.ui.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class InvokeRunnable implements Runnable {
	private final Function0 callback;

	InvokeRunnable(Function0 callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		Intrinsics.checkExpressionValueIsNotNull(this.callback.invoke(), "invoke(...)");
	}
}
