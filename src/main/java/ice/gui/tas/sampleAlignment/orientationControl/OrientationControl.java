package ice.gui.tas.sampleAlignment.orientationControl;

import ice.Controller;
import ice.communication.SendQueueManager;
import ice.data.Sample;
import ice.event.SamplePropertyChangedEvent;
import ice.event.SamplePropertyChangedListener;
import ice.swing.textFields.ICEDecimalFormattedTextField;
import ice.util.CommandBuilder;
import ice.util.I18N;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;
import ice.util.PropertiesManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * <p>
 * OrientationControl is an UI component that will hold the user defined Sample
 * parameters in text fields that will be synchronous with the fields in the
 * Sample object. This way if the fields are updated due to any events received
 * from the server, these fields will be as well (due to the Sample objects
 * property change event being fired). By doing this, the widget should
 * synchronize the orientation related fields of the Sample object and keep the
 * server in sync as well.
 */

public class OrientationControl extends JPanel implements
		ActionListener, SamplePropertyChangedListener {

	//---------------------------------------------------------------
	// Constants
	//---------------------------------------------------------------

	private static final long serialVersionUID = 1L;

    protected static Logger logger = Logger
	.getLogger("ice.gui.tas.bt7.sampleAlignment.ubMatrix.orientationPanel");

	// I18N key Strings
	protected static final String A_LABEL_KEY = "sample.a.label";

	protected static final String B_LABEL_KEY = "sample.b.label";

	protected static final String C_LABEL_KEY = "sample.c.label";

	protected static final String ALPHA_LABEL_KEY = "sample.alpha.label";

	protected static final String BETA_LABEL_KEY = "sample.beta.label";

	protected static final String GAMMA_LABEL_KEY = "sample.gamma.label";

	protected static final String ANGSTROM_LABEL_KEY = "angstrom.symbol";

	protected static final String DEGREE_LABEL_KEY = "degree.symbol";

	//---------------------------------------------------------------
	// Members
	//---------------------------------------------------------------

	/**
	 * Delegate for sending commands to the server
	 */
	protected SendQueueManager sendManager = null;

	/**
	 * Sample object that will report parameter value changed events to listers
	 * (i.e.) this class)
	 */
	protected Sample sample = null;

	/**
	 * The "a" label
	 */
	protected JLabel aLabel = null;

	/**
	 * The "b" label
	 */
	protected JLabel bLabel = null;

	/**
	 * The "c" labe
	 */
	protected JLabel cLabel = null;

	/**
	 * The "alpha" label
	 */
	protected JLabel alphaLabel = null;

	/**
	 * The "beta" label
	 */
	protected JLabel betaLabel = null;

	/**
	 * The "gamma" lable
	 */
	protected JLabel gammaLabel = null;

	/**
	 * The text field that will display the user defined a lattice parameter of
	 * the sample
	 */
	protected ICEDecimalFormattedTextField aField = null;

	/**
	 * The text field that will display the user defined b lattice parameter of
	 * the sample
	 */
	protected ICEDecimalFormattedTextField bField = null;

	/**
	 * The text field that will display the user defined c lattice parameter of
	 * the sample
	 */
	protected ICEDecimalFormattedTextField cField = null;

	/**
	 * The text field that will display the user defined alpha lattice parameter
	 * of the sample
	 */
	protected ICEDecimalFormattedTextField alphaField = null;

	/**
	 * The text field that will display the user defined beta lattice parameter
	 * of the sample
	 */
	protected ICEDecimalFormattedTextField betaField = null;

	/**
	 * The text field that will display the user defined gamma lattice parameter
	 * of the sample
	 */
	protected ICEDecimalFormattedTextField gammaField = null;

	/**
	 * Apply button that will apply the user parameter settings to the sample on
	 * the server
	 */
	protected ApplyButton applyButton = null;

	/**
	 * Reset button that will reset the user parameter setting fields with their
	 * corresponding fields in the sample object
	 */
	protected ResetButton resetButton = null;

	private Controller controller;

	//---------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------

	/**
	 * Constructs a OrientationControl UI object
	 */
	public OrientationControl() {
		// init must run first, because buildDataPanel reads the sample's current values into the
		// fields and needs sample to be set.
		init();
		buildGUI();
	}

	//---------------------------------------------------------------
	// Initializations
	//---------------------------------------------------------------

	/**
	 * initializes the OrientationControl
	 */
	protected void init() {

		this.controller = Controller.getReference();
		// The shared Sample must be non-null here, or the next call and the field setup throw.
		this.sample = this.controller.getSample();

		this.sendManager = this.controller.getSendManager();

		try {
			// If registration fails, only a log entry is made. The panel still builds, but
			// server-side changes then no longer refresh the fields.
			this.sample.addPropertyChangeListener(this);
		} catch (ICEListenerListExceptionBase e) {
			logger.error("OrientationControl.init can not add listener " + e);
		}
	}

	/**
	 * Constructs the GUI for the OrientationControl.
	 */
	protected void buildGUI() {

		GridBagConstraints gridBagConstraints = null;
		GridBagLayout gridBagLayout = null;
		// Layout's for several components used in dynamic gui creation
		Insets fullRowInsets = null;

		// The buttons must exist before buildDataPanel runs, because each field is wired to them
		// in there.
		applyButton = new ApplyButton();
		resetButton = new ResetButton();

		// Initialize the GridBagConstraints to use to hold the dynamically
		// created GUI
		gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		gridBagConstraints = new GridBagConstraints();
		// Insets for components that fill the entire row
		fullRowInsets = new Insets(0, 4, 10, 4);
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = fullRowInsets;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 0;

		// Build the data panel
		JPanel dataPanel = null;
		// Row 1 holds the six lattice fields and row 2 holds the buttons. Row 0 stays empty.
		dataPanel = buildDataPanel();
		// Add the data panel to the OrientationControl (this)
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		add(dataPanel, gridBagConstraints);

		JPanel btnPanel = new JPanel();

		applyButton.addActionListener(this);
		resetButton.addActionListener(this);

		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.LINE_AXIS));
		// The glue pushes both buttons to the right end of their panel.
		btnPanel.add(Box.createHorizontalGlue());
		btnPanel.add(applyButton);
		btnPanel.add(resetButton);
		// Allow the components to talk to each other
		applyButton.addActionListener(resetButton);
		resetButton.addActionListener(applyButton);

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		add(btnPanel, gridBagConstraints);
	}

	/**
	 * Constructs the data panel portion of the parameter panel for the
	 * OrientationControl
	 */
	protected JPanel buildDataPanel() {
		String tempString = null;
		JLabel tempLabel = null;

		String angstromString = null;
		String degreeString = null;
		// The length of the input fields (in characters)
		int fieldValueLength = 5;

		angstromString = I18N.getString(ANGSTROM_LABEL_KEY);
		degreeString = I18N.getString(DEGREE_LABEL_KEY);

		JPanel dataPanel = null;
		// Layout's for several components used in dynamic gui creation
		GridBagLayout dataPanelLayout = null;
		GridBagConstraints dataPanelConstraints = null;
		Insets zeroInset = new Insets(0, 0, 0, 0);
		Insets fiveAroundInset = new Insets(5, 5, 5, 5);

		// Create the data panel
		dataPanel = new JPanel();
		dataPanelLayout = new GridBagLayout();
		dataPanel.setLayout(dataPanelLayout);

		// ===============================================================================
		// DATA PANEL CREATION
		// ===============================================================================
		dataPanelConstraints = new GridBagConstraints();
		dataPanelConstraints.anchor = GridBagConstraints.WEST;
		dataPanelConstraints.insets = fiveAroundInset;
		dataPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		dataPanelConstraints.weightx = 1;
		dataPanelConstraints.gridx = 0;
		dataPanelConstraints.gridy = 0;
		tempString = I18N.getString(A_LABEL_KEY);
		aLabel = new JLabel(tempString);
		dataPanel.add(aLabel, dataPanelConstraints);

		dataPanelConstraints.gridx = 1;
		dataPanelConstraints.gridy = 0;
		dataPanelConstraints.insets = zeroInset;
		// Layout per row is label, field, then unit, in columns 0 to 8. Row 0 holds a, b and c
		// with angstrom units; row 1 holds alpha, beta and gamma with degree units. Fields get
		// zero insets, so they sit directly against their labels.
		aField = new ICEDecimalFormattedTextField(fieldValueLength, false);
		dataPanel.add(aField, dataPanelConstraints);
		aField.setColumns(5);
		aField.setValue(this.sample.getA());

		// Typing in the field notifies both buttons so they can enable. Both buttons also notify
		// the field when pressed, so the field can react to Apply or Reset.
		aField.addKeyListener(applyButton);
		applyButton.addActionListener(aField);
		aField.addKeyListener(resetButton);
		resetButton.addActionListener(aField);

		dataPanelConstraints.gridx = 2;
		dataPanelConstraints.gridy = 0;
		dataPanelConstraints.insets = fiveAroundInset;
		tempLabel = new JLabel(angstromString);
		dataPanel.add(tempLabel, dataPanelConstraints);

	      dataPanelConstraints.gridx = 3;
	      dataPanelConstraints.gridy = 0;
	      dataPanelConstraints.insets = fiveAroundInset;
	      tempString = I18N.getString(B_LABEL_KEY);
	      bLabel = new JLabel(tempString);
	      dataPanel.add(bLabel,dataPanelConstraints);

	      dataPanelConstraints.gridx = 4;
	      dataPanelConstraints.gridy = 0;
	      dataPanelConstraints.insets = zeroInset;
	      bField = new ICEDecimalFormattedTextField(fieldValueLength, false);
	      dataPanel.add(bField, dataPanelConstraints);
	      bField.setColumns(5);
	      bField.setValue(this.sample.getB());

	      bField.addKeyListener(applyButton);
	      applyButton.addActionListener(bField);
	      bField.addKeyListener(resetButton);
	      resetButton.addActionListener(bField);

	      dataPanelConstraints.gridx = 5;
	      dataPanelConstraints.gridy = 0;
	      dataPanelConstraints.insets = fiveAroundInset;
	      tempLabel = new JLabel(angstromString);
	      dataPanel.add(tempLabel,dataPanelConstraints);

	      dataPanelConstraints.gridx = 6;
	      dataPanelConstraints.gridy = 0;
	      dataPanelConstraints.insets = fiveAroundInset;
	      tempString = I18N.getString(C_LABEL_KEY);
	      cLabel = new JLabel(tempString);
	      dataPanel.add(cLabel,dataPanelConstraints);

	      dataPanelConstraints.gridx = 7;
	      dataPanelConstraints.gridy = 0;
	      dataPanelConstraints.insets = zeroInset;
	      cField = new ICEDecimalFormattedTextField(fieldValueLength, false);
	      dataPanel.add(cField, dataPanelConstraints);
	      cField.setColumns(5);
	      cField.setValue(this.sample.getC());

	      cField.addKeyListener(applyButton);
	      applyButton.addActionListener(cField);
	      cField.addKeyListener(resetButton);
	      resetButton.addActionListener(cField);

	      dataPanelConstraints.gridx = 8;
	      dataPanelConstraints.gridy = 0;
	      dataPanelConstraints.insets = fiveAroundInset;
	      tempLabel = new JLabel(angstromString);
	      dataPanel.add(tempLabel,dataPanelConstraints);

	      dataPanelConstraints.gridx = 0;
	      dataPanelConstraints.gridy = 1;
	      dataPanelConstraints.insets = fiveAroundInset;
	      tempString = I18N.getString(ALPHA_LABEL_KEY);
	      alphaLabel = new JLabel(tempString);
	      dataPanel.add(alphaLabel,dataPanelConstraints);

	      dataPanelConstraints.gridx = 1;
	      dataPanelConstraints.gridy = 1;
	      dataPanelConstraints.insets = zeroInset;
	      // Angle fields are built with 3 where length fields use 5.
	      alphaField = new ICEDecimalFormattedTextField(3, false);
	      dataPanel.add(alphaField, dataPanelConstraints);
	      alphaField.setValue(this.sample.getAlpha());

	      alphaField.addKeyListener(applyButton);
	      applyButton.addActionListener(alphaField);
	      alphaField.addKeyListener(resetButton);
	      resetButton.addActionListener(alphaField);

	      dataPanelConstraints.gridx = 2;
	      dataPanelConstraints.gridy = 1;
	      dataPanelConstraints.insets = fiveAroundInset;
	      tempLabel = new JLabel(degreeString);
	      dataPanel.add(tempLabel,dataPanelConstraints);

	      dataPanelConstraints.gridx = 3;
	      dataPanelConstraints.gridy = 1;
	      dataPanelConstraints.insets = fiveAroundInset;
	      tempString = I18N.getString(BETA_LABEL_KEY);
	      betaLabel = new JLabel(tempString);
	      dataPanel.add(betaLabel,dataPanelConstraints);

	      dataPanelConstraints.gridx = 4;
	      dataPanelConstraints.gridy = 1;
	      dataPanelConstraints.insets = zeroInset;
	      betaField = new ICEDecimalFormattedTextField(3, false);
	      dataPanel.add(betaField, dataPanelConstraints);
	      betaField.setValue(this.sample.getBeta());

	      betaField.addKeyListener(applyButton);
	      applyButton.addActionListener(betaField);
	      betaField.addKeyListener(resetButton);
	      resetButton.addActionListener(betaField);

	      dataPanelConstraints.gridx = 5;
	      dataPanelConstraints.gridy = 1;
	      dataPanelConstraints.insets = fiveAroundInset;
	      tempLabel = new JLabel(degreeString);
	      dataPanel.add(tempLabel,dataPanelConstraints);

	      dataPanelConstraints.gridx = 6;
	      dataPanelConstraints.gridy = 1;
	      dataPanelConstraints.insets = fiveAroundInset;
	      tempString = I18N.getString(GAMMA_LABEL_KEY);
	      gammaLabel = new JLabel(tempString);
	      dataPanel.add(gammaLabel,dataPanelConstraints);

	      dataPanelConstraints.gridx = 7;
	      dataPanelConstraints.gridy = 1;
	      dataPanelConstraints.insets = zeroInset;
	      gammaField = new ICEDecimalFormattedTextField(3, false);
	      dataPanel.add(gammaField, dataPanelConstraints);
	      gammaField.setValue(this.sample.getGamma());

	      gammaField.addKeyListener(applyButton);
	      applyButton.addActionListener(gammaField);
	      gammaField.addKeyListener(resetButton);
	      resetButton.addActionListener(gammaField);

	      dataPanelConstraints.gridx = 8;
	      dataPanelConstraints.gridy = 1;
	      dataPanelConstraints.insets = fiveAroundInset;
	      tempLabel = new JLabel(degreeString);
	      dataPanel.add(tempLabel,dataPanelConstraints);
		return dataPanel;
	}

	// ---------------------------------------------------------------
	// Interface implementations
	// ---------------------------------------------------------------

	/** Called when an action has occured */
	public void actionPerformed(ActionEvent e) {
		String actionCommand = null;

		actionCommand = e.getActionCommand();

		// Exact, case-sensitive match against the localized labels. A command that equals neither
		// string is ignored.
		if (actionCommand.compareTo(ApplyButton.APPLY_MESSAGE) == 0) {
			applyPreformAction(e);
		} else if (actionCommand.compareTo(ResetButton.RESET_MESSAGE) == 0) {
			resetSampleParametersPreformAction(e);
		}
	}

	/**
	 * Responds to the user preformed action of pressing the apply button. The
	 * action is to send the user defined parameter settings to the server.
	 * 
	 * @param e
	 *            The ActionEvent that caused this preformed action.
	 */
	public void applyPreformAction(ActionEvent e) {
		String command = null;
		String[] args = (String[]) null;

		// Field text is sent exactly as shown, without parsing. Position fixes the meaning: a, b,
		// c, alpha, beta, gamma. For example, 4.0, 4.0, 6.5, 90, 90, 120 gives six arguments in
		// that order.
		args = new String[6];
		args[0] = aField.getText();
		args[1] = bField.getText();
		args[2] = cField.getText();
		args[3] = alphaField.getText();
		args[4] = betaField.getText();
		args[5] = gammaField.getText();

		/*
		 * Build and send the set lattice message
		 */
		command = CommandBuilder.build(PropertiesManager.Properties.SAMPLE_SET_LATTICE_CMD,
						args);
		// Only queues the command. The fields change again only when the server's reply updates
		// the Sample and a property change event arrives.
		this.sendManager.addMessage(command);
	}

	/**
	 * Pre-forms the user action of resetting the parameter fields to their
	 * corresponding fields in the Sample object.
	 * 
	 * @param ae
	 *            The ActionEvent that caused this preformed action.
	 */
	public void resetSampleParametersPreformAction(ActionEvent ae) {
		// Restores the fields from the local Sample; nothing is sent to the server.
		aField.setValue(this.sample.getA());
		bField.setValue(this.sample.getB());
		cField.setValue(this.sample.getC());
		alphaField.setValue(this.sample.getAlpha());
		betaField.setValue(this.sample.getBeta());
		gammaField.setValue(this.sample.getGamma());

	}

	public void actionPerformed(SamplePropertyChangedEvent pce) {

		Object source = null;
		String propertyName = null;
		Object newValue = null;

		source = pce.getSource();
		propertyName = pce.getPropertyName();
		newValue = pce.getNewValue();

		// The event may arrive off the Swing event thread, so the field update is posted there
		// instead of touching the text fields directly.
		SwingUtilities.invokeLater(new UpdateSampleFieldRunnable(propertyName,
				newValue));
	}

	//---------------------------------------------------------------
	// Inner Classes
	//---------------------------------------------------------------

	/**
	 * UpdateSampleFieldRunnable when run will update the sample field values
	 */
	protected class UpdateSampleFieldRunnable implements Runnable {

		//---------------------------------------------------------------
		// Members
		//---------------------------------------------------------------
		/**
		 * The name of the sample parameter that changed
		 */
		protected String propertyName = null;

		/**
		 * The new value of the parameter that changed
		 */
		protected Object newValue = null;

		//---------------------------------------------------------------
		// Constructors
		//---------------------------------------------------------------

		/**
		 * Creates a UpdateSampleFieldRunnable with the passed in property name
		 * and value
		 * 
		 * @param propertyName
		 *            The name of the sample parameter that changed
		 * @param newValue
		 *            The new value of the parameter that changed
		 */
		public UpdateSampleFieldRunnable(String propertyName, Object newValue) {
			this.propertyName = propertyName;
			this.newValue = newValue;
		} /* End UpdateSampleFieldRunnable() constructor */

		//---------------------------------------------------------------
		// Methods
		//---------------------------------------------------------------

		/** run update the field I'm responsible for */
		public void run() {

			// Property names other than the six lattice names are ignored, and newValue goes to
			// the field unconverted.
			if (Sample.aFieldName.equals(this.propertyName))
				aField.setValue(this.newValue);
			else if (Sample.bFieldName.equals(this.propertyName))
				bField.setValue(this.newValue);
			else if (Sample.cFieldName.equals(this.propertyName))
				cField.setValue(this.newValue);
			else if (Sample.alphaFieldName.equals(this.propertyName))
				alphaField.setValue(this.newValue);
			else if (Sample.betaFieldName.equals(this.propertyName))
				betaField.setValue(this.newValue);
			else if (Sample.gammaFieldName.equals(this.propertyName))
				gammaField.setValue(this.newValue);

		}

	} /* End UpdateSampleFieldRunnable inner class */

}
