package za.co.cysato.gt.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import za.co.cysato.gt.ui.prefs.AppPreferences;

/**
 * The start: runs MainActivity under Robolectric, saves the screen to target/screen.png and
 * prints the texts shown, with the transit stand-in server running. Run it with README's start
 * command (it is no test of its own). With -Dstart=main it starts past the onboarding pages, with
 * the location permissions granted, the timetable download offered at start taken and a location
 * fix near Sandton station fed to the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void start() throws Exception {
        // Reports the device's storage as mounted, as on a phone with external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        // -Dstart=main starts past onboarding, on Home with the location permissions granted and a
        // fix near Sandton station fed; -Dstart=<tab title> also opens that main page
        String start = System.getProperty("start", "");
        if (!start.isEmpty()) {
            // Marking the first start as done skips the onboarding pages.
            AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
            prefs.putString(prefs.getFirstStartupKey(), "1");
            // Granted before the activity is built, so its pages find the permissions from the
            // start.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer is taken only in -Dstart runs; otherwise it stays open and is printed below.
        if (!start.isEmpty() && offer != null && offer.isShowing()) {
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // takes the timetables offered at start
            // Ten rounds, about 1 s real and 2 s of looper time, for the download to land.
            settle(10);
        }
        MainActivityTest.showTab(activity, start);
        // the fix comes once the page is shown, from both providers (Home listens to GPS, the Guide
        // page to the network)
        if (!start.isEmpty()) {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location here = new Location(provider);
                here.setLatitude(-26.1050);
                here.setLongitude(28.0560);
                here.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            }
        }
        // Thirty rounds, about 3 s real and 6 s of looper time, for loads and the lookups the
        // location starts.
        settle(30);
        View root = activity.getWindow().getDecorView();
        // setup() has measured and laid out the decor view, so it has a size; a size of 0 would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + activity.getTitle());
        printTexts(root);
        // Read again, since a dialog shown later may now be the latest.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
        System.out.println("Screen saved to target/screen.png");
    }

    /** Lets background loads land. */
    private static void settle(int times) throws InterruptedException {
        // Each round sleeps so background threads can finish, then advances the looper 200 ms to
        // run what they posted and any timers due.
        for (int i = 0; i < times; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static void printTexts(View view) {
        // Hidden views and their children are skipped, so pages off screen print nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
