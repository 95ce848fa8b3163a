/*
 * Wraps one private SharedPreferences file with typed read and write helpers, plus accessors for
 * the fixed key strings that callers pass back into those helpers. Each call looks up the file
 * again from the held context. Writes go through an editor that is applied, so they land in memory
 * at once and reach disk later. Reads never return null for a missing key; they return a fixed
 * default per type instead.
 */
package za.co.cysato.gt.ui.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Access to the app's shared preferences
 */

public final class AppPreferences {
    /**
     * The file name and every key are fixed in the constructor, so all instances read and write
     * the same entries.
     */
    private final String prefsName;
    private final String firstStartupKey;
    private final String disclaimerAcceptedKey;
    private final String applicationVersionKey;
    private final String lastViewedFragmentKey;
    private final String widgetIdKey;
    private final String darkThemeKey;
    private final String widgetDarkThemeKey;
    private final String firebaseTokenKey;
    private final String subscriptionAlertKey;
    private final String subscriptionInfoKey;
    /**
     * Held for the instance's lifetime and used for every lookup of the preferences file.
     */
    private final Context context;

    public AppPreferences(Context context) {
        this.context = context;
        prefsName = "gt_buddy";
        firstStartupKey = "firstStartup";
        disclaimerAcceptedKey = "disclaimerAccepted";
        applicationVersionKey = "applicationVersion";
        lastViewedFragmentKey = "lastViewedFragment";
        widgetIdKey = "widget.id";
        darkThemeKey = "settings.theme.dark";
        widgetDarkThemeKey = "settings.widget.theme.dark";
        // The Firebase token service stores the refreshed token under this key.
        firebaseTokenKey = "gtbuddy.firebase.instance.token";
        subscriptionAlertKey = "messages.subscription.alert";
        subscriptionInfoKey = "messages.subscription.info";
    }

    public final String getFirstStartupKey() {
        return firstStartupKey;
    }

    /**
     * A missing key yields an empty string, so callers cannot tell an absent value from a stored
     * empty one. A key holding another type makes SharedPreferences throw a ClassCastException.
     */
    public final String getString(String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPrefs.getString(key, "");
    }

    public final void putInt(String key, int value) {
        final SharedPreferences sharedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(key, value);
        // apply updates the in-memory copy immediately and writes to disk in the background
        // without reporting failure.
        editor.apply();
    }

    public final void putString(String key, String value) {
        final SharedPreferences sharedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public final void putBoolean(String key, boolean value) {
        final SharedPreferences sharedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A missing key yields -1, which cannot be told apart from a stored -1.
     */
    public final int getInt(String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPrefs.getInt(key, -1);
    }

    public final String getDisclaimerAcceptedKey() {
        return disclaimerAcceptedKey;
    }

    public final String getApplicationVersionKey() {
        return applicationVersionKey;
    }

    /**
     * A missing key yields false, so an unset flag such as the dark theme reads as off.
     */
    public final boolean getBoolean(String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean(key, false);
    }

    public final String getLastViewedFragmentKey() {
        return lastViewedFragmentKey;
    }


    public final String getWidgetIdKey() {
        return widgetIdKey;
    }

    public final String getDarkThemeKey() {
        return darkThemeKey;
    }

    public final String getWidgetDarkThemeKey() {
        return widgetDarkThemeKey;
    }

    public final String getFirebaseTokenKey() {
        return firebaseTokenKey;
    }

    public final String getSubscriptionAlertKey() {
        return subscriptionAlertKey;
    }

    public final String getSubscriptionInfoKey() {
        return subscriptionInfoKey;
    }

}
