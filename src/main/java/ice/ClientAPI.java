/*
 * Singleton adaptor over the controller's communication manager that registers itself for client,
 * broadcast, error, data, status, response, send and connection events, keeps recent messages of
 * each kind in bounded queues, and turns the server's asynchronous replies into blocking calls.
 * getInstance either opens a new connection for a user and host or attaches to a controller that
 * is already connected, and close detaches and disconnects the shared instance.
 * synchronousAskCommand registers a CommandResponse, sends a labelled ASK and waits until
 * actionPerformed(ResponseMessageEvent) matches the label. synchronousCommand builds on it by
 * adding to the server stack and polling until the id leaves it. receiveConnectionEvent retries
 * failed connections unless the instance was attached to an active client.
 */
package ice;

import ice.clientAPI.CommandResponse;
import ice.clientAPI.MessageQueue;
import ice.clientAPI.exceptions.InconsistentClientApiInstanceException;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;
import ice.commands.MoveCommand;
import ice.data.DataSet;
import ice.data.Server;
import ice.data.tas.bt7.Instrument;
import ice.event.SendEvent;
import ice.event.SendListener;
import ice.event.communication.BroadcastMessageEvent;
import ice.event.communication.BroadcastMessageListener;
import ice.event.communication.ClientMessageEvent;
import ice.event.communication.ClientMessageListener;
import ice.event.communication.ConnectionEvent;
import ice.event.communication.ConnectionListener;
import ice.event.communication.DataMessageEvent;
import ice.event.communication.DataMessageListener;
import ice.event.communication.ErrorMessageEvent;
import ice.event.communication.ErrorMessageListener;
import ice.event.communication.ResponseMessageEvent;
import ice.event.communication.ResponseMessageListener;
import ice.event.communication.StatusChangeEvent;
import ice.event.communication.StatusChangeListener;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Logger;

