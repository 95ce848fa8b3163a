// Stand-in for the Android support library's ViewCompat: hands on to the framework View.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    protected ViewCompat() {
    }

    public static void setElevation(View view, float elevation) {
        // Needs API 21; the real one does nothing below it.
        view.setElevation(elevation);
    }
}
