package ice.event;

import java.awt.Component;
import java.awt.event.ComponentEvent;

/**
 * This event is designed to signal to any component in TextfieldManager that it needs to
 * recompute the required width for that component because the text has changed.
 *
 */
@SuppressWarnings("serial")
public class MinMaxResetEvent extends ComponentEvent {

	/**
	 * @param source
	 */
	public MinMaxResetEvent(Component source) {
		// The 1 becomes the ComponentEvent id that listeners read through getID.
		super(source, 1);
	}

}
