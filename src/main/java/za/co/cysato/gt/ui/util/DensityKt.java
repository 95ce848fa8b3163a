package za.co.cysato.gt.ui.util;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class DensityKt {
	public static final float dpToPx(int $receiver, Context context) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		// For example, 16 at density 2.0 gives 32.0px.
		return (float)$receiver * context.getResources().getDisplayMetrics().density;
	}
}
