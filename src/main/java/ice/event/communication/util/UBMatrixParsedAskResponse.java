package ice.event.communication.util;

import ice.util.ICEListenerList.ICEEvent;

/**
 * This class is used to provide a useful message data type
 * for the responses to UB matrix commands. Basically conveying
 * the original command and word on any error condition within
 * the return of the command. And then the actual response
 */
public class UBMatrixParsedAskResponse extends ICEEvent {

	public static final String SEPERATOR_TOKEN = ":";
	private final static int UBMATRIX_ASK_CMD_RESPONSE_INDEX = 0;
	private final static int COMMAND_INDEX  = 1;
	private final static int META_DATA_INDEX = 2;
	private final static int RESPONSE_STRING_INDEX = 3;

	// passing through the source
	public UBMatrixParsedAskResponse (Object source) {
		super(source);
	}
	
	UBMatrixAskCommandEnums theCommand=null;
	String theResponse=null;
	String metaData=null;
	boolean errorCondition=false;

	public UBMatrixAskCommandEnums getTheCommand() {
		return theCommand;
	}

	private void setTheCommand(UBMatrixAskCommandEnums theCommand) {
		this.theCommand = theCommand;
	}

	public String getTheResponse() {
		return theResponse;
	}

	private void setTheResponse(String theResponse) {
		this.theResponse = theResponse;
	}

	public String getMetaData() {
		return metaData;
	}

	private void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	public boolean isErrorCondition() {
		return errorCondition;
	}

	private void setErrorCondition(boolean errorCondition) {
		this.errorCondition = errorCondition;
	}
	
	/**
	 * Expects tag:COMMAND:metaData:response. "ub-matrix-cmd-response:PRINT_UB::Cannot x" gives
	 * PRINT_UB, empty metadata and response "Cannot x". Fewer than four fields throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static UBMatrixParsedAskResponse parseAskResponseString(Object source, String response) {

		UBMatrixParsedAskResponse theResponse=null;
		String [] responseItems=null;
		String tempString=null;
		UBMatrixAskCommandEnums theEnum=null;
		boolean errorCondition=false;

		theResponse = new UBMatrixParsedAskResponse(source);

		responseItems = response.split(SEPERATOR_TOKEN, RESPONSE_STRING_INDEX + 1);

		// Must match an enum name exactly, including case, or valueOf throws
		// IllegalArgumentException.
		tempString = responseItems[1];
		theEnum = UBMatrixAskCommandEnums.valueOf(tempString);
		theResponse.setTheCommand(theEnum);

		tempString = responseItems[2];
		theResponse.setMetaData(tempString);

		// Any text after a further colon is kept as part of the response.
		tempString = responseItems[3];
		theResponse.setTheResponse(tempString);

		errorCondition = checkForErrorInAskResponse(tempString);
		theResponse.setErrorCondition(errorCondition);

		return theResponse;
	}

	/**
	 * Only these two prefixes count as errors, and both are compared case-sensitively.
	 */
	protected static boolean checkForErrorInAskResponse(String theResponse) {

		boolean errorFound = false;

		if( theResponse.startsWith("Cannot") ) {
			errorFound=true;
		}
		if( theResponse.startsWith("No peak set with ID") ) {
			errorFound=true;
		}

		return errorFound;
	}

}
