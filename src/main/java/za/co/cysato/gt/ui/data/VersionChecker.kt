/*
 * Reads the "applicationVersion" node of the Firebase Realtime Database once per fetchVersion call
 * and passes each child's "version" string to the callback. keepSynced keeps that node cached on
 * the device. Because VersionListener calls back once per valid child, the callback may run
 * several times or not at all.
 */
package za.co.cysato.gt.ui.data

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class VersionChecker {
    private var database: FirebaseDatabase? = FirebaseDatabase.getInstance()

    fun fetchVersion(completionListener: (version: String) -> Unit) {
        val reference = database?.getReference("applicationVersion")
        if (reference != null) {
            reference.keepSynced(true)
            // One read per call: the listener is dropped after it, so calls do not pile up.
            reference.addListenerForSingleValueEvent(VersionListener(completionListener))
        }

    }

    class VersionListener(private val completionListener: (version: String) -> Unit) : ValueEventListener {

        /**
         * A cancelled read is ignored, so the callback never runs for it.
         */
        override fun onCancelled(error: DatabaseError) {
        }

        override fun onDataChange(snapshot: DataSnapshot) {
            for (versionInfo in snapshot.children) {
                try {
                    // A child that is not a map with a string "version" throws here and is only
                    // logged, and the remaining children are still read.
                    val map = versionInfo.value as HashMap<*, *>
                    val versionString = map["version"] as String

                    completionListener.invoke(versionString)
                } catch (e: Exception) {
                    Log.e("SetHomeScreenActivity", "error", e)
                }
            }
        }
    }
}
