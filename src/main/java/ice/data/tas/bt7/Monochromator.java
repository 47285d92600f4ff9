package ice.data.tas.bt7;

import ice.event.MonochromatorPropertyChangedEvent;
import ice.event.MonochromatorPropertyChangedListener;
import ice.util.ICEListenerList.ICEListenerList;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

/**
 * Holds the monochromator d-spacing and notifies its own listeners when it is set.
 */
public class Monochromator {
	private ICEListenerList<MonochromatorPropertyChangedListener, MonochromatorPropertyChangedEvent> changeListeners;

	public static final String DSpacingFieldName = "DSpacing";

	/**
	 * Each entry is a label and a number joined by '='.
	 */
	public static final String[] materials = { "PG002=3.35416", "Cu220=1.278" };
	private double	dSpacing;

	public Monochromator() {
		// No capacity bound is set here, unlike the Instrument listener list.
		changeListeners = new ICEListenerList<MonochromatorPropertyChangedListener, MonochromatorPropertyChangedEvent>();
	}

	public double getDSpacing() {
		return dSpacing;
	}

	/**
	 * Notifies even when the new spacing equals the old one. Instrument.actionPerformed calls this
	 * only after comparing the two values.
	 */
	public void setDSpacing(double spacing) {
		double oldDSpacing = this.dSpacing;
		this.dSpacing = spacing;
		notifyPropertyChangeListeners(DSpacingFieldName, oldDSpacing, this.dSpacing);
	}

	/** ************************* change listener support *************************** */
	/**
	 * Add a PropertyChangeListener to the listener list.The listener is
	 * registered for all properties.
	 * 
	 * @param pcl the propertychangelistener to add
	 * @exception ICEListenerListExceptionBase list exception
	 */
	public void addPropertyChangeListener(MonochromatorPropertyChangedListener pcl) throws ICEListenerListExceptionBase {
		changeListeners.addListener(pcl);
	}

	/**
	 * Remove the PropertyChangeListener from the listener list.
	 * 
	 * @param pcl the property change listener to remove
	 */
	public void removePropertyChangeListener(MonochromatorPropertyChangedListener pcl) {
		changeListeners.removeListener(pcl);
	}

	/**
	 * Send a PropertyChangeEvent to all registered listeners.
	 * 
	 * @param propertyName name of the property
	 * @param oldValue old value
	 * @param newValue new value
	 */
	public void notifyPropertyChangeListeners(String propertyName, Object oldValue, Object newValue) {
		MonochromatorPropertyChangedEvent pce = new MonochromatorPropertyChangedEvent(this, propertyName, oldValue, newValue);
		changeListeners.notifyListeners(pce);
	}

}
