/*
 * A single callback telling the implementer that data was updated, with no payload attached.
 */
package za.co.cysato.gt.ui.listenerinterface;

public interface DataListener {
	public void onDataUpdated();
}
