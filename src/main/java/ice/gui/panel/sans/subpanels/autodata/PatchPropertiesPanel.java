/*
 * Builds the run-properties form used to patch a range of run buffers and turns its filled-in
 * controls into one comma-separated scan description. instanciateControls creates every device
 * control, init adds a blank choice to each combo box, and setBufferRange blanks the editable
 * controls before recording the start and end buffers. getScanDescription then walks the inherited
 * controls list and emits only controls that were given a value, so anything left blank is not
 * patched.
 */
package ice.gui.panel.sans.subpanels.autodata;

import ice.event.DeviceListListener;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.controls.FilePrefixSansScanDeviceControlPanel;
import ice.gui.panel.sans.controls.SampleLabelSansScanDeviceControlPanel;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.controls.SansScanDeviceComboBoxControlPanel;
import ice.gui.panel.sans.controls.SansScanDeviceControlPanel;
import ice.gui.panel.sans.controls.SansScanDeviceDoubleControlPanel;
import ice.gui.panel.sans.controls.SansScanTempDeviceControPanel;
import ice.gui.panel.sans.controls.buttons.PatchPropertiesButtonControlPanel;
import ice.gui.panel.sans.data.SansScan.DeviceType;

public class PatchPropertiesPanel extends RunPropertiesPanel implements  DeviceListListener{
	
	private static final String title = "PATCH RUN PROPERTIES";

	/**
	 * Buffer range bounds as passed to setBufferRange, kept as text and read back through
	 * getStartRange and getEndRange.
	 */
	private String start;
	private String end;
	
	public PatchPropertiesPanel() throws IcePanelException {
		super(title);
	}

	public void setBufferRange(String start, String end) {
		// Clearing before storing the new range keeps values from a previous patch from carrying
		// over into this one.
		clearPanel();
		this.start = start;
		this.end = end;
		runBuffer.setText("Run Buffers " + start + " through " + end);
	}
	
	protected void instanciateControls(){
		sampleLabel  = new SampleLabelSansScanDeviceControlPanel("Sample Label", "Comment");
		filePrefix = new FilePrefixSansScanDeviceControlPanel("File Prefix", "FileName");
		sampleThick = new SansScanDeviceDoubleControlPanel("Sample Thickness", "Thk", DeviceType.sample);
		
		sampleTrans = new SansScanDeviceDoubleControlPanel("Sample Transmission", "Trans", DeviceType.sample);
		countIntTime = new SansScanDeviceDoubleControlPanel("Counting Interval Time", "Counts");
		countIntvls = new SansScanDeviceDoubleControlPanel("No. of Count Intevals", "Prefac");
		samplePos = new SansScanDeviceDoubleControlPanel("Sample Position", "SamplePosition", DeviceType.angle);
		huberPos = new SansScanDeviceDoubleControlPanel("Huber Position", "HuberTranslation", DeviceType.angle);
		sampleRot = new SansScanDeviceDoubleControlPanel("Sample Rotation", "SampleRotation", DeviceType.angle);
		huberRot = new SansScanDeviceDoubleControlPanel("Huber Rotation", "HuberRotation", DeviceType.angle);
		
		// The temperature set point owns the tolerance, hold-time and timeout controls through
		// addPropertyControl, and configureTemperatureControl runs only after all three are
		// attached.
		tempSetPt = new SansScanTempDeviceControPanel("Temp. Set Point", "Temp", DeviceType.angle);
		((SansScanTempDeviceControPanel) tempSetPt).setScanName("Temp"); 
		tempSetPtErr = new SansScanDeviceDoubleControlPanel("Temp. Set Point Error ", "Temp Tolerance", DeviceType.preset_temp_tol);
		tempHoldTime = new SansScanDeviceDoubleControlPanel("Temp. Hold Time (min)", "HoldTime");
		tempTimeOut = new SansScanDeviceDoubleControlPanel("Temp. Timeout (min)", "Temp Timeout", DeviceType.preset_temp_timeout);
		((SansScanTempDeviceControPanel) tempSetPt).addPropertyControl(tempSetPtErr);
		((SansScanTempDeviceControPanel) tempSetPt).addPropertyControl(tempHoldTime);
		((SansScanTempDeviceControPanel) tempSetPt).addPropertyControl(tempTimeOut);
		configureTemperatureControl();
		
		magneticField = new SansScanDeviceDoubleControlPanel("Magnetic Field (Units)", "MagField", DeviceType.angle);
		
		configureCurrentMagnetControl();
		magnetCurrent = new SansScanDeviceDoubleControlPanel("Magnet Current (Amps)", "LMC", DeviceType.angle);
		// Turning off save-to-scan makes getScanDescription skip this control.
		magnetCurrent.setSaveToScan(false);
		rheoPulses = new SansScanDeviceDoubleControlPanel("Rheometer Pulses", "RheoPulses");
		waveLength = new SansScanDeviceDoubleControlPanel("Neutron Wavelength", "Wavelength", DeviceType.angle);
		waveLSpread = new SansScanDeviceDoubleControlPanel("Wavelength Spread", "WavelengthSpread", DeviceType.angle);
		atten = new SansScanDeviceComboBoxControlPanel("Attenuators", "Attenuator", DeviceType.angle);
		detDist = new SansScanDeviceDoubleControlPanel("Detector Distance", "DetectorPos", DeviceType.angle);
		detOff = new SansScanDeviceDoubleControlPanel("Detector Offset", "DetectorOffset", DeviceType.angle);
		bmStp = new SansScanDeviceComboBoxControlPanel("Beam Stop Size", "BeamStop", DeviceType.angle);
		bmStpX = new SansScanDeviceDoubleControlPanel("Beam Stop X Position", "BeamStopX", DeviceType.angle);
		bmStpY = new SansScanDeviceDoubleControlPanel("Beam Stop Y Position", "BeamStopY", DeviceType.angle);
		bmCtrX = new SansScanDeviceDoubleControlPanel("Beam Center X Position", "BeamCenterX", DeviceType.angle);
		bmCtrY = new SansScanDeviceDoubleControlPanel("Beam Center Y Position", "BeamCenterY", DeviceType.angle);
	}
	
