/*
 * Host callbacks for moving forward or back between onboarding pages.
 */
package za.co.cysato.gt.ui.fragments;

public interface OnboardingNavigationListener {

    void onNextClicked();
    void onBackClicked();
}
