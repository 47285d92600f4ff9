package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.IceServerException;
import ice.clientAPI.MessageQueue;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;
import ice.communication.messageHandlers.serverExceptions.IceServerExceptionQueue;
import ice.communication.messageHandlers.serverExceptions.ServerExceptionListener;
import ice.data.DataSet;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * The QueuedCommand class is responsible for setting up the states in all
 * commands that use the ICE stack. It is used in order to avoid re-implementing
 * this logic in all commands and minimize redundancy in the control system.
 * 
 * The pre-requisite for all QueuedCommand classes are that they perform changes
 * to the internal state of the ICE server controlled computers. (Needs to use
 * the StackAdd()) interface.
 */

public class QueuedCommand extends Command {
    /**
     * Sub command object that is used to issue the StackAdd() commands and wait
     * for their responses
     */
    private StackAddCommand stackAddCmd = null;
    
    /**
     * Stores the response and error messages from the stack add command
     */
    private MessageQueue < String > responseMessageQueue = null;
    /**
     * Both queues stay null until issueSynchronous fills them, and resetState nulls them again.
     */
    private MessageQueue < String > errorMessageQueue = null;
    
    private DataSet data = null;
		
    private long commandId = 0;
    
    private Logger logger = Logger.getLogger("ICE.Commands.QueuedCommand");
    
    protected int pollingPeriod = 500;
    
	public QueuedCommand(String command, ClientAPI clientApiRef) {
		super(clientApiRef);
		setCommandString(command);
	}

	public QueuedCommand(String command)
			throws NoClientAPIInstanceException {
		super();
		setCommandString(command);
	}

	protected QueuedCommand(ClientAPI clientApiRef)
		throws NoClientAPIInstanceException{
		super(clientApiRef);
	}
	
	protected QueuedCommand() 
	throws NoClientAPIInstanceException{
		super();
	}
    
	/**
	 * Removes the first "User ...:" prefix and the first "(commandId=N)" tag, then trims; e.g.
	 * "User 3: Moving m1 1.5 (commandId=-12)" gives "Moving m1 1.5". A null response throws from
	 * Pattern.matcher.
	 */
	protected String stripResponseString(String response){
		
		Pattern userRegEx = Pattern.compile("User\\s*[^:]*:"); // The regex to remover
    	// user:
		Pattern commandIDRegEx = Pattern.compile("\\(commandId=([-+]*[0123456789]+)\\)");
    	
    	Matcher matcher = userRegEx.matcher(response);
    	String actualResponse = response;
    	
    	if(matcher.find()){
    		actualResponse = matcher.replaceFirst("");
    	}
    	matcher = userRegEx.matcher(actualResponse);
    	// remove user messages and command id messages
    	matcher = commandIDRegEx.matcher(actualResponse);
    	
    	if(matcher.find()){
    		actualResponse = matcher.replaceFirst("");
    	} 
    	
    	actualResponse = actualResponse.trim();
    	return actualResponse;
		
	}
	
	
	/**
	 * 
	 * Parses a response that consists of a
	 * single line.
	 * 
	 * @return true if response was valid and not null
	 */
	protected boolean parseOneLineResponse(){
		
		MessageQueue<String> messageQueue = getResponseMessageQueue();
		MessageQueue<String> commandMessageQueue = messageQueue.getMessagesForAbsCommandId(getCommandId());
		
		// Exactly one response line is expected; any other count fails, with the queue text as the
		// response string.
		if(messageQueue.size() != 1) {
			this.setError(true);
			this.setSuccess(false);
			this.setResponseString(commandMessageQueue.toString());
			return false;
		}
		String firstMessage = commandMessageQueue.remove();
		String responseString = this.stripResponseString(firstMessage);
		if(responseString == null){
			this.setError(true);
			this.setSuccess(false);
			this.setResponseString(commandMessageQueue.toString());
			return false;
		}
		this.setError(false);
		this.setSuccess(true);
		this.setResponseString(responseString);
		return true;
	}
	/**
	 * Issues the command to the ICE server through a stack add command
	 * without waiting for the command to finish.
	 * 
	 * @return true if the stack add command reported no error
	 */
	protected boolean issueAsynchronous(){
		
		// Creation or listener failures are logged and reported as false, with no id adopted.
		try {
			stackAddCmd = new StackAddCommand(getCommandString());
			stackAddCmd.run();
		} catch (NoClientAPIInstanceException e) {
			logger.error("Error creating new stack add command.", e);
			return false;
		} catch (ICEListenerListExceptionBase e){
			logger.error("Error creating new stack add command.", e);
			return false;
		}
		
		// The stack-add id becomes this command's id, so later lookups by id find its messages and
		// exceptions.
		setCommandId(stackAddCmd.getCommandID());
		
		// remove any exception listeners that may be set
		IceServerExceptionQueue.removeListenerFromAll(this);
		
		/* check to see if any exceptions were thrown
		 * before this listener was installed (there
		 * is a slim time frame where a server
		 * exception can be missed
		 */
		this.commandExceptions = new Vector<IceServerException>();
		
		// Exceptions that arrived before any listener was set for this id; null means none.
		List<IceServerException> existingExceptions = IceServerExceptionQueue.getReceivedExceptionsByCommandId(stackAddCmd.getCommandID());
		if(existingExceptions != null) commandExceptions.addAll(existingExceptions);
		
		// The response is what the stack add returned, not the command's later console output.
		setResponseString(stackAddCmd.getResponse());
		
		return !stackAddCmd.isError();
		
	}
    
