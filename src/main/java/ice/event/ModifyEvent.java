package ice.event;

import java.util.EventObject;

/**
 * This event is thrown when the state of a modifiable component changes.
 *   
 * 
 */
@SuppressWarnings("serial")
public class ModifyEvent extends EventObject {
	private boolean modified;
	

	/**
	 * Construct a new ModifyEvent.
	 * 
	 * @param source The source of the event
	 * @param modified The new state.
	 */
	public ModifyEvent(Object source, boolean modified) {
		super(source);
		// isModified reports this new state, not whether the state differs from before.
		this.modified = modified;
	}


	/**
	 * Determines if the state is being modified or not.
	 * @return True if the state is being modified, otherwise false.
	 */
	public boolean isModified() {
		return this.modified;
	}

}
