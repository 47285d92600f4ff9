package ice.event;

import ice.util.ICEListenerList.ICEEventInterface;

import java.util.EventObject;

/**
 * This event is used in conjunction with the startup process.
 */
public class StartUpEvent extends EventObject implements ICEEventInterface
{
	private static final long serialVersionUID = 6843106315295782893L;
	private MessageType type;
	private String message;
	
	/**
	 * The startup process interacts with the class that is to start it.
	 * This class can communicate both different messages with different
	 * types.  This enum encods with these types.
	 * 
	 * 
	 */
	public enum MessageType {
		KILL, MESSAGE, UNDEFINED;
	}
	
	/**
	 * The message defaults to an empty string, so getMessage never returns null from this form.
	 */
	public StartUpEvent(Object source, MessageType type) {
    super(source);
    this.type = type;
    this.message = "";
  }
	
	/**
	 * Type and message are stored exactly as given, with no check.
	 */
	public StartUpEvent(Object source, MessageType type, String message) {
		super(source);
		this.type = type;
		this.message = message;
	}
	
	/**
	 * Text-only messages always get type MESSAGE.
	 */
	public StartUpEvent(Object source, String message) {
    super(source);
    this.type = MessageType.MESSAGE;
    this.message = message;
  }

	public String getMessage() {
		return message;
	}

	public MessageType getType() {
		return type;
	}

}
