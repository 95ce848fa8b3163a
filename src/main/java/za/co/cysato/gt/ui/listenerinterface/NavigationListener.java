/*
 * Tells the implementer when the Fragment changes or the page at a given position is selected.
 */
package za.co.cysato.gt.ui.listenerinterface;

import android.support.v4.app.Fragment;

public interface NavigationListener {
	public void fragmentChanged(Fragment fragment);
	public void onPageSelected(int pagePosition);
}
