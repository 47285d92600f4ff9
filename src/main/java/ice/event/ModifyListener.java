package ice.event;

/**
 * Listener that can be used to monitor the modified state of a modifiable object.
 */
public interface ModifyListener {

	/**
	 * Describes the state of the object (modified or not?).
	 * 
	 * @param evt The event thrown at the change of state (modified or not).
	 */
	public void stateModified(ModifyEvent evt);
}
