/*
 * Adds Context helpers that report whether location services are on and whether a network is up,
 * and that return the app's application object.
 */
package za.co.cysato.gt.ui.util

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import za.co.cysato.gt.ui.GtBuddyApplication

fun Context.isLocationEnabled(): Boolean {
    try {
        // A missing LOCATION_MODE setting is treated as location being off.
        val locationMode = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE)
        return locationMode != Settings.Secure.LOCATION_MODE_OFF
    } catch (e: Settings.SettingNotFoundException) {
        return false
    }
}

fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = connectivityManager.activeNetworkInfo
    // No active network gives null, which counts as unavailable.
    return activeNetwork != null && activeNetwork.isConnectedOrConnecting
}

fun Context.getGtBuddyApplication(): GtBuddyApplication {
    // Throws ClassCastException if the application object is not a GtBuddyApplication.
    return applicationContext as GtBuddyApplication
}
