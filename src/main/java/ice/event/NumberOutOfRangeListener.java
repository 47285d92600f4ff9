package ice.event;

import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

/**
 * This interface is to be called when ever a JForm is to generate an event
 * when the text its one of its components is changed and that change is not
 * allowed/out of range, etc ...
 */
public interface NumberOutOfRangeListener {
	/**
	 * NOT_A_NUMBER marks text that failed to parse, kept apart from a number outside min..max.
	 */
	public enum NumberRange {
		IN_RANGE, OUT_OF_RANGE, NOT_A_NUMBER
	}
	/**
	 * Describes one checked edit; min and max are kept as text, so a listener parses them itself
	 * if it needs numbers.
	 */
	public class NumberOutOfRangeEvent {
		protected String oldValue;
		protected String newValue;
		protected NumberRange state;
		protected String min;
		protected String max;
		protected ComponentEvent detectedOn;
		protected JComponent theSource;
		
		/**
		 * Returns the stored JComponent typed only as Object, so callers must cast to use it as a
		 * component.
		 */
		public Object getTheSource() {
			return theSource;
		}

		public NumberOutOfRangeEvent(String oldValue, String newValue,
				NumberRange state, String min, String max,
				ComponentEvent detectedOn, JComponent theSource) {
			super();
			this.oldValue = oldValue;
			this.newValue = newValue;
			this.state = state;
			this.min = min;
			this.max = max;
			this.detectedOn = detectedOn;
			this.theSource = theSource;
		}

		/**
		 * Use when no ComponentEvent triggered the check; getDetectedOn then returns null.
		 */
		public NumberOutOfRangeEvent(String oldValue, String newValue,
				NumberRange state, String min, String max, JComponent theSource) {
			super();
			this.oldValue = oldValue;
			this.newValue = newValue;
			this.state = state;
			this.min = min;
			this.max = max;
			this.detectedOn = null;
			this.theSource = theSource;
		}

		public String getOldValue() {
			return oldValue;
		}

		public String getNewValue() {
			return newValue;
		}

		public NumberRange getState() {
			return state;
		}

		public String getMin() {
			return min;
		}

		public String getMax() {
			return max;
		}

		public ComponentEvent getDetectedOn() {
			return detectedOn;
		}
	}
	/**
	 * This method is to be called whenever a JForm component checks its input
	 * for compliance with its property requirements and finds that either a
	 * valid number was input, the number is out of range, or the input has literal
	 * nubers [0-9], but can't be parsed into a valid number.  This happens on
	 * either the occurrence of either valid or invalid input.
	 * 
	 * 
	 */
	public void handleOutOfRangeNumber(NumberOutOfRangeEvent evt);
}
