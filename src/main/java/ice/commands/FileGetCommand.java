package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;

/**
 * Class for issuing a File Get command to the server.
 *
 */
public class FileGetCommand extends ImmediateCommand{
	protected static final String BASE_COMMAND_STRING = "File Get ";
	protected static final String RESPONSE_TAG = "Transfer";
		
	protected String magicWord = null;
	protected String fileName = null;
	protected String result = null;
	
	/**
	 * Constructor for generating a FileGetCommand.
	 * @param magicWord is used to navigate to where the desired file resides.  Magic Words
	 * are predefined shortcuts to certain locations on the server.
	 * @param fileName  is a String indicating the name of the file to be read from.
	 */
	public FileGetCommand(String magicWord, String fileName) throws NoClientAPIInstanceException{
		// This constructor only stores the fields. The command string is set when
		// generateCommandString is called.
		init(magicWord, fileName);
	}

	protected FileGetCommand(String magicWord, String fileName, ClientAPI clientApiRef){
		super(clientApiRef);
		init(magicWord, fileName);
	}

	protected FileGetCommand() throws NoClientAPIInstanceException{}

	protected FileGetCommand(ClientAPI clientApiRef){
		super(clientApiRef);
	}

	protected FileGetCommand(String command, ClientAPI clientApiRef){
		super(command, clientApiRef);
	}

	protected FileGetCommand(String command) throws NoClientAPIInstanceException{super(command);}

	/**
	 * Null inputs become empty strings, so "null" never appears in the command string.
	 */
	protected void init(String magicWord, String fileName) {
		if(magicWord == null){
			this.magicWord = "";
		}
		else{
			this.magicWord = magicWord;
		}

		if(fileName == null){
			this.fileName = "";
		}
		else{
			this.fileName = fileName;
		}
	}
	
	
	/**
	 * Generate command string based on variables associated with
	 * the command.  This method may either be called internally at
	 * the appropriate times, or may be exposed externally.
	 * @return Generated command string.
	 */
	@Override
	synchronized public String generateCommandString(){
		String commandString = BASE_COMMAND_STRING;

		// The "word:" prefix is added only for a non-empty magic word. For example, "logs" and
		// "a.txt" give "File Get logs:a.txt", and an empty word gives "File Get a.txt".
		if(magicWord != null && ! magicWord.equals("")){
			commandString += magicWord + ":";
		}
		commandString += fileName;
		setCommandString(commandString);
		return commandString;
	}


	/**
	 * Parse the response to this command.  Set this.result, this.success and this.error
	 * accordingly.
	 */
	@Override
	synchronized protected void parseSynchronousResponse(){
		try{
			String response = getResponse();
			String limits = null;
			int charSpaceIndex = 0;
			boolean success = false;

			// Trimmed first so that leading whitespace cannot hide the tag.
			response = response.trim();
			success = response.startsWith(RESPONSE_TAG);

			if(success){
				//the result is everything after the second space
				result = response.substring(response.indexOf(" ")+1);
				result = result.substring(result.indexOf(" ")+1);
				setSuccess(true);
				setError(false);
			}
			else{
				// On failure the raw reply is kept as the result.
				result = response;
				setSuccess(false);
				setError(true);
			}
		}catch(Exception notDouble){
			setSuccess(false);
			setError(true);
		}
	}

	/**
	 * @return the result
	 */
	public String getResult() {
		return result;
	}
}
