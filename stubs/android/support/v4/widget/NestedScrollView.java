// Stand-in for the Android support library's NestedScrollView: the framework ScrollView, which
// does the scrolling, with nested scrolling on as in the real one.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {
    public NestedScrollView(Context context) {
        this(context, null);
    }

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Works from API 21 only; the real one nests on older versions too.
        setNestedScrollingEnabled(true);
    }
}
