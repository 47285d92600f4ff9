package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * A class for the command SCAN GETRUNNINGSCAN. Used to get the name of the scan
 * currently running on the server. The full command is <i>SCAN
 * GETRUNNINGSCAN </i> followed by an optional response.
 * 
 **/
public class ScanGetRunningScanCommand extends ImmediateCommand
{

    private static final String command = "SCAN GETRUNNINGSCAN"; // Base command

    // The error/response from the server
    private static final String noScanDescription = "No scan is currently running.";
    /**
     * Matched with contains, so the scan name may follow this prefix.
     */
    private static final String scanDescription = "Current running scan: ";

    /**
     * Default constructor
     * 
     * @throws NoClientAPIInstanceException
     */
    public ScanGetRunningScanCommand() throws NoClientAPIInstanceException
    {
        super();
    }

    /**
     * Unlike the default constructor, this one sets the command string.
     */
    public ScanGetRunningScanCommand(ClientAPI clientApiRef)
    {
        super(clientApiRef);
        generateCommandString();
    }


    /**
     * Generates the actual command string to be sent to server. This is a
     * helper class for the ScanGetRunningScanCommand
     * 
     * @return the string to be sent to the server
     */
    public synchronized String generateCommandString()
    {
        setCommandString(command);
        return command;
    }

    /**
     * Parses the input from the ICE stack. Success is set to false when no
     * scan is running and to true when a running scan is reported.
     */
    @Override
    protected synchronized void parseSynchronousResponse()
    {
        String response = getResponse();
        // Only an exact match counts as no scan running; a response matching neither text leaves
        // success and error as they were.
        if (response.equals(noScanDescription))
        {
            setSuccess(false);
        }
        else if (response.contains(scanDescription))
        {
            setSuccess(true);
            setError(false);
        }
        return;
    }

    /**
     * Gets the basic command which should be issued via the ICE stack
     * 
     * @return String which can be issued to the ICE stack
     */
    public String getImmediateCommandString()
    {
        return command;
    }

}
