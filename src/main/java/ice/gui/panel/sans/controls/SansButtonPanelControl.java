package ice.gui.panel.sans.controls;

import ice.Controller;
import ice.data.tas.bt7.Instrument;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.event.communication.InstrumentValueChangedListener;
import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.subpanels.SansIcePanel;
import ice.gui.panel.sans.subpanels.SansPanelController;
import ice.util.HelpPropertiesManager;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/*
 * This is the JPanel for buttons.
 */
public class SansButtonPanelControl extends JPanel implements
		InstrumentValueChangedListener, ActionListener {

	// To keep track of the buttons and whether or not they're
	// enabled.
	protected Hashtable<JButton, Boolean> buttonStates;

	// To keep buttons that may not have their enabled
	// states changed.
	protected Vector<JButton> ignoreUs;
	/**
	 * Set on the first busy transition and cleared on idle, so a repeated busy event cannot
	 * overwrite the saved states with the already-disabled ones.
	 */
	protected boolean hasBeenTurnedOff;

	// keeps a list of buttons that clear errors
	public Vector<JButton> clearsErrors;

	protected GenericIcePanel parent;

	/**
	 * init must run before buildGUI because the add overrides write into buttonStates, which init
	 * creates. setButtonState runs last so that it sees the buttons buildGUI added.
	 */
	public SansButtonPanelControl(GenericIcePanel panel) {
		init(panel);
		buildGUI();
		setButtonState();

	}

	protected void buildGUI() {
	}

	protected void init(GenericIcePanel panel) {
		Controller c = null;
		Instrument ins = null;
		clearsErrors = new Vector<JButton>();
		c = Controller.getReference();
		ins = c.getInstrument();

		try {
			// If registration fails, the error is only logged and the panel is built anyway, but
			// it then receives no busy or idle updates.
			ins.addPropertyChangeListener(this);
		} catch (ICEListenerListExceptionBase e) {
			Logger.getLogger("ErrorLogger").error(
					"SansButtonPanelControl.init " + e);
		}

		this.buttonStates = new Hashtable<JButton, Boolean>();
		this.ignoreUs = new Vector<JButton>();
		this.hasBeenTurnedOff = false;
		this.parent = panel;

	}

	public void addToDoNotEnableDisableOnIdleOrBusy(JButton ignoreMe) {
		ignoreUs.add(ignoreMe);
	}

	public void removeFromDoNotEnableDisableOnIdleOrBusy(JButton ignoreMe) {
		ignoreUs.remove(ignoreMe);
	}

	/**
	 * Invoked when a property change occurs on the Instrument. This controls
	 * setting buttons to enabled/disabled/or off, depending on whether the
	 * instrument is busy or idle.
	 * 
	 * @param evt
	 *            The InstrumentValueChangedEvent.
	 */
	public synchronized void actionPerformed(InstrumentValueChangedEvent evt) {

		evt.getSource();
		String prop = evt.getPropertyName();

		if (prop.equals("state")) {
			Instrument.State newVal = (Instrument.State) evt.getNewValue();
			Instrument.State oldVal = (Instrument.State) evt.getOldValue();
			Component c[] = this.getComponents();

			// Only a real change of state acts, so a repeated event carrying the same state leaves
			// the buttons alone.
			if (newVal != oldVal) {
				switch (newVal) {
				case busy:
					if (!hasBeenTurnedOff) {
						hasBeenTurnedOff = true;
						for (Component component : c) {
							if (component instanceof JButton) {
								boolean ignoreMe = ignoreUs
										.contains((JButton) component);
								if (!ignoreMe) {
									boolean enabled = ((JButton) component)
											.isEnabled();
									// Remember each button's enabled state before disabling it, so
									// the idle branch can put it back.
									this.buttonStates.put((JButton) component,
											enabled);
									((JButton) component).setEnabled(false);
								}
							}
						}
					}
					break;
				case idle:
					// Clearing the flag lets the next busy transition save fresh states.
					hasBeenTurnedOff = false;
					for (Component component : c) {
						if (component instanceof JButton) {
							boolean ignoreMe = ignoreUs
									.contains((JButton) component);
							if (!ignoreMe) {
								Boolean enable = new Boolean(false);
								// Each button returns to the state saved in buttonStates, which
								// was recorded when the button was added or when the instrument
								// last went busy.
								enable = this.buttonStates
										.get((JButton) component);
								((JButton) component).setEnabled(enable);
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Add JButton to content pane. This also saves the button's state.
	 * 
	 * @param comp
	 *            The component to add.
	 */
	public void add(Component comp, Object constraints) {
		super.add(comp, constraints);

		//
		// Save the button's state so that when the
		// buttons are added, then state is saved.
		//
		if (comp instanceof JButton) {
			boolean theState = false;
			theState = ((JButton) comp).isEnabled();
			this.buttonStates.put((JButton) comp, theState);
		}
	}

	/**
	 * Add JButton to content pane. This also saves the button's state.
	 * 
	 * @param comp
	 *            The component to add.
	 */
	public Component add(Component comp) {
		//
		// Save the button's state so that when the
		// buttons are added, then state is saved.
		//
		if (comp instanceof JButton) {
			boolean theState = false;
			theState = ((JButton) comp).isEnabled();
			this.buttonStates.put((JButton) comp, theState);
		}
		return super.add(comp);

	}

	/**
	 * Return the SansIcePanel whose child this panel is.
	 * 
	 * @return A reference to the SansIcePanel that contains this panel.
	 */
	public SansIcePanel getSansIcePanelParent() {
		SansIcePanel returnValue = null;
		Object parent = null;

		parent = this;
		// Walk up the container chain until a SansIcePanel is found. The result is null when this
		// panel is not inside one.
		while ((parent instanceof SansIcePanel == false) && parent != null) {
			parent = ((Component) parent).getParent();
		}

		returnValue = (SansIcePanel) parent;

		return returnValue;
	}

	/**
	 * Add JButton that should clear out error messages.
	 * 
	 * @param b
	 *            The button.
	 */
	public void addToClearsErrors(JButton b) {
		// Adding the same button twice stores it twice and registers this listener twice. Each
		// stopClearingErrors call removes one of each.
		clearsErrors.add(b);
		b.addActionListener(this);
	}

	/**
	 * Remove the specified JButton as a button that clears errors.
	 * 
	 * @param b
	 *            The button.
	 */
	public void stopClearingErrors(JButton b) {
		clearsErrors.remove(b);
		b.removeActionListener(this);
	}

	/**
	 * Invoked when a JButton held by this GUI is or has been actuated. We're
	 * using the actionPerformed() to clear any errors that might exist from a
	 * previous (faulty) command.
	 * 
	 * @param e
	 *            The ActionEvent.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		SansIcePanel parent = null;

		if (source instanceof JButton) {
			// This local shadows the field, so the field is read through this.
			boolean clearsErrors = this.clearsErrors.contains(source);
			if (clearsErrors) {
				parent = this.getSansIcePanelParent();
				if (parent != null) {
					parent.clearErrors();
				}
			}
		}
	}

	/**
	 * Write the hint keys of the buttons to the help preferences file.
	 * 
	 * @param panel
	 *            The panel whose class name prefixes the keys.
	 */
	public void writeKeysToHelpPreferenceFile(SansIcePanel panel) {
		// Keys are written only when SansPanelController.writeHelpKeys is set.
		if (!SansPanelController.writeHelpKeys) {
			return;
		}
		Component c[] = this.getComponents();
		for (Component comp : c) {

			if (comp instanceof JButton) {

				JButton button = (JButton) comp;
				String buttonName = ((JButton) comp).getText();
				// Spaces and colons are stripped, so a plain JButton labelled "Start Scan:" gets
				// the key "<panel class>.JButton.StartScan.hint".
				buttonName = buttonName.replace(" ", "");
				buttonName = buttonName.replace(":", "");

				String key = panel.getClass().getName() + "."
						+ button.getClass().getSimpleName() + "." + buttonName
						+ ".hint";
				try {
					HelpPropertiesManager.initPreferenceString(key);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Read the hints from the hints prefences file.
	 */
	public void readButtonHintsFromPreferenceFile() {
		Component c[] = this.getComponents();

		for (Component comp : c) {

			if (comp instanceof JButton) {

				JButton button = (JButton) comp;
				String buttonName = ((JButton) comp).getText();
				buttonName = buttonName.replace(" ", "");
				buttonName = buttonName.replace(":", "");

				// The prefix comes from the parent passed to the constructor. It must be the same
				// class as the panel given to writeKeysToHelpPreferenceFile, or the keys will not
				// match.
				String key = parent.getClass().getName() + "."
						+ button.getClass().getSimpleName() + "." + buttonName
						+ ".hint";
				String hint = HelpPropertiesManager.getPreferenceString(key);
				// "undefined" marks a key with no hint, and the tooltip is then left as it is.
				if (!hint.equals("undefined")) {
					button.setToolTipText(hint);
				}
			}
		}

	}

	/**
	 * Sets the enabled state of this JButtonPanelControl.
	 * 
	 * @param b
	 *            True means enable, false means disable. The control will also
	 *            set the buttons inside of this JButtonPanelControl.
	 */
	public void setEnabled(boolean b) {
		// This also changes ignored buttons and does not touch buttonStates, so the next idle
		// transition restores the states saved earlier.
		super.setEnabled(b);
		Component c[] = this.getComponents();

		for (Component comp : c) {
			if (comp instanceof JButton) {
				((JButton) comp).setEnabled(b);
			}
		}

	}

	/**
	 * Load the buttons up with instrument state.
	 */
	public void setButtonState() {
		Component c[] = this.getComponents();

		Controller controller = Controller.getReference();
		Instrument instrument = controller.getInstrument();
		// A panel created while the instrument is already busy starts with its buttons disabled,
		// and their states are saved for the next idle.
		Instrument.State instrumentState = instrument.getState();

		boolean buttonState = false;
		switch (instrumentState) {
		case busy:
			for (Component component : c) {
				if (component instanceof JButton) {
					boolean ignoreMe = ignoreUs
							.contains((JButton) component);
					if (!ignoreMe) {
						buttonState = ((JButton) component).isEnabled();
						this.buttonStates.put((JButton) component, buttonState);
						((JButton) component).setEnabled(false);
					}
				}
			}
			break;
		default:
			break;
		}
	}

}
