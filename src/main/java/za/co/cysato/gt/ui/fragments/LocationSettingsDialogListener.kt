/*
 * Runs a given action on any dialog button click, ignoring the dialog and the button.
 */
package za.co.cysato.gt.ui.fragments

import android.content.DialogInterface

class LocationSettingsDialogListener(
        private val action: () -> Unit
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        action()
    }
}
