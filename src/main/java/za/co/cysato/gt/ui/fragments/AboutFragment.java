/*
 * Shows the About screen and plays its entry animations once the activity exists. The layout is
 * dark or light depending on the stored theme flag. When the host implements NavigationListener,
 * the fragment keeps it, reports itself shown on attach and again whenever it becomes visible, and
 * sets the title to About. Views are read through a per-fragment cache, which onDestroyView
 * empties so that a recreated view is never served entries from the old hierarchy.
 */
package za.co.cysato.gt.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.prefs.AppPreferences;
import za.co.cysato.gt.ui.util.ContextUtilsKt;
import za.co.cysato.gt.ui.util.ViewAnimationsKt;

public final class AboutFragment extends Fragment {

    private NavigationListener listener;
    private HashMap viewCache;
    private View rootView;

    /**
     * Sets the title and logs the screen view, then starts each view's animation with its own long
     * argument. The content gets 100, the title 300 and the two developer views 400.
     */
    private final void startEntryAnimations() {
        NavigationListener listener = this.listener;
        if (listener != null) {
            listener.setTitle("About");
        }
        logScreenView();
        ViewAnimationsKt.showWithAnimation(findCachedView(R.id.about_content_layout), R.anim.fade_in, 100L);
        ViewAnimationsKt.showWithAnimation(findCachedView(R.id.dev_left), R.anim.dev_in_left, 400L);
        ViewAnimationsKt.showWithAnimation(findCachedView(R.id.dev_right), R.anim.dev_in_right, 400L);
        ViewAnimationsKt.showWithAnimation(findCachedView(R.id.developed_by_title), R.anim.fade_in, 300L);
    }

    private final void logScreenView() {
        Bundle params = new Bundle();
        params.putString("fragment_name", "about_fragment");
        // When the application has no analytics instance, the event is skipped.
        FirebaseAnalytics firebaseAnalytics = ContextUtilsKt.getGtBuddyApplication(getContext()).getFirebaseAnalytics();
        if (firebaseAnalytics != null)
            firebaseAnalytics.logEvent("screen_view", params);
    }

    // Looks a view up once and keeps it for later calls.
    public View findCachedView(int id) {
        if (this.viewCache == null)
            this.viewCache = new HashMap();

        Object view = this.viewCache.get(id);
        // A stored null counts as a miss, so an id that is not in the layout is searched again on
        // each call. Before the view exists, the method returns null and stores nothing.
        if (view == null) {
            View root = this.getView();
            if (root == null)
                return null;

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return (View) view;
    }

    /**
     * Called from onDestroyView so that lookups after the view is recreated go to the new
     * hierarchy.
     */
    public void clearViewCache() {
        if (this.viewCache != null)
            this.viewCache.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because findCachedView needs getView, which only
        // returns the root after onCreateView has returned.
        startEntryAnimations();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a NavigationListener leaves listener null, and each later use of it
        // checks for null first.
        if (context instanceof NavigationListener) {
            this.listener = (NavigationListener) context;
            NavigationListener listener = this.listener;
            if (listener != null)
                listener.onFragmentShown(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        AppPreferences prefs = new AppPreferences(context);
        // The theme flag is read on each inflation, so a theme change shows only after the view is
        // created again.
        int layout = prefs.getBoolean(prefs.getDarkThemeKey()) ? R.layout.fragment_about_dark : R.layout.fragment_about;
        // A null inflater gives a null root view.
        this.rootView = inflater != null ? inflater.inflate(layout, container, false) : null;
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the change to visible is reported; hiding the page sends nothing.
        if (isVisibleToUser) {
            NavigationListener listener = this.listener;
            if (listener != null)
                listener.onFragmentShown(this);
        }
    }
}
