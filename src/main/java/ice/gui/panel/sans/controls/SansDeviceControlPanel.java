/*
 * Provides an abstract base for panels that show and set one device's value, and handles the event
 * routing and enable/disable bookkeeping they share. Every constructor sets the fields and then
 * calls init() and buildGUI(). init registers the panel as a property-change listener on the
 * Controller's Instrument and creates the state tables that add() and the state handler use.
 * Device events pass through actionPerformed, which filters them by device name and property and
 * then calls hooks that subclasses implement, such as setCurrentValue. Instrument "state" events
 * dim the auto-dim controls on busy and restore their saved enabled states on idle, skipping
 * components in the ignore list.
 */
package ice.gui.panel.sans.controls;

import ice.Controller;
import ice.data.InstalledDevice;
import ice.data.tas.bt7.Instrument;
import ice.event.communication.DeviceValueChangedEvent;
import ice.event.communication.DeviceValueChangedListener;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.event.communication.InstrumentValueChangedListener;
import ice.gui.panel.sans.data.SansScan;
import ice.gui.panel.sans.subpanels.SansIcePanel;
import ice.util.HelpPropertiesManager;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public abstract class SansDeviceControlPanel extends JPanel implements InstrumentValueChangedListener, DeviceValueChangedListener {
  String controlName;
  String deviceName;
  /**
   * When non-null, only "extras" events are handled and the shown value comes from that additional
   * property; only the four-argument constructor sets it.
   */
  String propertyName;


  /**
   * Defaults to a single space in the constructors that take no units.
   */
  String units;                    // Unit labels
  String hint;
  Container controlParent;
  boolean fixed;
  boolean disabled;
  SansScan.DeviceType type;

  protected boolean showFixed;
  protected String scanValue;
  /**
   * Holds the last saved enabled state of each auto-dim component; add() and busy transitions fill
   * it, and idle transitions read it.
   */
  protected Hashtable<Component, Boolean> controllStates;
  /**
   * Components listed here are never toggled by instrument state changes.
   */
  protected Vector<Component> ignoreUs;
  /**
   * Stays true from the first busy event until the next idle, so repeated busy events do not
   * overwrite saved states with false.
   */
  protected boolean hasBeenTurnedOff;


  /**
   * Constructor
   *
   * @param name       - A name to give the new constructed object.
   * @param deviceName The name of the device that we are hanging on the hull of
   */
  public SansDeviceControlPanel(String name, String deviceName) {

    this.controlName = name;
    this.deviceName = deviceName;
    this.showFixed = true;
    this.units = " ";
    this.type = SansScan.DeviceType.other;
    this.scanValue = "";
    this.fixed = false;
    this.disabled = false;


    // init must run before buildGUI, because buildGUI's add calls store entries in controllStates,
    // which init creates; subclass field initializers run only after this constructor returns and
    // would overwrite anything init or buildGUI assigned.
    init();
    buildGUI();
  }


  /**
   * The only constructor that sets propertyName, which switches actionPerformed to "extras"
   * handling.
   */
  public SansDeviceControlPanel(String name, String deviceName, String propertyName, String units) {

    this.controlName = name;
    this.deviceName = deviceName;
    this.showFixed = true;
    this.units = units;
    this.type = SansScan.DeviceType.other;
    this.scanValue = "";
    this.propertyName = propertyName;
    this.fixed = false;
    this.disabled = false;

    init();
    buildGUI();
  }

  /**
   * Constructor
   *
   * @param name       - A name to give the new constructed object.
   * @param deviceName The name of the device that we are hanging on the hull of
   */
  public SansDeviceControlPanel(String name, String deviceName, boolean showFixed) {

    this.showFixed = showFixed;
    this.controlName = name;
    this.deviceName = deviceName;
    this.units = " ";
    this.type = SansScan.DeviceType.other;
    this.scanValue = "";
    this.fixed = false;
    this.disabled = false;

    init();
    buildGUI();

  }

  public SansDeviceControlPanel(String name, String deviceName, String units) {

    this.showFixed = true;
    this.controlName = name;
    this.deviceName = deviceName;
    this.units = units;
    this.type = SansScan.DeviceType.other;
    this.scanValue = "";
    this.fixed = false;
    this.disabled = false;

    init();
    buildGUI();

  }

  public SansDeviceControlPanel(String name, String deviceName, SansScan.DeviceType type) {
    this.showFixed = true;
    this.controlName = name;
    this.deviceName = deviceName;
    this.units = " ";
    this.type = type;
    this.scanValue = "";
    this.fixed = false;
    this.disabled = false;

    init();
    buildGUI();

  }

  /**
   * Constructor
   *
   * @param name       - A name to give the new constructed object.
   * @param deviceName The name of the device that we are hanging on the hull of
   */
  public SansDeviceControlPanel(String name, String deviceName, String units, boolean showFixed) {
    this.showFixed = showFixed;
    this.controlName = name;
    this.deviceName = deviceName;
    this.units = units;
    this.type = SansScan.DeviceType.other;
    this.scanValue = "";
    this.fixed = false;
    this.disabled = false;

    init();
    buildGUI();
  }

  protected void init() {
    /*
     *    Get the Instrument object from the controller.
     */
    Controller controller = null;
    Instrument instrument = null;
    controller = Controller.getReference();
    instrument = controller.getInstrument();

    /*
     *    Register as a listener on the instrument.
     */
    try {
      // If registration throws, the error is logged and construction continues.
      instrument.addPropertyChangeListener(this);
    } catch (ICEListenerListExceptionBase e) {
      Logger.getLogger("ErrorLogger").error("SansDeviceControlPanel.init " + e);
    }

    // Created here rather than in a constructor so that subclass init overrides, which call
    // super.init first, find it ready for buildGUI.
    controllStates = new Hashtable<Component, Boolean>();
    ignoreUs = new Vector<Component>();
    hasBeenTurnedOff = false;
    hint = "";
    controlParent = null;
  }

  protected abstract void buildGUI();

  public abstract void setCurrentValue(String value);

  public abstract String getCurrentValue();

  public abstract void setTargetValue(String value);

  public abstract String getTargetValue();


  /**
   * Only these four control types are dimmed and restored; labels and other components keep their
   * state.
   */
  protected boolean inAutoDimComponents(Component comp) {
    if ((comp instanceof JButton) || (comp instanceof JComboBox) || (comp instanceof JCheckBox)
        || (comp instanceof JTextField)) {
      return true;
    }
    return false;
  }


  /**
   * Overrides the add(Component, Object) form that buildGUI uses with GridBagConstraints,
   * recording each control's enabled state at add time so an idle event before any busy has
   * something to restore. Other add overloads record nothing.
   */
  public void add(Component comp, java.lang.Object constraints) {
    super.add(comp, constraints);
    boolean autoDim = inAutoDimComponents(comp);
    if (autoDim) {
      boolean theState = false;

      // The cast holds because every type accepted by inAutoDimComponents is a JComponent.
      theState = ((JComponent) comp).isEnabled();
      controllStates.put(comp, theState);
    }
  }


  public void addToDoNotEnableDisableOnIdleOrBusy(JComponent ignoreMe) {
    ignoreUs.add(ignoreMe);
  }

  public void addToDoNotEnableDisableOnIdleOrBusy(Component[] ignoreMeList) {
    for (Component ignoreMe : ignoreMeList) {
      ignoreUs.add(ignoreMe);
    }
  }

  public void removeFromDoNotEnableDisableOnIdleOrBusy(JComponent ignoreMe) {
    ignoreUs.remove(ignoreMe);
  }

  public void removeFromDoNotEnableDisableOnIdleOrBusy(Component[] ignoreMeList) {
    for (Component ignoreMe : ignoreMeList) {
      ignoreUs.remove(ignoreMe);
    }
  }


  // On busy, save the enabled state of each auto-dim control and disable it; on idle, restore the saved states.
  protected void handleInstrumentStateChange(Instrument.State newState) {
    // Only direct children are visited, so controls inside nested containers are not dimmed.
    Component[] components = getComponents();

    switch (newState) {
      case busy:

        // A second busy event before idle is skipped; otherwise the already-disabled controls
        // would save false and stay disabled after idle.
        if (hasBeenTurnedOff == false) {
          hasBeenTurnedOff = true;
          boolean state = false;

          for (Component component : components) {

            boolean autoDim = inAutoDimComponents(component);

            if (autoDim) {
              boolean ignoreMe = ignoreUs.contains(component);
              if (!ignoreMe) {
                state = ((JComponent) component).isEnabled();
                controllStates.put(component, state);
                ((JComponent) component).setEnabled(false);
              }
            }
          }
        }

        break;
      case idle:
        // Idle restores every non-ignored auto-dim control from controllStates, whether its state
        // was saved at add time or on the last busy event.
        hasBeenTurnedOff = false;
        for (Component component : components) {
          boolean autoDim = inAutoDimComponents(component);
          if (autoDim) {
            boolean ignoreMe = ignoreUs.contains(component);
            if (!ignoreMe) {
              Boolean savedState = false;
              savedState = controllStates.get((JComponent) component);

              ((JComponent) component).setEnabled(savedState);
            }
          }

        }

        break;
      default:  // do not act on other states
        break;
    }
  }

  public void doInstrumentStatePropertyChange(PropertyChangeEvent evt) {
    Instrument.State newState = null;
    Instrument.State oldState = null;
    newState = (Instrument.State) evt.getNewValue();
    oldState = (Instrument.State) evt.getOldValue();
    // Events whose old and new state are equal, e.g. busy to busy, are dropped.
    if (newState != oldState) {
      handleInstrumentStateChange(newState);
    }
  }


  public void doDeviceAdditionalPropertiesFieldNameChanged(DeviceValueChangedEvent evt) {
    InstalledDevice changedDevice = (InstalledDevice) evt.getSource();
    String propValue = changedDevice.getAdditionalPropertyValue(propertyName);
    setCurrentValue(propValue);
  }


  public void doDeviceCurrentValuePropertyChanged(DeviceValueChangedEvent evt) {
    InstalledDevice changedDevice = (InstalledDevice) evt.getSource();
    String currentValue = changedDevice.getCurrValue();
    setCurrentValue(currentValue);
  }

  public void doSomeOtherPropertyChanged(PropertyChangeEvent evt) {
  }


  protected void doDeviceLowerLimitPropertyChanged(DeviceValueChangedEvent evt) {
    InstalledDevice changedDevice = (InstalledDevice) evt.getSource();
    Double currentValue = changedDevice.getLowerLimit();
    setLowerLimit(currentValue);

  }

  protected void setLowerLimit(Double currentValue) {
  }


  protected void doDeviceUpperLimitPropertyChanged(DeviceValueChangedEvent evt) {
    InstalledDevice changedDevice = (InstalledDevice) evt.getSource();
    Double currentValue = changedDevice.getUpperLimit();
    setUpperLimit(currentValue);

  }

  protected void setUpperLimit(Double currentValue) {
  }


  public void actionPerformed(DeviceValueChangedEvent evt) {
    InstalledDevice changedDevice = (InstalledDevice) evt.getSource();

    // The device name is matched ignoring case, and events for any other device are ignored.
    if (changedDevice.getName().equalsIgnoreCase(this.deviceName)) {

      // Once propertyName is set, currValue, fixed and limit events are ignored.
      if (this.propertyName != null) {
        if (evt.getPropertyName().equalsIgnoreCase("extras")) {
          doDeviceAdditionalPropertiesFieldNameChanged(evt);
        }
      } else {
        if (evt.getPropertyName().equalsIgnoreCase("currValue")) {
          doDeviceCurrentValuePropertyChanged(evt);
        } else if (evt.getPropertyName().equalsIgnoreCase("fixed")) {
          doDeviceFixedPropertyChanged(evt);
        } else if (evt.getPropertyName().equalsIgnoreCase("upperLimit")) {
          doDeviceUpperLimitPropertyChanged(evt);
        } else if (evt.getPropertyName().equalsIgnoreCase("lowerLimit")) {
          doDeviceLowerLimitPropertyChanged(evt);
        }
      }

    }

  }

  @Override
  public void actionPerformed(InstrumentValueChangedEvent evt) {


    Object source = evt.getSource();
    if (source instanceof Instrument) {

      String propertyName = evt.getPropertyName();
      // Only "state" changes from an Instrument source trigger the busy/idle handling.
      if (propertyName.equals("state")) {
        doInstrumentStatePropertyChange(evt);
      }

    }

    // Runs for every instrument event, whatever its source or property; the hook is empty here for
    // subclasses to fill.
    doSomeOtherPropertyChanged(evt);
  }

  public void doDeviceFixedPropertyChanged(PropertyChangeEvent evt) {
    InstalledDevice changedDevice = (InstalledDevice) evt.getSource();
    // isFixed's Boolean is unboxed when passed to setFixed.
    Boolean isFixed = changedDevice.isFixed();
    setFixed(isFixed);
  }

  /**
   * Toggles every direct child, including those in ignoreUs, and leaves controllStates unchanged.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    Component[] components = (Component[]) null;
    components = getComponents();
    for (Component component : components) {
      component.setEnabled(enabled);
    }
  }

  public String getDeviceName() {
    return deviceName;
  }

  public SansScan.DeviceType getDeviceType() {
    return this.type;
  }

  public boolean isFixed() {
    return fixed;
  }

  public boolean isDisabled() {
    return disabled;
  }

  public void setDisabled(boolean disabled) {
    this.disabled = disabled;
  }

  public void setFixed(boolean fixed) {
    this.fixed = fixed;
  }


  public String getScanValue() {
    // A null scanValue is normalised to an empty string, so callers never receive null.
    if (scanValue == null) {
      scanValue = "";
    }
    return scanValue;
  }

  public void setScanValue(String scanValue) {
    this.scanValue = scanValue;
  }

  public String getControlName() {
    return controlName;
  }

  public void setControlName(String controlName) {
    this.controlName = controlName;
  }


  /**
   * Walks up from the direct parent and returns the nearest SansIcePanel ancestor, or null if
   * there is none.
   */
  public SansIcePanel getSansIcePanelParent() {
    SansIcePanel returnValue = null;
    Container parent = null;
    parent = this;
    do {

      parent = parent.getParent();

    } while (!(parent instanceof SansIcePanel) && parent != null);

    returnValue = (SansIcePanel) parent;
    return returnValue;
  }

  public void clearTargetValue() {
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  public String getHint() {
    return hint;
  }

  public void setHint(String hint) {
    this.hint = hint;
  }

  public void readHintsFromPreferenceFile() {
    // Spaces and colons are stripped, so "Sample Pos:" becomes "SamplePos" and the key is "<parent
    // class name>.<this simple class name>.SamplePos.hint"; getParent must be non-null.
    String name = controlName.replace(" ", "");
    name = name.replace(":", "");
    String key = getParent().getClass().getName() + "." + getClass().getSimpleName() + "." + name + ".hint";
    String controlHint = HelpPropertiesManager.getPreferenceString(key);
    if (!controlHint.equals("undefined")) {
      setHint(controlHint);
    }
  }

  //
  //    Utility Methods
  //

  public Container getControlParent() {
    return controlParent;
  }

  public void setControlParent(Container controlParent) {
    this.controlParent = controlParent;
  }

  /**
   * Must be called after the panel is placed in a hierarchy; before that getParent is null and
   * controlParent becomes null.
   */
  public void setControlParent() {
    this.controlParent = findParent(getParent());
  }

  /**
   * Recursive ancestor search that stops at the first SansIcePanel or at the top of the hierarchy.
   */
  private Container findParent(Container component) {
    if (component == null) {
      return null;
    }

    if (component instanceof SansIcePanel) {
      return component;
    } else {
      return findParent(component.getParent());
    }

  }
}
