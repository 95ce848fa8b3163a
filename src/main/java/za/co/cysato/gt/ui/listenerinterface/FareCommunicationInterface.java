/*
 * A single no-argument callback asking the implementer to run a calculation from its own state.
 */
package za.co.cysato.gt.ui.listenerinterface;

public interface FareCommunicationInterface {
    void calculate();
}
