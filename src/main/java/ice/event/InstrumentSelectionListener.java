/*
 * Callback interface receiving an InstrumentSelectionEvent through instrumentSelected.
 */
package ice.event;

public interface InstrumentSelectionListener
{
	void instrumentSelected(InstrumentSelectionEvent ev);
}
