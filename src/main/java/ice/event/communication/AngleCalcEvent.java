/*
 * Event holding a list of angle values.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEEvent;

import java.util.ArrayList;

public class AngleCalcEvent extends ICEEvent {

	private ArrayList<Double> angleValues;
	
	public AngleCalcEvent(Object source, ArrayList<Double> values) {
		super(source);
		this.angleValues = values;
	}

	/**
	 * Any lookup exception yields null, for example index 3 on a three-element list, or a null
	 * list.
	 */
	public Double getAngleValueFor(int i) {
		try {
			return this.angleValues.get(i);
		} catch (Exception e) {
			return null;
		}
	}

	public ArrayList<Double> getAngleValues() {
		return angleValues;
	}
}
