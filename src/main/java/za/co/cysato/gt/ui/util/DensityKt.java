/*
 * Converts dp to pixels using the display density, without rounding: 16 dp at density 3.0 gives
 * 48.0.
 */
package za.co.cysato.gt.ui.util;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class DensityKt {
	public static final float dpToPx(int dp, Context context) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
