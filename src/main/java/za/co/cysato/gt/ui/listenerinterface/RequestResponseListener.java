/*
 * Receives one response as a String; CommunicationHandler requests hand an instance of it along.
 */
package za.co.cysato.gt.ui.listenerinterface;

public interface RequestResponseListener {

	public void hasResponse(String response);
	
}
