package ice.event.communication;

/**
 * Accompanies the ConnectionEvent
 * 
 * @see ConnectionEvent
 * 
 *
 */
public interface ConnectionListener {
	
	/**
	 * Invoked on each connection state change with its accompanying message.
	 */
	public void receiveConnectionEvent(ConnectionEvent evt);

}
