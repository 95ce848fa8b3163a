/*
 * Onboarding page that asks for location access. When the pager marks it visible and fine location
 * is not granted, it requests fine and coarse location, and it shows a toast if the first result
 * is a denial. Once the activity exists, its next and back buttons forward to the
 * OnboardingNavigationListener. As the pager scrolls, applyPageOffset slides and fades a centre
 * image, a pin image, the text and both buttons. It keeps a view cache of its own, which the
 * inherited onDestroyView clears through the override.
 */
package za.co.cysato.gt.ui.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.widget.TypefacedTextView;

public final class OnboardingOneFragment extends OnboardingBaseFragment {

    /**
     * Ties onRequestPermissionsResult back to the request made in setUserVisibleHint; results with
     * any other code go to the superclass.
     */
    private final int permissionRequestCode = 100;
    private View rootView;
    private HashMap viewCache;

    /**
     * Both buttons must be in the layout, because the lookups are cast and used without a null
     * check.
     */
    private final void setupButtons() {
        ((Button) findCachedView(R.id.next_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OnboardingNavigationListener listener = getListener();
                if (listener != null) {
                    listener.onNextClicked();
                }
            }
        });
        ((Button) findCachedView(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The listener is read at click time, and with no listener the click does nothing.
                OnboardingNavigationListener listener = getListener();
                if (listener != null) {
                    listener.onBackClicked();
                }
            }
        });
    }

    @Override
    public View findCachedView(int id) {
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
        if (isVisible()) {
            int screenWidth = getScreenSize() != null ? getScreenSize().x : 0;
            // Both images must be in the layout. Their widths stay 0 until the view has been laid
            // out.
            int imageWidth = ((ImageView) findCachedView(R.id.center_image)).getWidth();
            int pinWidth = ((ImageView) findCachedView(R.id.pin_image)).getWidth();

            // Integer division: an image narrower than the screen gives 0 here, so the travel is
            // imageWidth * offset.
            float distanceToTravel = (imageWidth / screenWidth * imageWidth + imageWidth) * offset;
            // Integer division happens before the multiply, and the sign pulls the pin back. A 200
            // px image at offset 0.5 gives -100 * 0.5 = -50.
            float pinDistance = -imageWidth / 2 * offset;

            int xStart = (screenWidth / 2) - (imageWidth / 2);
            // The pin starts one pin width to the right of where the centred image starts; a 1080
            // px screen, a 200 px image and a 40 px pin give 480.
            int pinStart = ((screenWidth / 2) - (imageWidth / 2) + pinWidth);

            ((ImageView) findCachedView(R.id.center_image)).setX(xStart + xStart * offset + distanceToTravel);
            ((ImageView) findCachedView(R.id.center_image)).setAlpha(1 - offset * 2.5f);
            ((ImageView) findCachedView(R.id.pin_image)).setX(pinStart * offset + pinStart + pinDistance);
            ((ImageView) findCachedView(R.id.pin_image)).setAlpha(1 - offset * 2.5f);

            // Text and buttons reach alpha 0 at about offset 0.33, before the images do at 0.4.
            float textAlpha = 1 - (offset * 3.f);

            ((TypefacedTextView) findCachedView(R.id.title_text)).setAlpha(textAlpha);
            ((TextView) findCachedView(R.id.description)).setAlpha(textAlpha);
            ((Button) findCachedView(R.id.next_button)).setAlpha(textAlpha);
            ((Button) findCachedView(R.id.back_button)).setAlpha(textAlpha);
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
        this.setupButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_onboarding_one, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request made by this page is handled here.
        if (requestCode == this.permissionRequestCode) {
            // Only a denied first permission shows the long toast; an empty result, as from a
            // cancelled request, shows nothing.
            if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                String message = this.getContext().getString(R.string.onboarding_snackbar_gps_failure);
                Toast.makeText(this.getContext(), message, Toast.LENGTH_LONG).show();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager may mark the page visible before it is attached, with no context to ask from.
        if (isVisibleToUser && this.getContext() != null) {
            String[] permissions = new String[] {
               Manifest.permission.ACCESS_FINE_LOCATION,
               Manifest.permission.ACCESS_COARSE_LOCATION};
            // Only fine location is checked; once it is granted, no request is made even if coarse
            // is missing.
            if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Asking through the fragment routes the result to this fragment's
                // onRequestPermissionsResult.
                this.requestPermissions(permissions, this.permissionRequestCode);
            }
        }

    }
}
