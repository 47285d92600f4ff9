package ice.gui.panel.sans.subpanels;

import ice.IcePanelManager;
import ice.event.IceClientErrorEvent;
import ice.gui.panel.sans.communication.SansCommandResponseEvent;
import ice.gui.panel.sans.communication.SansCommandResponseListener;
import ice.gui.panel.sans.events.SansPanelErrorEvent;
import ice.gui.panel.sans.events.SansPanelErrorListener;

import java.awt.CardLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * This class controls the display of all panels associated with the SANS GUI
 * 
 */
public class SansPanelController extends JPanel implements
		SansCommandResponseListener {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger("ErrorLogger."
			+ "SansPanelController");
	/**
	 * A global mode switch shared by every SansIcePanel. When true, the panels write hint keys and
	 * skip reading control and button hints.
	 */
	public static boolean writeHelpKeys = false;

	// the sole reference for this class
	private static SansPanelController reference;

	// the sub-panels displayed by this controller
	private SingleRunPanel singleRunPanel;
	private ManualOperationsPanel manualOpPanel;
	private AutoDataCollectionPanel autoDataPanel;
	private MainMenuPanel menuPanel;
	private SampleChangerPanel changerPanel;
	private HuberTablePanel tablePanel;
	private BeamStopPanel beamstopPanel;
	private RheoSansPanel rheoPanel;
	private DetectorPanel detectorPanel;
	private WavelengthPanel wavelengthPanel;
	private AttenuationPanel attenuationPanel;
	private CollimationPanel collimationPanel;
	private SampleTemperature sampleTemperature;
	private SampleMagneticField sampleMagneticField;
	private FlipperPanel flipperPanel;

	// a mapping of panel names to actual panels
	private HashMap<String, SansIcePanel> panels;

	// lays out the sub-panels displayed by this controller
	private CardLayout cardLayout = new CardLayout();

	private ArrayList<SansPanelErrorListener> errorListeners = new ArrayList<SansPanelErrorListener>();

	/**
	 * returns the sole reference to the panel controller.
	 * 
	 * @return the sole reference to this class
	 */

	public static SansPanelController getReference() {
		// The instance is created on the first call, and every later call returns that same
		// instance.
		if (reference == null) {
			reference = new SansPanelController();
		}
		return reference;
	}

	/**
	 * creates a new instance of the SansPanelController class.
	 * 
	 */
	private SansPanelController() {
		setLayout(cardLayout);

		// initialize all of the sans panels
		try {
			this.singleRunPanel = new SingleRunPanel();
			this.manualOpPanel = new ManualOperationsPanel();
			// This is the only panel added at construction. CardLayout shows the first component
			// added, so it is the initial card. The other panels are added on their first
			// showPanel call.
			this.add(manualOpPanel, manualOpPanel.getName());
			this.autoDataPanel = new AutoDataCollectionPanel();
			this.menuPanel = new MainMenuPanel();
			this.changerPanel = new SampleChangerPanel();
			this.beamstopPanel = new BeamStopPanel();
			this.tablePanel = new HuberTablePanel();
			this.rheoPanel = new RheoSansPanel();
			this.detectorPanel = new DetectorPanel();
			this.wavelengthPanel = new WavelengthPanel();
			this.attenuationPanel = new AttenuationPanel();
			this.collimationPanel = new CollimationPanel();
			this.sampleTemperature = new SampleTemperature();
			this.sampleMagneticField = new SampleMagneticField();
			this.flipperPanel = new FlipperPanel();
		} catch (Exception e) {
			IcePanelManager panelManager = IcePanelManager.getReference();
			IceClientErrorEvent event = new IceClientErrorEvent(this, e);
			panelManager.notifyIceClientErrorListeners(event);
			logger.error("Error loading sans panels", e);
			throw new RuntimeException("Error loading sans panels", e);
		}

		// keep a list of all of the panels known by this controller
		panels = new HashMap<String, SansIcePanel>();
		// Panels are keyed by getName(). Two panels with the same name would leave only the later
		// one in the map.
		panels.put(singleRunPanel.getName(), singleRunPanel);
		panels.put(manualOpPanel.getName(), manualOpPanel);
		panels.put(autoDataPanel.getName(), autoDataPanel);
		panels.put(menuPanel.getName(), menuPanel);
		panels.put(changerPanel.getName(), changerPanel);
		panels.put(beamstopPanel.getName(), beamstopPanel);
		panels.put(tablePanel.getName(), tablePanel);
		panels.put(rheoPanel.getName(), rheoPanel);
		panels.put(detectorPanel.getName(), detectorPanel);
		panels.put(wavelengthPanel.getName(), wavelengthPanel);
		panels.put(attenuationPanel.getName(), attenuationPanel);
		panels.put(sampleTemperature.getName(), sampleTemperature);
		panels.put(sampleMagneticField.getName(), sampleMagneticField);
		panels.put(flipperPanel.getName(), flipperPanel);
	}

	/**
	 * show the specified panel on this panel controller
	 * 
	 * @param panel
	 *            - the panel to show
	 */
	public void showPanel(SansIcePanel panel) {
		if (panel != null) {
			// Swing returns -1 from getComponentZOrder when the panel is not yet a child of this
			// container.
			int zorder = this.getComponentZOrder(panel);

			// if the panel has not yet been displayed, we will have to add it
			if (zorder == -1) {
				this.add(panel, panel.getName());
			}
			// then show the panel
			cardLayout.show(this, panel.getName());
			// Defaults are restored on every show, not only the first, so each visit starts from
			// the panel's default state.
			panel.restoreDefaults();
			panel.requestFocusInIceWindow();
		} else {
			logger.error("SansPanelController: panel is null");
		}
	}

	public void showSampleMagneticField() {
		showPanel(this.sampleMagneticField);
	}

	/**
	 * Swap in the single run panel.
	 */
	public void showSingleRunPanel() {
		showPanel(this.singleRunPanel);
	}

	/**
	 * Swap in the manual operations panel.
	 */
	public void showManualOperationsPanel() {
		showPanel(this.manualOpPanel);
	}

	/**
	 * Swap in the auto data collection panel.
	 */
	public void showAutoDataCollectionPanel() {
		showPanel(this.autoDataPanel);
	}

	/**
	 * Swap in the beamstop panel.
	 */
	public void showBeamstopPanel() {
		showPanel(this.beamstopPanel);
	}

	/**
	 * Swap in the RheoSans panel.
	 */
	public void showRheoSANSPanel() {
		showPanel(this.rheoPanel);
	}

	/**
	 * Swap in the startup panel.
	 */
	public void showStartupPanel() {
		showPanel(this.menuPanel);
	}

	/**
	 * Swap in the detector panel.
	 */
	public void showDetectorPanel() {
		showPanel(this.detectorPanel);
	}

	/**
	 * Swap in the sample table panel.
	 */
	public void showSampleTableRotaionPanel() {
		showPanel(this.tablePanel);
	}

	/**
	 * Swap in the wavelength panel.
	 */
	public void showWavelenthPanel() {
		showPanel(this.wavelengthPanel);
	}

	/**
	 * Swap in the collimation panel.
	 */
	public void showCollimationPanel() {
		showPanel(this.collimationPanel);
	}
	/**
	 * get the sample changer panel
	 * 
	 * @return the sample changer panel
	 */
	public SampleChangerPanel getSampleChangerPanel() {
		return this.changerPanel;
	}


	/**
	 * show either the sample changer panel or the Huber sample table panel. A
	 * command is sent to determine if the sample is in the chamber; the
	 * response is handled in actionPerformed.
	 */
	public void showSampleChangerOrHuberTablePanel() {
		String command = "device getproperty SamplePosition inchamber";
		// The reply comes back through actionPerformed. The "SamplePosition" tag passed here must
		// match the tag checked there.
		SansCommandManager.takeImmediateAction(command, "SamplePosition", this);
	}

	/**
	 * Swap in the sample changer panel.
	 */
	public void showSampleChangerPanel() {
		showPanel(this.changerPanel);
	}

	/**
	 * Swap in the attenuation panel.
	 */
	public void showAttenuationPanel() {
		showPanel(this.attenuationPanel);
	}

	/**
	 * Swap in the Sample Temperature panel.
	 */
	public void showSampleTemperature() {
		showPanel(this.sampleTemperature);
	}

	/**
	 * Swap in the Flipper panel.
	 */
	public void showFlipperField() {
		showPanel(this.flipperPanel);
	}

	/**
	 * Displays the specified panel to the controller.
	 * 
	 * @param swapPanelName
	 *            - the name of the panel to swap in.
	 */
	public void showPanel(String swapPanelName) {
		// CardLayout ignores names it does not know. This only switches to panels already added,
		// either at construction or through showPanel(SansIcePanel).
		cardLayout.show(this, swapPanelName);
	}

	public void addErrorListener(SansPanelErrorListener sl) {
		this.errorListeners.add(sl);
	}

	public void removeErrorListener(SansPanelErrorListener sl) {
		this.errorListeners.remove(sl);
	}

	public void notifyErrorListeners(SansPanelErrorEvent event) {
		// Adding or removing a listener from inside errorOccured would change the list during this
		// loop and throw ConcurrentModificationException.
		for (SansPanelErrorListener listener : errorListeners) {
			listener.errorOccured(event);
		}
	}

	public boolean requestFocusInIceWindow() {
		// The visible card must be a SansIcePanel. If nothing is visible, c is null and the cast
		// call fails.
		Component c = this.getComponentShowing();
		((SansIcePanel) c).requestFocusInIceWindow();
		return true;
	}

	/**
	 * Finds the first visible component in this controller.
	 */
	Component getComponentShowing() {
		Component[] comps = this.getComponents();
		int i;
		// Under CardLayout only the current card is visible, so the first visible child is the
		// card being shown.
		for (i = 0; i < comps.length; i++) {
			if (comps[i].isVisible()) {
				break;
			}
		}
		// The loop ends without a break when nothing is visible. In that case i equals
		// comps.length and null is returned.
		return (i == comps.length) ? null : comps[i];
	}

	@Override
	public void actionPerformed(SansCommandResponseEvent event) {
		// If the reply cannot be parsed, "False" stays in place and the Huber table panel is
		// shown.
		String inchamber = "False";
		String response = (String) event.getSource();
		String tag = event.getTag();
		if (tag.equals("SamplePosition")) {
			try {
				// The reply is expected as "<name>=<value>". For example, "inchamber = True"
				// splits to " True", which trims to "True". A reply without "=" makes temp[1]
				// throw, and the default is kept.
				String[] temp = response.split("=");
				inchamber = temp[1];

				inchamber = inchamber.trim();
			} catch (Exception e) {
				logger.error("respose is wrong", e);
			}
			// Any value other than "false", in any case, selects the sample changer panel. That
			// includes values like "1" or an empty string.
			if (inchamber.equalsIgnoreCase("False"))
				showPanel(this.tablePanel);
			else
				showPanel(this.changerPanel);
		}
	}
}
