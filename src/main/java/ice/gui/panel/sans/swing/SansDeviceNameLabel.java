package ice.gui.panel.sans.swing;

import ice.data.InstalledDevice;
import ice.event.communication.DeviceValueChangedEvent;
import ice.swing.DeviceLabel;

import java.awt.Color;

import javax.swing.SwingUtilities;

public class SansDeviceNameLabel extends DeviceLabel {
	
	/**
	 * Events from other devices are ignored. Any property change of this device recolors the
	 * label, because the branches below are all empty.
	 */
	public void actionPerformed(DeviceValueChangedEvent e) {

		// Is this event even for this label
		if (e.getSource() != device)
			return;
		
		final
		String propertyName = e.getPropertyName();

		
		if (propertyName.equals("busy")) {
		} else if (propertyName.equals("fixed")) {
		} else if (propertyName.equals("status")) {
		} else if (propertyName.equals("broken")) {
		} else if (propertyName.equals("justBroke")) {
		} else if (propertyName.equals("working")) {
		} else if (propertyName.equals("justFixed")) {
		}

		UpdateLabel thread = new UpdateLabel(null, getDeviceColor(device),
				null, null);
		// Swing components are meant to change on the event dispatch thread, so the color update
		// is queued there.
		SwingUtilities.invokeLater(thread);
	}

	


/**
 * Sets device for this label and sets label color depending on the current
 * device state.
 * 
 * @param device the new label device value.
 */
public void setDevice(InstalledDevice device) {

    super.setDevice(device);

    UpdateLabel thread = new UpdateLabel(null, getDeviceColor(device), null,
            null);

    SwingUtilities.invokeLater(thread);
}

public void setFixed(boolean fixed){
	if(fixed){
		setForeground(Color.RED);
	} else {
		setForeground(Color.BLACK);
	}
}
	

}