	/**
	 * Issues the command to the ICE server through a stack add command and
	 * waits for the command to finish.
	 * This is a blocking call
	 * 
	 * @return true if the stack add command could be issued
	 */
	@Override
	protected boolean issueSynchronous(){
		
		// Same failure handling as issueAsynchronous: logged and reported as false.
		try {
			this.stackAddCmd = new StackAddCommand(getCommandString());
			stackAddCmd.run();
		} catch (NoClientAPIInstanceException e1) {
			logger.error("Error creating new stack add command", e1);
			return false;
		} catch (ICEListenerListExceptionBase e) {
			logger.error("Error creating new stack add command", e);
			return false;
		}
		setCommandId(stackAddCmd.getCommandID());
		
		// remove any exception listeners that may be set
		IceServerExceptionQueue.removeListenerFromAll(this);
		
		/* check to see if any exceptions were thrown
		 * before this listener was installed (there
		 * is a slim time frame where a server
		 * exception can be missed
		 */
		commandExceptions = new Vector<IceServerException>();
		
		
		// Blocks until the client API reports this id finished; the queues are read only after
		// that.
		getClientApiRef().waitOnCommandId(getCommandId());
		
		//make local copies of the data we need
		
		responseMessageQueue = getClientApiRef().getConsoleMessagesForAbsCommandID(getCommandId());
		errorMessageQueue = getClientApiRef().getErrorMessages(this.getCommandId());
		
		List<IceServerException> existingExceptions = IceServerExceptionQueue.getReceivedExceptionsByCommandId(getCommandId());
		if(existingExceptions != null) commandExceptions.addAll(existingExceptions);
		
		// Error messages filed under the negated id are appended too, e.g. id 12 also collects
		// those for -12.
		MessageQueue<String> errorMessagesAfterRun = getClientApiRef().getErrorMessages(this.getCommandId() * -1);
		if(errorMessagesAfterRun != null) errorMessageQueue.addAll(errorMessagesAfterRun);
		
		// True once the wait returns; server errors are judged later in parseSynchronousResponse.
		return true;
	}

	@Override
	public String generateCommandString() {
		// Does nothing
		return getCommandString();
	}
	
	
	/**
	 * Collects the data set for the command and sets the error, success and
	 * response string from the error and response message queues.
	 */
	@Override
	protected void parseSynchronousResponse() {
		
		// Requires a prior issueSynchronous call, since stackAddCmd and the queues are null until
		// then.
		this.data = getClientApiRef().getDataSetByCommandId(stackAddCmd.getCommandID());
		
		// Any error message marks an error, and success is not updated; the response string then
		// holds both queues.
		if(!errorMessageQueue.isEmpty()){
			setError(true);
			setResponseString("ERRORS: \n" + errorMessageQueue.toString() + "\nRESPONSE: \n" + responseMessageQueue.toString());
			return;
		}
		setSuccess(stackAddCmd.isSuccess());
		this.setResponseString(responseMessageQueue.toString());
	}
	
	@Override
	protected void parseAsynchronousResponse(){
		
		//get properties from stack add
		setSuccess(stackAddCmd.isSuccess());
	}
	
	/**
	 * Resets the response data of this command, including the data set, the
	 * message queues and the sub stack add command.
	 */
	protected void resetState(){
		// Clears everything an issue call filled, so the next issue starts without old data.
		super.resetState();
		data = null;
		errorMessageQueue = null;
		responseMessageQueue = null;
		stackAddCmd = null;
	}
    
	
	protected MessageQueue<String> getErrorMessageQueue() {
		return errorMessageQueue;
	}
 
	protected MessageQueue<java.lang.String> getResponseMessageQueue() {
			return responseMessageQueue;
	}

	
	public DataSet getData() {
		return data;
	}


	public long getCommandId() {
		return commandId;
	}

	/**
	 * Sets the command id to the same as the sub stack add command
	 * @param commandId
	 */
	protected void setCommandId(long commandId) {
		this.commandId = commandId;
	}

	public int getPollingPeriod() {
		return pollingPeriod;
	}

	public void setPollingPeriod(int pollingPeriod) {
		this.pollingPeriod = pollingPeriod;
	}

	/**
	 * Adds a server exception to the commandExceptions list.
	 */
	public void receiveServerException(IceServerException e) {
		// Appends to the list created at the last issue call.
		commandExceptions.add(e);
	}
	
    public boolean registerCommandExceptionListener(ServerExceptionListener sl){
    	// Only a positive id is registered; the id is 0 until the command has been issued.
    	if(this.getCommandId()>0){
    		IceServerExceptionQueue.addListenerByCommandId(sl, this.getCommandId());
    		return true;
    	}else {
			return false;
		}
    }
    
    /**
     * Removes the given listener from the exceptions for this command id
     * @param sl the listener to remove
     * @return the result of the removal
     */
    public boolean removeCommandListener(ServerExceptionListener sl){
    	return IceServerExceptionQueue.removeListenerByCommandId(sl, this.getCommandId());
    }
    
    public void listenForServerExceptionsByCommandId(){
    	IceServerExceptionQueue.addListenerByCommandId(this, this.getCommandId());
    }
    
    public boolean stopListeningForServerExceptionsByCommandId(){
     	return IceServerExceptionQueue.removeListenerByCommandId(this, this.getCommandId());
     }
    
    /**
     * Keyed by the absolute command id, unlike listenForServerExceptionsByCommandId.
     */
    public void listenForServerExceptionsByAbsCommandId(){
    	IceServerExceptionQueue.addListenerByAbsCommandId(this, this.getCommandId());
    }
    
    public boolean stopListeningForServerExceptionsByAbsCommandId(){
    	return IceServerExceptionQueue.removeListenerByAbsCommandId(this, this.getCommandId());
    }
    
    public boolean stopListeningForServerExceptions()
    {
    	return IceServerExceptionQueue.removeListenerFromAll(this);
    }
}
