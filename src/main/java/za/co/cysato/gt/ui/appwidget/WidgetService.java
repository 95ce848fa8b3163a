/*
 * Gives each widget list a ScheduleWidgetFactory built from the application context and the
 * binding intent, which carries that widget's id extra set in WidgetProvider.
 */
package za.co.cysato.gt.ui.appwidget;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

public final class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        Context applicationContext = getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "this.applicationContext");
        return new ScheduleWidgetFactory(applicationContext, intent);
    }
}
