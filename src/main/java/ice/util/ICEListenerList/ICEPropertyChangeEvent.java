/*
 * A PropertyChangeEvent that also carries the ICEEventInterface marker, so
 * ICEListenerList.notifyListeners can deliver it.
 */
package ice.util.ICEListenerList;

import java.beans.PropertyChangeEvent;

public class ICEPropertyChangeEvent extends PropertyChangeEvent implements ICEEventInterface 
{
	
	public ICEPropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue) 
	{
	    super(source, propertyName, oldValue, newValue);
	}
	
}
