package ice.gui.panel.sans.subpanels;

import ice.ClientAPI;
import ice.Controller;
import ice.commands.DevicePositionsCommand;
import ice.data.InstalledDevice;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.communication.EmptyDocumentListener;
import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.controls.HelpPanel;
import ice.gui.panel.sans.controls.NewWavelengthControlPanel;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.controls.VSTiltControlPanel;
import ice.gui.panel.sans.controls.WaveLengthControlPanel;
import ice.gui.panel.sans.controls.buttons.WavelengthButtonControlPanel;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

/**
 * Panel for the neutron wavelength (with its spread) and the velocity selector tilt angle, plus a
 * control that redefines the wavelength.
 */
public class WavelengthPanel extends SansIcePanel implements DeviceListListener, ActionListener {

	/** Device names used by the server; wavelength is also this panel's name. */
	public static final String wavelength = "Wavelength";
	public static final String wavelengthSpread = "WavelengthSpread";
	public static final String vsTilt = "VSTilt";
	private static final String title = "Wavelength/VS Tilt Angle";

	/** Display names of the controls. */
	protected static final String WAVELENGTH_NAME = "Wavelength";
	protected static final String NEW_WAVELENGTH_NAME = "New Wavelength";

	private static Logger logger = Logger.getLogger("ErrorLogger.WavelengthPanel");

	private WaveLengthControlPanel wavelengthControl;
	private VSTiltControlPanel tiltControl;
	private NewWavelengthControlPanel newWavelengthControl;
	private WavelengthButtonControlPanel buttonPanel;

	private ArrayList<InstalledDevice> allDevices;
	private Controller controller;

	public WavelengthPanel() throws IcePanelException {
		super(wavelength, title);
	}

	@Override
	protected void buildGUI() {
		setLayout(new GridBagLayout());
		setBorder(new LineBorder(new Color(153, 153, 255), 1, true));
		GridBagConstraints mainBagConstraints = new GridBagConstraints();
		int y = 0;

		mainBagConstraints.anchor = GridBagConstraints.CENTER;
		mainBagConstraints.insets = new Insets(10, 0, 10, 0);
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(titleLbl, mainBagConstraints);

		mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainBagConstraints.anchor = GridBagConstraints.WEST;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(errorPanel, mainBagConstraints);

		mainBagConstraints.fill = GridBagConstraints.NONE;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(wavelengthControl, mainBagConstraints);

		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(tiltControl, mainBagConstraints);

		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(newWavelengthControl, mainBagConstraints);

		mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(buttonPanel, mainBagConstraints);

		mainBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainBagConstraints.gridx = 0;
		mainBagConstraints.gridy = y++;
		add(helpPanel, mainBagConstraints);

		// Controls are filled with live device values before the help keys are written and read
		// back.
		updateDeviceControls();
		writeKeysToHelpPreferenceFile();
		buttonPanel.writeKeysToHelpPreferenceFile(this);
		readControlKeysFromHelpPreferenceFile(this);
	}

	/**
	 * The controls must exist before the button panel is built, because its buildGUI asks this
	 * panel for the wavelength and tilt controls.
	 */
	@Override
	protected void init() {
		initSansIcePanel();

		wavelengthControl = new WaveLengthControlPanel(WAVELENGTH_NAME, wavelength, wavelengthSpread, "A");
		// Empty-document events from both target fields come back to documentChanged, which
		// enables or disables the move wavelength button.
		wavelengthControl.listenToTargetsEmptyDocumentEvents(this);

		tiltControl = new VSTiltControlPanel();
		// If the positions query fails, the cause is logged and the tilt combo box keeps only its
		// empty entry.
		try {
			ClientAPI messageSender = ClientAPI.getInstance();
			DevicePositionsCommand iCommand = new DevicePositionsCommand(vsTilt, messageSender);
			iCommand.runSynchronous();
			String[] values = iCommand.getParsedResponse();
			tiltControl.addItems(values);
		} catch (Exception e) {
			logger.error("Error while sending a command...", e);
		}

		newWavelengthControl = new NewWavelengthControlPanel(NEW_WAVELENGTH_NAME, wavelength);

		helpPanel = new HelpPanel();
		buttonPanel = new WavelengthButtonControlPanel(this);
		// Registered after the button panel exists, since actionPerformed switches its button.
		tiltControl.listenToTargetComboBoxActions(this);

		controller = Controller.getReference();
		ArrayList<InstalledDevice> devices = controller.getDeviceList();
		// A copy, so deviceListUpdated detaches listeners from the same devices they were
		// attached to.
		allDevices = new ArrayList<InstalledDevice>(devices);

		controller.getDeviceListeners().add(this);
	}

