package za.co.cysato.gt.ui.listenerinterface;

/**
 * Interface for manipulating fragment
 */
public interface FragmentManipulationListener {
    void executeAction();
}
