/*
 * Event with no data beyond its source, delivered to PythonResetListener implementations.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEEvent;

public class PythonResetEvent extends ICEEvent
{
	public PythonResetEvent(Object source)
	{
		super(source);
	}
}
