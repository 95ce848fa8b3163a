// Stand-in for the Android support library's AppCompatActivity: a FragmentActivity whose support
// action bar hands on to the framework action bar (or to a Toolbar set as the action bar).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar mActionBar;

    /** Returns null when the window has no action bar, as the real one does. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) return null;
        if (mActionBar == null || mActionBar.mBar != bar) mActionBar = new ActionBar(bar);
        return mActionBar;
    }

    /** The activity's theme must have no window action bar, as with the real one. */
    public void setSupportActionBar(Toolbar toolbar) {
        // setActionBar needs API 21; the real one works below it.
        setActionBar(toolbar);
    }
}