	public String getScanDescription(){
		String scan = "";
		String delim = ",";
		for(SansDeviceControlPanel control : controls){
			if(control  instanceof SansScanDeviceControlPanel){
				SansScanDeviceControlPanel scanControl = (SansScanDeviceControlPanel) control;
				// Controls that are not saved to the scan, disabled or fixed never contribute to
				// the description.
				if (!scanControl.isSaveToScan() || scanControl.isDisabled() || control.isFixed()) continue;
				String prefix = "";
				
				DeviceType type = control.getDeviceType();
				
				String deviceValue = scanControl.getCurrentValue();
				// A blank value means the user left this device alone, so it is omitted;
				// clearPanel and the extra combo box entry both rely on the empty string for this.
				if (deviceValue.equals("")) continue;
				
				String deviceName = scanControl.getScanName();
				
				// The device type picks the key format, e.g. an angle device yields Angle=<scan
				// name>=<value> and a sample device Sample=<scan name>=<value>; the two preset
				// temperature types use a fixed key that ignores the scan name, and a type not
				// listed leaves the prefix empty.
				switch(type){
					case angle:
						prefix = "Angle=" + deviceName + "=";
						break;
					case sample:
						prefix = "Sample=" + deviceName + "=";
						break;
					case preset_temp_tol:
						prefix = "PresetDevicesProperties=Temp tolerance ";
						break;
					case preset_temp_timeout:
						prefix = "PresetDevicesProperties=Temp timeout ";
						break;
					case other: 
						prefix = deviceName + "=";
						break; 
				}
				String value = "";
				if(deviceName.equals("Temp Timeout")){
					// The timeout is entered in minutes and multiplied by 60, so 2.5 becomes
					// 150.0.
					Double timeout = Double.valueOf(deviceValue) * 60;
					value = prefix + timeout.toString();
				} else if (deviceName.equals("GuideTable")) {
					if (deviceValue.equals("0")) {
						value = prefix + deviceValue ;
					} else {
						String guides = "";
						value = prefix + (deviceValue + guides);
					}
				} else {
					// Each double quote becomes backslash-quote first, then a value with a
					// newline, space or colon is wrapped in quotes unless it already starts and
					// ends with one, e.g. my sample becomes "my sample".
					deviceValue = deviceValue.replaceAll("\"", "\\\\\"");
					if (deviceValue.indexOf("\n") >= 0 || deviceValue.indexOf(" ") >= 0 || deviceValue.indexOf(":") >= 0) {
						if(!deviceValue.startsWith("\"") || !deviceValue.endsWith("\"")){
							deviceValue = "\""+deviceValue+"\"";
						}
						// Anything with newlines, spaces or colons in it is quoted; backslash is the escape character.
					}
					value = prefix + deviceValue;
				}
				// Every value, including the last, is followed by a comma, so the last comma found
				// below is always this trailing delimiter and an empty result stays empty.
				scan += value + delim;
			}
		}
		// Trim the last comma, if necessary.
		int index = scan.lastIndexOf(',');
		if(index!=-1){
			scan = scan.substring(0,index);
		}
		return scan;
	}
	
	protected void init(){
		super.init();
		buttonPanel = new PatchPropertiesButtonControlPanel(this);
		// Each combo box gets an empty entry so the user can choose no value, which
		// getScanDescription then leaves out.
		for(SansDeviceControlPanel control : controls){
			if(control instanceof SansScanDeviceComboBoxControlPanel){
				SansScanDeviceComboBoxControlPanel comboControl = (SansScanDeviceComboBoxControlPanel) control;
				comboControl.addItem("");
			}
		}
	}
	
	public String getStartRange(){
		return start;
	}
	
	public String getEndRange(){
		return end;
	}
	
	/**
	 * Fixed and disabled controls keep their values; getScanDescription skips them either way.
	 */
	public void clearPanel(){
		for(SansDeviceControlPanel sansControl : controls){
			if(!sansControl.isFixed() && !sansControl.isDisabled()) {
				sansControl.setCurrentValue("");
			}
		}
	}
}
