/*
 * Base for onboarding pager pages. It takes the host as an OnboardingNavigationListener when the
 * host implements one, and measures the display once the activity is created. Until the view is
 * destroyed, it caches view lookups. Subclasses animate themselves from the pager offset in
 * applyPageOffset and read the listener and screen size through the protected getters.
 */
package za.co.cysato.gt.ui.fragments;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.HashMap;

public abstract class OnboardingBaseFragment extends Fragment {

    private HashMap viewCache;
    private OnboardingNavigationListener listener;
    /**
     * Null until onActivityCreated runs, so getScreenSize returns null before then.
     */
    private Point screenSize;

    public abstract void applyPageOffset(float offset);

    protected final OnboardingNavigationListener getListener() {
        return this.listener;
    }

    protected final Point getScreenSize() {
        return this.screenSize;
    }

    public View findCachedView(int id) {
        if (this.viewCache == null)
            this.viewCache = new HashMap();

        // A stored null counts as a miss, so the lookup is repeated; with no view yet, the method
        // returns null.
        Object view = this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null)
                return null;

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return (View) view;
    }

    public void clearViewCache() {
        if (this.viewCache != null)
            this.viewCache.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.screenSize = new Point();
        // getSize fills the point in place with the display width and height in pixels.
        this.getActivity().getWindowManager().getDefaultDisplay().getSize(this.screenSize);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host of another type throws here, the exception is swallowed, and listener stays
            // null, so callers must check it.
            this.listener = (OnboardingNavigationListener) context;
        } catch (ClassCastException cce) {
            // The host does not handle onboarding navigation.
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dispatches to any subclass override, which lets subclasses with their own cache have it
        // cleared too.
        this.clearViewCache();
    }

}
