/*
 * Shows and edits the run properties of one buffer scan and turns them back into a scan command
 * string. init creates every control through instanciateControls, registers the panel for
 * device-list and out-of-range events, loads the attenuator and beam stop choices, and fills the
 * controls list that every later loop walks. buildGUI then lays the controls out and binds each
 * one to its installed device. populateFields copies a SansScan into the controls, preferring live
 * device values where a device is fixed, and getScanDescription reads them back into a
 * colon-separated string. Out-of-range numbers disable the navigation buttons, and device
 * additions or removals rebind the temperature and magnetic field controls.
 */
package ice.gui.panel.sans.subpanels.autodata;

import ice.ClientAPI;
import ice.Controller;
import ice.commands.DevicePositionsCommand;
import ice.data.InstalledDevice;
import ice.data.InstalledEnvDevice;
import ice.data.InstalledTempDevice;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.NumberOutOfRangeListener;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.controls.FilePrefixSansScanDeviceControlPanel;
import ice.gui.panel.sans.controls.HelpPanel;
import ice.gui.panel.sans.controls.SampleLabelSansScanDeviceControlPanel;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.controls.SansScanDeviceComboBoxControlPanel;
import ice.gui.panel.sans.controls.SansScanDeviceControlPanel;
import ice.gui.panel.sans.controls.SansScanDeviceDoubleControlPanel;
import ice.gui.panel.sans.controls.SansScanDeviceDoubleNoEmptyControlPanel;
import ice.gui.panel.sans.controls.SansScanTempDeviceControlNonEmptyPanel;
import ice.gui.panel.sans.controls.buttons.PropertiesButtonControlPanel;
import ice.gui.panel.sans.controls.buttons.RunPropertiesButtonControlPanel;
import ice.gui.panel.sans.data.SansScan;
import ice.gui.panel.sans.subpanels.SansIcePanel;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

/**
 * Panel for populating the current property and control values of a Buffer
 * (Bckground) scan to be run.
 * 
 */
