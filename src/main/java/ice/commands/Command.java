package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.IceServerException;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;
import ice.commands.exceptions.CommandException;
import ice.communication.messageHandlers.serverExceptions.IceServerExceptionQueue;
import ice.communication.messageHandlers.serverExceptions.ServerExceptionListener;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Superclass for commands
 * Deals with response related issues, including all issues related to a
 * command or response.
 *
 */
public abstract class Command implements ServerExceptionListener
{
    /**
     * Records which path the last run took; resetState clears it to null before each run sets it
     * again.
     */
    public enum IssueTypes {
        synchronous,          // Issue the command and block until the server returns
        asynchronous          // Issue the command and do not wait for the server to return
    }
 
    private String response = null;
	private boolean success = false;
	private boolean error = false;
	private String commandString = null;
	private ClientAPI clientApiRef = null;
	private Logger logger = Logger.getLogger("ICE.ClientAPI.command");
	/**
	 * Stays null unless a subclass fills it; getCommandExceptions hands back this same list, not a
	 * copy.
	 */
	protected List<IceServerException> commandExceptions = null;     // Exceptions arising from the command

	public Command(ClientAPI clientApiRef) {
		this.clientApiRef = clientApiRef;
	}

	/**
	 * Binds the command to the shared ClientAPI instance and throws if no instance exists yet.
	 */
	public Command() throws NoClientAPIInstanceException {
		this(ClientAPI.getInstance());
	}

	/**
	 * The finalize method is called by the garbage collector
	 * right before it collects the object. Commands that wait
	 * for a server response must implement the
	 * {@link ServerExceptionListener} interface, so that they
	 * can be sure not to block the client API if a wayward
	 * error comes from the server that was not statically
	 * attributable to a single command. So, it is critical
	 * that when all such commands are closed or collected,
	 * they are removed from the {@link IceServerExceptionQueue}
	 * so that the queue does not contain invalid references.
	 * So, within the finalize method, this class removes itself
	 * from the {@link IceServerExceptionQueue}.
	 */
	@Override
	public void finalize() {
		IceServerExceptionQueue.removeListenerFromAll(this);
	}


	private IssueTypes issueType = null;          // The type of issue for this command
	protected Date issuedTimestamp;               // Timestamp for when the command was sent to the server
	protected Date responseTimestamp;             // Date for when the response was received from the server
	
	public ClientAPI getClientApiRef() {
		return clientApiRef;
	}

	public boolean isSuccess() {
		return success;
	}

	protected void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isError() {
		return error;
	}

	protected void setError(boolean error) {
		this.error = error;
	}

	public String getCommandString() {
		return commandString;
	}

	protected void setCommandString(String cmd) {
		commandString = cmd;
	}


	/**
	 * Gets the response of the command.
	 * 
	 * @return The server supplied response string.
	 */
	public String getResponse() {
	    return response;
	}

	/**
	 * Constructs the command strings for the server.
	 */
	public abstract String generateCommandString();

	protected abstract void parseSynchronousResponse();

	protected abstract void parseAsynchronousResponse();

	public Date getIssuedTimestamp() {
		return issuedTimestamp;
	}

	public Date getResponseTimestamp() {
		return responseTimestamp;
	}

	protected void setIssuedTimestamp(Date d) {
		issuedTimestamp = d;
	}

	protected void setResponseTimestamp(Date d) {
		responseTimestamp = d;
	}

	/**
	 * Execute a {@link Command}. Calls {@link Command#runSynchronous()}.
	 */
	public void run() throws ICEListenerListExceptionBase
	{
		runSynchronous();
	}

	/**
	 * Synchronously issue a command I.e. send command to server then wait for response.
	 */
	public void runSynchronous() throws ICEListenerListExceptionBase
	{
		// Clearing first keeps the flags and response of an earlier run from leaking into this
		// one, so one command object can be run again.
		resetState();

		setIssueType(IssueTypes.synchronous);

		// The return value is ignored; the call refreshes the stored command string from the
		// current fields, so setters used after construction take effect.
		generateCommandString();
		// Parsing only happens when issuing reports true; otherwise the command is marked failed
		// and the response stays the empty string set by resetState.
		if (issueSynchronous()) {
			parseSynchronousResponse();
		}
		else {
			setError(true);
			setSuccess(false);
		}
	}

	/**
	 * Asynchronously issue a command. I.e. send command to server but don't wait for a response.
	 */
	public void runAsynchronous()
	{
		// Same order as the synchronous path: reset, mark the issue type, rebuild the string, then
		// issue.
		resetState();

		setIssueType(IssueTypes.asynchronous);

		generateCommandString();
		if (issueAsynchronous()) {
			parseAsynchronousResponse();
		}
		else {
			setError(true);
			setSuccess(false);
		}
	}
	
	protected void resetState() {
		setSuccess(false);
		setError(false);
		// Before the first run the response is null; after a reset it is the empty string.
		setResponseString("");
		setIssueType(null);
	}

	// Must be implemented by subclasses

	protected abstract boolean issueSynchronous() throws ICEListenerListExceptionBase;

	protected abstract boolean issueAsynchronous();

	protected void setResponseString(String response) {
		this.response = response;
	}

	public IssueTypes getIssueType() {
		return issueType;
	}

	protected void setIssueType(IssueTypes issueType) {
		this.issueType = issueType;
	}

	public List<IceServerException> getCommandExceptions() {
		return commandExceptions;
	}

	/**
	 * Executes the command, waits for it to resolve and then returns the answer.
	 * 
	 * @return The response of the command.
	 * @throws {@link IceServerException} if an {@link IceServerException} occurs internally.
	 * @throws {@link CommandException} if the command's listener list fails while running.
	 */
	public String runAndRespond() throws IceServerException, CommandException
	{
		// A failed issue does not throw here; the response is returned with isError() set, so
		// callers must check the flag.
		try {
			runSynchronous();
		} catch (ICEListenerListExceptionBase e) { 
			logger.error("Listener list error encountered while running command: "+getCommandString(), e);
			throw new CommandException(this, "Listener list error encountered", e);
		}

		return getResponse();
	}

}
