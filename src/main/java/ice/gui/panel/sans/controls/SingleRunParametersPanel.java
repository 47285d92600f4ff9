/*
 * Builds a Swing form of nine labeled single-run fields, fills them at construction from the
 * controller's Sample, the first BeamCenterX and BeamCenterY devices and a ScanGetVar query, then
 * keeps some of them current through sample property and device value listeners. Each field owns
 * one bit in keepTrackOfEmptyTextFields. Its document listener sets or clears that bit on every
 * edit and calls EvaluateTextFields, which tells each registered TextBoxStateChangedListener
 * whether every bit is set. Numeric fields report out-of-range values back to this panel, which
 * writes a message into the enclosing SansIcePanel. The constructor runs init before buildGUI
 * because the layout adds the controls that init creates.
 */
package ice.gui.panel.sans.controls;

import ice.Controller;
import ice.clientAPI.exceptions.NoClientAPIInstanceException;
import ice.commands.ScanGetVar;
import ice.data.InstalledDevice;
import ice.data.Sample;
import ice.event.NumberOutOfRangeListener;
import ice.event.SamplePropertyChangedEvent;
import ice.event.SamplePropertyChangedListener;
import ice.event.communication.DeviceValueChangedEvent;
import ice.event.communication.DeviceValueChangedListener;
import ice.gui.panel.sans.subpanels.SansIcePanel;
import ice.gui.panel.sans.swing.SANSCharLimitTextField;
import ice.gui.panel.sans.swing.SANSDecimalFormattedTextField;
import ice.gui.panel.sans.swing.SANSIntegerFormattedTextField;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * Acts as the NumberOutOfRangeListener for its own numeric fields, so their range errors arrive in
 * handleOutOfRangeNumber.
 */
public class SingleRunParametersPanel extends JPanel implements NumberOutOfRangeListener
{

    /**
     * Used to log failed listener registrations and ScanGetVar failures during init; setup carries
     * on after logging.
     */
    protected Logger logger= Logger.getLogger("ErrorLogger");

    /**
     * Used to set bits associated with the given field.
     */
    protected static final int SAMPLE_SET=0;
    protected static final int FILE_NAME_SET=1;
    protected static final int RUN_NUMBER_SET=2;
    protected static final int COUNT_INTERVALS_SET=3;
    protected static final int NUM_INTERVALS_RUN_SET=4;
    protected static final int SAMPLE_TRANSMSISSION_SET=5;
    protected static final int SAMPLE_THICKNESS_SET=6;
    protected static final int BEAM_CENTER_X_SET=7;
    protected static final int BEAM_CENTER_Y_SET=8;
    /**
     * Equals the highest field index, and EvaluateTextFields requires every bit from 0 up to this
     * value. A new field needs a fresh index, and this constant must be raised to match it.
     */
    protected static final int LAST_BIT_USED=8;

	/**
	 * Character limit handed to the file name BitTextField.
	 */
	protected static final int MAX_FILE_NAME=5;

	/**
	 * Character limit handed to the sample label BitTextField.
	 */
	protected static final int MAX_SAMPLE_LABEL_NAME=60;


    /**
     * TextBoxState
     * This enumeration holds stats of the text box collection.
     */
    public enum TextBoxState
    {

        ALL_ON,
        ALL_OFF,
        ATLEAST_ONE_OFF

    }


     /*
     *
     * InnerClass 
     * This event class includes state information of the text box collection.
     *
     */
    public class TextBoxStateEvent
    {

        /**
         * The single value carried by the event, taken as given at construction.
         */
        protected TextBoxState theState;

        public TextBoxStateEvent(TextBoxState theState)
        {

            super();

            this.theState=theState;


        }

        public TextBoxState getTheState()
        {

            return theState;
        }

    }


   /*
    *
    *  Interface TextBoxStateChangedListener
    *
    */
    public interface TextBoxStateChangedListener
    {

        /**
         * Called after each edit of any field and once when the listener is first registered.
         */
        void textBoxStateChange(TextBoxStateEvent theEvent);
    }

    /**
     * ArrayList<TextBoxStateChangedListener> textBoxStateChangedListeners
     * Listeners for this panel.
     */
    protected ArrayList<TextBoxStateChangedListener> textBoxStateChangedListeners;

    /**
	 * BitSet keepTrackOfEmptyTextFields
	 * Used to determine if atlaest one is empty.
	 */
	protected BitSet keepTrackOfEmptyTextFields;

