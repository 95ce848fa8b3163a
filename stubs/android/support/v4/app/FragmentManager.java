// Stand-in for the Android support library's FragmentManager: keeps the fragments of one host
// (an activity, or a parent fragment for a child manager), moves each through its lifecycle as
// the host's state changes, and puts fragment views into their container views. Transactions are
// run at once when committed. A recreated activity's fragments are new instances: one added under
// a tag whose state the old activity saved gets that state in onCreate, onCreateView and
// onActivityCreated.
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
    final FragmentActivity mActivity;
    final Fragment mParent;
    final ArrayList<Fragment> mActive = new ArrayList<>();
    int mState = Fragment.INITIALIZING;
    Bundle mSaved; // of a recreated activity: each fragment's saved state, by tag

    FragmentManager(FragmentActivity activity, Fragment parent) {
        mActivity = activity;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** Transactions run on commit, so none is ever pending. */
    public boolean executePendingTransactions() {
        // This is always false, because commits run at once here. In the library, commits wait in
        // a queue on the main thread; this call runs that queue and answers true when it ran any.
        return false;
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment f : mActive) {
            if (tag != null && tag.equals(f.mTag)) return f;
        }
        return null;
    }

    FragmentActivity host() {
        return mParent != null ? mParent.mHost : mActivity;
    }

    void add(Fragment f) {
        f.mManager = this;
        f.mAdded = true;
        f.mDetached = false;
        if (mSaved != null && f.mTag != null && f.mState == Fragment.INITIALIZING) f.mSavedFragmentState = mSaved.getBundle(f.mTag);
        // Adding a fragment that is already listed just moves it to the manager's state again. The
        // library throws IllegalStateException for a fragment that is already added.
        if (!mActive.contains(f)) mActive.add(f);
        moveToState(f, mState);
    }

    void remove(Fragment f) {
        mActive.remove(f);
        f.mAdded = false;
        moveToState(f, Fragment.INITIALIZING);
        f.mManager = null;
    }

    void detach(Fragment f) {
        f.mDetached = true;
        f.mAdded = false;
        moveToState(f, Math.min(mState, Fragment.CREATED));
    }

    void attach(Fragment f) {
        f.mDetached = false;
        f.mAdded = true;
        moveToState(f, mState);
    }

    void dispatch(int state) {
        mState = state;
        for (Fragment f : new ArrayList<>(mActive)) {
            if (mActive.contains(f)) moveToState(f, f.mDetached ? Math.min(state, Fragment.CREATED) : state);
        }
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (Fragment f : new ArrayList<>(mActive)) {
            if (f.mState < Fragment.CREATED || f.mDetached) continue;
            if (f.mHasMenu && f.onOptionsItemSelected(item)) return true;
            if (f.mChild != null && f.mChild.dispatchOptionsItemSelected(item)) return true;
        }
        return false;
    }

    void saveState(Bundle out) {
        for (int i = 0; i < mActive.size(); i++) {
            Fragment f = mActive.get(i);
            if (f.mState < Fragment.CREATED) continue;
            Bundle b = new Bundle();
            f.onSaveInstanceState(b);
            if (f.mChild != null) f.mChild.saveState(b);
            out.putBundle(f.mTag != null ? f.mTag : "fragment:" + i, b);
        }
    }

    private void moveToState(Fragment f, int state) {
        while (f.mState < state) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.mHost = host();
                    f.onAttach((Context) f.mHost);
                    f.onCreate(f.mSavedFragmentState);
                    if (f.mChild != null) f.mChild.dispatch(Fragment.CREATED);
                    break;
                case Fragment.CREATED:
                    ViewGroup container = f.mContainerId != 0 ? findContainer(f.mContainerId) : null;
                    f.mContainer = container;
                    // Unlike the library, nothing calls onViewCreated or onViewStateRestored after
                    // the view is made.
                    f.mView = f.onCreateView(f.mHost.getLayoutInflater(), container, f.mSavedFragmentState);
                    if (f.mView != null && container != null) container.addView(f.mView);
                    f.onActivityCreated(f.mSavedFragmentState);
                    f.mSavedFragmentState = null;
                    if (f.mChild != null) f.mChild.dispatch(Fragment.ACTIVITY_CREATED);
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.onStart();
                    if (f.mChild != null) f.mChild.dispatch(Fragment.STARTED);
                    break;
                case Fragment.STARTED:
                    f.onResume();
                    if (f.mChild != null) f.mChild.dispatch(Fragment.RESUMED);
                    break;
            }
            f.mState++;
        }
        while (f.mState > state) {
            if (f.mChild != null) f.mChild.dispatch(f.mState - 1);
            switch (f.mState) {
                case Fragment.RESUMED:
                    f.onPause();
                    break;
                case Fragment.STARTED:
                    f.onStop();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.onDestroyView();
                    if (f.mView != null && f.mContainer != null) f.mContainer.removeView(f.mView);
                    f.mView = null;
                    f.mContainer = null;
                    break;
                case Fragment.CREATED:
                    f.onDestroy();
                    f.onDetach();
                    f.mHost = null;
                    break;
            }
            f.mState--;
        }
    }

    private ViewGroup findContainer(int id) {
        View v;
        if (mParent != null) {
            v = mParent.mView != null ? mParent.mView.findViewById(id) : null;
        } else {
            v = mActivity.findViewById(id);
        }
        if (v == null) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(id));
        }
        return (ViewGroup) v;
    }
}