	/**
	 * Enables the move wavelength button only while both wavelength target fields are usable.
	 */
	@Override
	public void documentChanged(EmptyDocumentListener.EmptyDocumentEvent e) {
		super.documentChanged(e);
		EmptyDocumentListener.EmptyDocumentState state = e.getState();

		// While the field is formatting, the button state is left unchanged.
		if (state == EmptyDocumentListener.EmptyDocumentState.FORMATTING)
			return;
		buttonPanel.enableMoveToTargetWaveLengthBtn(wavelengthControl.inRange(state));
	}

	/**
	 * Enables the move tilt button only while a tilt target is selected.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source instanceof JComboBox) {
			String selectedItem = (String) ((JComboBox) source).getSelectedItem();

			// A null, empty or blank selection keeps the move button disabled.
			boolean buttonOn = selectedItem != null && !selectedItem.trim().equals("");
			buttonPanel.enableMoveToTargetTiltBtn(buttonOn);
		}
	}

	/**
	 * Listeners are detached from the old list before it is replaced, so old devices stop updating
	 * these controls.
	 */
	@Override
	public void deviceListUpdated(DeviceListEvent dle) {
		for (InstalledDevice device : allDevices) {
			if (device.getName() == null) {
				continue;
			} else if (device.getName().equalsIgnoreCase(wavelength)) {
				device.removeValueChangeListener(wavelengthControl);
			} else if (device.getName().equalsIgnoreCase(vsTilt)) {
				device.removeValueChangeListener(tiltControl);
			} else if (device.getName().equalsIgnoreCase(wavelengthSpread)) {
				// The spread device feeds both controls, so it is detached from both.
				device.removeValueChangeListener(wavelengthControl);
				device.removeValueChangeListener(tiltControl);
			}
		}

		allDevices = dle.getNewList();
		updateDeviceControls();
	}

	/**
	 * Device names are matched case-insensitively. The spread device is the scale device of both
	 * controls and only sets their current translation values and the wavelength spread limits.
	 */
	@Override
	public void updateDeviceControls() {
		for (InstalledDevice device : allDevices) {
			try {
				if (device.getName() != null) {
					Double min = device.getLowerLimit();
					Double max = device.getUpperLimit();

					if (device.getName().equalsIgnoreCase(wavelength)) {
						device.addValueChangeListener(wavelengthControl);
						String currentValue = device.getCurrValue().toString();
						wavelengthControl.setCurrentValue(currentValue);
						wavelengthControl.setTargetMinMax(min, max);
						wavelengthControl.setFixed(device.isFixed());
					} else if (device.getName().equalsIgnoreCase(vsTilt)) {
						device.addValueChangeListener(tiltControl);
						String currentValue = device.getCurrValue().toString();
						tiltControl.setCurrentValue(currentValue);
						tiltControl.setFixed(device.isFixed());
					} else if (device.getName().equalsIgnoreCase(wavelengthSpread)) {
						device.addValueChangeListener(wavelengthControl);
						device.addValueChangeListener(tiltControl);
						String currentValue = device.getCurrValue().toString();
						wavelengthControl.setCurrentTranslationValue(currentValue);
						tiltControl.setCurrentTranslationValue(currentValue);
						// The translation target field holds whole numbers only, so the limits are
						// widened to the enclosing integers.
						wavelengthControl.setTargetTranMinMax((long) Math.floor(min), (long) Math.ceil(max));
					}
				}
			} catch (ICEListenerListExceptionBase e) {
				// Exceptions are caught per device, so one failure does not stop the remaining
				// devices from being wired.
				Logger.getLogger("ErrorLogger").error("WavelengthPanel.updateDeviceControls " + e);
			}
		}
	}

	/**
	 * @return the control that sets the wavelength
	 */
	public SansDeviceControlPanel getWavelengthControl() {
		return wavelengthControl;
	}

	/**
	 * @return the control that sets the velocity selector tilt angle
	 */
	public SansDeviceControlPanel getTiltControlPanel() {
		return tiltControl;
	}
}
