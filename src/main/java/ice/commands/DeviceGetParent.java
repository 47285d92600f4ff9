/*
 * Builds a "Device GetParent <device>" request, runs it as an immediate command and sorts the
 * server's one-line reply into one of five result kinds. parseSynchronousResponse checks the reply
 * in order: error prefix, then either device-not-found prefix, then an exact "None", and otherwise
 * treats the trimmed reply as the parent name. Each branch sets the error flag, success flag,
 * parent name and resultType together, so a rerun never keeps a stale name. runAndRespond runs the
 * command synchronously, returns the stored name and turns listener-list failures into a logged
 * CommandException.
 */
package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.IceServerException;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;
import ice.commands.exceptions.CommandException;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import org.apache.log4j.Logger;

/**
 * Asks the server for the parent of a device.
 */
public class DeviceGetParent extends ImmediateCommand { 

	/**
	 * The trailing space separates the verb from the device name, giving for example "Device
	 * GetParent stage1".
	 */
	private static final String CMD_TXT = "Device GetParent ";
	
	//Error response string definitions:
	static final String NO_DEVICEERROR_MSG_LEGACY = "'NoneType' object has no attribute 'getParent'";
	/**
	 * Matched as a prefix, as is the legacy message above, so extra text after it is ignored.
	 */
	static final String NO_DEVICEERROR_MSG = "Part not found";
	static final String ERROR_MSG = "Error finding parent";
	
	/**
	 * Compared with equals, not as a prefix, so only a reply of exactly "None" counts as no
	 * parent.
	 */
	static final String NO_PARENT_RESPONSE = "None";

	public enum GetParentResultTypes{NOTRUN, PARENTFOUND, NOPARENT, DEVICENOTFOUND, ERROR}

	/**
	 * Holds NOTRUN until a reply is parsed, which lets callers tell an unrun command apart from
	 * one that failed.
	 */
	public GetParentResultTypes resultType = GetParentResultTypes.NOTRUN;
	private String deviceParentName = null;

	/**
	 * @throws NoClientAPIInstanceException 
	 */
	public DeviceGetParent(String deviceName) throws NoClientAPIInstanceException {
		super(CMD_TXT+deviceName);
	}

	public DeviceGetParent(String deviceName, ClientAPI clientApiRef){
		super(CMD_TXT+deviceName, clientApiRef);
	}

	/* (non-Javadoc)
	 * @see ice.commands.ImmediateCommand#parseSynchronousResponse()
	 */
	@Override
	synchronized protected void parseSynchronousResponse() {
		String cmdResponse = getResponse();

		if (cmdResponse.startsWith(ERROR_MSG)){
			this.setError(true);
			this.setSuccess(false);
			deviceParentName = null;
			resultType = GetParentResultTypes.ERROR;
		}
		else if (cmdResponse.startsWith(NO_DEVICEERROR_MSG) || cmdResponse.startsWith(NO_DEVICEERROR_MSG_LEGACY)){
			this.setError(true);
			this.setSuccess(false);
			deviceParentName = null;
			resultType = GetParentResultTypes.DEVICENOTFOUND;
		}
		else if(cmdResponse.equals(NO_PARENT_RESPONSE)){
			this.setError(false);
			this.setSuccess(false);	//there is no parent name, which is a valid case
			deviceParentName = null;
			resultType = GetParentResultTypes.NOPARENT;
		}
		else{
			this.setError(false);
			this.setSuccess(true);
			// Trimming removes surrounding whitespace, so a reply of "table\n" stores "table".
			deviceParentName = cmdResponse.trim();
			resultType = GetParentResultTypes.PARENTFOUND;
		}
	}
	
	/**
	 * method to return the name of the parent device, or null if there is no parent
	 * or the command failed
	 * @return the parent name or null
	 */
	public String getDeviceParentName(){ 
		return deviceParentName;
	}

	/**
	 * Returns null for NOPARENT, DEVICENOTFOUND and ERROR alike, so callers need getResultType to
	 * tell these cases apart.
	 */
	@Override
	public String runAndRespond() throws IceServerException, CommandException {
		String returnValue = null;

		try{			
			this.runSynchronous();
			returnValue = getDeviceParentName();
		}catch(ICEListenerListExceptionBase e){
			returnValue = null;
			Logger errorLogger = Logger.getLogger("ErrorLogger");
			errorLogger.error("DeviceGetParent "+e);
			throw new CommandException(this, "ICEListListener error encountered.", e);
		}
		return returnValue;
	}

	public GetParentResultTypes getResultType() {
		return resultType;
	}

}
