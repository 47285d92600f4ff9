/*
 * Listener-list exception subtype that takes no message or cause.
 */
package ice.util.ICEListenerList.exception;

public class ListenerAlreadyInListExeption extends ICEListenerListExceptionBase
{

	public ListenerAlreadyInListExeption() 
	{
		super();
	}

}
