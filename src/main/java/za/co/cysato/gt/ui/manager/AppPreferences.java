/*
 * Saves and loads string values by key in one private SharedPreferences file, which it reaches
 * through the Context given at construction.
 */
package za.co.cysato.gt.ui.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
	
	private static final String TAG = AppPreferences.class.getSimpleName();
	
	private Context _context = null;
	
	public AppPreferences(Context context) {
		_context = context;
	}

	public void savePreference(String key, String val) {
		SharedPreferences sharedPreferences = _context.getSharedPreferences("Photexture", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, val);
		// commit writes synchronously and blocks until the value is stored; its boolean result is
		// ignored.
		editor.commit();
	}
	
	public String loadPreference(String key) {
		 SharedPreferences sharedPreferences = _context.getSharedPreferences("Photexture", Context.MODE_PRIVATE);
		 // A key that was never saved yields an empty string, the same as a saved empty value.
		 return sharedPreferences.getString(key,"");
	}
}
