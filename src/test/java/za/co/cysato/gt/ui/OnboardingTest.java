/*
 * Covers MainActivity's first start under Robolectric. With no first-startup preference, the pager
 * opens on the landing page and hides the tab bar, each page's next and back buttons move the
 * pager, and page One asks for the location permission. Finishing the last onboarding page stores
 * the first-startup key, and an activity built afterwards skips onboarding. page reads the current
 * fragment from the adapter, and click taps a button on it and then runs a second of looper time
 * so the page change and its fades settle. A separate test sets the visible hint on a page One
 * that was never attached.
 */
package za.co.cysato.gt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import za.co.cysato.gt.ui.adapter.TabPagerAdapter;
import za.co.cysato.gt.ui.fragments.OnboardingBaseFragment;
import za.co.cysato.gt.ui.fragments.OnboardingLandingFragment;
import za.co.cysato.gt.ui.fragments.OnboardingOneFragment;
import za.co.cysato.gt.ui.fragments.OnboardingThreeFragment;
import za.co.cysato.gt.ui.prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void firstStartWalksTheFourPagesToTheMainPagesAndLaterStartsSkipThem() {
        // Unlike the other tests in the package, nothing marks first startup as done here, so
        // onboarding shows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertTrue(page(pager) instanceof OnboardingLandingFragment);
        assertFalse(activity.findViewById(R.id.tab_bar).isShown());
        View landingTitle = page(pager).getView().findViewById(R.id.title_text);

        click(pager, R.id.next_button);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(landingTitle.getAlpha() < 1); // the scroll faded the landing page out

        // Page One asked for the location; a refusal says why it is needed.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals("android.permission.ACCESS_FINE_LOCATION", request.requestedPermissions[0]);
        // Every answer is a denial, which makes the activity show the GPS failure toast.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.onboarding_snackbar_gps_failure), ShadowToast.getTextOfLatestToast());

        click(pager, R.id.back_button);
        assertEquals(0, pager.getCurrentItem());
        // Going back to the landing page restores its title's full alpha exactly.
        assertEquals(1f, landingTitle.getAlpha(), 0f);

        // Pages 1, 2 and 3 in turn; the first click re-enters page One from the landing page.
        for (int i = 1; i <= 3; i++) {
            click(pager, R.id.next_button);
            assertEquals(i, pager.getCurrentItem());
        }
        assertTrue(page(pager) instanceof OnboardingThreeFragment);
        // Next on page Three leaves onboarding: the current page is no longer an onboarding
        // fragment and the tab bar shows.
        click(pager, R.id.next_button);

        assertFalse(page(pager) instanceof OnboardingBaseFragment);
        assertTrue(activity.findViewById(R.id.tab_bar).isShown());
        AppPreferences prefs = new AppPreferences(activity);
        // Any non-empty value counts, because the test only needs the key to have been set.
        assertNotEquals("", prefs.getString(prefs.getFirstStartupKey()));

        // A new activity in the same test reads the stored preference and opens straight on the
        // main pages.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(page(second.findViewById(R.id.pager)) instanceof OnboardingBaseFragment);
    }

    private static Fragment page(ViewPager pager) {
        return ((TabPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static void click(ViewPager pager, int button) {
        page(pager).getView().findViewById(button).performClick();
        // One second of looper time lets the pager's scroll and the fades finish before the caller
        // checks them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pageOneMarkedByThePagerBeforeItIsAttachedKeepsTheHint() {
        OnboardingOneFragment page = new OnboardingOneFragment();
        // Called on a fragment that was never attached, as a pager may do; the hint must still be
        // stored in both directions.
        page.setUserVisibleHint(false);
        assertFalse(page.getUserVisibleHint());
        page.setUserVisibleHint(true); // no context yet to ask for the location from
        assertTrue(page.getUserVisibleHint());
    }
}
