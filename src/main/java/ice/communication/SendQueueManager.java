/*
 * Serializes outgoing commands through one queue drained by a single worker thread that hands each
 * message to the CommunicationManager. createInstance must be called exactly once, before
 * getInstance; a second call to either out of order throws. Producers call addMessage from any
 * thread, and run loops on its own thread until stopRunning clears the flag.
 */
package ice.communication;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class SendQueueManager implements Runnable {
	protected static Logger loggerInfoToServer = Logger.getLogger("InfoToServerLogger");
	private static Logger logger = Logger.getLogger(SendQueueManager.class);
	private static SendQueueManager instance;
	private LinkedBlockingQueue <Message> sendQueue;
	private CommunicationManager commMgr;
	private volatile boolean keepRunning = true;
	
	public static SendQueueManager createInstance(CommunicationManager commMgr) {
		if (instance == null) {
			instance = new SendQueueManager(commMgr);
		}
		else {
			throw new UnsupportedOperationException("Instance already exists.");
		}
		return instance;
	}
	
	public static SendQueueManager getInstance() {
		if (instance != null) {
			return instance;
		}
		else {
			throw new UnsupportedOperationException("Instance not created!");
		}
	}

	private SendQueueManager (CommunicationManager commMgr) {
		this.commMgr = commMgr;
		sendQueue = new LinkedBlockingQueue<Message>();
	}
	
	public void addMessage(String newMsg) {
			logger.debug("adding message: "+newMsg);
			// Without an explicit flag, messages are queued with echo set to true.
			sendQueue.add(new Message(newMsg, true));
		}
	
	public void addMessage(String newMsg, boolean echoFlag) {
		logger.debug("adding message: "+newMsg);
		sendQueue.add(new Message(newMsg, echoFlag));
		}
	
	public void stopRunning() {
		keepRunning = false;
	}
	
	public void run() {
		try {
			while (keepRunning) {
				// The two-second poll timeout lets the loop recheck keepRunning even when no
				// messages arrive, so stopping takes at most about two seconds.
				Message msg = sendQueue.poll(2, TimeUnit.SECONDS);
				try {
					if (msg != null) {
						commMgr.sendMessage(msg.cmd, msg.echo);
						loggerInfoToServer.debug(msg.cmd);
					}
				} catch (IOException ioe) {
					logger.error("Error sending message in comm mgr.  Ignoring:" + ioe);
				} catch (RuntimeException re) {
					logger.error("Unexpected error sending message in comm mgr.  Ignoring:", re);
				}
			}
			
		} catch (InterruptedException ie) {
			// An interrupt during the poll ends the worker for good, and any messages still queued
			// are never sent.
			logger.error("Interrupted while waiting on queue.  Stopping run(): " + ie);
			return;
		} catch (RuntimeException re) {
			System.out.println(re);
			return;
		}
	}
	
	private class Message {
		public boolean echo;
		public String cmd;
		public Message(String cmd, boolean echo) {
			this.echo = echo;
			this.cmd = cmd;
		}
	}
}
