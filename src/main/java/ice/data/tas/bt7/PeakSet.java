package ice.data.tas.bt7;

import ice.event.PeakSetPropertyChangedEvent;
import ice.event.PeakSetPropertyChangedListener;
import ice.util.ICEListenerList.ICEListenerList;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import org.apache.log4j.Logger;

/**
 * PeakSet.java
 * 
 * A peak with its hkl indices, a3/a4 values and tilt values, notifying
 * listeners of property changes.
 *
 */
public class PeakSet {

	/**
	 * These names are public static and not final, so reassigning one changes the property name
	 * that every later event carries.
	 */
	public static String idFieldName = "id";
	public static String includedFieldName = "included" ;
	public static String hFieldName = "h";
	public static String kFieldName = "k";
	public static String lFieldName = "l";
	/**
	 * The event names differ from the field names. a3Value, a4Value, lowerTiltValue and
	 * upperTiltValue are reported as "a3", "a4", "lowerTilt" and "upperTilt".
	 */
	public static String a3ValueFieldName = "a3";
	public static String a4ValueFieldName = "a4";
	public static String lowerTiltFieldName = "lowerTilt";
	public static String upperTiltFieldName = "upperTilt";

	/**
	 * Static logger.
	 */
	protected static Logger logger = Logger.getLogger("DataLogger.PeakSetLogger");

	/**
	 * The id
	 */
	protected int id;

	/**
	 * The included
	 */
	protected boolean included;

	/**
	 * The h
	 */
	protected double h;

	/**
	 * The k
	 */
	protected double k;

	/**
	 * The l
	 */
	protected double l;

	/**
	 * The a3Value
	 */
	protected double a3Value;

	/**
	 * The a4Value
	 */
	protected double a4Value;

	/**
	 * The lowerTiltValue
	 */
	protected double lowerTiltValue;

	/**
	 * The upperTiltValue
	 */
	protected double upperTiltValue;

	/**
	 * The property change listeners
	 */
	protected ICEListenerList<PeakSetPropertyChangedListener, PeakSetPropertyChangedEvent> propertyChangeListeners;

	/**
	 * The constructor fires no events, so initial values are never announced. The listener list
	 * exists only once construction finishes.
	 */
	public PeakSet(int id, boolean included, double h, double k, double l, double a3Value,
			double a4Value, double lowerTiltValue, double upperTiltValue) {
		this.id = id;
		this.included = included;
		this.h = h;
		this.k = k;
		this.l = l;
		this.a3Value = a3Value;
		this.a4Value = a4Value;
		this.lowerTiltValue = lowerTiltValue;
		this.upperTiltValue = upperTiltValue;
		propertyChangeListeners = new ICEListenerList<PeakSetPropertyChangedListener, PeakSetPropertyChangedEvent>();
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		int oldID = this.id;
		this.id = id;
		// Primitive old and new values are boxed for the event, e.g. int 3 becomes Integer 3.
		notifyPropertyChangeListeners(idFieldName, oldID, this.id);
	}

	/**
	 * @return the included
	 */
	public boolean isIncluded() {
		return included;
	}

	/**
	 * @param included the included to set
	 */
	public void setIncluded(boolean included) {
		boolean oldIncluded = this.included;
		this.included = included;
		// Fired even when the value is unchanged, so a repeated set still reaches every listener.
		notifyPropertyChangeListeners(includedFieldName, oldIncluded, this.included);
	}

	/**
	 * @return the h
	 */
	public double getH() {
		return h;
	}

	/**
	 * @param h the h to set
	 */
	public void setH(double h) {
		double oldH = this.h;
		this.h = h;
		notifyPropertyChangeListeners(hFieldName, oldH, this.h);
	}

	/**
	 * @return the k
	 */
	public double getK() {
		return k;
	}

	/**
	 * @param k the k to set
	 */
	public void setK(double k) {
		double oldK = this.k;
		this.k = k;
		notifyPropertyChangeListeners(kFieldName, oldK, this.k);
	}

	/**
	 * @return the l
	 */
	public double getL() {
		return l;
	}

	/**
	 * @param l the l to set
	 */
	public void setL(double l) {
		double oldL = this.l;
		this.l = l;
		notifyPropertyChangeListeners(lFieldName, oldL, this.l);
	}

	/**
	 * @return the a3Value
	 */
	public double getA3Value() {
		return a3Value;
	}

	/**
	 * @param a3Value the a3Value to set
	 */
	public void setA3Value(double a3Value) {
		double oldA3Value = this.a3Value;
		this.a3Value = a3Value;
		notifyPropertyChangeListeners(a3ValueFieldName, oldA3Value, this.a3Value);
	}

	/**
	 * @return the a4Value
	 */
	public double getA4Value() {
		return a4Value;
	}
	/**
	 * @param a4Value the a4Value to set
	 */
	public void setA4Value(double a4Value) {
		double oldA4Value = this.a4Value;
		this.a4Value = a4Value;
		notifyPropertyChangeListeners(a4ValueFieldName, oldA4Value, this.a4Value);

	}

	/**
	 * @return the lowerTiltValue
	 */
	public double getLowerTiltValue() {
		return lowerTiltValue;
	}


	/**
	 * @param lowerTiltValue the lowerTiltValue to set
	 */
	public void setLowerTiltValue(double lowerTiltValue) {
		double oldLowerTiltValue = this.lowerTiltValue;
		this.lowerTiltValue = lowerTiltValue;
		notifyPropertyChangeListeners(lowerTiltFieldName, oldLowerTiltValue, this.lowerTiltValue);

	}

	/**
	 * @return the upperTiltValue
	 */
	public double getUpperTiltValue() {
		return upperTiltValue;
	}


	/**
	 * @param upperTiltValue the upperTiltValue to set
	 */
	public void setUpperTiltValue(double upperTiltValue) {
		double oldUpperTiltValue = this.upperTiltValue;
		this.upperTiltValue = upperTiltValue;
		notifyPropertyChangeListeners(upperTiltFieldName, oldUpperTiltValue, this.upperTiltValue);

	}
	/**
	 *
	 * Add a PropertyChangeListener to the listener list.
	 * The listener is registered for all properties.
	 *
	 * @param pcl  the PropertyChangeListener to be added
	 * @exception ICEListenerListExceptionBase list exception
	 */
	public void addPropertyChangeListener(PeakSetPropertyChangedListener pcl) throws ICEListenerListExceptionBase {
		// Propagates any list exception to the caller, and the listener is not registered in that
		// case.
		propertyChangeListeners.addListener(pcl);
	}

	/**
	 *
	 * @param pcl the PropertyChangeListener to remove
	 */
	public void removePropertyChangeListener(PeakSetPropertyChangedListener pcl) {
		propertyChangeListeners.removeListener(pcl);
	}

	/**
	 * Send a PropertyChangeEvent to all registered listeners.
	 *
	 */
	public synchronized void notifyPropertyChangeListeners(String propertyName, Object oldValue,	Object newValue) {
		PeakSetPropertyChangedEvent event = new PeakSetPropertyChangedEvent(this, propertyName,oldValue,newValue);
		propertyChangeListeners.notifyListeners(event);
	}
}
