/*
 * Event holding a list of motor values together with a validity flag.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEEvent;

import java.util.ArrayList;

public class BraggCalcEvent extends ICEEvent {

	private boolean valid;
	private ArrayList<Double> motorValues;
	
	/**
	 * Private, so only this class can use it; it sets valid to true.
	 */
	private BraggCalcEvent(Object source, ArrayList<Double> motorValues) {
		this(source, true, motorValues);
	}
	
	public BraggCalcEvent(Object source, boolean valid, ArrayList<Double> motorValues) {
		super(source);
		this.valid = valid;
		this.motorValues = motorValues;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * A null list or an out-of-range index yields null instead of an exception.
	 */
	public Double getAMotorValueFor(int i) {
		try {
			return this.motorValues.get(i);
		} catch (Exception e) {
			return null;
		}
	}

	public ArrayList<Double> getAMotorValues() {
		return motorValues;
	}
}