	private static final String title            = "Single Run/Setup Parameters";
	private static final String runNumberString  = "Run Number:";
	private static final String sampleString     = "Sample Label:";
	private static final String fileNameString   = "File Name:";
	private static final String numIntervalsRunString = "No . of intervals /run:";
	private static final String countingIntervalsString = "Counting Interval:";
	private static final String moreParametersString    = "More Parameters:";
	private static final String sampleTransmissionString    = "Sample transmission:";
	private static final String sampleThicknessString    = "Sample thickness (cm):";
	private static final String beamCenterXString    = "Beam center x value:";
	private static final String beamCenterYString    = "Beam center y value:";


	/**
	 * Each field is built with its bit index, and that index ties it to its slot in
	 * keepTrackOfEmptyTextFields.
	 */
	private BitIntegerTextField countingIntervalsField;
	private BitTextField fileNameField;
	private BitIntegerTextField numIntervalsRunField;
	private BitIntegerTextField runNumberField;
	private BitTextField sampleField;
    private SampleTransmissionField sampleTransmissionField;
    private SampleThkField sampleThicknessField;
    private BeamCenterXField beamCenterXField;
    private BeamCenterYField beamCenterYField;


	private JLabel countingIntervalsLabel;
	private JLabel fileNameLabel;
	private JLabel numIntervalsRunLabel;
	private JLabel runNumberLabel;
	private JLabel sampleLabel;
	private JLabel sampleTransmissionLabel;
	private JLabel sampleThicknessLabel;
	private JLabel beamCenterXLabel;
	private JLabel beamCenterYLabel;


    /**
     * Each control pairs one label with one field so buildGUI can place them as a single grid
     * cell.
     */
    private SansSingleRunDeviceControlPanel countingIntervalsControl;
    private SansSingleRunDeviceControlPanel fileNameControl;
    private SansSingleRunDeviceControlPanel numIntervalsRunControl;
    private SansSingleRunDeviceControlPanel runNumberControl;
    private SansSingleRunDeviceControlPanel sampleControl;




    private SansSingleRunDeviceControlPanel sampleTransmissionControl;
    private SansSingleRunDeviceControlPanel sampleThicknessControl;
    private SansSingleRunDeviceControlPanel beamCenterXControl;
    private SansSingleRunDeviceControlPanel beamCenterYControl;


    /**
     * init must come first; buildGUI adds the SansSingleRunDeviceControlPanel objects that init
     * creates and would otherwise add nulls.
     */
    public SingleRunParametersPanel()
    {

        init();

        buildGUI();

    }

