package ice.event;

import java.util.EventObject;

/**
 * This event signifies the saving of a scan.
 */
@SuppressWarnings("serial")
public class SaveScanEvent extends EventObject {
	
	String scanName;
	String scanDescription;
	
	/**
	 * Constructs the save scan event.
	 * 
	 * @param source - The source of the event
	 * @param scanName - The name choose for the scan
	 * @param scanDescr - A descriptive string for the scan
	 */
	public SaveScanEvent(Object source, String scanName, String scanDescr) {
		super(source);
		this.scanName = scanName;
		this.scanDescription = scanDescr;
	}

	/**
	 * Returns the user chosen descriptive string for the scan - may not be set by the user.
	 * @return The description of the scan.
	 */
	public String getScanDescription() {
		return scanDescription;
	}

	/**
	 * Returns the user chosen name for the scan.
	 * 
	 * @return The name of the scan.
	 */
	public String getScanName() {
		return scanName;
	}

}
