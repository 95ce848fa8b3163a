// Stand-in for the Android support library's ActivityCompat; its checkSelfPermission is the one
// of ContextCompat, which hands on to the framework Context.
package android.support.v4.app;

import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    protected ActivityCompat() {
    }
}
