/*
 * Checks under Robolectric that MainActivity, started past onboarding inside GtBuddyApplication,
 * shows the About page when its tab is tapped. The page's texts start invisible and show once a
 * second of looper time has passed.
 */
package za.co.cysato.gt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.cysato.gt.ui.prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void theAboutPageShowsItsTextsAnimatedIn() {
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.putString(prefs.getFirstStartupKey(), "1"); // past the onboarding pages
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof GtBuddyApplication);
        showTab(activity, "About");
        TextView title = activity.findViewById(R.id.developed_by_title);
        // Checked before the looper has run, so the title is still hidden by its entry animation.
        assertEquals(View.INVISIBLE, title.getVisibility());

        // One second of looper time lets the page's animation finish before the texts are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("About", activity.getTitle().toString());
        assertTrue(title.isShown());
        assertEquals("Developed by", title.getText().toString());
        assertTrue(activity.findViewById(R.id.about_content_layout).isShown());
        assertTrue(activity.findViewById(R.id.dev_left).isShown());
        assertTrue(activity.findViewById(R.id.dev_right).isShown());
    }

    /** Taps the main page tab with this title, as a person switches pages. */
    static void showTab(MainActivity activity, String title) {
        ViewGroup tabs = activity.findViewById(R.id.tab_bar);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Compares the whole label exactly; every matching tab is clicked, and when no tab
            // matches nothing is clicked and nothing fails.
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) tabs.getChildAt(i).performClick();
        }
    }
}
