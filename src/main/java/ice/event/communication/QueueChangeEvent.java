/*
 * Gives listeners a snapshot of a command queue: the command now running, its owner, and the
 * commands still waiting. The constructor stores the list reference it is given, not a copy, so
 * later changes made by the sender also show through getFutureCommands.
 */
package ice.event.communication;

import ice.data.QueueCommand;
import ice.util.ICEListenerList.ICEEvent;

import java.util.ArrayList;

public class QueueChangeEvent extends ICEEvent {


	private QueueCommand currCommand;
	private String currOwner;
	private ArrayList<QueueCommand> futureCommands;

	public QueueChangeEvent(Object source, QueueCommand currCommand, String currOwner, ArrayList<QueueCommand> commands) {
		super(source);
		this.currCommand=currCommand;
		this.currOwner=currOwner;
		futureCommands=commands;
	}

	public ArrayList<QueueCommand> getFutureCommands() {
		return futureCommands;
	}

	public QueueCommand getCurrCommand() {
		return currCommand;
	}

	public String getCurrOwner() {
		return currOwner;
	}
	
	

}