public class RunPropertiesPanel extends SansIcePanel implements
		DeviceListListener, NumberOutOfRangeListener {

	private static final long serialVersionUID = 1L;

	/**
	 * debug logger
	 */
	private static Logger logger = Logger.getLogger("ErrorLogger.RunProperties");

	/**
	 * Title
	 */
	private static final String title = "RUN PROPERTIES";

	/**
	 * List of all the SansDeviceControlPanels.
	 */
	protected ArrayList <SansDeviceControlPanel> controls;

	/**
	 * Action Button
	 */
	protected PropertiesButtonControlPanel buttonPanel;

	/**
	 * A collection of all the devices controlled by Ice
	 */
	protected ArrayList<InstalledDevice> allDevices;

	/**
	 * Ice controller.
	 */
	private Controller controller;

	/**
	 * Label for the Name of the Buffer being scan (or just ran).
	 */
	protected JLabel runBuffer;

	/**
	 * The buffer scan
	 */
	private SansScan sansScan;

	/**
	 * The temperature device bound to tempSetPt, set by configureTemperatureControl or by a
	 * device-list addition. Its real name is captured at the start of deviceListUpdated so a
	 * removal is recognised even when the removed entry no longer carries the Temp alias.
	 */
	protected InstalledTempDevice currentTempDevice;

	/**
	 * The magnetic field device bound to magneticField on a device-list addition. Its real name is
	 * used the same way as currentTempDevice's to match removals.
	 */
	protected InstalledDevice currentMagDevice;


	/**
	 * A List of all the Device Controls for which values are out of range.
	 */
	protected ArrayList <SansScanDeviceDoubleControlPanel> errorControls;

	/**
	 * Copied from the scan's sansstop value in populateFields and appended unchanged as the last
	 * field of getScanDescription.
	 */
	protected String sansStop = "";

	//TextFields
	protected SampleLabelSansScanDeviceControlPanel sampleLabel;
	protected FilePrefixSansScanDeviceControlPanel filePrefix;
	protected SansScanDeviceDoubleControlPanel sampleThick;
	protected SansScanDeviceDoubleControlPanel sampleTrans;
	protected SansScanDeviceDoubleControlPanel samplePos;
	protected SansScanDeviceDoubleControlPanel huberPos;
	protected SansScanDeviceDoubleControlPanel huberRot;
	protected SansScanDeviceDoubleControlPanel sampleRot;
	protected SansScanDeviceDoubleControlPanel countIntTime;
	protected SansScanDeviceDoubleControlPanel countIntvls;	
	protected SansScanDeviceDoubleControlPanel tempSetPt;
	protected SansScanDeviceDoubleControlPanel tempSetPtErr;
	protected SansScanDeviceDoubleControlPanel tempHoldTime;
	protected SansScanDeviceDoubleControlPanel tempTimeOut;
	protected SansScanDeviceDoubleControlPanel magnetCurrent;
	protected SansScanDeviceDoubleControlPanel magneticField;
	protected SansScanDeviceDoubleControlPanel rheoPulses;
	protected SansScanDeviceDoubleControlPanel waveLength;
	protected SansScanDeviceComboBoxControlPanel atten;
	protected SansScanDeviceDoubleControlPanel waveLSpread;
	protected SansScanDeviceComboBoxControlPanel bmStp;
	protected SansScanDeviceDoubleControlPanel bmStpX;
	protected SansScanDeviceDoubleControlPanel bmStpY;
	protected SansScanDeviceDoubleControlPanel detDist;
	protected SansScanDeviceDoubleControlPanel detOff;
	protected SansScanDeviceDoubleControlPanel bmCtrX;
	protected SansScanDeviceDoubleControlPanel bmCtrY;

	//PANELS

	protected GuidesPanel guides;

	public RunPropertiesPanel() throws IcePanelException {
		super(title,title);
	}

	public RunPropertiesPanel(String t) throws IcePanelException{
		super(t,t);
	}

	/**
	 * Replaces every control's current and scan value with data from the given scan. Control
	 * values are filled first, then temperature, then wavelength spread, then sample properties,
	 * then magnet current. A later step overwrites an earlier one when both touch the same
	 * control, for example a sample entry whose key matches an angle control's device name. init
	 * and instanciateControls must have run first.
	 */
	void populateFields(SansScan scan){

		// Blanks every control first so a field missing from this scan does not keep the previous
		// scan's value.
		clearPanel();

		sansScan = scan;

		sansStop = scan.getScanValue("sansstop");
		// A missing or non-numeric sansstop value makes Integer.valueOf throw
		// NumberFormatException out of this method. Only the value 1 tints the sample label; any
		// other number restores white.
		int sansStopValue = Integer.valueOf(sansStop);
		if(sansStopValue==1){
			sampleLabel.setControlBackground(new Color(227,161,161));
		}
		else{
			sampleLabel.setControlBackground(Color.WHITE);
		}

		runBuffer.setText("Run Buffer " +scan.getName());

		sampleLabel.setCurrentValue(scan.getComments());
		filePrefix.setCurrentValue(scan.getPrefix());

		sampleLabel.setScanValue(scan.getComments());
		filePrefix.setScanValue(scan.getPrefix());	

		countIntTime.setCurrentValue(String.valueOf(scan.getBaseCount()));
		countIntvls.setCurrentValue(String.valueOf(scan.getPrefactor()));

		countIntTime.setScanValue(String.valueOf(scan.getBaseCount()));
		countIntvls.setScanValue(String.valueOf(scan.getPrefactor()));		

		String testScan = Integer.toString(2);

		// The magnet fields start empty here; magneticField may be refilled by an angle entry in
		// the loop below, and magnetCurrent is set at the end by setLastMagnetCurrent.
		magnetCurrent.setCurrentValue("");
		magnetCurrent.setScanValue("");

		magneticField.setCurrentValue("");
		magneticField.setScanValue("");

		HashMap<String,String> angles = scan.getAngleValues();

		for(SansDeviceControlPanel control:controls){

			String controlName = control.getDeviceName();
			String scanName = ((SansScanDeviceControlPanel)control).getScanName();

			InstalledDevice dev = controller.getFirstDevice(controlName);

			// Angle entries are looked up by the control's device name, while the rheometer case
			// below uses the scan name; rheoPulses' scan name is SANSRHEOPULSES, set in init.
			if(scan.containsAngle(controlName)){
				String scanVal = scan.getAngleValue(controlName);
				if(scanVal==null){
					scanVal="";
				}
				// With no installed device of that name there is nothing live to show, so the scan
				// value fills both fields.
				if(dev==null){
					control.setCurrentValue(scanVal);
					control.setScanValue(scanVal);
					continue;
				}
				// A device that is not fixed shows the stored scan value as its current value. A
				// fixed device keeps its live value as the current value, and the scan value is
				// kept alongside it.
				if(!dev.isFixed()){
					control.setCurrentValue(scanVal);
					control.setScanValue(scanVal);
				}
				else{
					control.setCurrentValue(dev.getCurrValue());
					control.setScanValue(scanVal);
				}
			}
			else{
				//handle specials
				if(scan.containsScan(scanName)){
					if(controlName.equalsIgnoreCase(rheoPulses.getDeviceName())){
						// Same rule as for angles: an absent or non-fixed rheometer shows the
						// scan's SANSRHEOPULSES value, while a fixed one shows its live value.
						if(dev==null||!dev.isFixed()){
							rheoPulses.setCurrentValue(scan.getScanValue("SANSRHEOPULSES"));
							rheoPulses.setScanValue(scan.getScanValue("SANSRHEOPULSES"));
						}
						else{
							rheoPulses.setCurrentValue(dev.getCurrValue());
							rheoPulses.setScanValue(scan.getScanValue("SANSRHEOPULSES"));
						}
					}
				}
			}
		}

		//set temp
		InstalledDevice deviceTemperature = controller.getFirstDevice("Temp");
		Double timeout = null;
		Double tol = null;
		Double scanTimeout = scan.gettempMaxWaitTime();
		Double scanTol = scan.gettempTolerance();

		// A fixed Temp device supplies tolerance and timeout from its own settings; otherwise the
		// scan's preset values are used. Either way, the scan value field always shows the scan's
		// own numbers, or empty when the scan has none.
		if(deviceTemperature!=null&&deviceTemperature.isFixed()){
			timeout = ((InstalledTempDevice)deviceTemperature).getTimeout();
			tol = deviceTemperature.getTolerance();
		}
		else{
			timeout = scanTimeout;
			tol = scanTol;
		}

		if(tol!=null){
			tempSetPtErr.setCurrentValue(tol.toString());
			tempSetPtErr.setScanValue(scanTol!=null?scanTol.toString():"");
		}
		if(timeout!=null){
			//convert back to minutes
			timeout = timeout/60;
			if(scanTimeout!=null){
				scanTimeout = scanTimeout/60;
			}
			tempTimeOut.setCurrentValue(timeout.toString());
			tempTimeOut.setScanValue(scanTimeout!=null?scanTimeout.toString():"");
			String holdTime = String.valueOf(timeout / 10.0);
			String scanHoldTime = scanTimeout!=null?String.valueOf(scanTimeout / 10.0):"";
			tempHoldTime.setCurrentValue(holdTime);
			tempHoldTime.setScanValue(scanHoldTime);
		}
		//Now set the waveLength Spread
		String spread = SansTableModel.getDeviceCurrentValue("WavelengthSpread");
		waveLSpread.setCurrentValue(spread);


		//set sample info
		HashMap<String, String> samples = scan.getSampleValues();
		Set<String> keys = samples.keySet();
		for(String sKey:keys){
			for(SansDeviceControlPanel cp:controls){
				if(sKey.equalsIgnoreCase(cp.getDeviceName())){
					String cVal = scan.getSampleValue(sKey);
					cp.setCurrentValue(cVal);
					cp.setScanValue(cVal);
					break;
				}
			}
		}

		setLastMagnetCurrent();

	}

	/**
	 * Stacks the controls in a three-column GridBagLayout, one row per y step. Rows that place
	 * several controls keep y unchanged until the last control in the row, which increments it. It
	 * uses guides and buttonPanel, so it needs init to have run first. It ends by binding controls
	 * to installed devices and loading help keys for both this panel and the guides panel.
	 */
	protected void buildGUI() {

		this.setLayout(new GridBagLayout());
		this.setPreferredSize(new Dimension(800,800));
		GridBagConstraints mbc = new GridBagConstraints();
		int y = 0;

		this.setBorder(new LineBorder(Color.black));

		mbc.anchor = GridBagConstraints.CENTER;
		mbc.insets = new Insets(10, 0, 10, 0);
		mbc.gridx = 0;
		mbc.gridy = y++;
		mbc.gridwidth = 3;
		this.add(titleLbl, mbc);

		// Horizontal fill is set before errorPanel is added so the error panel spans the full
		// width.
		mbc.fill = GridBagConstraints.HORIZONTAL;
		mbc.anchor = GridBagConstraints.WEST;
		mbc.gridx = 0;
		mbc.gridy = y++;
		this.add(errorPanel, mbc);

		mbc.fill = GridBagConstraints.NONE;
		mbc.insets = new Insets(0, 0, 0, 10);
		mbc.anchor = GridBagConstraints.EAST;
		mbc.gridx = 2;
		mbc.gridy = y++;
		mbc.gridwidth = 1;
		this.add(runBuffer, mbc);

		mbc.insets = new Insets(0, 0, 0, 0);
		mbc.fill = GridBagConstraints.HORIZONTAL;
		mbc.gridx = 0;		
		mbc.gridy = y++;
		mbc.gridwidth = 3;
		// Only the sample label row gets horizontal weight, so it takes the extra width. The
		// weight is reset to 0 for the following rows.
		mbc.weightx = 1.0;
		this.add(sampleLabel, mbc);

		mbc.fill = GridBagConstraints.NONE;	
		mbc.gridx = 0;		
		mbc.gridy = y;
		mbc.gridwidth = 1;
		mbc.weightx = 0.0;
		this.add(filePrefix, mbc);

		mbc.gridx = 1;		
		mbc.gridy = y;
		this.add(countIntTime, mbc);

		mbc.gridx = 2;		
		mbc.gridy = y++;
		this.add(countIntvls, mbc);		

		mbc.gridx = 0;		
		mbc.gridy = y;
		mbc.gridwidth = 1;
		this.add(sampleThick, mbc);

		mbc.gridx = 1;		
		mbc.gridy = y++;
		mbc.gridwidth = 1;
		this.add(sampleTrans, mbc);	

		mbc.gridx = 0;		
		mbc.gridy = y;
		mbc.gridwidth = 1;
		this.add(samplePos, mbc);

		mbc.gridx = 1;		
		mbc.gridy = y++;
		mbc.gridwidth = 1;
		this.add(sampleRot, mbc);	

		mbc.gridx = 0;		
		mbc.gridy = y;
		mbc.gridwidth = 1;
		this.add(huberPos, mbc);

		mbc.gridx = 1;		
		mbc.gridy = y++;
		mbc.gridwidth = 1;
		this.add(huberRot, mbc);


		///////////////////////////////////////////////////////////////////////
		mbc.insets = new Insets(10, 0, 0, 0);

		mbc.gridx = 0;		
		mbc.gridy = y;
		mbc.gridwidth = 1;

		this.add(tempSetPt, mbc);

		mbc.gridx = 1;		
		mbc.gridy = y;	
		this.add(tempSetPtErr, mbc);

		mbc.gridx = 2;		
		mbc.gridy = y++;		
		this.add(tempHoldTime, mbc);

		mbc.insets = new Insets(0, 0, 0, 0);

		mbc.gridx = 0;		
		mbc.gridy = y;
		mbc.gridwidth = 1;
		this.add(magneticField, mbc);

		mbc.gridx = 1;		
		mbc.gridy = y;
		mbc.gridwidth = 1;
		this.add(magnetCurrent, mbc);

		mbc.gridx = 2;		
		mbc.gridy = y++;
		this.add(tempTimeOut, mbc);

		mbc.gridx = 0;		
		mbc.gridy = y++;
		mbc.gridwidth = 1;
		this.add(rheoPulses, mbc);

		mbc.insets = new Insets(10, 0, 0, 0);

		mbc.gridx = 0;		
		mbc.gridy = y;		
		mbc.gridwidth = 1;
		this.add(waveLength, mbc);

		mbc.gridx = 1;		
		mbc.gridy = y;
		this.add(waveLSpread, mbc);

		mbc.gridx = 2;		
		mbc.gridy = y++;
		this.add(atten, mbc);

		mbc.insets = new Insets(0, 0, 0, 0);

		mbc.gridx = 0;		
		mbc.gridy = y;
		this.add(guides.getCollimationControl(), mbc);

		mbc.gridx = 1;		
		mbc.gridy = y;
		this.add(guides.getApertureControl(), mbc);

		mbc.gridx = 2;		
		mbc.gridy = y++;
		this.add(guides.getLensesControl(), mbc);

		// Column 0 is left empty in this row, so the detector distance and offset sit under the
		// aperture and lenses controls.
		mbc.gridx = 1;		
		mbc.gridy = y;
		this.add(detDist, mbc);

		mbc.gridx = 2;		
		mbc.gridy = y++;
		this.add(detOff, mbc);

		mbc.gridx = 0;		
		mbc.gridy = y;
		mbc.gridwidth = 1;
		this.add(bmStp, mbc);

		mbc.gridx = 1;		
		mbc.gridy = y;
		this.add(bmStpX, mbc);

		mbc.gridx = 2;		
		mbc.gridy = y++;
		this.add(bmStpY, mbc);

		mbc.gridx = 0;		
		mbc.gridy = y;
		mbc.gridwidth = 1;
		this.add(bmCtrX, mbc);

		mbc.gridx = 1;		
		mbc.gridy = y++;
		mbc.gridwidth = 1;
		this.add(bmCtrY, mbc);

		///////////////////////////////////////////////////////////////////////

		mbc.insets = new Insets(10, 0, 10, 0);

		mbc.fill = GridBagConstraints.HORIZONTAL;
		mbc.gridx = 0;		
		mbc.gridy = y++;		
		mbc.gridwidth = 3;
		this.add(buttonPanel, mbc);

		mbc.fill = GridBagConstraints.HORIZONTAL;
		mbc.gridx = 0;
		mbc.gridy = y++;
		this.add(helpPanel, mbc);
		

		// Binding happens after layout, so fixed devices fill their controls and are cleared from
		// errorControls before the panel is first shown.
		updateDeviceControls();

		readControlKeysFromHelpPreferenceFile(this);
		readControlKeysFromHelpPreferenceFile(guides);


	}

	/**
	 * Creates every control. Each is given a label and a device name, and most also get a scan
	 * device type that decides its prefix in getScanDescription. The temperature error, hold time
	 * and timeout controls are attached to tempSetPt as property controls.
	 * configureTemperatureControl and configureCurrentMagnetControl must run only after tempSetPt
	 * and magneticField exist, because they bind those controls to devices.
	 */
	protected void instanciateControls(){
		sampleLabel = new SampleLabelSansScanDeviceControlPanel("Sample Label","Comment");
		filePrefix = new FilePrefixSansScanDeviceControlPanel("File Prefix","FileName");
		sampleThick = new SansScanDeviceDoubleNoEmptyControlPanel("Sample Thickness (cm)","Thk",SansScan.DeviceType.sample);
		sampleTrans = new SansScanDeviceDoubleNoEmptyControlPanel("Sample Transmission","Trans",SansScan.DeviceType.sample);
		countIntTime = new SansScanDeviceDoubleNoEmptyControlPanel("Counting Interval (sec)","Counts");
		countIntvls = new SansScanDeviceDoubleNoEmptyControlPanel("No. of Intervals/run","Prefac");
		samplePos = new SansScanDeviceDoubleNoEmptyControlPanel("Sample Position","SamplePosition",SansScan.DeviceType.angle);
		huberPos = new SansScanDeviceDoubleNoEmptyControlPanel("Huber Position (cm)","HuberTranslation",SansScan.DeviceType.angle);
		sampleRot = new SansScanDeviceDoubleNoEmptyControlPanel("Sample Rotation (deg)","SampleRotation",SansScan.DeviceType.angle);
		huberRot = new SansScanDeviceDoubleNoEmptyControlPanel("Huber Rotation (deg)","HuberRotation",SansScan.DeviceType.angle);
		tempSetPt = new SansScanTempDeviceControlNonEmptyPanel("Temp. Set Point (N/A)","Temp",SansScan.DeviceType.angle);
		tempSetPtErr = new SansScanDeviceDoubleNoEmptyControlPanel("Temp. Set Point Error ","Temp Tolerance",SansScan.DeviceType.preset_temp_tol);
		tempHoldTime = new SansScanDeviceDoubleNoEmptyControlPanel("Temp. Hold Time (min)","HoldTime");
		tempTimeOut = new SansScanDeviceDoubleNoEmptyControlPanel("Temp. Timeout (min)","Temp Timeout",SansScan.DeviceType.preset_temp_timeout);
		((SansScanTempDeviceControlNonEmptyPanel)tempSetPt).addPropertyControl(tempSetPtErr);
		((SansScanTempDeviceControlNonEmptyPanel)tempSetPt).addPropertyControl(tempHoldTime);
		((SansScanTempDeviceControlNonEmptyPanel)tempSetPt).addPropertyControl(tempTimeOut);
		configureTemperatureControl();
		magneticField = new SansScanDeviceDoubleNoEmptyControlPanel("Magnetic Field (Units)","MagField",SansScan.DeviceType.angle);
		configureCurrentMagnetControl();
		// magnetCurrent has no device type and is not saved to the scan. It only displays the
		// device's LASTMAGNETCURRENT property.
		magnetCurrent = new SansScanDeviceDoubleNoEmptyControlPanel("Magnet Current (Amps)","LMC");
		magnetCurrent.setSaveToScan(false);
		rheoPulses = new SansScanDeviceDoubleNoEmptyControlPanel("Rheometer Pulses","RheoPulses");
		waveLength = new SansScanDeviceDoubleNoEmptyControlPanel("Neutron Wavelength","Wavelength",SansScan.DeviceType.angle);
		waveLSpread = new SansScanDeviceDoubleNoEmptyControlPanel("Wavelength Spread","WavelengthSpread",SansScan.DeviceType.angle);
		atten = new SansScanDeviceComboBoxControlPanel("Attenuators","Attenuator",SansScan.DeviceType.angle);
		detDist = new SansScanDeviceDoubleNoEmptyControlPanel("Detector Distance (cm)","DetectorPos",SansScan.DeviceType.angle);
		detOff = new SansScanDeviceDoubleNoEmptyControlPanel("Detector Offset (cm)","DetectorOffset",SansScan.DeviceType.angle);
		bmStp = new SansScanDeviceComboBoxControlPanel("Beam Stop Size","BeamStop",SansScan.DeviceType.angle);
		bmStpX = new SansScanDeviceDoubleNoEmptyControlPanel("Beam Stop X Position (cm)","BeamStopX",SansScan.DeviceType.angle);
		bmStpY = new SansScanDeviceDoubleNoEmptyControlPanel("Beam Stop Y Position (cm)","BeamStopY",SansScan.DeviceType.angle);
		bmCtrX = new SansScanDeviceDoubleNoEmptyControlPanel("Beam Center X Position","BeamCenterX",SansScan.DeviceType.angle);
		bmCtrY = new SansScanDeviceDoubleNoEmptyControlPanel("Beam Center Y Position","BeamCenterY",SansScan.DeviceType.angle);	
	}

	/**
	 * Builds the panel's state in a fixed order. Controls must exist before listeners are attached
	 * and before the controls list is filled. The list must be complete before the preferred-size
	 * and idle/busy loops at the end, and before buildGUI uses it.
	 */
	@SuppressWarnings("serial")
	protected void init(){

		initSansIcePanel();
		
		instanciateControls();
		guides = new GuidesPanel();
		controls = new ArrayList<SansDeviceControlPanel>();
		controller = Controller.getReference();
		runBuffer = new JLabel();
		//Add this panel as a Listener
		controller.getDeviceListeners().add(this);
		errorControls = new ArrayList<SansScanDeviceDoubleControlPanel>();

		sampleThick.addNumberOutOfRangeListener(this);
		sampleTrans.addNumberOutOfRangeListener(this);
		samplePos.addNumberOutOfRangeListener(this);
		huberPos.addNumberOutOfRangeListener(this);
		sampleRot.addNumberOutOfRangeListener(this);
		huberRot.addNumberOutOfRangeListener(this);
		tempSetPt.addNumberOutOfRangeListener(this);

		tempHoldTime.addNumberOutOfRangeListener(this);

		// When the hold time loses focus, the timeout is recalculated as ten times the hold time.
		tempHoldTime.addFocusListener(new HoldTimeFocusListener());

		// Hold time is not written as its own field. getScanDescription instead derives the Temp
		// Timeout value from it.
		tempHoldTime.setSaveToScan(false);

		//doesn't need to be edited. Is Temp temp hold time.
		tempTimeOut.setNeverEdit(true);
		tempTimeOut.setSaveToScan(true);

		magnetCurrent.setDisabled(true);
		magnetCurrent.setSaveToScan(false);
		// Overrides the scan name so that populateFields and getScanDescription both use the
		// SANSRHEOPULSES key for this control.
		rheoPulses.setScanName("SANSRHEOPULSES");
		rheoPulses.addNumberOutOfRangeListener(this);

		waveLSpread.setDisabled(true);
		waveLSpread.setSaveToScan(false);		
		waveLength.addNumberOutOfRangeListener(this);
		waveLSpread.addNumberOutOfRangeListener(this);

		countIntvls.addNumberOutOfRangeListener(this);
		countIntTime.addNumberOutOfRangeListener(this);
		detDist.addNumberOutOfRangeListener(this);
		detOff.addNumberOutOfRangeListener(this);
		magnetCurrent.addNumberOutOfRangeListener(this);
		magneticField.addNumberOutOfRangeListener(this);

		//populate the attenuator and beamstop comboboxes
		try {
			// Combo items are fetched synchronously while the panel is built. On failure the
			// exception is logged, and the combo stays without items.
			ClientAPI messageSender = ClientAPI.getInstance();
			// Asks the server for the attenuator's allowed positions and waits for the reply. The
			// parsed strings become the combo box items.
			DevicePositionsCommand iCommand = 
				new DevicePositionsCommand("Attenuator",messageSender);

			iCommand.runSynchronous();

			String[] values = iCommand.getParsedResponse();
			atten.addItems(values);
		} catch (Exception e) {
			logger.error("Error while sending a command...",e);
		}
		// Same request for the beam stop positions. It runs in its own try block so that a failure
		// for the attenuator does not prevent loading the beam stop.
		try {
			ClientAPI messageSender = ClientAPI.getInstance();
			DevicePositionsCommand iCommand = 
				new DevicePositionsCommand("BeamStop",messageSender);

			iCommand.runSynchronous();

			String[] values = iCommand.getParsedResponse();
			bmStp.addItems(values);
		} catch (Exception e) {
			logger.error("Error while sending a command...",e);
		}

		// The order of this list is the order of fields in getScanDescription's output. The guide
		// controls are included, so populateFields and getScanDescription treat them like the
		// panel's own controls.
		controls.add(sampleLabel);
		controls.add(filePrefix);
		controls.add(countIntTime);
		controls.add(countIntvls);
		controls.add(samplePos);
		controls.add(huberPos);
		controls.add(detDist);
		controls.add(detOff);
		controls.add(rheoPulses);		
		controls.add(sampleRot);
		controls.add(huberRot);
		controls.add(waveLength);
		controls.add(waveLSpread);
		//add guides
		controls.add(guides.getCollimationControl());
		controls.add(guides.getLensesControl());
		controls.add(guides.getApertureControl());
		controls.add(atten);		
		controls.add(bmStp);
		controls.add(bmStpX);
		controls.add(bmStpY);
		controls.add(bmCtrX);
		controls.add(bmCtrY);
		controls.add(sampleThick);//need this
		controls.add(sampleTrans);//need this
		controls.add(tempSetPt);
		controls.add(tempSetPtErr);
		controls.add(tempHoldTime);
		controls.add(tempTimeOut);
		controls.add(magneticField);
		controls.add(magnetCurrent);
		//Action Buttons
		buttonPanel = new RunPropertiesButtonControlPanel(this);
		//Help
		helpPanel = new HelpPanel();
		ArrayList<InstalledDevice> devices =  controller.getDeviceList();
		allDevices = new ArrayList<InstalledDevice>(devices);

		setControlPrefferedSize();

		//Keep the control components out of the idle/busy enable toggling
		for(SansDeviceControlPanel control:controls){
			control.addToDoNotEnableDisableOnIdleOrBusy(control.getComponents());
		}


	}

	/**
	 * Removals are handled before additions, so a device that is replaced in one event ends up
	 * bound. Only temperature devices (InstalledTempDevice) and environment devices
	 * (InstalledEnvDevice) are considered; other devices are ignored.
	 */
	public void deviceListUpdated(DeviceListEvent dle) {

		List<InstalledDevice> installedDevices = null;

		String alias = null;
		String realName = null;

		// The real names are captured before any removal clears the current device fields, so each
		// removal is compared against the device that was bound when the event arrived.
		String currentTempRealName = null;
		if(currentTempDevice!=null){
			currentTempRealName = currentTempDevice.getRealName();
		}

		String currentMagRealName = null;
		if(currentMagDevice!=null){
			currentMagRealName = currentMagDevice.getRealName();
		}

		installedDevices = dle.getDevicesRemoved();
		for (InstalledDevice removeMe : installedDevices) {
			if (removeMe instanceof InstalledTempDevice) {					

				alias = removeMe.getAlias();
				realName = removeMe.getRealName();

				// A removal matches by the Temp alias or by the bound device's real name. On a
				// match the control is unbound, relabelled N/A, disabled and unfixed, and device
				// error listening stops.
				if (alias != null && alias.equalsIgnoreCase("Temp") || (currentTempRealName!=null && realName.equalsIgnoreCase(currentTempRealName))) {

					tempSetPt.setControlName("Temp. Set Point (N/A)");
					tempSetPt.setFixed(false);
					stopListeningForDeviceErrors(realName);
					removeMe.removeValueChangeListener(tempSetPt);
					tempSetPt.setDisabled(true);
					this.currentTempDevice = null;

				}

			}			
			else if (removeMe instanceof InstalledEnvDevice) {

				alias = removeMe.getAlias();
				realName = removeMe.getRealName();

				// Same treatment for the magnetic field: a removal matches by the MagField alias
				// or by the bound device's real name.
				if (alias != null && alias.equalsIgnoreCase("MagField")|| (currentMagRealName!=null && realName.equalsIgnoreCase(currentMagRealName))) {

					magneticField.setFixed(false);
					magneticField.setControlName("Magnetic Field (N/A)");
					stopListeningForDeviceErrors(realName);
					removeMe.removeValueChangeListener(magneticField);
					magneticField.setDisabled(true);
					this.currentMagDevice = null;

				}
			}
		}

		installedDevices = dle.getDevicesAdded();
		for (InstalledDevice addMe : installedDevices) {
			if (addMe instanceof InstalledTempDevice) {
				alias = addMe.getAlias();
				realName = addMe.getRealName();
				// Unlike removals, additions are matched by alias only. A fixed device also copies
				// its live value into the control and marks it fixed, so populateFields shows the
				// device value rather than the scan value.
				if (alias != null && alias.equalsIgnoreCase("Temp")) {

					InstalledTempDevice currentTempDevice = (InstalledTempDevice) addMe;

					try {
						currentTempDevice.addValueChangeListener(tempSetPt);
						tempSetPt.setDevice(currentTempDevice);
					} catch (ICEListenerListExceptionBase e) {
						logger.error("RunPropertiesPanel.deviceListUpdated " + e);
					}

					listenForDeviceErrors(realName);

					String units = currentTempDevice.getUnits();
					tempSetPt.setControlName("Temp. Set Point (" + units + ")");
					tempSetPt.setDisabled(false);
					this.currentTempDevice = currentTempDevice;

					if (currentTempDevice.isFixed()) {
						String currentValue = currentTempDevice.getCurrValue()
						.toString();
						tempSetPt.setCurrentValue(currentValue);
						tempSetPt.setFixed(true);
					}
				}
			} else if (addMe instanceof InstalledEnvDevice) {
				alias = addMe.getAlias();
				realName = addMe.getRealName();
				// For a MagField device the steps mirror the temperature case: bind, listen for
				// errors, set the units in the label, enable, and record the device as
				// currentMagDevice.
				if (alias != null && alias.equalsIgnoreCase("MagField")) {
					InstalledDevice currentMagnetDevice = (InstalledEnvDevice) addMe;
					try {
						currentMagnetDevice.addValueChangeListener(magneticField);
						magneticField.setDevice(currentMagnetDevice);
					} catch (ICEListenerListExceptionBase e) {
						logger.error("RunPropertiesPanel.deviceListUpdated " + e);
					}

					listenForDeviceErrors(realName);
					String units = currentMagnetDevice.getUnits();
					magneticField.setControlName("Magnetic Field (" + units + ")");
					magneticField.setDisabled(false);
					this.currentMagDevice = currentMagnetDevice;

					if (currentMagnetDevice.isFixed()) {
						String currentValue = currentMagnetDevice.getCurrValue()
						.toString();
						magneticField.setCurrentValue(currentValue);
						magneticField.setFixed(true);
					}
				}
			}
		}
	}

	/**
	 * For each control with an installed device of the same name, registers the control for value
	 * changes and gives it the device. Controls without a device are left as they are. A disabled
	 * control only mirrors the device value. A fixed device also marks the control fixed and drops
	 * it from errorControls, so it cannot hold the buttons disabled.
	 */
	public void updateDeviceControls(){

		for(SansDeviceControlPanel control:controls){

			String deviceName = control.getDeviceName();

			InstalledDevice dev = controller.getFirstDevice(deviceName);

			if(dev!=null){
				try {
					dev.addValueChangeListener(control);
					((SansScanDeviceControlPanel)control).setDevice(dev);
				} catch (ICEListenerListExceptionBase e) {
					logger.error("RunPropertiesPanel.updateDeviceControls " + e);
				}
			}
			else{
				continue;
			}

			if(control.isDisabled()){	
				String currentValue = dev.getCurrValue().toString();
				control.setCurrentValue(currentValue);
				continue;
			}
			else if(dev.isFixed()){
				String currentValue = dev.getCurrValue().toString();
				control.setCurrentValue(currentValue);
				control.setFixed(true);
				errorControls.remove(control);
			}
		}
	}

	/**
	 * Builds a string of the form Scan:field:field:...:jtype=sansauto:sansstop=N from each control
	 * that is saved to the scan and has a non-empty value. Fixed or disabled controls contribute
	 * their scan value; others contribute the edited current value. Example output:
	 * Scan:Angle=SamplePosition=1.5:Sample=Thk=0.1:jtype=sansauto:sansstop=0.
	 */
	public String getScanDescription(){
		//takes any thing that says save to scan
		String scan = "Scan"; //starting

		String deviceValue = "";
		for(SansDeviceControlPanel control:controls){
			if(control instanceof SansScanDeviceControlPanel){
				SansScanDeviceControlPanel scanControl = (SansScanDeviceControlPanel)control;

				if(!scanControl.isSaveToScan()){//should not save this device
					continue;
				}

				if(scanControl.isFixed()||scanControl.isDisabled()){
					deviceValue = scanControl.getScanValue();
				}
				else{
					deviceValue = scanControl.getCurrentValue();
				}

				String prefix = "";

				SansScan.DeviceType type = scanControl.getDeviceType();

				if(!deviceValue.equals("")){
					String scanName = scanControl.getScanName();
					//prefix depends on the device type
					switch(type){
					case angle:
						prefix = "Angle="+scanName+"=";
						break;
					case sample:
						prefix = "Sample="+scanName+"=";
						break;
					case preset_temp_tol:
						prefix = "PresetDevicesProperties=Temp tolerance ";
						break;
					case preset_temp_timeout:
						prefix = "PresetDevicesProperties=Temp timeout ";
						break;
					case other:
						prefix = scanName+"=";
						break;
					default:
						break;
					}

					String value = "";

					// The timeout is written in seconds, derived from the hold time in minutes as
					// 60 × 10 × hold. For example, a hold of 10 gives 6000.0. An empty or
					// non-numeric hold time makes Double.valueOf throw NumberFormatException.
					if(scanName.equalsIgnoreCase("Temp Timeout")){
						String holdTime = tempHoldTime.getCurrentValue();
						Double timeout = 60.0 * 10.0 * Double.valueOf(holdTime);					
						value = prefix + timeout.toString();
					}
					else{
						// Embedded double quotes are backslash-escaped first. Values that contain
						// a newline, a space or a colon are then wrapped in quotes so the colon
						// separators stay unambiguous. Example: my sample becomes "my sample",
						// while 1.5 stays bare.
						deviceValue = deviceValue.replaceAll("\"","\\\\\"");
						if(deviceValue.indexOf("\n")<0&&deviceValue.indexOf(" ")<0&&deviceValue.indexOf(":")<0||(deviceValue.startsWith("\"") && deviceValue.endsWith("\""))){						
							value = prefix+deviceValue;
						}
						else{
							value = prefix+"\""+deviceValue+"\"";
						}
					}
					scan = scan + ":" + value;

				}

			}			

		}

		scan = scan + ":" + 
		"jtype=sansauto"+
		":sansstop="+sansStop;

		return scan;
	}

	/**
	 * Returns the name of the scan last passed to populateFields, or an empty string if none has
	 * been shown yet.
	 */
	public String getBufferNumber(){
		String buffer = "";

		if(sansScan!=null){
			buffer = sansScan.getName();
		}

		return buffer;
	}

	public void clearPanel(){

		for(SansDeviceControlPanel control:controls){
			control.setCurrentValue("");
			control.setScanValue("");
		}

	}

	/**
	 * Gives every control the same 70 by 25 text size and then relayouts the panel. The cast
	 * assumes every entry in controls is a SansScanDeviceControlPanel.
	 */
	public void setControlPrefferedSize(){

		for(SansDeviceControlPanel control:controls){
			SansScanDeviceControlPanel propControl = (SansScanDeviceControlPanel)control;
			propControl.setTextPrefferedSize(70, 25);
		}
		revalidate();
		repaint();

	}


	/*
	 * Disable Buttons if the numbers aren't within range.
	 */
	public void handleOutOfRangeNumber(NumberOutOfRangeEvent event) {
		Object source = event.getTheSource();

		if(!(source instanceof JTextField)){
			return;
		}

		JTextField textField = (JTextField)source;
		Object sourceParent = textField.getParent();

		if(!(sourceParent instanceof SansScanDeviceDoubleControlPanel)){
			return;
		}

		SansScanDeviceDoubleControlPanel control = 
			(SansScanDeviceDoubleControlPanel) sourceParent;

		NumberRange range = event.getState();
		if (range == NumberRange.IN_RANGE) {
			errorControls.remove(control);
		} else {
			if (!errorControls.contains(control) && control.isEditable()) {
				errorControls.add(control);
			}
		}

		boolean errorState = errorControls.isEmpty();
		boolean buttonState = buttonPanel.isButtonStateEnabled();
		if (buttonState != errorState) {
			buttonPanel.enableNavigationButtons(errorState);
		}


	}

	/**
	 * Walks the controller's device list and stops at the first temperature device aliased Temp
	 * (case-insensitive). It binds tempSetPt to that device, puts the device's units in the label,
	 * records it, and listens for its errors. If no such device exists, tempSetPt is disabled and
	 * currentTempDevice stays null.
	 */
	protected void configureTemperatureControl() {

		Controller con = null;
		boolean found = false;
		con = Controller.getReference();
		ArrayList<InstalledDevice> allDevices = con.getDeviceList();

		this.currentTempDevice = null;

		for (InstalledDevice aDevice : allDevices) {

			if (aDevice instanceof InstalledTempDevice) {
				String aliasName = null;
				String realName = null;
				realName = aDevice.getName();

				aliasName = aDevice.getAlias();

				if (aliasName != null && aliasName.equalsIgnoreCase("Temp")) {

					InstalledTempDevice currentTempDevice = (InstalledTempDevice) aDevice;

					try {
						currentTempDevice.addValueChangeListener(tempSetPt);
						tempSetPt.setDevice(currentTempDevice);
					} catch (ICEListenerListExceptionBase e) {
						logger.error("RunPropertiesPanel.setCurrentTemperatureControl "
								+ e);
					}

					String units = currentTempDevice.getUnits();
					tempSetPt.setControlName("Temp. Set Point (" + units + ")");

					this.currentTempDevice = currentTempDevice;
					
					listenForDeviceErrors(realName);

					found = true;

				}
			}
			if (found) {
				break;
			}
		}
		if (!found) {
			tempSetPt.setDisabled(true);
		}
	}

	/**
	 * Same search as configureTemperatureControl, for the first environment device aliased
	 * MagField. It also sets the control's device name to that alias. With no match, the field is
	 * disabled and labelled N/A.
	 */
	protected void configureCurrentMagnetControl() {

		Controller con = null;
		boolean found = false;
		con = Controller.getReference();
		ArrayList<InstalledDevice> allDevices = null;

		allDevices = con.getDeviceList();

		for (InstalledDevice aDevice : allDevices) {

			if (aDevice instanceof InstalledEnvDevice) {
				String aliasName = null;
				String realName = null;
				realName = aDevice.getName();

				aliasName = aDevice.getAlias();

				if (aliasName != null && aliasName.equalsIgnoreCase("MagField")) {

					InstalledDevice currentMagnetDevice = (InstalledEnvDevice) aDevice;

					try {
						currentMagnetDevice
						.addValueChangeListener(magneticField);
						magneticField.setDevice(currentMagnetDevice);
					} catch (ICEListenerListExceptionBase e) {
						logger.error("RunProperitesPanel.setCurrentMagnetControl "
								+ e);
					}

					magneticField.setDeviceName(aliasName);

					String units = currentMagnetDevice.getUnits();
					magneticField.setControlName("Magnetic Field (" + units
							+ ")");

					listenForDeviceErrors(realName);
					found = true;
				}
			}
			if (found) {
				break;
			}
		}
		if (!found) {
			magneticField.setDisabled(true);
			magneticField.setControlName("Magnetic Field (N/A)");
		}

	}
	/**
	 * Get the value stored in Ice called LASTMAGNETCURRENT (not the current)
	 */
	protected void setLastMagnetCurrent() {
		Controller controller = Controller.getReference();
		InstalledDevice magnet = controller.getFirstDevice("MagField");
		String value = "N/A";
		if (magnet != null) {
			value = magnet.getAdditionalPropertyValue("LASTMAGNETCURRENT");
		}
		magnetCurrent.setCurrentValue(value);
	}

	/**
	 * Keeps the timeout field tied to the hold time: when hold time loses focus, the timeout is
	 * set to ten times its value, so a hold of 3 gives 30.0. Both current and scan values are
	 * updated. An empty hold time changes nothing, and a non-numeric one posts an error message
	 * instead. Previous errors are cleared first, so only the latest message shows.
	 */
	private class HoldTimeFocusListener implements FocusListener {

		public void focusGained(FocusEvent e) {

		}

		public void focusLost(FocusEvent event) {

			errorPanel.clearErrors();

			String holdTime = tempHoldTime.getCurrentValue();

			if (holdTime.equals("")) {
				return;
			}

			try {

				Double timeout = 10.0 * Double.valueOf(tempHoldTime
						.getCurrentValue());
				tempTimeOut.setCurrentValue(timeout.toString());
				tempTimeOut.setScanValue(timeout.toString());

			} catch (NumberFormatException e) {

				String msg = "Invalid Number Format for: "
					+ tempHoldTime.getControlName();
				errorPanel.setError(msg);

				logger.error(e);

			}
		}
	}


}
