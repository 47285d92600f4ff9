package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.util.Hashtable;

/**
 * 
 * A class for command SCAN GETVAR is used to get a variable from the ICE internal scan data store. 
 * Full command is <i>SCAN GETVAR [scnvar] </i> followed by the information 
 * available in the variable.
 **/
public class ScanGetVar extends ImmediateCommand {
    
    protected static final String RESPONSE_TAG = "Transfer";

    protected String vars[];
    
    
    /**
     * generateCommandString appends another space, e.g. vars a and b give "Scan getvar  a,b".
     */
    protected static final String BASE_COMMAND_STRING = "Scan getvar ";
    
    /**
     * Results from the scan variable
     */
    protected String result;
    

    
    
    /**
     * Constructor that takes in a number of variables to get from the command.
     * 
     * @param vars
     *            A <code>String</code> array of variables
     * @throws NoClientAPIInstanceException
     */
    public ScanGetVar(String[] vars)
            throws NoClientAPIInstanceException {
        // Runs the no-argument ImmediateCommand constructor implicitly; no command string is set
        // until generateCommandString is called.
        init(vars);
    }
    
    protected ScanGetVar() throws NoClientAPIInstanceException {
        super();
    }
    
    
    protected ScanGetVar(String command, ClientAPI clientApiRef) {
    	
        super(command, clientApiRef);
    }
    
    protected ScanGetVar(String command)
    throws NoClientAPIInstanceException {
        super(command);
    }


    /**
     * Initialization method for a <code>ScanGetVar</code>.
     * 
     * @param vars
     *            The set of variables to retrieve from the <code>Scan</code>
     */
    protected void init(String[] vars) {
        // A null array becomes an empty one, so generateCommandString yields an empty command.
        if (vars == null) {
            vars = new String[] {};
        }
        result = "";
        this.vars = vars;
    }

    /**
     * Generates the actual command string to be sent to server. This is a
     * helper class for the ScanGetVar
     * 
     */
    public synchronized String generateCommandString() {
        StringBuffer commandBuffer = null;
        String commandString = null;
        
        commandBuffer = new StringBuffer("");
        
        // if there are keys then create the final key string
        if (this.vars.length > 0) {
            // With no variables nothing is appended and the command string is empty.
            commandBuffer.append(BASE_COMMAND_STRING + " ");
            for (String var : this.vars) {
                commandBuffer.append(var + ",");
            }
            // remove last comma
            commandBuffer.deleteCharAt(commandBuffer.length() - 1);
        }
        
        commandString = commandBuffer.toString();
        
        setCommandString(commandString);
        
        return commandString;
    }
    
    /**
     * Parses the input from the ICE stack. An empty response or one listing
     * all variables is treated as a failure.
     */
    @Override
    protected synchronized void parseSynchronousResponse() {
        // The base parse runs first; success and error are then overwritten below.
        super.parseSynchronousResponse();
        try {
            String response = getResponse();
            
            // An empty response or a listing of all variables counts as a failure.
            if (response == null || response.equals("")) {
                // We want to throw an exception because in this case the response is null
                // and the command failed.
                throw new Exception();
            } else if (response.startsWith("Variables")){
                // a response listing all variables and values is not a valid result
                throw new Exception();
            } else {
                setSuccess(true);
                setError(false);
            }
            
        } catch (Exception notDouble) {
            setSuccess(false);
            setError(true);
        }
    }
    
    /**
     * Parses "key=value" lines, e.g. "a=1\nb=x=y" gives {a=1, b=x=y}. Lines without "=" are
     * skipped, a later duplicate key overwrites an earlier one, and nothing is trimmed.
     */
    public Hashtable<String, String> getScanVars() {
        Hashtable<String, String> returnValue = null;
		String theResponse = null;

		returnValue = new Hashtable<String, String>();

		theResponse = this.getResponse();

		if (theResponse != null) {
			String[] lines = (String[]) null;

			lines = theResponse.split("\n");

			if((lines != null) && (lines.length > 0)) {
				String[] items = (String[]) null;

				for(String line : lines) {
					// split drops trailing empty parts, so a line "a=" yields one item and is
					// skipped.
					items = line.split("=");
					
					// rejoin values that themselves contain '='
					for(int itemsLength = items.length; itemsLength > 2; itemsLength--) {
						// Folds every part after the first back into items[1]; e.g. ["b","x","y"]
						// becomes items[1] = "x=y".
						items[(itemsLength - 2) ] += ("=" + items[(itemsLength - 1) ] );
					}
					
					if((items != null) && (items.length > 1)) {
						returnValue.put(items[0], items[1]);
					}
				}
			}
		}
    	
    	return returnValue;
    }

    public String getResult() {
        return result;
    }

    @Override
    public void run()
            throws ICEListenerListExceptionBase {
        
        super.run();
        
        
    }
}
