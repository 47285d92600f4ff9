package ice.event;

import java.awt.Component;
import java.awt.event.ComponentEvent;

/**
 * This is a good event to use when communicating the fact that
 * the text on a component has been changed programatically (instead 
 * of through user interaction).
 *
 */
@SuppressWarnings("serial")
public class TextChangedThroughSetText extends ComponentEvent {

	public TextChangedThroughSetText(Component source) {
		// The -2 becomes the ComponentEvent id that listeners read through getID.
		super(source, -2);
	}
}
