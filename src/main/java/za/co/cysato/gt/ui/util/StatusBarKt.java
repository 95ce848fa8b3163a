/*
 * Returns the status bar height in pixels from the system dimen. Without that dimen it falls back
 * to 24 dp on API 23+ or 25 dp otherwise, rounded up: 25 dp at density 1.5 gives 38.
 */
package za.co.cysato.gt.ui.util;

import android.app.Activity;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

public final class StatusBarKt {

	public static final int getStatusBarHeight(Activity activity) {
		Intrinsics.checkParameterIsNotNull(activity, "$receiver");
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");

		return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) :
				(int) Math.ceil((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25) *
						activity.getResources().getDisplayMetrics().density);
	}
}