public class ClientAPI  implements ClientMessageListener, BroadcastMessageListener, 
	SendListener, ErrorMessageListener, StatusChangeListener,DataMessageListener, ConnectionListener, ResponseMessageListener{
	
	//variables
	protected Controller controller;
	private static Logger logger = Logger.getLogger("Ice.Adaptor");
	
	/**
	 * The shared instance handed out by both getInstance methods; close resets it to null so the
	 * next getInstance builds a fresh one.
	 */
	private static ClientAPI currentInstance = null;
	/**
	 * Server used by the connecting constructor and by the connection retries; stays null for an
	 * instance attached through the controller, so getInstance(user, host) then returns that
	 * instance for any pair.
	 */
	private static Server currServer = null;
	
	//Connection Handling
	private int maxConnectionTries = 5;
	/**
	 * Counted against maxConnectionTries with a pre-increment: with 5, failures 1 to 4 each
	 * trigger a retry and the fifth failure ends the process.
	 */
	private int connectionTries = 0; 
	/**
	 * Counted only on RECONNECTION_FAILURE; with maxReconnectionTries at 5, five retries are made
	 * before failures are only logged.
	 */
	private int reconnectionTries = 0;
	private int maxReconnectionTries = 5;

	
	// information from the server
	protected Instrument.State lastKnownStatus = Instrument.State.unknown;
	/**
	 * These status fields are overwritten by every statusChanged call.
	 */
	protected String instrumentName = "";
	protected int scanPoint = 1;
	protected float scanProgress = -1;
	protected int totalScanPoints = -1;
	protected Date lastStatusReceivedTime;
	
	/**
	 * True when attached to an already running client, and set again by close; while true,
	 * receiveConnectionEvent records the state but never retries or exits.
	 */
	private boolean clientActive = false;
	
	protected ConnectionEvent.ConnectionState connectionStatus = ConnectionEvent.ConnectionState.PRE_CONNECTION;
	
	//Command completion
	private static final long defaultCommandWaitTimeout=15*1000;// 15 seconds
	/**
	 * Pending ask replies, guarded by this object's monitor; entries are added before sending and
	 * removed when a matching reply arrives or the wait fails.
	 */
	protected ArrayList<CommandResponse> commandsWaitingForResponse=new ArrayList<CommandResponse>();
	
	//Message queues	
	public static final int DEFAULT_MAX_QUEUE_LENGTH=50;
	private int maxClientMessageQueueLength=DEFAULT_MAX_QUEUE_LENGTH;
	
	public int getMaxClientMessageQueueLength(){
		return maxClientMessageQueueLength;
	}
	
	/**
	 * Every queue drops its oldest entry before adding once remainingCapacity reaches zero, so
	 * each holds at most the last entries of its kind; the console queue mixes client, broadcast
	 * and error messages in arrival order.
	 */
	protected MessageQueue<String> clientMessageQueue=
		new MessageQueue<String>(DEFAULT_MAX_QUEUE_LENGTH);
	protected MessageQueue<String> broadcastMessageQueue=
		new MessageQueue<String>(DEFAULT_MAX_QUEUE_LENGTH);
	protected MessageQueue<String> errorMessageQueue =
		new MessageQueue<String>(DEFAULT_MAX_QUEUE_LENGTH);
	protected MessageQueue<DataMessageEvent> dataMessageQueue =
		 new MessageQueue<DataMessageEvent>(DEFAULT_MAX_QUEUE_LENGTH);
	protected MessageQueue<StatusChangeEvent> statusMessageQueue =
		 new MessageQueue<StatusChangeEvent>(DEFAULT_MAX_QUEUE_LENGTH);
	
	protected MessageQueue<String> sentMessageQueue =
		new MessageQueue<String>(DEFAULT_MAX_QUEUE_LENGTH);
	protected MessageQueue<String> consoleMessageQueue=
		new MessageQueue<String>(DEFAULT_MAX_QUEUE_LENGTH);
	
	//Methods
	private ClientAPI(String user, String serverHost){
		// Stored statically before connecting so the retries in receiveConnectionEvent reconnect
		// to the same server.
		currServer = new Server(user, serverHost);
		controller = Controller.getReference();
		
		try{
			
			// An IOException here is swallowed and the connection is still attempted without
			// client properties.
			Global.init(controller.getInstrument().getName());
			
		}catch (IOException ioe){
			//do nothing, client properties were not initialized
		}
		
		// The connection listener is added before connectToServer so the outcome of this first
		// attempt can reach receiveConnectionEvent.
		controller.getCommMgr().addConnectionListener(this);
		controller.getCommMgr().connectToServer(currServer);
		
		// If one add throws, the listeners after it in this block are not registered; the error is
		// only logged and construction goes on.
		try {
			controller.getCommMgr().addClientListener(this);
			controller.getCommMgr().addMessageListener(this);
			controller.getCommMgr().addErrorListener(this);
			controller.getCommMgr().addDataMessageListener(this);
			controller.getCommMgr().addStatusListener(this);
			controller.getCommMgr().addResponseMessageListener(this);
			controller.getCommMgr().addSendListener(this);
		} catch (ICEListenerListExceptionBase e) {
			logger.error("ClientAPI could not add listener "+e);
		}
	}
	
	/**
	 * Attach path: no Global.init, no new connection, and no connection listener, since
	 * clientActive disables retries anyway.
	 */
	private ClientAPI(Controller controllerInst) {
		clientActive = true;
		controller = controllerInst;
		
		try {
			controller.getCommMgr().addClientListener(this);
			controller.getCommMgr().addMessageListener(this);
			controller.getCommMgr().addErrorListener(this);
			controller.getCommMgr().addDataMessageListener(this);
			controller.getCommMgr().addStatusListener(this);
			controller.getCommMgr().addResponseMessageListener(this);
			controller.getCommMgr().addSendListener(this);
		} catch (ICEListenerListExceptionBase e) {
			logger.error("ClientAPI could not add listener " + e);
		}
	}
	
	public static ClientAPI getInstance(String user, String serverHost)
		throws InconsistentClientApiInstanceException {
		// Built only to compare user and host with the current server.
		Server server = new Server(user, serverHost);
		if(currentInstance == null) {
			currentInstance=new ClientAPI(user, serverHost);
			return currentInstance;
		}
		else {
			// The same user and host, or an instance attached without a known server, return the
			// existing instance. Any other pair throws instead of switching servers.
			if(currServer != null && currServer.compareTo(server)!=0) {
				throw new InconsistentClientApiInstanceException(currServer.getName(),
						currServer.getAddress(), user, serverHost);
			}
			else {
				return currentInstance;
			}
		}
	}
	
	/**
	 * For the ICE client. Only available once the controller is connected.
	 */
	public static ClientAPI getInstance() 
		throws NoClientAPIInstanceException {
		if(currentInstance != null) {
			return currentInstance;
		}
		else {
			// A new instance is created only when the controller is already connected; otherwise
			// the caller gets NoClientAPIInstanceException.
			Controller controllerInst = Controller.getReference();
			if(controllerInst.getCommMgr().isConnected()) {
				currentInstance = new ClientAPI(controllerInst);
				return currentInstance;
			}
			else {
				throw new NoClientAPIInstanceException();
			}
		}
	}

	/**
	 * Removes the seven message listeners, disconnects, stops the send manager and destroys the
	 * Instrument singleton; the static fields are reset even when no instance exists.
	 */
	public static void close(){
		if(currentInstance != null){
			try {
				currentInstance.controller.getCommMgr().removeErrorListener(currentInstance);
				currentInstance.controller.getCommMgr().removeMessageListener(currentInstance);
				currentInstance.controller.getCommMgr().removeResponseMessageListener(currentInstance);
				currentInstance.controller.getCommMgr().removeDataMessageListener(currentInstance);
				currentInstance.controller.getCommMgr().removeSendListener(currentInstance);
				currentInstance.controller.getCommMgr().removeStatusListener(currentInstance);
				currentInstance.controller.getCommMgr().removeClientListener(currentInstance);
			} catch (ICEListenerListExceptionBase e) {
				logger.error("Error removing message listeners from closed ClientAPI",e);
			}
			currentInstance.controller.getCommMgr().disconnect();
			currentInstance.controller.getSendManager().stopRunning();
			Instrument.destroyInstance();
			currentInstance.connectionStatus = ConnectionEvent.ConnectionState.LOST_CONNECTION;
			// it stays a connection listener (there is no remove); stop its retry logic
			currentInstance.clientActive = true;
			// After this the old reference is unusable: any method that reaches controller throws
			// NullPointerException.
			currentInstance.controller = null;
		}
		currServer = null;
		currentInstance = null;
	}
	
	@Override
	protected void finalize() {
		// When this object is still the shared instance, close performs the full detach and
		// disconnect.
		if(this == currentInstance) {
			close();
		}
		try {
			controller.getCommMgr().removeErrorListener(this);
			controller.getCommMgr().removeMessageListener(this);
			controller.getCommMgr().removeResponseMessageListener(this);
			controller.getCommMgr().removeDataMessageListener(this);
			controller.getCommMgr().removeSendListener(this);
			controller.getCommMgr().removeStatusListener(this);
			controller.getCommMgr().removeClientListener(this);
		} catch (ICEListenerListExceptionBase e) {
			logger.error("Error removing message listeners from finalized ClientAPI",e);
		}
	}
	
	/**
	 * Wait for connection to be established.
	 * @throws InterruptedException
	 */
	public synchronized void waitForConnection() 
		throws InterruptedException {
		// Rechecks the connection every second; a successful connection event also wakes it early
		// through notifyAll, since wait releases this monitor.
		while(!controller.getCommMgr().isConnected()) {
			this.wait(1000);
		}
		return;
	}
	
	/**
	 * Wait for connection to be established.
	 * @return true if connection was created, false if otherwise
	 */
	public synchronized boolean waitForConnection(long timeout) {
		try{
			// Waits once for up to timeout milliseconds, returning early on the notifyAll from a
			// connection success; with a timeout of 0 Object.wait blocks until notified.
			this.wait(timeout);
		}catch (InterruptedException ie){
			return false;
		}
		return controller.getCommMgr().isConnected();
	}
	
	/**************************************************************************
	 * Listener section
	 **************************************************************************/
	//Client message
	public void actionPerformed(ClientMessageEvent ce) {
		// Client messages go to both the client queue and the console queue.
		if (clientMessageQueue.remainingCapacity()==0)
			clientMessageQueue.poll();
		
		clientMessageQueue.add(ce.getData());
		
		if (consoleMessageQueue.remainingCapacity()==0)
			consoleMessageQueue.poll();
		consoleMessageQueue.add(ce.getData());
	}
	
	//Broadcast
	public void actionPerformed(BroadcastMessageEvent me) {
		// Broadcast messages are kept both in their own queue and in the console queue.
		if (broadcastMessageQueue.remainingCapacity()==0)
			broadcastMessageQueue.poll();// remove first item
		if (consoleMessageQueue.remainingCapacity()==0)
			consoleMessageQueue.poll();// remove first item
		consoleMessageQueue.add(me.getData());
		broadcastMessageQueue.add(me.getData());
	}
	
	//Messages sent to server
	public void actionPerformed(SendEvent se) {
		// Records outgoing messages reported by the send manager.
		if (sentMessageQueue.remainingCapacity()==0)
			sentMessageQueue.poll();// remove first item
		
		sentMessageQueue.add(se.getMessage());
	}
	
	//Error
	public void actionPerformed(ErrorMessageEvent ee) {
		// Errors are also copied to the console queue, so the console shows them in order with
		// other output.
		if (errorMessageQueue.remainingCapacity()==0)
			errorMessageQueue.poll();// remove first item
		errorMessageQueue.add(ee.getMessage());
		
		if (consoleMessageQueue.remainingCapacity()==0)
			consoleMessageQueue.poll();// remove first item
		consoleMessageQueue.add(ee.getMessage());
	}
	
	//status change
	public void statusChanged(StatusChangeEvent ce) {
		// Besides queuing the event, copies its state, scan point, progress, instrument name, time
		// and total points into the fields returned by getLastStatusReceivedTime and friends.
		if (statusMessageQueue.remainingCapacity()==0)
			statusMessageQueue.poll();
		
		statusMessageQueue.add(ce);
		
		lastKnownStatus = ce.getState();
		scanPoint = ce.getScanPoint();
		scanProgress = ce.getScanProgress();
		instrumentName = ce.getInstrumentName();
		lastStatusReceivedTime = ce.getTime();
		totalScanPoints= ce.getTotalScanPoints();
	}
	
	//messages logging
	public void actionPerformed(DataMessageEvent de) {
		if (dataMessageQueue.remainingCapacity()==0)
			dataMessageQueue.poll();
		
		dataMessageQueue.add(de);
	}
	
	/**
	 * Send a message to the server.
	 * @param message
	 * @return false if there was an exception associated with the write operation
	 */
	public boolean sendMessage(String message){
		// Only an IOException becomes false; any other exception from the communication manager
		// propagates.
		try{
			controller.getCommMgr().sendMessage(message);
		}catch (IOException ioe){
			return false;
		}
		return true; 
	}
	
	/**
	 * Synchronized, so the retry sleeps below hold this monitor and delay waitForConnection,
	 * synchronousAskCommand's registration and response matching until they finish.
	 */
	public synchronized void receiveConnectionEvent(ConnectionEvent ce) {
		// Recorded before the clientActive check so the state is kept even when retries are
		// disabled.
		connectionStatus = ce.getConnectionState();
		
		//when attached to an already active client, do not try to automatically 
		//reconnect
		if(clientActive) {
			return;
		}
		if(ce.getConnectionState() == ConnectionEvent.ConnectionState.INITIAL_CONNECTION_FAILURE){
			
			if(maxConnectionTries > ++connectionTries){
				// try to reconnect in 1 second
				try{
					Thread.sleep(1000);
				}catch (Exception e){
					//do nothing
				}
				
				controller.getCommMgr().connectToServer(currServer);
			}else{
				// Fifth consecutive initial failure: the whole JVM exits with status 1.
				System.exit(1);
			}
			
		}else if(ce.getConnectionState() == ConnectionEvent.ConnectionState.LOST_CONNECTION){
			try{
				// A lost connection is always retried after 1.5 seconds, without a counter;
				// further failures arrive as RECONNECTION_FAILURE.
				Thread.sleep(1500);
			}catch (Exception e){
				//do nothing
			}
			
			controller.getCommMgr().reconnect();
		}else if(ce.getConnectionState() == ConnectionEvent.ConnectionState.RECONNECTION_FAILURE){
			if(reconnectionTries < maxReconnectionTries){
				reconnectionTries ++;
				
				try{
					Thread.sleep(1500);
				}catch (Exception e){
					//do nothing
				}
				
				controller.getCommMgr().reconnect();
			}
			// Printed and logged on every reconnection failure, including those that trigger a
			// retry.
			System.out.println("Reconnection failure");
			logger.error("Reconnection failure");
		}else if(ce.getConnectionState() == ConnectionEvent.ConnectionState.INITIAL_CONNECTION_SUCCESS){
			// A success resets its counter so later failures get the full number of retries, and
			// wakes threads blocked in waitForConnection.
			connectionTries = 0;
			notifyAll();
		}else if(ce.getConnectionState() == ConnectionEvent.ConnectionState.RECONNECTION_SUCCESS){
			reconnectionTries = 0;
			notifyAll();
		}
	}
	
	public synchronized void actionPerformed(ResponseMessageEvent rm) {
		// Matches are collected and removed after the loop, because removing inside the for-each
		// would throw ConcurrentModificationException.
		ArrayList<CommandResponse> removeList = new ArrayList<CommandResponse>();
		for(CommandResponse cr: commandsWaitingForResponse){
			// Prefix match, so a label that is a prefix of another label also matches that label's
			// replies.
			if(rm.getMesage().startsWith(cr.getLabel())){
				synchronized(cr){
					// Skips the label plus one separator character: for label L and reply "L
					// Queued (commandID=7)" the response becomes "Queued (commandID=7)". It is set
					// under the response's lock so the waiter cannot miss the notify.
					cr.setResponseString(rm.getMesage().substring(cr.getLabel().length()+1));
					cr.notifyAll();
					removeList.add(cr);
				}
			}
		}
		commandsWaitingForResponse.removeAll(removeList);
	}
	
	/**
	 * Sends an ASK command and waits for its labelled response.
	 * @param commandString
	 * @return
	 */
	public CommandResponse synchronousAskCommand(String commandString){
		// Registered before sending so a fast reply always finds its entry in the list.
		CommandResponse askCmdResponse = new CommandResponse(commandString, CommandResponse.CommandTypes.IMMEDIATE);
		synchronized(this){
			commandsWaitingForResponse.add(askCmdResponse);
		}
		
		// Replies are matched in actionPerformed against cr.getLabel().
		sendMessage("ASK "+askCmdResponse.generateLabel()+" "+commandString);
		
		try{
			synchronized(askCmdResponse){
				// The null check avoids waiting the full 15 seconds when the reply arrived before
				// this lock was taken. On timeout wait returns normally: the response string stays
				// null, no error is set and the entry stays in the list.
				if (askCmdResponse.getResponseString() == null)
					askCmdResponse.wait(defaultCommandWaitTimeout);
				//this wait is released when the response with the matching
				//label arrives, or when the timeout expires
			}
		}catch (Exception e){
			// Reached on interruption or another failure while waiting; the result is marked as
			// error and carries the current error queue contents.
			System.out.println("Error waiting in synchronousASK "+e.toString());
			logger.error("Error waiting for Ask response", e);
			askCmdResponse.setError(true);
			synchronized(this){
				commandsWaitingForResponse.remove(askCmdResponse);
			}
			//set the error string contents
			askCmdResponse.setErrorString(errorMessageQueue.getContentsAsString());
		}
		
		return askCmdResponse;
	}

	public void waitOnCommandId(long commandId){
		controller.getServerQueue().waitOnCommandId(commandId);
	}
	
	public boolean stackContainsID(long id){
		// A null reply, as after a timeout, counts as not contained, which ends
		// synchronousCommand's polling loop.
		String resp = synchronousAskCommand("Stack ContainsID "+String.valueOf(id)).getResponseString();
		if (resp!=null && resp.startsWith("Stack ContainsID True:"))
			return true;
		else
			return false;
	}
	
	public CommandResponse synchronousIssueQueuedCommand(String commandString){
		// Adds the command to the server stack and returns as soon as the stack replies, without
		// waiting for it to finish.
		CommandResponse cmdResponse = synchronousAskCommand("Stack Add \""+commandString+"\"");
		//cmdResponse contains command id
		cmdResponse.setCommandType(CommandResponse.CommandTypes.QUEUED);
		return cmdResponse;
	}
	
	/**
	 * Queues the command and waits until the server stack no longer contains it.
	 * @param commandString
	 * @return
	 */
	public CommandResponse synchronousCommand(String commandString){
		//run the command; wait for the stack to tell us that it is finished
		if (commandString==null || commandString.length()==0){
			// An empty or null command yields an error response without contacting the server.
			CommandResponse errorResponse = new CommandResponse("");
			errorResponse.setError(true);
			errorResponse.setErrorString("Error: No command sent to run.");
			errorResponse.setResponseString("Error: No command sent to run.");
			return errorResponse;
		}
		
		// These queues are cleared so the response collects only messages produced by this
		// command. The error queue is cleared here only, not by the Stack ContainsID asks below.
		clientMessageQueue.clear();
		broadcastMessageQueue.clear();
		consoleMessageQueue.clear();
		errorMessageQueue.clear();
		
		//Add the command, it returns a human readable id
		CommandResponse cmdResponse = synchronousAskCommand("Stack Add \""+commandString+"\"");
		//cmdResponse contains command id, make a long version of the id
		long id;
		try {
			// Skips the 18 characters of "Queued (commandID=" and reads up to ')': "Queued
			// (commandID=42)" gives 42. A null reply, a missing ')' or a number outside int range
			// throws a RuntimeException and returns the response flagged as error.
			id=Integer.valueOf(cmdResponse.getResponseString()
				.substring("Queued (commandID=".length(), 
						cmdResponse.getResponseString().indexOf(')'))).intValue();
		} catch (RuntimeException e) {
			cmdResponse.setError(true);
			cmdResponse.setErrorString(errorMessageQueue.getContentsAsString());
			return cmdResponse;
		}
		cmdResponse.setCommandID(id);

		//Ask if the stack contains this number exists
		while (stackContainsID(id) == true){
			try{
				//wait a little bit before asking if it is still running.
				//if we dont wait, then we will ask too fast.
				Thread.sleep(500);
			}catch (Exception e){
				//do nothing
			}
		}
		
		//We are done running the command, the while loop only ends once 
		//the stack no longer contains the ID we ran
		
		cmdResponse.setDataSet(controller.getDataManager().getCurrentDataSet());
		// The stack's "Queued" reply is replaced by everything printed to the console since the
		// queues were cleared.
		cmdResponse.setResponseString(consoleMessageQueue.getContentsAsString());
		cmdResponse.setErrorString(errorMessageQueue.getContentsAsString());
		return cmdResponse;
	}
	
	/**************************************************************************
	 * Getter section
	 **************************************************************************/
	public String getInstrumentName() {
		// These three getters read the controller's instrument, not the fields filled by
		// statusChanged.
		return controller.getInstrument().getName();
	}
	
	public long getCurrentScanPoint(){
		return controller.getInstrument().getCurrScanPnt();
	}
	
	public long getTotalScanPoints(){
		return controller.getInstrument().getTotalScanPnts();
	}
	
	
	public Date getLastStatusReceivedTime() {
		return lastStatusReceivedTime;
	}
	
	public boolean isConnected(){
		return controller.getCommMgr().isConnected();
	}
	
	public String getRunningScanFromServer(){
		CommandResponse cr=synchronousAskCommand("Scan Getrunningscan");
		// Returns the reply after its first 22 characters, the length of "Current running scan: ".
		return cr.getResponseString().substring("Current running scan: ".length());
	}

	/**
	 * Gets a device value
	 * @param deviceName
	 * @return
	 */
	public String getDeviceValue(String deviceName) {
		return controller.getDevice(deviceName).getCurrValue();
	}
	
	public CommandResponse runScanSynchronous(String scanName){
		// Blocks until the scan leaves the server stack.
		return synchronousCommand("SCAN RUNSCAN "+scanName);
	}
	
	public CommandResponse runScanAsynchronous(String scanName){
		// Returns once the scan is queued; the response holds the stack's reply.
		return synchronousIssueQueuedCommand("SCAN RUNSCAN "+scanName);
	}
	
	public String getLastData(){
		// Returns the raw reply, which is null if the ask timed out.
		CommandResponse cr = synchronousAskCommand("SCAN GETSCANDATA");
		return cr.getResponseString();
	}
	
	public void addResponseMessageListener(ResponseMessageListener rml, String label) 
		throws ICEListenerListExceptionBase {
		// Labelled listener registration is passed straight to the communication manager.
		controller.getCommMgr().addResponseMessageListener(rml, label);
	}
	
	public boolean removeResponseMessageListener(ResponseMessageListener rml, String label) {
		return controller.getCommMgr().removeResponseMessageListener(rml, label);
	}
	
	public boolean removeResponseMessageListener(ResponseMessageListener rml) {
		return controller.getCommMgr().removeResponseMessageListener(rml);
	}
	
	public MessageQueue<String> getConsoleMessages(long commandID){
		// Filtering by command id is done by MessageQueue; the unfiltered getters return the queue
		// object itself, which later events keep changing and synchronousCommand clears.
		return consoleMessageQueue.getMessagesForCommandId(commandID);
	}
	
	public MessageQueue<String> getConsoleMessagesForAbsCommandID(long commandID){
		return consoleMessageQueue.getMessagesForAbsCommandId(commandID);
	}
	
	public MessageQueue<String> getConsoleMessages(){
		return consoleMessageQueue;
	}
	
	public MessageQueue<String> getErrorMessagesForAbsCommandID(long commandID){
		return errorMessageQueue.getMessagesForAbsCommandId(commandID);
	}
	
	public MessageQueue<String> getErrorMessages(long commandID){
		return errorMessageQueue.getMessagesForCommandId(commandID);
	}
	
	public MessageQueue<String> getErrorMessages(){
		return errorMessageQueue;
	}
	
	public DataSet getDataSetByCommandId(long commandID){
		return controller.getDataManager().getDataSetByCommandId(commandID);
	}
	
	/**
	 * Interactive test: connects to the host in args[0], runs two move commands, then sends each
	 * typed line through synchronousCommand until "exit" or end of input.
	 */
	public static void main(String[] args) {
		String cmd="";
		CommandResponse resp = null;
		boolean exit = false;
		InputStreamReader isr = new InputStreamReader(System.in);
		BufferedReader br = new BufferedReader(isr);
		
		try{
			// the server's address is the first argument
			ClientAPI adaptor =ClientAPI.getInstance("testUser", args[0]);
			
			try{
				adaptor.waitForConnection();
			}catch (InterruptedException ie){
				ie.printStackTrace();
			}catch (Exception e){
				e.printStackTrace();
			}
			
			System.out.println("ICE adaptor testing program.");
			
			// Runs a move, then reuses the same object with a new position and command id for a
			// second run.
			MoveCommand readCmd = new MoveCommand("SansVelSel", 3000.0);
			try {
				readCmd.run();
			} catch (ICEListenerListExceptionBase e1) {
				e1.printStackTrace();
			}
			System.out.println(readCmd.getResponse());
			System.out.println(readCmd.getResponse()+
					"; success: "+readCmd.isSuccess()+" Error: "+readCmd.isError());
			readCmd.setDeviceName("SansVelSel");
			readCmd.setMovePosition(55.0);
			readCmd.setCommandID(55L);
			System.out.println(readCmd.getQueueCommandString());
			try {
				readCmd.run();
			} catch (ICEListenerListExceptionBase e1) {
				e1.printStackTrace();
			}
			
			System.out.println(readCmd.getCommandId()+":"+readCmd.getDeviceName()+":"+readCmd.getMovePosition());
			while(!exit){
				System.out.print(">");
				try {
					cmd = br.readLine();
				} catch (Exception ex) {
					cmd = null;
				}
				
				//end of input also ends the loop
				if (cmd == null || cmd.equalsIgnoreCase("exit")){
					exit = true;
					continue;
				}
				resp = adaptor.synchronousCommand(cmd);
			}
			
			
			// Detaches and disconnects the shared instance before main returns.
			close();
		}catch (InconsistentClientApiInstanceException ICAPIe){
			System.out.println("Error getting a client api instance.");
		} 
	}
}
