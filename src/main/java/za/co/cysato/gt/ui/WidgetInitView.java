/*
 * Configuration screen for a home-screen widget: it reads the widget ID from the launching intent,
 * lists all saved trips and, when one is tapped, saves a WidgetEntity linking that trip to the
 * widget. The DataManager is given this activity as its DataListener. onDataUpdated then pushes
 * the widget layout, returns RESULT_OK with the widget ID, finishes, and asks GTWidgetProvider to
 * update.
 */
package za.co.cysato.gt.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import za.co.cysato.gt.ui.adapter.WidgetListItemAdapter;
import za.co.cysato.gt.ui.entity.Item;
import za.co.cysato.gt.ui.entity.WidgetEntity;
import za.co.cysato.gt.ui.listenerinterface.DataListener;
import za.co.cysato.gt.ui.manager.DataManager;
import za.co.cysato.gt.ui.widget.GTWidgetProvider;

public class WidgetInitView extends Activity implements DataListener {

	private static final String TAG = WidgetInitView.class.getSimpleName();
	
	/**
	 * Stays 0 when the intent has no extras, and becomes INVALID_APPWIDGET_ID when the extras lack
	 * the widget ID key.
	 */
	private int _wId;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.page);
        
        initialize();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initialize() {
		Tracker t = ((BaseApplication) getApplication())
				.getTracker(BaseApplication.TrackerName.APP_TRACKER);
		t.setScreenName("WidgetInitView");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			_wId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID); 
		}
		
		setViews();
		
		final DataManager db = new DataManager(this, this);
    	final ListView listView = (ListView) findViewById(R.id.tripList);
    	final List<Item> items = db.getAllTrips();

        final WidgetListItemAdapter adapter = new WidgetListItemAdapter(items, this);
        listView.setAdapter(adapter); 
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
				Item i = (Item)adapterView.getItemAtPosition(pos);
				
				WidgetEntity we = new WidgetEntity();
				we.setItemID(i.getItemID());
				we.setWidgetID(_wId);
				we.setItemType(i.getItemType());
				// Tapping a trip only saves the link; closing the screen happens in onDataUpdated.
				db.saveWidgetData(we);
			}
		});
	}
	
	private void setViews() {
		LinearLayout messageLayout = (LinearLayout) findViewById(R.id.messageLayout);
		messageLayout.setVisibility(View.GONE);
	}

	/** DataListener implementation **/
	
	@Override
	public void onDataUpdated() {
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Only the layout is set here; the trip's content comes from the provider update run at
        // the end.
        final RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_layout);
        appWidgetManager.updateAppWidget(_wId, views);
        
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _wId);
        // The launcher needs RESULT_OK with the same widget ID to keep the widget, and the result
        // must be set before finish so it is delivered.
        setResult(Activity.RESULT_OK, resultValue);
        finish();
        
        // Notify providers that widget needs update
        // Runs after finish(), which only schedules the activity to close, so this still uses the
        // activity as context.
        new GTWidgetProvider().updateWidget(this);
	}
}
