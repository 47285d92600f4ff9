/*
 * Shows a property of the program's current Sample as the panel's current value. In init the panel
 * registers itself on the sample taken from the Controller. After that, each sample
 * property-change event whose name equals propertyName is written into the panel as text.
 */
package ice.gui.panel.sans.controls;

import ice.Controller;
import ice.data.Sample;
import ice.event.SamplePropertyChangedEvent;
import ice.event.SamplePropertyChangedListener;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import org.apache.log4j.Logger;

public class SansSampleTextFieldDoubleControlPanel extends
		SansDeviceTextFieldDoubleControlPanel implements SamplePropertyChangedListener {
	public SansSampleTextFieldDoubleControlPanel(String labelName,
			String deviceName, String propertyName, String units) {
		super(labelName, deviceName, propertyName, units);
	}

	public SansSampleTextFieldDoubleControlPanel(String labelName,
			String deviceName, String units) {
		super(labelName, deviceName, units);
	}

	public SansSampleTextFieldDoubleControlPanel(String name, String deviceName) {
		super(name, deviceName);
	}
	@Override
	protected void init() {
		super.init();
		Controller controller = Controller.getReference();
		Sample sample = controller.getSample();
		// If registration throws, the error is only logged, and the panel keeps working but never
		// receives sample updates.
		try {
			sample.addPropertyChangeListener(this);
		} catch (ICEListenerListExceptionBase e) {
			Logger.getLogger("ErrorLogger").error("SansSampleTextFieldDoubleControlPanel.init can't add listner "+e);
		}
		
	}
	@Override
	public void actionPerformed(SamplePropertyChangedEvent evt) {
		String propName = evt.getPropertyName();
		// Events for any other property are ignored. The new value is shown through toString, so a
		// number such as 12.5 appears as "12.5".
		if(propName.equals(propertyName)) {
			Object value = evt.getNewValue();
			setCurrentValue(value.toString());
		}
	}
}
