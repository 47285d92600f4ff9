/*
 * Panel that offers a choice of sample alignment mode in a combo box and shows the sub-panel for
 * the current mode below it. init fetches the controller and send manager, registers for
 * instrument change events and creates the mode-to-panel table; buildGUI depends on those fields,
 * so init has to run first. buildGUI lays out the label and combo box in row 0, builds the UB and
 * non-UB panels, stores them and picks the starting mode from the instrument's UB state. Choosing
 * a combo item only queues that mode's command; the shown sub-panel changes in setMode, which runs
 * from buildGUI and from instrument change events.
 */
package ice.gui.panel.tas;

import ice.Controller;
import ice.communication.SendQueueManager;
import ice.event.communication.InstrumentChangeEvent;
import ice.event.communication.InstrumentChangeListener;
import ice.event.communication.util.UBMatrixAskCommandListenerUtil;
import ice.exceptions.IcePanelException;
import ice.exceptions.IcePanelUncheckedException;
import ice.gui.core.IceViewPanel;
import ice.gui.tas.BaseSampleAlignmentPanel;
import ice.gui.tas.SampleAlignmentNonWizardPanel;
import ice.gui.tas.bt7.sampleAlignment.SampleAlignmentComboBox;
import ice.gui.tas.bt7.sampleAlignment.SampleAlignmentMenuItem;
import ice.gui.tas.bt7.sampleAlignment.SampleAlignmentModes;
import ice.gui.tas.bt7.sampleAlignment.ubMatrix.UBSampleAlignmentPanel;
import ice.util.I18N;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import org.apache.log4j.Logger;

/*******************************************************************************
 * 
 * Top pane to do sample alignment--selects the sample alignment mode
 * 
 * 
 */
