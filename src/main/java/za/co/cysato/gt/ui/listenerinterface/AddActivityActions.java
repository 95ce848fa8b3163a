/*
 * Declares two no-argument callbacks for the implementer to supply: one for back navigation and
 * one for submission.
 */
package za.co.cysato.gt.ui.listenerinterface;

public interface AddActivityActions {

	void onBackPressed();
	void onSubmit();
	
}
