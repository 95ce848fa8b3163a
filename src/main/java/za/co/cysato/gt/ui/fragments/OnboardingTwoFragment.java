/*
 * Shows the second onboarding page and animates it as the pager scrolls: the two images slide
 * sideways and fade, while the title, description and buttons fade faster. Like the third page, it
 * finds views through a lazily filled id cache that onDestroyView empties. It wires next and back
 * to the base class listener once the view exists, and does offset work only while the fragment is
 * visible.
 */
package za.co.cysato.gt.ui.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.widget.TypefacedTextView;

/**
 * Second onboarding page; moves and fades its images and fades its text and buttons
 * as the page is scrolled away.
 */
public final class OnboardingTwoFragment extends OnboardingBaseFragment {
	private View rootView;
	/**
	 * Id-to-View cache; created on the first lookup and cleared together with the view.
	 */
	private HashMap viewCache;

	private final void setupButtons() {
		((Button) this.findCachedView(R.id.next_button))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View view) {
						OnboardingNavigationListener listener = OnboardingTwoFragment.this.getListener();
						if(listener != null) {
							listener.onNextClicked();
						}
					}
				});
		((Button) this.findCachedView(R.id.back_button))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View view) {
						OnboardingNavigationListener listener = OnboardingTwoFragment.this.getListener();
						if(listener != null) {
							listener.onBackClicked();
						}
					}
				});
	}

	// Looks up a view by id and caches it until clearViewCache() is called.
	@Override
	public View findCachedView(int id) {
		if(this.viewCache == null) {
			this.viewCache = new HashMap();
		}

		View view = (View) this.viewCache.get(id);
		if(view == null) {
			// There is no root before onCreateView or after destruction, so null is returned and
			// nothing is cached.
			View root = this.getView();
			if(root == null) {
				view = null;
			} else {
				view = root.findViewById(id);
				this.viewCache.put(id, view);
			}
		}

		return view;
	}

	@Override
	public void applyPageOffset(float pageOffset) {
		if(this.isVisible()) {
			Point point = getScreenSize();
			int width = point != null ? point.x : 0;
			int centerWidth = ((ImageView) this.findCachedView(R.id.center_image)).getWidth();
			int networkWidth = ((ImageView) this.findCachedView(R.id.network_image)).getWidth();
			// Extra horizontal shift of each image, growing with the page offset.
			float margin1 = (centerWidth * (centerWidth / width) + centerWidth) * pageOffset;
			float margin2 = (networkWidth * (networkWidth / width) + networkWidth) * pageOffset;
			// left1 centres the centre image; left2 puts the network image's right edge on the
			// screen centre. Each x is left * (1 + offset) plus its margin: for width 1080,
			// centerWidth 400 and offset 0.5, left1 = 340, margin1 = 200 and x = 710.
			int left1 = width / 2 - centerWidth / 2;
			int left2 = width / 2 - networkWidth;
			((ImageView) this.findCachedView(R.id.center_image))
					.setX(left1 * pageOffset + left1 + margin1);
			((ImageView) this.findCachedView(R.id.center_image))
					.setAlpha(1 - pageOffset * 2.5f);
			((ImageView) this.findCachedView(R.id.network_image))
					.setX(left2 * pageOffset + left2 + margin2);
			((ImageView) this.findCachedView(R.id.network_image))
					.setAlpha(1 - pageOffset * 2.5f);
			// The images reach alpha 0 at offset 0.4 (1 - 0.4 * 2.5), while the text and buttons
			// fade faster and reach 0 at one third.
			float alpha = 1 - (pageOffset * 3);
			((TypefacedTextView) this.findCachedView(R.id.title_text)).setAlpha(alpha);
			((TextView) this.findCachedView(R.id.description))
					.setAlpha(alpha);
			((Button) this.findCachedView(R.id.next_button))
					.setAlpha(alpha);
			((Button) this.findCachedView(R.id.back_button))
					.setAlpha(alpha);
		}

	}

	@Override
	public void clearViewCache() {
		if(this.viewCache != null) {
			this.viewCache.clear();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called after onCreateView, so the buttons can be found in getView().
		this.setupButtons();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_onboarding_two, container, false);
		return this.rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.clearViewCache();
	}
}
