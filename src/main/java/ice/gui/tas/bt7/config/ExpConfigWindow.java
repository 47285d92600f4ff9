/*
 * Holds the experiment configuration panels in one window that is built once and shared. The
 * constructor creates the panels and registers the window as modify listener on the sample
 * environment, experiment details and device details panels. It puts those three panels in
 * children, then builds the GUI and marks initialization complete only if no child is found
 * incomplete.
 */
package ice.gui.tas.bt7.config;

import ice.gui.core.config.BaseConfigWindow;

public class ExpConfigWindow extends BaseConfigWindow {

	private ExpDetailsPanel expDetailsPanel;
	private SampleDetailsPanel sampleDetailsPanel;
	private DeviceDetailsPanel deviceDetailsPanel;
	private InstrumentCalibrationPanel instrumentCalibPanel;
	protected SampleEnvironmentPanel sampleEnvironmentPanel;
	
	private static ExpConfigWindow reference = null;
	
	/**
	 * Creates the window on the first call and returns that same instance on every later call.
	 */
	public static ExpConfigWindow getReference() {
		if (reference == null)
			reference = new ExpConfigWindow();
		return reference;
	}
	
	private ExpConfigWindow() {
		super(null);

		expDetailsPanel = new ExpDetailsPanel(this);
		deviceDetailsPanel = new DeviceDetailsPanel(this);
		instrumentCalibPanel = new InstrumentCalibrationPanel(this);
		sampleEnvironmentPanel = new SampleEnvironmentPanel(this);
		
		sampleEnvironmentPanel.addModifyListener(this);
		children.add(sampleEnvironmentPanel);
		expDetailsPanel.addModifyListener(this);
		deviceDetailsPanel.addModifyListener(this);
		children.add(expDetailsPanel);
		children.add(deviceDetailsPanel);	
		
		buildGUI();
				
		// A result of -1 sets init complete; any other index leaves it false.
		int index = findFirstIncompleteChildIndex();
		if (index == -1)
            setInitComplete(true);
        else
            setInitComplete(false);
	}
	
	public DeviceDetailsPanel getDeviceDetailsPanel(){
		return deviceDetailsPanel;
	}
	
	public ExpDetailsPanel getExpDetailsPanel(){
		return expDetailsPanel;
	}
	
	public InstrumentCalibrationPanel getInstrumentCalibPanel(){
		return instrumentCalibPanel;
	}
	
	public SampleDetailsPanel getSampleDetailsPanel(){
		return sampleDetailsPanel;
	}
	
	public SampleEnvironmentPanel getSampleEnvironmentPanel(){
		return sampleEnvironmentPanel;
	}
}
