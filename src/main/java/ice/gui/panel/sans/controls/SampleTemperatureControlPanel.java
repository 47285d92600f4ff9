/*
 * A sample temperature control that uses its parent's double-value layout and value-change
 * handling unchanged. It also implements TempDeviceChangedListener, and its tempDeviceChanged
 * method has an empty body.
 */
package ice.gui.panel.sans.controls;

import ice.data.InstalledTempDevice;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.gui.panel.sans.communication.TempDeviceChangedListener;

public class SampleTemperatureControlPanel extends SansDeviceControlDoubleNoScalePanel 
												implements TempDeviceChangedListener
{
	private InstalledTempDevice theInstalledTemperatureDevice;

	public SampleTemperatureControlPanel(String name, String deviceName) {
		super(name, deviceName);
	}

	public SampleTemperatureControlPanel(String name, String deviceName, String units) {
		super(name, deviceName, units);
	}

	@Override
	protected void init() {
		super.init();
	}
	@Override
	protected void buildGUI() {
		super.buildGUI();
	}
	
	@Override
	public void actionPerformed(InstrumentValueChangedEvent evt) {
		super.actionPerformed(evt);
	}

	@Override
	public void tempDeviceChanged(TempDeviceChangedEvent event)
	{
			
	}

}
