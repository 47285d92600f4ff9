package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * The <code>ScanGetScanDataCommand</code> command issues the <i>SCAN
 * GETSCANDATA </i> command to the ICE stack.
 * 
 * A <code>ScanGetScanDataCommand</code> populates the <code>DataSet</code>
 * associated with the <code>commandId</code> of the command that was issued.
 * <b>Clients need to be sure that the scan has been parsed
 * (parseSynchronousResponse) by the client before data can be analyzed.</b>
 * 
 * 
 */
public class ScanGetScanDataCommand extends QueuedCommand
{

    /**
     * Sent with no arguments; the data set is collected by the base parseSynchronousResponse and
     * read through getData().
     */
    private static final String command = "SCAN GETSCANDATA"; // Base command

    private long commandID = 0; // The command ID (only used for an instance
                                // command)

    /**
     * Default constructor
     * 
     * @throws NoClientAPIInstanceException
     */
    public ScanGetScanDataCommand() throws NoClientAPIInstanceException
    {
        super();
    }

    public ScanGetScanDataCommand(ClientAPI clientApiRef)
    {
        super(command, clientApiRef);
        // Still 0 here; the id is set only when the command is issued or by setCommandID.
        this.commandID = getCommandId();
        generateCommandString();
    }



    /**
     * Generates the actual command string to be sent to server. This is a
     * helper class for the ScanGetScanDataCommand
     * 
     * @return the string to be sent to the server
     */
    public synchronized String generateCommandString()
    {
        // Fixed text, so regenerating never changes the command.
        setCommandString(command);
        return command;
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
     * @return returns a string(without the command id prefix) to be added to
     *         the client api queues
     */
    public String getQueueCommandString()
    {
        return command;
    }
}
