/*
 * Configures a bottom sheet through BottomSheetBehavior. It sizes the sheet to the display height
 * less 78 dp, makes it peek at a fraction of the display height, and stops it from hiding. As the
 * sheet is dragged, an overlay fades in while the floating buttons and the shadow fade out. An
 * info button sends a fixed string to the NavigationListener. All setup runs from the constructor,
 * which finds the views and then wires them, so the views must already be inflated when it is
 * built.
 */
package za.co.cysato.gt.ui.fragments;

import android.content.Context;
import android.graphics.Point;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.util.DensityKt;

public final class BottomSheetController {

    private final NestedScrollView bottomSheet;
    private final LinearLayout alphaOverlay;
    private final FloatingActionButton stationButton;
    private final FloatingActionButton showNearestButton;
    private final ImageView suggestionInfoButton;
    private final View bottomSheetShadow;
    private final Point displaySize;
    private final NavigationListener callback;
    private final Context context;
    private final double ratio;

    /**
     * All views are looked up under coordinatorLayout, which must contain every id used here or
     * the casts and later calls fail.
     */
    public BottomSheetController(Point displaySize, NavigationListener callback, View coordinatorLayout, Context context, double ratio) {
        this.displaySize = displaySize;
        this.callback = callback;
        this.context = context;
        this.ratio = ratio;
        this.bottomSheet = (NestedScrollView) coordinatorLayout.findViewById(R.id.bottom_sheet);
        this.alphaOverlay = (LinearLayout) coordinatorLayout.findViewById(R.id.alpha_overlay);
        this.stationButton = (FloatingActionButton) coordinatorLayout.findViewById(R.id.station_button);
        this.showNearestButton = (FloatingActionButton) coordinatorLayout.findViewById(R.id.show_nearest_station);
        this.suggestionInfoButton = (ImageView) coordinatorLayout.findViewById(R.id.suggestion_info_button);
        this.bottomSheetShadow = coordinatorLayout.findViewById(R.id.bottom_sheet_shadow);
        this.setupBottomSheet();
    }

    private final void setupBottomSheet() {
        this.adjustSheetHeight();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(this.bottomSheet);
        // Peek height is the display height times ratio, truncated to an int; a 1920 px display at
        // 0.25 peeks 480 px.
        behavior.setPeekHeight((int) (this.displaySize.y * this.ratio));
        // With hiding off, the collapsed state is the lowest the sheet can reach.
        behavior.setHideable(false);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int newState) {
            }

            // Fades the overlay in and the buttons out as the sheet is dragged up.
            @Override
            public void onSlide(View view, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded, so 1 - 5 * offset
                // fades the buttons and shadow out within the first fifth of the drag; at 0.1 they
                // sit at 0.5. The overlay alpha simply follows the offset.
                float alpha = 1.0F - 5.0F * slideOffset;
                alphaOverlay.setAlpha(slideOffset);
                stationButton.setAlpha(alpha);
                showNearestButton.setAlpha(alpha);
                bottomSheetShadow.setAlpha(alpha);
            }
        });
        this.suggestionInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The string is read at click time from the stored context.
                String info = context.getString(R.string.bottomsheet_info);
                callback.showInfo(info);
            }
        });
    }

    private final void adjustSheetHeight() {
        ViewGroup.LayoutParams params = this.bottomSheet.getLayoutParams();
        // Height is the display height less 78 dp as converted by dpToPx; if that gives 156 px, a
        // 1920 px display yields a 1764 px sheet.
        params.height = (int) (this.displaySize.y - DensityKt.dpToPx(78, this.context));
        // The overlay starts invisible to match the collapsed state set just after this.
        this.alphaOverlay.setAlpha(0.0F);
    }

    public final NavigationListener getCallback() {
        return this.callback;
    }

    public final Context getContext() {
        return this.context;
    }

}
