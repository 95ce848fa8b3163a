/*
 * First onboarding page. Once the activity exists, it logs a screen view and wires its next button
 * to the listener. As the pager offset grows, it slides and fades its image, background, text and
 * button. It keeps a view cache of its own and overrides the lookup and clear so both use this
 * class's map. Because of that override, the inherited onDestroyView also clears this map.
 */
package za.co.cysato.gt.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.util.ContextUtilsKt;
import za.co.cysato.gt.ui.util.DensityKt;

public final class OnboardingLandingFragment extends OnboardingBaseFragment {

    private View rootView;
    private HashMap viewCache;

    private final void setupButtons() {
        this.logScreenView();
        Button nextButton = (Button) this.findCachedView(R.id.next_button);
        // When the button cannot be found, no click listener is set.
        if (nextButton != null) nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The listener is read at click time; a host that is not an
                // OnboardingNavigationListener makes the click do nothing.
                OnboardingNavigationListener listener = OnboardingLandingFragment.this.getListener();
                if (listener != null) {
                    listener.onNextClicked();
                }
            }
        });
    }

    private final void logScreenView() {
        Bundle params = new Bundle();
        params.putString("fragment_name", "onboarding_fragment");
        FirebaseAnalytics firebaseAnalytics = ContextUtilsKt.getGtBuddyApplication(this.getContext()).getFirebaseAnalytics();
        if (firebaseAnalytics != null)
            firebaseAnalytics.logEvent("screen_view", params);

    }

    @Override
    public View findCachedView(int id) {
        // Same lookup as the base class, but on this class's own map, which the base never
        // touches.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        Object view = this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return (View) view;
    }

    // Moves and fades the page's views while the pager scrolls away from it.
    @Override
    public void applyPageOffset(float offset) {
        // Work runs only while the fragment is visible, which means its view exists for the
        // lookups.
        if (isVisible()) {
            // The screen size is null before onActivityCreated, and the width then counts as 0.
            int screenWidth = getScreenSize() != null ? getScreenSize().x : 0;
            // When the image cannot be found, 55 dp converted by dpToPx stands in as its width.
            int imageWidth = findCachedView(R.id.center_image) != null ? findCachedView(R.id.center_image).getWidth() : (int) DensityKt.dpToPx(55, getContext());
            int backgroundWidth = findCachedView(R.id.image_background) != null ? findCachedView(R.id.image_background).getWidth() : 0;

            // imageWidth / screenWidth is integer division, so it is 0 whenever the image is
            // narrower than the screen, leaving imageWidth * offset. A 200 px image at offset 0.5
            // travels 100 px.
            float distanceToTravel = (imageWidth / screenWidth * imageWidth + imageWidth) * offset;
            // Grows with the square of the offset. With a 300 px background, a 200 px image and
            // offset 0.5 this is (300 + 100) * 0.5 = 200.
            float backgroundDistance = (backgroundWidth + imageWidth * offset) * offset;

            // Start positions centre each view on the screen; a 1080 px screen and a 200 px image
            // give 440.
            int xStart = (screenWidth / 2) - (imageWidth / 2);
            int backgroundStart = (screenWidth / 2) - (backgroundWidth / 2);

            // At offset 0 the image sits at xStart. At 0.5 with the numbers above it moves to 440
            // + 220 + 100 = 760.
            if (findCachedView(R.id.center_image) != null)
                findCachedView(R.id.center_image).setX(xStart + xStart * offset + distanceToTravel);

            // Image alpha drops linearly and reaches 0 at offset 0.4.
            if (findCachedView(R.id.center_image) != null)
                findCachedView(R.id.center_image).setAlpha(1 - (offset * 2.5f));

            if (findCachedView(R.id.image_background) != null)
                findCachedView(R.id.image_background).setX(backgroundStart + backgroundStart * offset + backgroundDistance);

            // Background, text and button fade faster than the image and reach 0 at about offset
            // 0.33.
            float textAlpha = 1 - (offset * 3.f);

            if (findCachedView(R.id.image_background) != null)
                findCachedView(R.id.image_background).setAlpha(textAlpha);

            if (findCachedView(R.id.title_text) != null)
                findCachedView(R.id.title_text).setAlpha(textAlpha);

            if (findCachedView(R.id.description) != null)
                findCachedView(R.id.description).setAlpha(textAlpha);

            if (findCachedView(R.id.next_button) != null)
                findCachedView(R.id.next_button).setAlpha(textAlpha);
        }

    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Buttons are wired here because the view exists by this point.
        this.setupButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_onboarding_landing, container, false);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
