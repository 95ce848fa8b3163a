/*
 * Reports a tab click, passing the BottomTabLayout.SelectedTab value that was chosen.
 */
package za.co.cysato.gt.ui.listenerinterface;

import za.co.cysato.gt.ui.widget.BottomTabLayout;

public interface TabMenuListener {

	public void onTabClicked(BottomTabLayout.SelectedTab selectedTab);
}
