/*
 * Wraps a no-argument action as a view click listener that runs it on every click.
 */
package za.co.cysato.gt.ui.fragments

import android.view.View

class EnableLocationClickListener(
        private val action: () -> Unit
) : View.OnClickListener {

    override fun onClick(view: View?) {
        action()
    }
}
