/*
 * Shows a device's name in bold with a trailing colon, plus a 16x16 icon picked from the device's
 * broken, busy and status state. Icons are loaded per device type whenever a device is set, and
 * each event from that device picks the icon and color again. The icon is chosen on the calling
 * thread, while the label changes are queued to the Swing event thread through UpdateLabel.
 */
package ice.swing;

import ice.IconManager;
import ice.data.InstalledDevice;
import ice.event.communication.DeviceValueChangedEvent;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class DeviceNameLabel extends DeviceLabel {

	private ImageIcon countingForeverIcon;
	private ImageIcon errorIcon;
	private ImageIcon limitIcon;
	private ImageIcon movingIcon;
	private ImageIcon normalIcon;
	private ImageIcon unknownIcon;
	
	
	public DeviceNameLabel() {
		super();
	}
	
	/**
	 * The icons are loaded first because determineIcon is evaluated here, as an argument, rather
	 * than later on the event thread, and it only chooses among these fields.
	 */
	public DeviceNameLabel(InstalledDevice device) {
		super(device, 25);
		countingForeverIcon = IconManager.getIcon(
				"devices." + device.getType() + ".countForever.16x16");
		errorIcon = IconManager.getIcon(
				"devices." + device.getType() + ".error.16x16");
		limitIcon = IconManager.getIcon(
				"devices." + device.getType() + ".limit.16x16");
		movingIcon = IconManager.getIcon(
				"devices." + device.getType() + ".moving.16x16");
		normalIcon = IconManager.getIcon(
				"devices." + device.getType() + ".normal.16x16");
		unknownIcon = IconManager.getIcon(
				"devices." + device.getType() + ".unknown.16x16");

		
		// set font to bold
		this.setFont(this.getFont().deriveFont(Font.BOLD));
		
		// set initial device text and icon
		SwingUtilities.invokeLater( new UpdateLabel(device.getName(), getDeviceColor(device),
							null, determineIcon()));
	}
	
	/**
	 * Every text set on this label, including the device name set at construction, gets a colon
	 * appended, so a name N is shown as "N:".
	 */
	public void setText(String text) {
		super.setText(text + ":");
	}
	

	/**
	 * Events whose source is not this label's device are dropped. Any other event, whatever its
	 * property name, queues a new icon and color.
	 */
	@Override
	public void actionPerformed(DeviceValueChangedEvent pce) {

		// only respond to changes from the acutal device
		if (pce.getSource() != this.device)return;

		String property = pce.getPropertyName();
		if (property.equals("busy") ||
			property.equals("fixed") ||
			property.equals("status") ||
			property.equals("broken") ||
			property.equals("justBroke") ||
			property.equals("working") ||
			property.equals("justFixed"))
		{
		}

		// change the icon fror the label to reflect the change.
		SwingUtilities.invokeLater(new UpdateLabel(determineIcon(), getDeviceColor(device)));
	}
	
	/**
	 *  Determines which icon should be used to reflect the status of the
	 *  device. 
	 */
	private ImageIcon determineIcon() {
		ImageIcon icon = unknownIcon;
		
		if (device == null) {
			return unknownIcon;
		}
		
		
		InstalledDevice.Status status = device.getStatus();
		// Broken wins over busy, and busy wins over status, so a device that is both broken and
		// busy shows the error icon. A status other than the four checked below keeps the unknown
		// icon.
		if (device.isBroken()) {
			icon = errorIcon;
		} else if (device.isBusy()) {
			icon = movingIcon;
		} else {
			
			if (status == InstalledDevice.Status.normal) {
				icon = normalIcon;
			} else if (status == InstalledDevice.Status.error) {
				icon = errorIcon;
			} else if (status == InstalledDevice.Status.atLimit) {
				icon = limitIcon;
			} else if (status == InstalledDevice.Status.countingForever) {
				icon = countingForeverIcon;
			}
		}
		
		return icon;
	}

	/**
	 * All six icons are reloaded for the new device's type before the icon is picked again, so a
	 * device of a different type never shows the previous type's icons.
	 */
	public void setDevice(InstalledDevice device) {
		super.setDevice(device);
		
		// setup the icons
		countingForeverIcon = IconManager.getIcon(
				"devices." + device.getType() + ".countForever.16x16");
		errorIcon = IconManager.getIcon(
				"devices." + device.getType() + ".error.16x16");
		limitIcon = IconManager.getIcon(
				"devices." + device.getType() + ".limit.16x16");
		movingIcon = IconManager.getIcon(
				"devices." + device.getType() + ".moving.16x16");
		normalIcon = IconManager.getIcon(
				"devices." + device.getType() + ".normal.16x16");
		unknownIcon = IconManager.getIcon(
				"devices." + device.getType() + ".unknown.16x16");
		
		// update the icons
		SwingUtilities.invokeLater(new UpdateLabel(determineIcon(), getDeviceColor(device)));

	}
	
	public void removeDeviceIcon() {
		SwingUtilities.invokeLater( new UpdateLabel(null,null,null,null));
	}
}
