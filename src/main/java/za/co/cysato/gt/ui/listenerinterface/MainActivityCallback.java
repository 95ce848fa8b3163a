/*
 * Callbacks to toggle navigation, and to switch or show or hide a button, given the new Fragment
 * and a fromFragmentViewId.
 */
package za.co.cysato.gt.ui.listenerinterface;

import android.support.v4.app.Fragment;

public interface MainActivityCallback {
	public void showNavigation(boolean show);
	public void switchButton(Fragment newFragment, int fromFragmentViewId);
	public void showButton(boolean show, Fragment newFragment, int fromFragmentViewId);
}
