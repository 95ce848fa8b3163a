package za.co.cysato.gt.ui.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.StandInServer;
import za.co.cysato.gt.ui.prefs.AppPreferences;

/** The home-screen widget: the launcher's update broadcast, then the list the launcher binds. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleWidgetTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void widgetListsTheStoredPairsDepartures() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        AppPreferences prefs = new AppPreferences(context);
        prefs.putString("widget.id." + id, "1|10|1"); // Hatfield to Park, weekdays
        prefs.putString("widget.id." + id + ".name", "Hatfield - Park");
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(context, WidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        shadowOf(Looper.getMainLooper()).idle();
        View widget = widgets.getViewFor(id);
        assertEquals("Hatfield - Park", ((TextView) widget.findViewById(R.id.title)).getText().toString());

        Intent intent = new Intent(context, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class, intent).create().get().onGetViewFactory(intent);
        rows.onCreate();
        rows.onDataSetChanged();
        assertEquals(10, rows.getCount());
        View first = rows.getViewAt(0).apply(context, new FrameLayout(context));
        assertEquals("05:30", ((TextView) first.findViewById(R.id.from_time)).getText().toString());
        assertEquals("06:12", ((TextView) first.findViewById(R.id.to_time)).getText().toString());
        assertEquals("8", ((TextView) first.findViewById(R.id.from_cars)).getText().toString());
    }
}
