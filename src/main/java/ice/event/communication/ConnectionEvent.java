package ice.event.communication;

import java.util.EventObject;

/**
 * Communicates with a receiver when connection goes out and comes back.
 * 
 * 
 */
public class ConnectionEvent extends EventObject {
	
	/**
	 * This enum specifieds the state the connection needs to communicate to
	 * the receiver.
	 * 
	 * 
	 */
	public enum ConnectionState {
		INITIAL_CONNECTION_SUCCESS, INITIAL_CONNECTION_FAILURE, 
		RECONNECTION_SUCCESS, RECONNECTION_FAILURE, LOST_CONNECTION,
		PRE_CONNECTION;
	}
	
	private ConnectionState connectionState;
	private String message;
	
	/**
	 * State and message are stored as given, with no check; a listener should expect any
	 * ConnectionState value.
	 */
	public ConnectionEvent(Object source, ConnectionState connectionState, String message) {
		super(source);
		this.connectionState = connectionState;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public ConnectionState getConnectionState() {
		return connectionState;
	}

}
