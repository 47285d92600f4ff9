package ice.commands;

import ice.ClientAPI;
import ice.clientAPI.IceServerException;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;
import ice.communication.messageHandlers.serverExceptions.IceServerExceptionQueue;
import ice.event.communication.ResponseMessageEvent;
import ice.event.communication.ResponseMessageListener;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.util.Date;
import java.util.Random;
import java.util.Vector;

/**
 * Class representing a command that should bypass the command queue.  That is,
 * a command that will be immediately executed.
 *
 */
public class ImmediateCommand extends Command implements ResponseMessageListener{

	/**
	 * A fresh label is made on each synchronous issue.
	 */
	private String label;

	/**
	 * Constructor for an ImmediateCommand
	 * @param command String representation of the command to be run
	 */

	public ImmediateCommand(String command) throws NoClientAPIInstanceException{
		this.setCommandString(command);
	}

	public ImmediateCommand(String command, ClientAPI clientApiRef){
		super(clientApiRef);
		this.setCommandString(command);
	}

	protected ImmediateCommand() throws NoClientAPIInstanceException{
	}

	protected ImmediateCommand(ClientAPI clientApiRef){
		super(clientApiRef);
	}
	
	/**
	 * override to prevent queuing
	 * @return true if the message was sent
	 */
	@Override
	protected boolean issueAsynchronous(){
		boolean success;
		
		// Sent without an ASK label, so no reply is matched back to this command. Exception
		// listeners are removed and the collected list is dropped.
		setIssueType(IssueTypes.asynchronous);

		success = getClientApiRef().sendMessage(
					this.getCommandString());
		setIssuedTimestamp(new Date());
		IceServerExceptionQueue.removeListenerFromAll(this);
		commandExceptions = null;
		return success;
	}

	/**
	 * Run the current command synchronously.
	 * @return True if command executed successfully.
	 */
	@Override
	synchronized protected boolean issueSynchronous() throws ICEListenerListExceptionBase{
		setIssueType(IssueTypes.synchronous);
	
		// Listeners left from an earlier run are removed before the new list is made, so they
		// cannot add to it.
		IceServerExceptionQueue.removeListenerFromAll(this);
		commandExceptions = new Vector<IceServerException>();
		
		// Registered before sending. actionPerformed needs this object's lock, which is held until
		// wait() releases it, so a quick reply cannot be missed.
		getClientApiRef().addResponseMessageListener(this, this.generateLabel());
		IceServerExceptionQueue.addListenerGeneral(this);
		// The wire form is "ASK <label> <command>", for example "ASK CR42 DEVICE READ m1".
		if(! getClientApiRef().sendMessage("ASK " + this.getLabel() + " " +
					this.getCommandString())){

			setError(true);
			setResponseString("Error sending command: ASK " + this.getLabel() + " " +
								this.getCommandString());
			IceServerExceptionQueue.removeListenerFromAll(this);
			getClientApiRef().removeResponseMessageListener(this);
			return false;
		}

		try{
			setIssuedTimestamp(new Date());
			// Waits with no timeout until actionPerformed calls notifyAll.
			wait();
			IceServerExceptionQueue.removeListenerFromAll(this);
			getClientApiRef().removeResponseMessageListener(this);
		}catch(InterruptedException ie){
			// Both listeners are removed before returning false.
			setResponseString("Error: interrupted while waiting for response.");
			setError(true);
			getClientApiRef().removeResponseMessageListener(this);
			IceServerExceptionQueue.removeListenerFromAll(this);
			return false;
		}
		return true;
	}



	/**
	 * Generate a command string based on variables associated with
	 * this command.
	 * @return The newly created command string.
	 */
	@Override
	synchronized public String generateCommandString(){
		return this.getCommandString();
	}

	/**
	 * This method is not used in ImmediateCommand, only in children.
	 *
	 */
	@Override
	synchronized protected void parseSynchronousResponse(){
		return;
	}

	@Override
	protected synchronized void parseAsynchronousResponse() {
		return;
	}

	/**
	 * Run this command.
	 *
	 * In the case of an ImmediateCommand, this method will
	 * simply call runSynchronous().
	 */
	@Override
	public void run() throws ICEListenerListExceptionBase {
		// An immediate command always runs synchronously.
		runSynchronous();
	}

	/**
	 * @see ResponseMessageListener#actionPerformed(ResponseMessageEvent)
	 */
	@Override
	public synchronized void actionPerformed(ResponseMessageEvent rme) {
		// Strips the label and one separator. For example, "CR42 5.0" becomes "5.0".
		this.setResponseString(rme.getMesage().substring(rme.getLabel().length()+1));
		this.setResponseTimestamp(new Date());
		notifyAll();
	}

	protected String generateLabel(){
		Random r = new Random();
		// nextInt may be negative, as in "CR-1734". Labels are random, not checked for uniqueness.
		this.label = "CR" + String.valueOf(r.nextInt());
		return this.label;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	@Override
	public void receiveServerException(IceServerException e) {
		commandExceptions.add(e);
	}
}
