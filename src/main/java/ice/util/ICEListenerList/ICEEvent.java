/*
 * Wraps a source object as an EventObject that ICEListenerList can deliver.
 */
package ice.util.ICEListenerList;

import java.util.EventObject;

public class ICEEvent extends EventObject implements ICEEventInterface 
{
	public ICEEvent(Object source) 
	{
		super(source);
	}
}
