package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * This class implements the SCAN DESCRTOLIST command.
 *
 */
public class ScanDescrToListCommand extends QueuedCommand{

	private static final String command = "SCAN DESCRTOLIST "; // Base command
	
	private String scanName = null; // The name of the scan to be put into the list
	private String scanDescription = null; // The description/description file name
	
	private long commandID = 0;	// The command ID (only used for an instance command)

	/**
	 * Default constructor
	 * @throws NoClientAPIInstanceException 
	 */
	public ScanDescrToListCommand() throws NoClientAPIInstanceException
	{
		super();
	}
	
    /**
     * Creates a new scanDescrToList command
     *
     * @param scanFileName Name of the descriptor
     * @param scanDescription the description/description file name
	 * @throws NoClientAPIInstanceException 
     */
	public ScanDescrToListCommand(String scanFileName, String scanDescription) throws NoClientAPIInstanceException
	{
		// The string given to super is rebuilt from the same fields by generateCommandString
		// below.
		super(command + scanFileName + " " + scanDescription);
		this.scanName = scanFileName;
		this.scanDescription = scanDescription;

		// Still 0 here, because the base id is only set when the command is issued.
		this.commandID = getCommandId();
		
		generateCommandString();
	}
	
	/**
	 * Creates a new ScanDescrToListCommand
	 * 
	 * @param scanFileName
	 * @param scanDescription
	 * @param clientApiRef
	 */
	public ScanDescrToListCommand(String scanFileName, String scanDescription, ClientAPI clientApiRef)
	{
		super(command + scanFileName + " " + scanDescription, clientApiRef);
		this.scanName = scanFileName;
		this.scanDescription = scanDescription;

		this.commandID = getCommandId();
		
		generateCommandString();
	}
    
	public  synchronized String generateCommandString() 
	{
		// E.g. scan s1 with description d.txt gives "SCAN DESCRTOLIST s1 d.txt"; null fields are
		// written as the text "null".
		setCommandString(command + scanName + " " + scanDescription);
		return command + scanName + " " + scanDescription;
	}
	
	/**
	 * Returns the name of scan descriptor
	 *
	 * @return The name of the scan descriptor
	 */
	public String getScanFileName()
	{
		return scanName;
	}
	
	/**
	 * sets the name of scan descriptor
	 * 
	 * @param scanFileName
	 *            name of the scan descriptor
	 */
	public void setScanFileName(String scanFileName)
	{
		// Regenerates so the command string uses the new scan name.
		this.scanName = scanFileName;
		generateCommandString();
	}

	/**
	 * gets the description for the scan descriptor
	 * 
	 * @return description
	 */
	public String getScanDescription()
	{
		return scanDescription;
	}

	/**
	 * sets the description for the scan descriptor
	 * 
	 * @param scanDescription
	 */
	public void setScanDescription(String scanDescription)
	{
		// Regenerates so the command string uses the new description.
		this.scanDescription = scanDescription;
		generateCommandString();
	}


	/**
	 * Sets the command ID that uniquely refers to this command if and only if
	 * this command is used as an instance command in the ClientAPI
	 * 
	 * @param id
	 *            The ID to apply to this instance
	 */
	public void setCommandID(long id)
	{
		commandID = id;
		setCommandId(id);
		generateCommandString();
		
	}

	/**
	 * 
	 * @return returns a string(without the command id prefix) to be added to the
	 *         client api queues
	 */
	public String getQueueCommandString()
	{
		// Same text that generateCommandString produces.
		return command + scanName + " " + scanDescription;
	}
}
