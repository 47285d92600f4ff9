/*
 * Event holding a raw message string plus the command id that Message.parseForCommandId derives
 * from it when the event is built.
 */
package ice.event.communication;

import ice.clientAPI.Message;
import ice.util.ICEListenerList.ICEEvent;

public class ClientMessageEvent extends ICEEvent {

	private int commandId;
	private String data;

	public int getCommandId() {
		return commandId;
	}

	public ClientMessageEvent(Object source, String data) {
		super(source);
		this.commandId = 0;
		this.data = data;
		this.commandId = Message.parseForCommandId(data);
	}

	public String getData() {
		return this.data;
	}

}
