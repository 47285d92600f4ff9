/*
 * Single callback, nameChanged, receiving a NameChangeEvent; it does not extend ICEListener.
 */
package ice.event;

public interface NameChangeListener {
	
	public void nameChanged(NameChangeEvent e);

}
