// Stand-in for the Android design library's CoordinatorLayout: a plain FrameLayout. It does not
// read app:layout_behavior; a BottomSheetBehavior comes from BottomSheetBehavior.from(view).
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {

    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
