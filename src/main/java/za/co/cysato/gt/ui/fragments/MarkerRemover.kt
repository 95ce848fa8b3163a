/*
 * Removes a map marker when run, or does nothing for a null marker; callers post it to the UI
 * thread.
 */
package za.co.cysato.gt.ui.fragments

import com.google.android.gms.maps.model.Marker

class MarkerRemover(private val marker: Marker?) : Runnable {

    override fun run() {
        marker?.remove()
    }
}
