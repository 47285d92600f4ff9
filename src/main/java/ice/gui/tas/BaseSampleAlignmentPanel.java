package ice.gui.tas;

import ice.Controller;
import ice.communication.SendQueueManager;
import ice.data.Sample;
import ice.event.SamplePropertyChangedEvent;
import ice.event.SamplePropertyChangedListener;
import ice.exceptions.IcePanelException;
import ice.gui.core.IceViewPanel;
import ice.swing.IceTextField;
import ice.util.I18N;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;
import ice.util.PreferencesManager;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/*******************************************************************************
 * The base class for the UB Matrix Sample Alignment GUI.  It contains
 * methods, inner classes and data fields shared by its subclasses.
 ******************************************************************************/
public abstract class BaseSampleAlignmentPanel extends IceViewPanel implements 
  SamplePropertyChangedListener {

  /**
   * One logger shared by every instance and subclass of the alignment panels.
   */
  protected static Logger logger = 
    Logger.getLogger("PanelLogger.tas.SampleAlignmentPanel");

  protected SendQueueManager sendManager;
  protected Sample sample;

  // Sample text boxes.
  protected IceTextField aField;
  protected IceTextField bField;
  protected IceTextField cField;
  protected IceTextField alphaField;
  protected IceTextField betaField;
  protected IceTextField gammaField;
  // Sample parameter labels.
  protected JLabel aLabel;
  protected JLabel bLabel;
  protected JLabel cLabel;
  protected JLabel alphaLabel;
  protected JLabel betaLabel;
  protected JLabel gammaLabel;
  // Sample parameter units labels.
  protected JLabel aUnitLabel;
  protected JLabel bUnitLabel;
  protected JLabel cUnitLabel;
  protected JLabel alphaUnitLabel;
  protected JLabel betaUnitLabel;
  protected JLabel gammaUnitLabel;

  // Actions
  // Sample param set Action.
  protected Action setSampleParametersAction;
  // Sample param reset Action.
  protected Action resetSampleParameterFieldsAction;
  
  // Used to get the sample and the send manager.
  private Controller controller;
  
  /*****************************************************************************
   * The base-class constructor.
   * 
   * @throws IcePanelException 
   ****************************************************************************/
  public BaseSampleAlignmentPanel() throws IcePanelException {
    // The localized name passed up here is also what getName() gives to the exception handler in
    // processIcePanel.
    super(I18N.getString("UBSampleAlignmentPanel.name"));
  }
  
  /*****************************************************************************
   * Initialization method for this panel.
   ****************************************************************************/
  private void initBaseSampleAlignmentPanel() {

    // Get the Controller so we can get the sample and the send manager.
    this.controller = Controller.getReference();
    // The sample and send manager are read once here. The actions and listeners below use these
    // references and never look them up again.
    this.sample = this.controller.getSample();
    this.sendManager = this.controller.getSendManager();
    
    // Get the field value length. This may be used for multiple field types.
    int fieldValueLength = 3;
    // If the preference text does not parse as an int, null included, the default of 3 stays and
    // only an error is logged.
    try {
      fieldValueLength = Integer.parseInt(PreferencesManager.getPreferenceString(
        "sampleParameter.fieldValueLength"));
    } catch(NumberFormatException nfe) {
      String message =
        new StringBuilder("Unable to get sample field value length.  Using default of ").
          append(fieldValueLength).append(".  THIS SHOULDN'T HAPPEN!").
          toString();
      logger.error(message, nfe);
    }

    // Initialize the sample fields; a uses a fixed width of 5.
    this.aField = new IceTextField(5);
    // Only a ignores the preference at construction. The other five start at the preference width.
    this.bField = new IceTextField(fieldValueLength);
    this.cField = new IceTextField(fieldValueLength);
    this.alphaField = new IceTextField(fieldValueLength);
    this.betaField = new IceTextField(fieldValueLength);
    this.gammaField = new IceTextField(fieldValueLength);
    
    // Initialize the sample parameter labels.
    this.aLabel = new JLabel(I18N.getString("sample.a.label"));
    this.bLabel = new JLabel(I18N.getString("sample.b.label"));
    this.cLabel = new JLabel(I18N.getString("sample.c.label"));
    this.alphaLabel = new JLabel(I18N.getString("sample.alpha.label"));
    this.betaLabel = new JLabel(I18N.getString("sample.beta.label"));
    this.gammaLabel = new JLabel(I18N.getString("sample.gamma.label"));
    
    // Initialize the sample parameter units labels.
    this.aUnitLabel = new JLabel(I18N.getString("angstrom.symbol"));
    this.bUnitLabel = new JLabel(I18N.getString("angstrom.symbol"));
    this.cUnitLabel = new JLabel(I18N.getString("angstrom.symbol"));
    this.alphaUnitLabel = new JLabel(I18N.getString("degree.symbol"));
    this.betaUnitLabel = new JLabel(I18N.getString("degree.symbol"));
    this.gammaUnitLabel = new JLabel(I18N.getString("degree.symbol"));
    
    // The label names are used in the invalid-number error message.
    this.aField.setColumns(5);
    // This overrides the constructor width, so a, b and c always end up 5 columns wide. Alpha,
    // beta and gamma keep the preference width.
    this.bField.setColumns(5);
    this.cField.setColumns(5);
    // These plain names, not the localized label text, are what the invalid-number dialog lists.
    this.aLabel.setName("a");
    this.bLabel.setName("b");
    this.cLabel.setName("c");
    this.alphaLabel.setName("alpha");
    this.betaLabel.setName("beta");
    this.gammaLabel.setName("gamma");

    // Initialize the Actions.
    this.setSampleParametersAction = new SetSampleParamsAction();
    this.resetSampleParameterFieldsAction = new ResetSampleParametersAction();
    
    // Register ourselves as a listener for changes to the Sample.
    try {
      // Registration comes last. If it fails, the panel still builds but never receives sample
      // updates.
      this.sample.addPropertyChangeListener(this);
    }
    catch(ICEListenerListExceptionBase e) {
      logger.error("BaseSampleAlignment.initBaseSampleAlignmentPanel can't add listener " + e);
    }
  }

  /**
   * Called by processIcePanel after the base fields exist, so subclasses may use them.
   */
  @Override
  protected abstract void init();
  
  /**
   * Called after init(), so it can lay out components from both the base class and the subclass.
   */
  @Override
  protected abstract void buildGUI();

  /*****************************************************************************
   * Initialize and create the gui components.
   * 
   * @throws IcePanelException
   ****************************************************************************/
  @Override
  public final void processIcePanel() throws IcePanelException {

    // Any exception from any of the three steps skips the remaining steps and goes to the handler.
    try {

      // Initialize base-class components -- i.e. common to all subclasses.
      this.initBaseSampleAlignmentPanel();

      // Initialize subclass components.
      this.init();

      // Build the gui using components from both the base and subclass.
      this.buildGUI();
    }
    // Catch any Exceptions and pass them to the handler.
    catch(Exception e) {
      this.handleIcePanelException(this.getName(), e);
    }
  }

  /*****************************************************************************
   * Action set to apply sample parameters when clicked.
   ****************************************************************************/
  public class SetSampleParamsAction extends AbstractAction {

    /***************************************************************************
     * Creates the action with the apply label.
     **************************************************************************/
    public SetSampleParamsAction() {
      super(I18N.getString("applyMessage"));
    }

    /***************************************************************************
     * {@inheritDoc}
     **************************************************************************/
    @Override
    public void actionPerformed(ActionEvent ae) {

      // If any field fails, the validity check has already shown a dialog and no command is
      // queued.
      if(this.determineValidity()) {
        // Get the values the user entered.
        Double a = Double.valueOf(aField.getText());
        Double b = Double.valueOf(bField.getText());
        Double c = Double.valueOf(cField.getText());
        Double alpha = Double.valueOf(alphaField.getText());
        Double beta = Double.valueOf(betaField.getText());
        Double gamma = Double.valueOf(gammaField.getText());
        // Send them as a setlattice command.
        StringBuilder commandBuilder = new StringBuilder("sample setlattice");
        commandBuilder.append(" -a ");
        commandBuilder.append(a);
        commandBuilder.append(" -b ");
        commandBuilder.append(b);
        commandBuilder.append(" -c ");
        commandBuilder.append(c);
        commandBuilder.append(" -alpha ");
        commandBuilder.append(alpha);
        commandBuilder.append(" -beta ");
        commandBuilder.append(beta);
        commandBuilder.append(" -gamma ");
        commandBuilder.append(gamma);
        
        // The command is only queued here. The fields are not changed by this action.
        sendManager.addMessage(commandBuilder.toString());
      }
    }

    /*************************************************************************
     * Check to make sure all fields are valid.  If not, we'll show an error
     * dialog.
     * 
     * @return true if all fields hold non-negative numbers
     *************************************************************************/
    public boolean determineValidity() {
      boolean allValid = true;
      
      // LinkedHashMap keeps insertion order, so invalid fields are listed as a, b, c, alpha, beta,
      // gamma.
      LinkedHashMap<IceTextField, Boolean> validNumberMap = 
              new LinkedHashMap<IceTextField, Boolean>();
      LinkedHashMap<IceTextField, JLabel> fieldLabelMap = 
              new LinkedHashMap<IceTextField, JLabel>();

      String errorMsg = I18N.getString("invalidNumberError");
      StringBuilder errorMsgSuffixBuilder = new StringBuilder();

      validNumberMap.put(aField, aField.containsNonNegativeNumber());
      validNumberMap.put(bField, bField.containsNonNegativeNumber());
      validNumberMap.put(cField, cField.containsNonNegativeNumber());
      validNumberMap.put(alphaField, alphaField.containsNonNegativeNumber());
      validNumberMap.put(betaField, betaField.containsNonNegativeNumber());
      validNumberMap.put(gammaField, gammaField.containsNonNegativeNumber());
      
      fieldLabelMap.put(aField, aLabel);
      fieldLabelMap.put(bField, bLabel);
      fieldLabelMap.put(cField, cLabel);
      fieldLabelMap.put(alphaField, alphaLabel);
      fieldLabelMap.put(betaField, betaLabel);
      fieldLabelMap.put(gammaField, gammaLabel);
      
      // Loop through the above maps to check for the invalid values.
      Iterator<IceTextField> compIterator = validNumberMap.keySet().iterator();
      while (compIterator.hasNext()) {
        // Keys are the six field objects put in above, so the get calls below always find an
        // entry.
        JComponent field = compIterator.next();
        if (!validNumberMap.get(field)) {
          allValid = false;

          // Add the invalid field.
          errorMsgSuffixBuilder.
                  append(", ").
                  append(fieldLabelMap.get(field).getName());
        }
      }
      // If all valid then return happy.
      if (allValid) {
        return true;
      }
      // Else build the message and show an error dialog.
      else {
        // This is only reached when at least one field failed, so the suffix starts with ", ".
        // With b and gamma invalid, ", b, gamma" becomes "b, gamma", appended directly to the
        // message.
        errorMsg += errorMsgSuffixBuilder.substring(2);
        throwErrorDialog(I18N.getString("invalidNumber.title"), 
                errorMsg);
        return false;
      }
    }
  }
  
  /*****************************************************************************
   * Action set to reset sample parameter fields when clicked.
   ****************************************************************************/
  public class ResetSampleParametersAction extends AbstractAction {
    
    /***************************************************************************
     * Creates the action with the reset label.
     **************************************************************************/
    public ResetSampleParametersAction() {
      super(I18N.getString("resetMessage"));
    }
    
    /***************************************************************************
     * {@inheritDoc}
     **************************************************************************/
    @Override
    public void actionPerformed(ActionEvent ae) {
      
      // Unsent edits are discarded in favour of the sample's current values.
      aField.setText(String.valueOf(sample.getA()));
      bField.setText(String.valueOf(sample.getB()));
      cField.setText(String.valueOf(sample.getC()));
      alphaField.setText(String.valueOf(sample.getAlpha()));
      betaField.setText(String.valueOf(sample.getBeta()));
      gammaField.setText(String.valueOf(sample.getGamma()));
    }
  }
  
  /****************************************************************************
   * Handles changeEvents generated by the sample, updating fields as
   * necessary.
   *
   * @param pce  the SamplePropertyChangedEvent
   ***************************************************************************/
  @Override
  public void actionPerformed(SamplePropertyChangedEvent pce) {
    
    pce.getSource();
    String propertyName = pce.getPropertyName();
    Object newValue = pce.getNewValue();
    
    // Invoke later as this will update the gui.
    SwingUtilities.invokeLater(new UpdateSampleFieldRunnable(propertyName, newValue));
  }
  
  /****************************************************************************
   * Hook for subclasses; does nothing here.
   ***************************************************************************/
  protected void updateSampleField(String propertyName, Object value) {
  }
  
  /****************************************************************************
   * Class to update the sample field in awt/swing thread.
   ***************************************************************************/
  protected class UpdateSampleFieldRunnable implements Runnable {

    /**
     * These are snapshots taken when the event fired, so later changes to the event do not affect
     * the update.
     */
    protected String propertyName;
    protected Object newValue;

    /*****************************************************************
     * Constructor
     *
     * @param propertyName  the name of the field to update
     * @param newValue      the updated value
     ***************************************************************/
    public UpdateSampleFieldRunnable(String propertyName, Object newValue) {
      this.propertyName = propertyName;
      this.newValue = newValue;
    }

    /*****************************************************************
     * Runnable's main method.
     ****************************************************************/
    @Override
    public void run() {
      
      // Update according to its type.
      if (Sample.aFieldName.equals(this.propertyName)) {
        // Property names other than the six below are ignored. A matching property needs a
        // non-null value.
        aField.setText(this.newValue.toString());
      }
      else if (Sample.bFieldName.equals(this.propertyName)) {
        bField.setText(this.newValue.toString());
      }
      else if (Sample.cFieldName.equals(this.propertyName)) {
        cField.setText(this.newValue.toString());
      }
      else if (Sample.alphaFieldName.equals(this.propertyName)) {
        alphaField.setText(this.newValue.toString());
      }
      else if (Sample.betaFieldName.equals(this.propertyName)) {
        betaField.setText(this.newValue.toString());
      }
      else if (Sample.gammaFieldName.equals(this.propertyName)) {
        gammaField.setText(this.newValue.toString());
      }
    }
  }
}
