/*
 * Runs the home-screen widget path end to end under Robolectric with a StandInServer rule. The
 * test creates a widget through the shadow AppWidgetManager and builds the configure intent with
 * configureStep, the way a launcher would. It drives ScheduleActivity by picking the stations and
 * the day type and pressing search. It then checks that the activity returns RESULT_OK with the
 * widget id and has set the widget title. Last, it builds WidgetService for the same id and takes
 * its RemoteViewsFactory through onCreate and onDataSetChanged. It inflates the first row to check
 * the times and the car count.
 */
package za.co.cysato.gt.ui.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.ScheduleActivity;
import za.co.cysato.gt.ui.StandInServer;

/**
 * The home-screen widget: placed by the launcher, which runs the configure activity its provider
 * XML names; then the list the launcher binds.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleWidgetTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void aPlacedWidgetIsSetUpByASearchAndListsThatPairsDepartures() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        Intent configure = configureStep(WidgetProvider.class, id);
        // The class name comes from the provider XML, so this checks that the XML names
        // ScheduleActivity as the configure activity.
        assertEquals(ScheduleActivity.class.getName(), configure.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(ScheduleActivity.class, configure).setup().get();
        Spinner from = search.findViewById(R.id.from_station);
        // The station list arrives off the main thread. Each round sleeps 50 ms of real time, then
        // advances the paused main looper 100 ms so that posted callbacks run. The loop stops once
        // the spinner has items, or after 100 rounds, which is about five seconds.
        for (int i = 0; i < 100 && from.getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The indices follow the station order: Hatfield is first and Park is tenth. Index 1 of
        // the day spinner is weekdays.
        from.setSelection(0); // Hatfield
        ((Spinner) search.findViewById(R.id.to_station)).setSelection(9); // Park
        ((Spinner) search.findViewById(R.id.weekday_weekend)).setSelection(1); // weekdays
        search.findViewById(R.id.search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // A missing extra would give the default 0, which does not match the created id, so the
        // test would fail.
        assertEquals(id, shadowOf(search).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        View widget = widgets.getViewFor(id);
        assertEquals("Hatfield to Park - weekdays", ((TextView) widget.findViewById(R.id.title)).getText().toString());

        Intent intent = new Intent(context, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class, intent).create().get().onGetViewFactory(intent);
        // These are the calls the host makes before it reads rows. The count is read only after
        // onDataSetChanged has loaded the data.
        rows.onCreate();
        rows.onDataSetChanged();
        assertEquals(10, rows.getCount());
        // RemoteViews only describe a layout. apply inflates them into real views under a
        // FrameLayout parent, so the text can be read.
        View first = rows.getViewAt(0).apply(context, new FrameLayout(context));
        assertEquals("05:30", ((TextView) first.findViewById(R.id.from_time)).getText().toString());
        assertEquals("06:12", ((TextView) first.findViewById(R.id.to_time)).getText().toString());
        assertEquals("8", ((TextView) first.findViewById(R.id.from_cars)).getText().toString());
    }

    /** The launcher's start of the configure activity that the widget provider's XML names. */
    public static Intent configureStep(Class<?> provider, int widgetId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        XmlResourceParser info = context.getPackageManager()
                .getReceiverInfo(new ComponentName(context, provider), PackageManager.GET_META_DATA)
                .loadXmlMetaData(context.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // The empty loop steps past the document start to the first element, the
        // appwidget-provider root. That root's android:configure attribute holds the activity
        // class name read below.
        while (info.next() != XmlPullParser.START_TAG) {
        }
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(context, info.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }
}