public class SampleAlignmentPanel extends IceViewPanel implements
		ActionListener, InstrumentChangeListener {
	private final static String ALIGMENT_COMBO_BOX_LABEL_KEY =
	    "ice.gui.tas.bt7.CompositeSampleAlignement.AlignmentComboBoxLabel";

	/**
	 * These indices follow the order of add calls in buildGUI: the label is child 0, the combo box
	 * is child 1, and the alignment sub-panel is child 2. setMode removes child 2, so adding
	 * anything else first would remove the wrong component.
	 */
	protected final static int SAMPLE_ALIGNNMENT_COMBOBOX_LABEL_INDEX = 0;
	protected final static int SAMPLE_ALIGNNMENT_COMBOBOX_INDEX = 1;
	protected final static int SAMPLE_ALIGNMENT_PANEL_INDEX = 2;

	// default serialized version ID
	private static final long serialVersionUID = 1L;

	private static final String NAME_KEY = 
	    "ice.gui.tas.bt7.CompositeSampleAlignement.name";
    //key to name of this view panel

	JScrollPane scrollPane;

	protected SendQueueManager sendManager;
	protected SampleAlignmentComboBox sampleAlignmentComboBox;
	/**
	 * Filled by addPanel and read by setMode; a mode with no entry leaves the area below the combo
	 * box empty.
	 */
	protected Hashtable<SampleAlignmentModes, BaseSampleAlignmentPanel> sampleAlignmentPanels;

	private Controller controller;

	
    /**
     * Constructor for the sample alignment view panel. The panel name is set
     * in init() from properties, found according to the key given by NAME_KEY.
     * 
     * @throws ice.exceptions.IcePanelException.
     */
    public SampleAlignmentPanel() throws IcePanelException {

        // This literal title is replaced in init by the localized name found under NAME_KEY.
        super("Sample Alignment");      
    }

    protected void init() {
        
        String name = null;
        
        controller = Controller.getReference();
        sendManager = controller.getSendManager();  
        
        try {
            // A failure here is only logged, and instrument changes will then not switch the shown
            // sub-panel.
            controller.getCommMgr().addInstrumentChangeListener(this);
        } catch (ICEListenerListExceptionBase e) {
            Logger.getLogger("ErrorLogger").error(
                    "CompositeSampleAlignment.init "
                            + "can't add listener " + e);
        }
        
        sampleAlignmentPanels = new Hashtable<SampleAlignmentModes, BaseSampleAlignmentPanel>();
        
        //Set panel title.
        name = I18N.getString(NAME_KEY);
        setName(name); 
    }

    /**
     * A new object is built on each call, so callers can change its fields without affecting other
     * components: horizontal fill, northwest anchor, insets of 2 above and below and 5 left and
     * right, weightx 1 and weighty 0.
     */
    protected GridBagConstraints getCleanGridBagConstraints() {
        GridBagConstraints returnValue = null;
        Insets itemInset = null;   
 
        itemInset = new Insets(2, 5, 2, 5);
        returnValue = new GridBagConstraints();
        returnValue.fill = GridBagConstraints.HORIZONTAL;
        returnValue.anchor = GridBagConstraints.NORTHWEST;
        returnValue.insets = itemInset;
        returnValue.weightx = 1.0;
        returnValue.weighty = 0.0;
        
        return returnValue;
    }
	
    /**
	 * Method to build an instance of this Panel
	 * 
	 */
	protected void buildGUI() {
        GridBagLayout gridBagLayout = null;
        JLabel label = null;
        GridBagConstraints gridBagConstraints = null;
        String alignmentLabel = null;

        gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		
		//Master sample alignment combo box.
        alignmentLabel = I18N.getString(ALIGMENT_COMBO_BOX_LABEL_KEY);
        label = new JLabel(alignmentLabel);
		gridBagConstraints = getCleanGridBagConstraints();
		//Label
        gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		// With weightx 0 the label column keeps its preferred width, and the extra width goes to
		// the combo box column.
		gridBagConstraints.weightx = 0.0;
		add(label, gridBagConstraints);
		//Combo box
		gridBagConstraints = getCleanGridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		// NONE keeps the combo box at its preferred size, even though the cell can grow.
		gridBagConstraints.fill = GridBagConstraints.NONE;
		sampleAlignmentComboBox = new SampleAlignmentComboBox();
		add(sampleAlignmentComboBox, gridBagConstraints);
		sampleAlignmentComboBox.addActionListener(this);
		
		UBSampleAlignmentPanel ubSampleAlignmentPanel;
		SampleAlignmentNonWizardPanel nonUBSampleAlignmentPanel;
		
		try {
			ubSampleAlignmentPanel = new UBSampleAlignmentPanel();
			nonUBSampleAlignmentPanel = new SampleAlignmentNonWizardPanel();
		} catch (IcePanelException e) {
			// buildGUI declares no checked exception, so a construction failure is rethrown
			// unchecked.
			throw new IcePanelUncheckedException(e);
		}
		
		// Both panels have to be in the table before setMode, which looks them up by mode.
		addPanel(SampleAlignmentModes.UB_ON, ubSampleAlignmentPanel);
		addPanel(SampleAlignmentModes.UB_OFF, nonUBSampleAlignmentPanel);
		if (controller.getInstrument().isUbMode()){
			setMode(SampleAlignmentModes.UB_ON);
		} else {
			setMode(SampleAlignmentModes.UB_OFF);
		}
		
		try {
			// An exception from any of these calls skips all registrations after it, and is only
			// logged.
			controller.addSampleChangeListener(nonUBSampleAlignmentPanel);
			controller.getCommMgr().addAngleCalcListener(nonUBSampleAlignmentPanel);
			controller.addSampleChangeListener(ubSampleAlignmentPanel);
			controller.getCommMgr().addAngleCalcListener(ubSampleAlignmentPanel);
			controller.getCommMgr().addUBMatrixAskCommandListener(
					ubSampleAlignmentPanel);
			controller.getCommMgr().addUBMatrixChangeListener(
					ubSampleAlignmentPanel);
		} catch (ICEListenerListExceptionBase e) {
			Logger.getLogger("ErrorLogger").error(
					"CompositeSampleAlignment.init could not add listener " + e);
	    }	
	}
	
	public void addPanel(SampleAlignmentModes mode, BaseSampleAlignmentPanel sampleAlignmentPanel){
		sampleAlignmentPanels.put(mode, sampleAlignmentPanel);
	}
	
	public void setMode(SampleAlignmentModes mode){
		BaseSampleAlignmentPanel newPanel = null;
		GridBagConstraints gridBagConstraints = null;		
		//Set the combo box.
		sampleAlignmentComboBox.setSelected(mode, Boolean.valueOf(true));
        int componentCount = getComponentCount();        
        // On the first call from buildGUI only the label and combo box exist (count 2), so nothing
        // is removed; later calls remove the previous sub-panel first.
        if (componentCount > SAMPLE_ALIGNMENT_PANEL_INDEX) {
            remove(SAMPLE_ALIGNMENT_PANEL_INDEX);
            invalidate();
        }
        newPanel = sampleAlignmentPanels.get(mode);
        if (newPanel != null){	//Don't add unless there is a panel
        	gridBagConstraints = getCleanGridBagConstraints();        
        	// The sub-panel sits in row 1 and spans both columns, below the label and the combo
        	// box.
        	gridBagConstraints.gridx = 0;
        	gridBagConstraints.gridy = 1;
        	gridBagConstraints.gridwidth = 2;
        	add(newPanel, gridBagConstraints);
        	newPanel.invalidate();     	
        }
        // Re-add this panel to its viewport so the new layout is shown
        Component bugWorkAround = getParent();
        // When the panel has no parent yet, this step is skipped; otherwise the parent is cast to
        // a JViewport.
        if (bugWorkAround != null){
        	((JViewport) bugWorkAround).removeAll();
        	((JViewport) bugWorkAround).add(this);
        }
        // Only UB_ON queues an extra message, the UB print command built by the utility; UB_OFF
        // queues nothing here.
        if (mode == SampleAlignmentModes.UB_ON) {
                String askCmd = UBMatrixAskCommandListenerUtil
                        .buildUBPrintCommand();
                sendManager.addMessage(askCmd);
        }
	
	}

	/**
	 * Process sample alignment combo box messages
	 * 
	 * @param e
	 *            the action event to process
	 * 
	 */
	public void actionPerformed(ActionEvent e) {
		Object theSource = null;

		theSource = e.getSource();
		// Only combo box events with the action command "SampleAlignmentComboBoxChanged" are
		// handled; any other action event is ignored.
		if (theSource instanceof SampleAlignmentComboBox) {
			String actionCommand = null;
			
			actionCommand = e.getActionCommand();
			if (actionCommand.compareTo("SampleAlignmentComboBoxChanged") == 0) {
				SampleAlignmentMenuItem selected = null;
				
				selected = (SampleAlignmentMenuItem)sampleAlignmentComboBox.getSelectedItem();
				// With no selected item, no command is sent.
				if (selected != null){
					String theCommand = null;
					SampleAlignmentModes theMode = null;
					
					// The shown sub-panel is not changed here; only the mode's command is queued
					// for sending.
					theMode = selected.getMode();
					theCommand = theMode.command();
		            //Send the command to select the appropriate sample alignment mode
		            sendManager.addMessage(theCommand);
				}

	            
			}
            
		}
        
	}
	
    /**
     * Synchronized so that two instrument events cannot swap sub-panels at the same time. Events
     * that arrive before the instrument is initialized are ignored. Each event reads the UB state
     * again, so every event in UB mode rebuilds the sub-panel and queues the UB print command
     * again.
     */
    public synchronized void actionPerformed(InstrumentChangeEvent event) {
        
        if (controller.isInstrumentInitialized()) {
            if (controller.getInstrument().isUbMode()) {
                    setMode(SampleAlignmentModes.UB_ON);
            } else {
                    setMode(SampleAlignmentModes.UB_OFF);
            }
        }
        
    }

}
