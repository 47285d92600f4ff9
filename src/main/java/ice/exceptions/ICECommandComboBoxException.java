/*
 * Checked exception built only from a message, which is passed to ICEBaseException.
 */
package ice.exceptions;

public class ICECommandComboBoxException extends ICEBaseException {
	
	public ICECommandComboBoxException(String arg0) {
		super(arg0);
	}
}
