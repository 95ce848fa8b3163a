/*
 * Contract for a page that inflates its own view and can be shown or hidden.
 */
package za.co.cysato.gt.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface PageView {
    View createView(LayoutInflater inflater, ViewGroup container);

    void show();
    void hide();
}
