// Stand-in for the Android support library's FragmentActivity: a framework Activity that owns a
// support FragmentManager and passes its lifecycle, saved state, options-menu picks and
// permission results on to its fragments.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.Window;

public class FragmentActivity extends Activity {
    private final FragmentManager mFragments = new FragmentManager(this, null);
    private final SparseArray<Fragment> mPermissionRequests = new SparseArray<>();
    private int mPermissionRequestCount;

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) mFragments.mSaved = savedInstanceState.getBundle("android:support:fragments");
        mFragments.dispatch(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.dispatch(Fragment.ACTIVITY_CREATED);
        mFragments.dispatch(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.dispatch(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.dispatch(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.dispatch(Fragment.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatch(Fragment.INITIALIZING);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle fragments = new Bundle();
        mFragments.saveState(fragments);
        outState.putBundle("android:support:fragments", fragments);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) return true;
        // Only options-panel picks reach the fragments here. The library also passes context-menu
        // picks to them.
        return featureId == Window.FEATURE_OPTIONS_PANEL && mFragments.dispatchOptionsItemSelected(item);
    }

    /** Asks for the permissions under a request code that leads the result back to the fragment. */
    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        // The library throws IllegalArgumentException for a requestCode above the low 16 bits.
        // Here the high bits are masked off, so 0x10001 reaches the fragment as 1.
        int code = (++mPermissionRequestCount << 16) | (requestCode & 0xffff);
        mPermissionRequests.put(code, fragment);
        requestPermissions(permissions, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment fragment = mPermissionRequests.get(requestCode);
        if (fragment == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        mPermissionRequests.remove(requestCode);
        fragment.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
    }
}
