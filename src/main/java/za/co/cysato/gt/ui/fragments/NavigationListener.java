/*
 * Host callbacks for the screen title, info messages and reporting a shown fragment.
 */
package za.co.cysato.gt.ui.fragments;

import android.support.v4.app.Fragment;

public interface NavigationListener {

    void setTitle(String title);

    void showInfo(String message);

    void onFragmentShown(Fragment fragment);
}
