package ice.event;

/**
 * This event listener comes packaged with SaveScanEvent for listening for user interaction with a scan and saving it.
 * 
 */
public interface SaveScanListener {
	
	/**
	 * Called once per saved scan with its chosen name and description.
	 */
	public void scanSaved(SaveScanEvent evt);

}
