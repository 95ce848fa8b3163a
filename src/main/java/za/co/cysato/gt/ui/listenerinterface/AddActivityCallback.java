/*
 * Callbacks that ask the implementer to show or hide a button, switch to a given Fragment and set
 * a title.
 */
package za.co.cysato.gt.ui.listenerinterface;

import android.support.v4.app.Fragment;

public interface AddActivityCallback {
	void showButton(boolean show);
	void setFragment(Fragment fragment);
	void setTitle(String title);
}