    /**
     * Creates labels, fields and controls, then seeds field text from three sources: the Sample
     * object, the beam center devices and the ScanGetVar values. Each setText fires the field's
     * document listener, so the bits and EvaluateTextFields are already updated here, before any
     * listener can be registered.
     */
    protected void init()
    {

        Controller theController=null;
        Sample sampleObject=null;
    	InstalledDevice aDevice=null;
        String currValue=null;
    	// Defaults only; they are used only after being overwritten by a device's limits inside
    	// the branches below.
    	Double max=Double.MAX_VALUE;;
    	Double min=Double.MIN_VALUE;;


        SansIcePanel sansPanel=null;

        setName(title);

        textBoxStateChangedListeners=new ArrayList<TextBoxStateChangedListener>();

        // Starts with every bit clear, so each field counts as unset until its document gets text.
        keepTrackOfEmptyTextFields=new BitSet(LAST_BIT_USED);
        keepTrackOfEmptyTextFields.clear();


        runNumberLabel=new JLabel();
        sampleLabel=new JLabel();
        fileNameLabel=new JLabel();
        numIntervalsRunLabel=new JLabel();
        countingIntervalsLabel=new JLabel();
        sampleTransmissionLabel=new JLabel();
        sampleThicknessLabel=new JLabel();
        beamCenterXLabel=new JLabel();
        beamCenterYLabel=new JLabel();

        runNumberLabel.setText(runNumberString);
        sampleLabel.setText(sampleString);
        fileNameLabel.setText(fileNameString);
        numIntervalsRunLabel.setText(numIntervalsRunString);
        countingIntervalsLabel.setText(countingIntervalsString);
        sampleTransmissionLabel.setText(sampleTransmissionString);
        sampleThicknessLabel.setText(sampleThicknessString);
        beamCenterXLabel.setText(beamCenterXString);
        beamCenterYLabel.setText(beamCenterYString);



		// Only the decimal fields and the two interval fields register this panel for range
		// events; the sample, file name and run number fields do not.
		countingIntervalsField=new BitIntegerTextField(COUNT_INTERVALS_SET);
        countingIntervalsField.setName(countingIntervalsString);

        countingIntervalsField.addNumberOutOfRangeListener(this);

		numIntervalsRunField=new BitIntegerTextField(NUM_INTERVALS_RUN_SET);

        numIntervalsRunField.addNumberOutOfRangeListener(this);

        numIntervalsRunField.setName(numIntervalsRunString);

		// The sample label may hold up to 60 characters, the file name up to 5.
		sampleField=new BitTextField(SAMPLE_SET,MAX_SAMPLE_LABEL_NAME);

		fileNameField=new BitTextField(FILE_NAME_SET,MAX_FILE_NAME);

		runNumberField=new BitIntegerTextField(RUN_NUMBER_SET);

        sampleTransmissionField=new SampleTransmissionField(SAMPLE_TRANSMSISSION_SET);

        sampleTransmissionField.addNumberOutOfRangeListener(this);
        sampleTransmissionField.setName(sampleTransmissionString);

        sampleTransmissionField.addNumberOutOfRangeListener(this);

        sampleThicknessField=new SampleThkField(SAMPLE_THICKNESS_SET);

        sampleThicknessField.addNumberOutOfRangeListener(this);
        sampleThicknessField.setName(sampleThicknessString);

        sampleThicknessField.addNumberOutOfRangeListener(this);

        beamCenterXField=new BeamCenterXField(BEAM_CENTER_X_SET);
        beamCenterXField.addNumberOutOfRangeListener(this);

        beamCenterXField.setName(beamCenterXString);

        beamCenterXField.addNumberOutOfRangeListener(this);

        beamCenterYField=new BeamCenterYField(BEAM_CENTER_Y_SET);

        beamCenterYField.addNumberOutOfRangeListener(this);

        beamCenterYField.setName(beamCenterYString);

        beamCenterYField.addNumberOutOfRangeListener(this);

        theController=Controller.getReference();

        sampleObject=theController.getSample();

            String temp=null;

            try
            {
                // Registering on the Sample makes later transmission changes rewrite this field.
                // If this call throws, the catch below skips both initial values and the thickness
                // registration.
                sampleObject.addPropertyChangeListener(sampleTransmissionField);
                temp=Double.toString(sampleObject.getTrans());

                // setText fires the document listener, which sets or clears the transmission bit
                // according to the text and the field's range.
                sampleTransmissionField.setText(temp);

                temp= Double.toString(sampleObject.getThk());
                sampleThicknessField.setText(temp);

                sampleObject.addPropertyChangeListener(sampleThicknessField);
                
            }
            catch(ICEListenerListExceptionBase ex)

            {
                // The error is logged and init continues, so the panel still builds with these
                // fields left as they were.
                logger.error("SingleRunParameters.init can't add listener " + ex);
            }





            // Labels are sized 120x20 and fields 70x20; only the sample control below uses a wider
            // 220 field.
            runNumberControl=new SansSingleRunDeviceControlPanel(runNumberLabel,runNumberField);
			runNumberControl.setLabelPrefferedSize(120,20);
			runNumberControl.setTextPrefferedSize(70, 20);

			fileNameControl=new SansSingleRunDeviceControlPanel(fileNameLabel,fileNameField);
			fileNameControl.setLabelPrefferedSize(120,20);
			fileNameControl.setTextPrefferedSize(70, 20);

			numIntervalsRunControl=new SansSingleRunDeviceControlPanel(numIntervalsRunLabel,numIntervalsRunField);
			numIntervalsRunControl.setLabelPrefferedSize(120,20);
			numIntervalsRunControl.setTextPrefferedSize(70, 20);



			beamCenterXControl=new SansSingleRunDeviceControlPanel(beamCenterXLabel,beamCenterXField);
			beamCenterXControl.setLabelPrefferedSize(120,20);
			beamCenterXControl.setTextPrefferedSize(70, 20);

			beamCenterYControl=new SansSingleRunDeviceControlPanel(beamCenterYLabel,beamCenterYField);
			beamCenterYControl.setLabelPrefferedSize(120,20);
			beamCenterYControl.setTextPrefferedSize(70, 20);

			sampleControl=new SansSingleRunDeviceControlPanel(sampleLabel,sampleField);
 			sampleControl.setLabelPrefferedSize(120,20);
 			sampleControl.setTextPrefferedSize(220, 20);
 			

			countingIntervalsControl=new SansSingleRunDeviceControlPanel(countingIntervalsLabel,countingIntervalsField);
            countingIntervalsControl.setLabelPrefferedSize(120,20);
            countingIntervalsControl.setTextPrefferedSize(70, 20);

            sampleThicknessControl=new SansSingleRunDeviceControlPanel(sampleThicknessLabel,sampleThicknessField);
            sampleThicknessControl.setLabelPrefferedSize(120,20);
            sampleThicknessControl.setTextPrefferedSize(70, 20);

            sampleTransmissionControl=new SansSingleRunDeviceControlPanel(sampleTransmissionLabel,sampleTransmissionField);
            sampleTransmissionControl.setLabelPrefferedSize(120,20);
            sampleTransmissionControl.setTextPrefferedSize(70, 20);


    	    // Enable the beam center fields only if the Controller has a device
    		// of type "BeamCenterX" / "BeamCenterY", otherwise disable them.
		   aDevice=theController.getFirstDevice("BeamCenterX");

    		// The device's limits and current value drive the field; with no such device the field
    		// and label are disabled instead.
    		if (aDevice != null)
    		{
               currValue=aDevice.getCurrValue();



    	  	   try
    	  	   {
    	  	       // Lets later currValue changes on the device rewrite the field through
    	  	       // BeamCenterXField.actionPerformed.
    	  	       aDevice.addValueChangeListener(beamCenterXField);
    	  	   }
    	  	   catch(ICEListenerListExceptionBase ex)
    	  	   {
    	  	       logger.error("SingleRunParameters.init " + ex);

    	  	   }

    			// The field's allowed range comes from the device limits and is set before the
    			// text, so the insert event that setText fires is checked against these limits.
    			max=aDevice.getUpperLimit();
    			min=aDevice.getLowerLimit();

            	beamCenterXField.setMaxValue(max);
            	beamCenterXField.setMinValue(min);

                beamCenterXField.setText(currValue);




    		}
    		else
    		{
    		   beamCenterXField.setEnabled(false);
		      beamCenterXLabel.setEnabled(false);

    		}


		   aDevice=theController.getFirstDevice("BeamCenterY");

    		if (aDevice != null)
    		{
               // Mirrors the BeamCenterX branch for the y field, using the BeamCenterY device.
               currValue=aDevice.getCurrValue();

    	  	   try
    	  	   {
    	  	       aDevice.addValueChangeListener(beamCenterYField);
    	  	   }
    	  	   catch(ICEListenerListExceptionBase ex)
    	  	   {
    	  	       logger.error("SingleRunParameters.init " + ex);

    	  	   }


    			max=aDevice.getUpperLimit();
    			min=aDevice.getLowerLimit();

            	beamCenterYField.setMaxValue(max);
            	beamCenterYField.setMinValue(min);

              beamCenterYField.setText(currValue);

    		}
    		else
    		{
    		   beamCenterYField.setEnabled(false);
		       beamCenterYLabel.setEnabled(false);

    		}

    		// use scan getvar to get the various parameters
    		String[] vars = new String[5];
    		// These five names map, in the loop below, to the sample, file name, run number,
    		// counting interval and intervals-per-run fields.
    		vars[0] = "comment";
    		vars[1] = "filename";
    		vars[2] = "filenumber";
    		vars[3] = "counts";
    		vars[4] = "prefac";


             try
             {
                 Hashtable<String, String> valuePairs = null;

                 // run is called directly and its result read right after; when isError is true no
                 // field is touched and each keeps its current text.
                 ScanGetVar scanGetVar = new ScanGetVar(vars);
                 scanGetVar.run();

                 if (!scanGetVar.isError())
                 {
                     Set<String> keys = null;
                     valuePairs = scanGetVar.getScanVars();
                     keys = valuePairs.keySet();

                     for (String key : keys)
                     {
                         String value = null;

                         value = valuePairs.get(key);

                         // A missing value or the word empty in any case becomes a blank field,
                         // which clears that field's bit.
                         if (value == null || value.equalsIgnoreCase("empty")) value = "";

                         // Keys are compared ignoring case; any key not listed here is skipped.
                         if (key.equalsIgnoreCase("filename"))
                         {
                             fileNameField.setText(value);
                         }
                         else if (key.equalsIgnoreCase("comment"))
                         {
                             // get rid of the escaped sequences \" at the beginning and at the end of the sample name
                             // as well as in the middle
                             if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 2)
                             {
                                 // Example: the value "a \"b\"" (quotes included) loses its outer
                                 // quotes and has each backslash-quote turned into a plain quote,
                                 // giving a "b". A value of exactly two quote characters is left
                                 // as is because of the length check.
                                 value = value.substring(1, value.length() -1).replaceAll("\\\\\"", "\"");
                             }

                             sampleField.setText(value);
                         }
                         else if(key.equalsIgnoreCase("filenumber"))
                         {
                             runNumberField.setText(value);
                         }
                         else if (key.equalsIgnoreCase("counts"))
                         {
                             countingIntervalsField.setText(value);
                         }
                         else if (key.equalsIgnoreCase("prefac"))
                         {
                             numIntervalsRunField.setText(value);
                         }

                     }
                 }

             }
             catch(NoClientAPIInstanceException ex)
             {
                // The error is logged and the fields keep whatever text they already hold.
                logger.error("SingleRunParameters.init " + ex);

             }
               catch(ICEListenerListExceptionBase ex)
             {
                logger.error("SingleRunParameters.init " + ex);

             }




	}

    /**
     * Advances the run number field by one, e.g. 41 becomes 42. Text that is not an integer,
     * including an empty field, restarts the count at 1.
     */
    public void updateRunNumber()
    {
        String current=runNumberField.getText();

        int theValue=-1;

        try
        {
            theValue=Integer.parseInt(current);

            theValue++ ;

        }
        catch(NumberFormatException ex)
        {
            // Reached for empty or non-numeric text, so the next run is numbered 1.
            theValue=1;

        }

        current=Integer.toString(theValue);

        // setText fires the document listener, so the run number bit is recomputed.
        runNumberField.setText(current);

    }


    /**
     * Lays the controls out in a GridBagLayout: the sample control spans the first row, and the
     * other controls fill rows 1 to 4 in two columns.
     */
    protected void buildGUI()
    {

        setBorder(new LineBorder((new Color(153, 153, 255)), 1, true));


        setLayout(new GridBagLayout());


        GridBagConstraints gridBagConstraints=new GridBagConstraints();

        // REMAINDER with weightx 1 lets the sample control take the whole first row and any extra
        // width.
        gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx=1;
        gridBagConstraints.fill=GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor=GridBagConstraints.WEST;
    	add(sampleControl, gridBagConstraints);

		// One GridBagConstraints object is reused. gridwidth and weightx are reset here, while
		// fill and anchor carry over from the first row to every later control.
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth=1;
        gridBagConstraints.weightx=0;
    	add(fileNameControl, gridBagConstraints);

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
    	add(runNumberControl, gridBagConstraints);

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
    	add(countingIntervalsControl, gridBagConstraints);

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
    	add(numIntervalsRunControl, gridBagConstraints);


		// The second column holds the transmission, thickness and beam center controls on the same
		// rows 1 to 4 as the left column.
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
    	add(sampleTransmissionControl, gridBagConstraints);

		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
    	add(sampleThicknessControl, gridBagConstraints);

		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
    	add(beamCenterXControl, gridBagConstraints);

		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
    	add(beamCenterYControl, gridBagConstraints);

    }

    /**
     * Walks up the container chain and returns the first SansIcePanel ancestor, or null when the
     * top of the chain is reached without one.
     */
    public SansIcePanel getSansIcePanelParent()
    {

        SansIcePanel returnValue=null;

        Object parent=null;


        parent=this;

        // walk up the container hierarchy until a SansIcePanel is found
        for(;;)
        {

            // The walk starts from this panel's parent, so the panel itself is never returned.
            parent=((java.awt.Component) parent).getParent();

            if (parent instanceof SansIcePanel)
            {
                break;

            }

            if (parent == null) break;

        }

        // After the loop parent is either a SansIcePanel or null, so this cast never fails.
        returnValue=(SansIcePanel) parent;

         

        return returnValue;

    }

    /**
	* handleOutOfRangeNumber
	*
	*/
	public void handleOutOfRangeNumber(NumberOutOfRangeEvent e)
	{

	   // Only the triggering component event, the range state, the limits and the source field are
	   // used.
	   ComponentEvent detectedOn=e.getDetectedOn();

	   NumberRange state=e.getState();

	   String errorText="";

	   Object source=e.getTheSource();

       if (detectedOn instanceof FocusEvent)
	   {

          int id=((FocusEvent) detectedOn).getID();

          // Only focus loss with an OUT_OF_RANGE state produces a message, so the error appears
          // when the user leaves the field rather than on each keystroke.
          if (id == FocusEvent.FOCUS_LOST)
          {

              if (state == NumberRange.OUT_OF_RANGE)
              {

                    SansIcePanel parent=getSansIcePanelParent();

                    // The field's name, set in init, leads the message. Example: a thickness field
                    // with limits 0.0 and 2.0 yields "Sample thickness (cm): is out of range. The
                    // value must be between 0.0 and 2.0."
                    errorText=errorText + ((JTextField) source).getName()
                            + " is out of range. The value must be between "
                            + e.getMin()
                            + " and "
                            + e.getMax() + ".";

	                parent.setErrorText(errorText);

	           }


          }

	   }


	}


    /**
     * Works out whether every field bit is set and notifies listeners. Example: bits 0 to 8 all
     * set gives nextClearBit(0) = 9, which exceeds LAST_BIT_USED and yields ALL_ON. With bit 3
     * clear the result is 3, giving ATLEAST_ONE_OFF.
     */
    protected void EvaluateTextFields()
	 {

	 	 int indexOfClear=-1;

         TextBoxStateEvent textBoxStateEvent=null;

         TextBoxState textBoxState=TextBoxState.ALL_OFF;

         /*
         *
         * The returned index does not have to be contiguous,
         * but because of the way this is intended to be used ...
         */
         indexOfClear=keepTrackOfEmptyTextFields.nextClearBit(0);

         // Only ALL_ON or ATLEAST_ONE_OFF is ever sent from here.
         if (indexOfClear  > LAST_BIT_USED )
         {
             textBoxState=TextBoxState.ALL_ON;

         }
         else
         {
             textBoxState=TextBoxState.ATLEAST_ONE_OFF;
         }

         textBoxStateEvent=new TextBoxStateEvent(textBoxState);

         notifyTextBoxStateChangedListeners(textBoxStateEvent);

	 }

    /**
	 * addTextBoxStateChangedListener
	 */
	 public void addTextBoxStateChangedListener(TextBoxStateChangedListener listenerIn)
	 {

	 	 // The state is evaluated right after adding, so the new listener, and every listener
	 	 // already present, hears the current state at once.
	 	 this.textBoxStateChangedListeners.add(listenerIn);

	 	 EvaluateTextFields();


	 }

    /**
    * removeTextBoxStateChangedListener
    */

    public void removeTextBoxStateChangedListener(TextBoxStateChangedListener listenerIn)
    {

            // ArrayList.remove drops only the first matching entry, so a listener added twice
            // stays registered once.
            this.textBoxStateChangedListeners.remove(listenerIn);

    }

    /**
	 * notifyTextBoxStateChangedListeners
	 */
	public void notifyTextBoxStateChangedListeners(TextBoxStateEvent e)
	{
		 // Listeners are called in registration order. A listener must not add or remove listeners
		 // from inside textBoxStateChange, since the ArrayList iterator would then throw
		 // ConcurrentModificationException.
		 for (TextBoxStateChangedListener listener:textBoxStateChangedListeners)
		 {

		 	listener.textBoxStateChange(e);
		 }
	}

	 /**
	  * Each getter below returns the field's raw text without parsing or range checks, so callers
	  * get an empty string for a blank field.
	  */
	 public String getCountingIntervals()
	 {
	 	String returnValue="";

         returnValue=countingIntervalsField.getText();


	 	return returnValue;
	 }



	 public String getFileNameField()
	 {
	 	String returnValue="";

         returnValue=fileNameField.getText();

         return returnValue;
	 }


	 public String getNumIntervalsRunField()
	 {
	 	String returnValue="";

         returnValue=numIntervalsRunField.getText();

         return returnValue;
	 }

	 public String getRunNumberField()
	 {
	 	String returnValue="";

         returnValue=runNumberField.getText();

         return returnValue;
	 }

	 public String getSampleField()
	 {
	 	String returnValue="";

 	 	 returnValue=sampleField.getText();

         return returnValue;
	 }


	 public String getSampleTransmissionField()
	 {
	 	String returnValue="";

        returnValue=sampleTransmissionField.getText();

	 	return returnValue;


	 }

	 public String getSampleThicknessField()
	 {

	 	String returnValue="";

        returnValue=sampleThicknessField.getText();

	 	return returnValue;

	 }

	 public String getBeamCenterXField()
	 {

	 	String returnValue="";

        returnValue=beamCenterXField.getText();

	 	return returnValue;


	 }

	 public String getBeamCenterYField()
	 {

	 	String returnValue="";

        returnValue=beamCenterYField.getText();

	 	return returnValue;

	 }





    /**
     * InnerClass BitTextField
     *
     */
    protected class BitTextField extends SANSCharLimitTextField implements DocumentListener
    {
        /**
         * Index of this field's bit in keepTrackOfEmptyTextFields.
         */
        int bitField;

        public BitTextField(int bitFieldIn,int charLimitIn)
        {

            init(bitFieldIn,charLimitIn);



        }


        public BitTextField(int bitFieldIn)
        {

            // Integer.MAX_VALUE leaves the length effectively unlimited.
            init(bitFieldIn,Integer.MAX_VALUE);

        }

        protected void init(int bitFieldIn,int charLimitIn)
        {
            bitField=bitFieldIn;

        setCharLimit(charLimitIn);

            /*
             *
             * Need document so that we can listen for events.
             */
            getDocument().addDocumentListener(this);

        }


        public void changedUpdate(DocumentEvent e)


        {

            String value=null;

            value=getText();

            // Sets the bit when text is present and clears it when blank, then re-evaluates.
            if (value != null && ! value.equals(""))
             {

                 keepTrackOfEmptyTextFields.set(bitField);



             }
             else
             {
                 keepTrackOfEmptyTextFields.clear(bitField);

             }

             EvaluateTextFields();

        }

        public void insertUpdate(DocumentEvent e)

        {
            String value=null;

            value=getText();

            // After an insert the text is usually non-empty, so this path only sets the bit;
            // clearing happens in removeUpdate.
            if (value != null && ! value.equals(""))
            {
             	 /*
             	 *
             	 * Indicate that something has been set.
             	 */
                 keepTrackOfEmptyTextFields.set(bitField);

                 EvaluateTextFields();


            }


        }

        public void removeUpdate(DocumentEvent e)
        {
          String value=null;

          value=getText();

          // Only a removal that leaves the field blank clears the bit; partial deletions leave it
          // set and send no event.
          if (value == null || value.equals(""))
          {
             keepTrackOfEmptyTextFields.clear(bitField);

             EvaluateTextFields();


          }

	   }


    }

    /**
     * A decimal field that follows the Sample's thickness through the sample property listener
     * added in init.
     */
    protected class SampleThkField extends BitDoubleTextField implements SamplePropertyChangedListener
    {





        public SampleThkField (int bitFieldIn)
        {

            super(bitFieldIn);

        }


    	public void actionPerformed(SamplePropertyChangedEvent evt)
        {
            String propertyName=null;

            propertyName=evt.getPropertyName();

            // Events for any other sample property are ignored.
            if (propertyName.equals(Sample.thkFieldName))
            {
                Double value=0.0;

                // The new value is cast to Double and shown with Double.toString, e.g. 0.1 appears
                // as 0.1.
                value=(Double) evt.getNewValue();

                setText(value.toString());

            }




        }


    }

    protected class BeamCenterYField extends BitDoubleTextField implements DeviceValueChangedListener
    {


        public BeamCenterYField(int bitFieldIn)
        {

            super(bitFieldIn);


        }

        /**
         * Rewrites the field only for currValue events, taking the device's new value as a String.
         */
        public void actionPerformed(DeviceValueChangedEvent evt)
        {

            String propertyName=null;

            propertyName= evt.getPropertyName();

            if (propertyName.equals("currValue"))
            {
                String value=null;

                value=(String) evt.getNewValue();

                setText(value);

            }

        }


    }

    protected class BeamCenterXField extends BitDoubleTextField implements DeviceValueChangedListener
    {


        public BeamCenterXField(int bitFieldIn)
        {

            super(bitFieldIn);


        }

        /**
         * Same handling as the y field: only currValue events change the text.
         */
        public void actionPerformed(DeviceValueChangedEvent evt)
        {

            String propertyName=null;

            propertyName= evt.getPropertyName();

            if (propertyName.equals("currValue"))
            {
                String value=null;

                value=(String) evt.getNewValue();

                setText(value);

            }

        }


    }
    protected class SampleTransmissionField extends BitDoubleTextField implements SamplePropertyChangedListener
    {





        public SampleTransmissionField (int bitFieldIn)
        {

            super(bitFieldIn);

        }


    	/**
    	 * Reacts only to the Sample's transmission property; its Double value is shown with
    	 * toString.
    	 */
    	public void actionPerformed(SamplePropertyChangedEvent evt)
        {
            String propertyName=null;

            propertyName=evt.getPropertyName();

            if (propertyName.equals(Sample.transFieldName))
            {
                Double value=0.0;

                value=(Double) evt.getNewValue();

                setText(value.toString());

            }




        }


    }

    /**
     * InnerClass BitDoubleTextField
     *
     */
   protected class BitDoubleTextField extends SANSDecimalFormattedTextField implements DocumentListener
   {

       /**
        * Passed to setNumberOfFractionDigits so each decimal field is formatted with three
        * fraction digits.
        */
       protected static final int MAX_FRACTION_DIGITS=3;

       int bitField;

       public BitDoubleTextField(int bitFieldIn)

       {

           init(bitFieldIn);

       }


       protected void init(int bitFieldIn)
       {
           bitField=bitFieldIn;

           // The digit count is set before the document listener is attached.
           setNumberOfFractionDigits(MAX_FRACTION_DIGITS);

           /*
            *
            * Need document so that we can listen for events.
            */
           getDocument().addDocumentListener(this);

       }


       public void changedUpdate(DocumentEvent e)


       {

           String value=null;

		   NumberOutOfRangeListener.NumberRange inRange=inRange();

           value=getText();
           // When the inherited formattedState flag is true the bit is set no matter what the text
           // or range check says.
           if (formattedState==true)
           {
              keepTrackOfEmptyTextFields.set(bitField);
           }
           else
           {

               // Otherwise the bit is set only for non-empty text that inRange does not report as
               // OUT_OF_RANGE; blank or out-of-range text clears it.
               if (value != null && ! value.equals("") && inRange != NumberOutOfRangeListener.NumberRange.OUT_OF_RANGE)
               {

                   keepTrackOfEmptyTextFields.set(bitField);


               }
               else
               {

                   keepTrackOfEmptyTextFields.clear(bitField);

               }

            }

            EvaluateTextFields();

       }

       /**
        * Uses the same decision as changedUpdate, so typing, deleting or attribute changes all end
        * in the same bit state for the same text.
        */
       public void insertUpdate(DocumentEvent e)

       {

           String value=null;

		   NumberOutOfRangeListener.NumberRange inRange=inRange();

           value=getText();
           if (formattedState==true)
           {
              keepTrackOfEmptyTextFields.set(bitField);
           }
           else
           {

               if (value != null && ! value.equals("") && inRange != NumberOutOfRangeListener.NumberRange.OUT_OF_RANGE)
               {

                  keepTrackOfEmptyTextFields.set(bitField);


               }
               else
               {

                    keepTrackOfEmptyTextFields.clear(bitField);

                }

            }

            EvaluateTextFields();

       }

        /**
         * Unlike BitTextField, a removal that leaves text still re-checks the range, so deleting a
         * digit can move the bit either way.
         */
        public void removeUpdate(DocumentEvent e)
          {

			String value=null;

		   NumberOutOfRangeListener.NumberRange inRange=inRange();

           value=getText();
           if (formattedState==true)
           {
              keepTrackOfEmptyTextFields.set(bitField);
           }
           else
           {

               if (value != null && ! value.equals("") && inRange != NumberOutOfRangeListener.NumberRange.OUT_OF_RANGE)
               {

                  keepTrackOfEmptyTextFields.set(bitField);


               }
               else
               {

                    keepTrackOfEmptyTextFields.clear(bitField);

                }

            }

            EvaluateTextFields();

		  }
    }

    /**
     * InnerClass BitIntegerTextField
     *
     */

      protected class BitIntegerTextField extends SANSIntegerFormattedTextField implements DocumentListener
      {

          protected static final int MAX_FRACTION_DIGITS=3;

          int bitField;

          /**
           * Integer variant of the bit-tracking field, used for the run number and the two
           * interval fields.
           */
          public BitIntegerTextField(int bitFieldIn)

          {

              super(false);

              init(bitFieldIn);

          }


          protected void init(int bitFieldIn)
          {
              // Attaching the listener here is what makes every later setText and keystroke update
              // this field's bit.
              bitField=bitFieldIn;

              /*
               *
               * Need document so that we can listen for events.
               */
              getDocument().addDocumentListener(this);

          }


          public void changedUpdate(DocumentEvent e)


          {

              String value=null;

			   NumberOutOfRangeListener.NumberRange inRange=inRange();

              value=getText();

              // Unlike the decimal field there is no formattedState shortcut: the bit is set only
              // for non-empty text that is not OUT_OF_RANGE.
              if (value != null && ! value.equals("") && inRange != NumberOutOfRangeListener.NumberRange.OUT_OF_RANGE)
              {

                  keepTrackOfEmptyTextFields.set(bitField);


              }
              else
              {

                  keepTrackOfEmptyTextFields.clear(bitField);

              }

              EvaluateTextFields();

          }

          public void insertUpdate(DocumentEvent e)

          {

              String value=null;

			   NumberOutOfRangeListener.NumberRange inRange=inRange();

              value=getText();

              if (value != null && ! value.equals("") && inRange != NumberOutOfRangeListener.NumberRange.OUT_OF_RANGE)
              {

                  keepTrackOfEmptyTextFields.set(bitField);



              }
              else
              {

                  keepTrackOfEmptyTextFields.clear(bitField);

              }

              EvaluateTextFields();

          }

          /**
           * Any removal re-runs the same check as insert and change, then re-evaluates the whole
           * set.
           */
          public void removeUpdate(DocumentEvent e)
          {

              String value=null;

			   NumberOutOfRangeListener.NumberRange inRange=inRange();

              value=getText();

              if (value != null && ! value.equals("") && inRange != NumberOutOfRangeListener.NumberRange.OUT_OF_RANGE)
              {

                  keepTrackOfEmptyTextFields.set(bitField);


              }
              else
              {

                  keepTrackOfEmptyTextFields.clear(bitField);

              }

              EvaluateTextFields();

          }
      }

    /**
     * Causes focus to be set to the sample component
     * in the top left of the panel.
     */
    public boolean requestFocusInIceWindow()
    {
        // Returns the result of requestFocusInWindow, which is false when Swing knows the focus
        // request cannot succeed.
        return this.sampleField.requestFocusInWindow();
    }
}
