package za.co.cysato.gt.ui.appwidget;

import a.d.b.j;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Serves the widget list views, giving each request a factory built on the application context.
 */
public final class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        j.b(intent, "intent");
        Context applicationContext = getApplicationContext();
        j.a(applicationContext, "this.applicationContext");
        return new ScheduleWidgetFactory(applicationContext, intent);
    }
}
