package ice.gui.panel.sans.subpanels;

import ice.ClientAPI;
import ice.commands.DeviceComponentsCommand;
import ice.commands.DevicePositionsCommand;
import ice.commands.ImmediateCommand;
import ice.commands.QueuedCommand;
import ice.gui.panel.sans.communication.SansCommandResponseEvent;
import ice.gui.panel.sans.communication.SansCommandResponseListener;

import org.apache.log4j.Logger;

/**
 * Sends commands for the SANS instrument. Queued commands are submitted
 * asynchronously; device position, device component and immediate commands
 * run on their own thread and report their response to a
 * SansCommandResponseListener.
 * 
 * @see ice.commands.QueuedCommand
 */

public class SansCommandManager {
	
	/**
	 * One logger shared by all static methods and worker threads.
	 */
	private static Logger logger = Logger.getLogger("ErrorLogger");

	/**
	 * This method takes a command, creates a QueuedCommand
	 * and submits it.
	 * @param command Command to be sent.
	 */
	public static void takeQueuedAction(String command)
	{
		QueuedCommand qCommand = null;
		
		try
		{
			// Get a handle to the ClientAPI
			ClientAPI messageSender = ClientAPI.getInstance();
			
			qCommand = new QueuedCommand(command, messageSender);
			// Returns without waiting for a response. Any failure while creating or submitting is
			// logged and not rethrown.
			qCommand.runAsynchronous();
		}
		catch (Exception e)
		{
			logger.error("Error while sending a command...", e);
		}
	}

	/**
	 * Returns at once; the listener is called later on a new thread named tag, not the Swing event
	 * thread.
	 */
	public static void executeDevicePositionsCommand(String command,String tag,SansCommandResponseListener commListener)
	{
		
		DevicePositionAction action = new DevicePositionAction(command,tag,commListener);
		Thread positionThread = new Thread(action,tag);
		positionThread.start();
		
	}

	private static class DevicePositionAction implements Runnable{
		String command = "";
		String tag="";
		SansCommandResponseListener commListener=null;
		public DevicePositionAction(String command,String tag,SansCommandResponseListener commListener){
			this.command=command;
			this.tag=tag;
			this.commListener=commListener;
		}
		
		public void run(){
			try
			{
				// Get a handle to the ClientAPI
				ClientAPI messageSender = ClientAPI.getInstance();
				
				DevicePositionsCommand iCommand = new DevicePositionsCommand(command, messageSender);
				
				// Blocks only this worker thread until the response arrives.
				iCommand.runSynchronous();
				String[] devicePositions = iCommand.getParsedResponse();
				SansCommandResponseEvent event = new SansCommandResponseEvent(devicePositions,tag);
				// On any exception the listener is never called, so callers get no event for a
				// failed command.
				commListener.actionPerformed(event);
				
				
			}
			catch (Exception e)
			{
				logger.error("Error while sending a command...", e.getCause());
				e.printStackTrace();
			}
			
		}
	}

	
	/**
	 * Same flow as DevicePositionAction, but sends a DeviceComponentsCommand.
	 */
	private static class DeviceComponentsAction implements Runnable{
		String command = "";
		String tag="";
		SansCommandResponseListener commListener=null;
		public DeviceComponentsAction(String command,String tag,SansCommandResponseListener commListener){
			this.command=command;
			this.tag=tag;
			this.commListener=commListener;
		}
		
		public void run(){
			try
			{
				// Get a handle to the ClientAPI
				ClientAPI messageSender = ClientAPI.getInstance();
				
				DeviceComponentsCommand iCommand = new DeviceComponentsCommand(command, messageSender);
				
				iCommand.runSynchronous();
				String[] devicePositions = iCommand.getParsedResponse();
				SansCommandResponseEvent event = new SansCommandResponseEvent(devicePositions,tag);
				commListener.actionPerformed(event);
				
				
			}
			catch (Exception e)
			{
				logger.error("Error while sending a command...", e.getCause());
				e.printStackTrace();
			}
			
		}
	}
	
	public static void executeDeviceComponentsCommand(String command,String tag,SansCommandResponseListener commListener)
	{
		
		DeviceComponentsAction action = new DeviceComponentsAction(command,tag,commListener);
		Thread positionThread = new Thread(action,tag);
		positionThread.start();
		
	}

	private static class ImmediateAction implements Runnable{
		String command="";
		String tag="";
		SansCommandResponseListener commListener=null;
		public ImmediateAction(String command,String tag,SansCommandResponseListener commListener){
			this.commListener=commListener;
			this.command=command;
			this.tag=tag;
		}
		
		public void run(){
			try
			{
				// Get a handle to the ClientAPI
				ClientAPI messageSender = ClientAPI.getInstance();
				
				ImmediateCommand iCommand = new ImmediateCommand(command, messageSender);
				iCommand.getLabel();
				iCommand.runSynchronous();
				String response = iCommand.getResponse();
				// Passes the raw response string, not a parsed array as the other actions do.
				SansCommandResponseEvent event = new SansCommandResponseEvent(response,tag);
				commListener.actionPerformed(event);
				
			}
			catch (Exception e)
			{
				logger.error("Error while executing a command...", e.getCause());
				e.printStackTrace();			
			}

			
			
			
		}
	}

	/**
	 * This method takes a command, creates an ImmediateCommand and runs it
	 * on a new thread; the response is passed to the listener.
	 * @param command Command to be sent.
	 * @param tag Name of the thread, also sent with the response.
	 * @param commListener Listener that receives the response.
	 */
	
	public static void takeImmediateAction(String command,String tag,SansCommandResponseListener commListener)
	{
		ImmediateAction action = new ImmediateAction(command,tag,commListener);
		// Each call starts its own thread, so two calls are not ordered with respect to each
		// other.
		Thread thread = new Thread(action,tag);
		thread.start();
	}

}
