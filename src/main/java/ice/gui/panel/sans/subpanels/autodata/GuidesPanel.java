package ice.gui.panel.sans.subpanels.autodata;

import ice.ClientAPI;
import ice.commands.DevicePositionsCommand;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.controls.SansScanDeviceComboBoxControlPanel;
import ice.gui.panel.sans.data.SansScan;
import ice.gui.panel.sans.subpanels.CollimationPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * The guide (collimation, aperture and lens) controls of the run properties form. It edits scan
 * values only, like CollimationPanel does for the live devices.
 */
public class GuidesPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger("ErrorLogger.GuidesPanel");

	private SansScanDeviceComboBoxControlPanel collimationControl;
	private SansScanDeviceComboBoxControlPanel apertureControl;
	private SansScanDeviceComboBoxControlPanel lensesControl;

	/**
	 * Items are fetched from the server here; a failed fetch is only logged and leaves that combo
	 * box empty.
	 */
	public GuidesPanel() {
		init();
		buildGUI();
	}

	private void init() {
		collimationControl = new SansScanDeviceComboBoxControlPanel("Collimation", CollimationPanel.collimation, SansScan.DeviceType.angle);
		apertureControl = new SansScanDeviceComboBoxControlPanel("Apertures (mm)", CollimationPanel.apertures, SansScan.DeviceType.angle);
		lensesControl = new SansScanDeviceComboBoxControlPanel("Lenses", CollimationPanel.lenses, SansScan.DeviceType.angle);

		addItems(collimationControl, "GuideTable");
		addItems(apertureControl, "Guide01 apert");
		addItems(lensesControl, "Guide10");

		collimationControl.addActionListener(new CollimationComboBoxActionListener());
		updateGuideControls();
	}

	private void addItems(SansScanDeviceComboBoxControlPanel control, String command) {
		try {
			ClientAPI messageSender = ClientAPI.getInstance();
			DevicePositionsCommand iCommand = new DevicePositionsCommand(command, messageSender);
			iCommand.runSynchronous();
			String[] values = iCommand.getParsedResponse();
			control.addItems(values);
		} catch (Exception e) {
			logger.error("Error while sending a command...", e);
		}
	}

	private void buildGUI() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;

		gbc.gridx = 0;
		add(collimationControl, gbc);

		gbc.gridx = 1;
		add(apertureControl, gbc);

		gbc.gridx = 2;
		add(lensesControl, gbc);
	}

	/**
	 * Same rule as CollimationPanel: only collimation "0" enables the aperture and lens boxes; any
	 * other value disables and blanks them. The scan combo box has no target, so the selected
	 * (current) value is tested.
	 */
	private void updateGuideControls() {
		if (!"0".equals(collimationControl.getCurrentValue())) {
			apertureControl.setEnabled(false);
			apertureControl.setCurrentValue("");
			lensesControl.setEnabled(false);
			lensesControl.setCurrentValue("");
		} else {
			apertureControl.setEnabled(true);
			lensesControl.setEnabled(true);
		}
	}

	/**
	 * Enables or disables the aperture and lens boxes when a new collimation is selected.
	 */
	public class CollimationComboBoxActionListener implements ActionListener {

		public void actionPerformed(final ActionEvent ae) {
			updateGuideControls();
		}
	}

	public SansDeviceControlPanel getCollimationControl() {
		return collimationControl;
	}

	public SansDeviceControlPanel getApertureControl() {
		return apertureControl;
	}

	public SansDeviceControlPanel getLensesControl() {
		return lensesControl;
	}
}
