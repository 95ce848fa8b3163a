/*
 * Shows the third onboarding page: it inflates its layout and wires the next and back buttons to
 * the base class listener. As the pager reports a page offset, it fades the title, description and
 * both buttons together. View lookups go through a per-fragment id cache that fills lazily and is
 * emptied in onDestroyView, so a recreated view hierarchy is searched again instead of returning
 * views from the old one.
 */
package za.co.cysato.gt.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.widget.TypefacedTextView;

/**
 * Third onboarding page; fades its text and buttons out as the page is scrolled away.
 */
public final class OnboardingThreeFragment extends OnboardingBaseFragment {
	/**
	 * Holds the inflated layout; onCreateView always sets it before returning.
	 */
	private View rootView;
	/**
	 * Maps a view id (boxed as an Integer key) to the View found under getView(); stays null until
	 * the first lookup.
	 */
	private HashMap viewCache;

	private final void setupButtons() {
		((Button) this.findCachedView(R.id.next_button))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View view) {
						OnboardingNavigationListener listener = OnboardingThreeFragment.this.getListener();
						// With no listener attached, a click does nothing.
						if(listener != null) {
							listener.onNextClicked();
						}
					}
				});
		((Button) this.findCachedView(R.id.back_button))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View view) {
						OnboardingNavigationListener listener = OnboardingThreeFragment.this.getListener();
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
			View root = this.getView();
			// Before onCreateView or after the view is destroyed there is no root, so null is
			// returned and nothing is cached.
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
			// Alpha falls three times as fast as the offset: offset 0 gives 1, offset 0.2 gives
			// 0.4, and alpha reaches 0 at one third.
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
		// Runs after onCreateView, so getView() is set and the buttons can be found through the
		// cache.
		this.setupButtons();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_onboarding_three, container, false);
		return this.rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops views that belong to the destroyed hierarchy.
		this.clearViewCache();
	}
}
