/*
 * Shows and drives the UB-matrix sample alignment: HKL entry fields whose typed values are sent as
 * an angle-calculation request, a choice of reference plane, a UB calculate button, and a
 * scrolling list with one row per peak set held by the shared UB matrix. init takes the UB matrix,
 * devices and send manager from the controller and registers the panel on the matrix. buildGUI
 * depends on the state init creates, because its layout methods use the radio buttons, the
 * calculate action and the peak set container. Replies come back through the listener methods:
 * peak set list changes add or remove rows, angle results fill the calculated A3 and A4 labels,
 * and UB ask responses and matrix changes are passed on to the rows and the reflection set panel
 * registered here. The drive buttons read the calculated labels back and send move commands.
 */
package ice.gui.tas.bt7.sampleAlignment.ubMatrix;

import ice.Controller;
import ice.data.InstalledDevice;
import ice.data.tas.bt7.PeakSet;
import ice.data.tas.bt7.UBMatrix;
import ice.event.LoadPeakScanEvent;
import ice.event.LoadPeakScanListener;
import ice.event.UBIncludedPrimaryListener;
import ice.event.UBMatrixPropertyChangedEvent;
import ice.event.UBMatrixPropertyChangedListener;
import ice.event.communication.AngleCalcEvent;
import ice.event.communication.AngleCalcListener;
import ice.event.communication.UBMatrixAskCommandListener;
import ice.event.communication.UBMatrixChangeEvent;
import ice.event.communication.UBMatrixChangeListener;
import ice.event.communication.util.UBMatrixAskCommandEnums;
import ice.event.communication.util.UBMatrixAskCommandListenerUtil;
import ice.event.communication.util.UBMatrixParsedAskResponse;
import ice.event.tas.bt7.PeakSetChangeRequestListener;
import ice.event.tas.bt7.PeakSetListModifiedEvent;
import ice.event.tas.bt7.PeakSetListModifiedListener;
import ice.exceptions.IcePanelException;
import ice.gui.core.IceDialog;
import ice.gui.tas.BaseSampleAlignmentPanel;
import ice.gui.tas.bt7.sampleAlignment.PeakScanLinkPanel;
import ice.swing.Bag;
import ice.swing.IceTextField;
import ice.swing.tas.bt7.PeakSetRow;
import ice.util.CommandBuilder;
import ice.util.I18N;
import ice.util.ICEListenerList.ICEListenerList;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;
import ice.util.PropertiesManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * This class provides the main sample alignment UI for u-b mode.
 * 
 * @see BaseSampleAlignmentPanel
 */
public class UBSampleAlignmentPanel extends BaseSampleAlignmentPanel 
	implements PeakSetChangeRequestListener, PeakSetListModifiedListener, 
		UBIncludedPrimaryListener, UBMatrixPropertyChangedListener, 
		AngleCalcListener, ChangeListener, 
		UBMatrixAskCommandListener, UBMatrixChangeListener, DocumentListener {
	/**
	 * Resource keys for the delete confirmation dialog; deletePeakSet looks up the same key
	 * strings written out as literals.
	 */
	protected static final String DELETE_DIALOG_TITLE_KEY = "ice.gui.tas.bt7.sampleAlignment.ubMatrix.deleteDialog.title";
	protected static final String DELETE_DIALOG_MESSAGE_KEY = "ice.gui.tas.bt7.sampleAlignment.ubMatrix.deleteDialog.message";

	protected static Logger logger = Logger.getLogger("PanelLogger.tas.bt7.UBSampleAlignmentPanel");

	/**
	 * UB matrix shared through the controller; its peak set list seeds the rows, and its listener
	 * callbacks keep the rows and the reference plane buttons in step.
	 */
	protected UBMatrix ubMatrix;
	protected JRadioButton minTiltRB;
	protected JRadioButton regularTiltRB;

	protected JPanel peakSetContainer;

	protected ArrayList<PeakSetRow> peakSetRowList;

	protected Action calculateUBMatrixAction;

	/**
	 * Ei is read for each angle request and Ef is only checked for presence; A3 and A4 supply the
	 * limits that AngleCalcEvent results are checked against.
	 */
	protected InstalledDevice initialEnergy;
	protected InstalledDevice finalEnergy;
	protected InstalledDevice A3;
	protected InstalledDevice A4;
	
	/**
	 * createDriveHKLPanel replaces the instances made in init and attaches this panel as document
	 * listener to its own instances, so text changes in those fields trigger recalculateAngles.
	 */
	protected IceTextField hField;
	protected IceTextField kField;
	protected IceTextField lField;
	
	/**
	 * Hold the last calculated angles as text; the drive actions parse these texts, so a move is
	 * sent only while they hold plain numbers.
	 */
	protected JLabel calculatedA3ValueLabel;
	protected JLabel calculatedA4ValueLabel;

	protected JLabel primaryLabel;
	protected JLabel secondaryLabel;

	/**
	 * The label prompting a link change back to the default mode.
	 */
	protected JLabel ubModeLink;

	protected ICEListenerList<LoadPeakScanListener,LoadPeakScanEvent> loadPeakScanListenerList;

	/**
	 * Receive forwarded UB matrix change events and parsed ask responses; rows and the reflection
	 * set panel are added as they are built, and a row is taken off when it is removed.
	 */
	protected ICEListenerList<UBMatrixChangeListener, UBMatrixChangeEvent> ubMatrixChangeListeners;
	protected ICEListenerList<UBMatrixAskCommandListener, UBMatrixParsedAskResponse> ubMatrixAskCommandListeners;

	/**
	 * Plain listeners to which stateChanged forwards each change event, in registration order.
	 */
	protected ArrayList<ChangeListener> changeListeners;

	Controller controller;
	
	/**
	 * Constructs new instance of <code>UBSampleAlignmentPanel</code>
	 * 
	 * @exception IcePanelException thrown if there is a problem initializing the panel.
	 */
	public UBSampleAlignmentPanel() throws IcePanelException {
	}
	
	/**
	 * Initializes the panel.
	 */
	@Override
	protected void init() {
		this.controller = Controller.getReference();
        
		// Listener lists are created here because building rows and sub-panels later registers
		// into them.
		this.ubMatrixChangeListeners = new ICEListenerList<UBMatrixChangeListener, UBMatrixChangeEvent>();
		this.ubMatrixAskCommandListeners = new ICEListenerList<UBMatrixAskCommandListener, UBMatrixParsedAskResponse>();

		this.changeListeners = new ArrayList<ChangeListener>();

		// obtain the UB Matrix object
		ubMatrix = this.controller.getUbMatrix();
		
		// Any of these may be absent. recalculateAngles checks Ei and Ef for null, and the limit
		// checks in actionPerformed(AngleCalcEvent) are skipped for an absent A3 or A4.
		initialEnergy = controller.getFirstDevice("Ei");
		finalEnergy = controller.getFirstDevice("Ef");
		A3 = controller.getFirstDevice("A3");
		A4 = controller.getFirstDevice("A4");

		// obtain the sendManager
		this.sendManager = this.controller.getSendManager();
		// obtain the sample
		this.sample = this.controller.getSample();

		// Construct radio buttons
		String buttonLabel;
		buttonLabel = I18N.getString("tas.core.minTiltRefPlane.radioButton");
		minTiltRB = new JRadioButton(buttonLabel);
		buttonLabel = I18N.getString("tas.core.regTiltRefPlane.radioButton");
		regularTiltRB = new JRadioButton(buttonLabel);

		this.peakSetContainer = new JPanel();
		this.peakSetRowList = new ArrayList<PeakSetRow>();
		// The action must exist before initState, which sets whether it is enabled.
		this.calculateUBMatrixAction = this.new CalculateUBMatrixAction();

		String buttonActionCommand;

		ButtonGroup refPlaneGroup = new ButtonGroup();
		ReferencePlaneSelectionListener refPlaneListener = 
			new ReferencePlaneSelectionListener(this.sendManager);
		this.loadPeakScanListenerList = new ICEListenerList<LoadPeakScanListener,LoadPeakScanEvent>();

		// UB Mode
		this.ubModeLink = new JLabel( I18N.getString("ubSampleAlignment.disableUBMode.label") );
        
        hField = new IceTextField();
        kField = new IceTextField();
        lField =  new IceTextField();
        
        calculatedA3ValueLabel = new JLabel(I18N.getString("notAvailableMessage.short"));
        calculatedA4ValueLabel = new JLabel(I18N.getString("notAvailableMessage.short"));
		
		// Action commands carry the reference plane letter: "b" for the minimum-tilt button and
		// "a" for the regular one, matching determineRefPlaneState, which selects regular tilt for
		// plane A and minimum tilt for plane B.
		buttonActionCommand = "b";
		this.minTiltRB.setActionCommand(buttonActionCommand);
		this.minTiltRB.addActionListener(refPlaneListener);

		buttonActionCommand = "a";
		this.regularTiltRB.setActionCommand(buttonActionCommand);
		this.regularTiltRB.addActionListener(refPlaneListener);

		// Grouping makes the two buttons mutually exclusive, so setSelected in
		// determineRefPlaneState clears the other button.
		refPlaneGroup.add(this.minTiltRB);
		refPlaneGroup.add(this.regularTiltRB);

		// A failed registration is only logged, and the panel then gets no peak set additions,
		// removals or reference plane changes from the matrix.
		try {
			this.ubMatrix.addPeakSetListModifiedListener(this);
	        this.ubMatrix.addPropertyChangeListener(this);
		} catch (ICEListenerListExceptionBase e) {
			logger.error("UBSampleAlignmentPanel.init can not add listener  "+e);
		}

		ubModeLink.setForeground(Color.BLUE);
		ubModeLink.setCursor(new Cursor(Cursor.HAND_CURSOR));

		// Set up the PeakSet Box
		BoxLayout boxLayout = new BoxLayout(peakSetContainer, BoxLayout.Y_AXIS);
		// Rows stack vertically in the order they are added.
		peakSetContainer.setLayout(boxLayout);

		// Runs last because it reads the matrix and sets the radio buttons and calculate action
		// created above.
		initState();
	}

	/**
	 * Lays out two rows in a grid bag, the orientation panel at row 0 and the peak set area at row
	 * 1, both anchored top-left and stretched horizontally with weightx 1.
	 */
	@Override
	protected void buildGUI() {
		
        OrientationPanel orientationPanel = null;
        JPanel scanSetPanel = null;
		GridBagConstraints gridBagConstraints = null;
		GridBagLayout gridBagLayout = null;

		scanSetPanel = createPeakSetPanel();
		
		// Construct our main layout.  It consists of 2 areas:
		// 1) Orientation 2) ScanSets
		// Create the grid bag layout and constraints for the panel
		gridBagLayout = new GridBagLayout();
		this.setLayout(gridBagLayout);
		gridBagConstraints = new GridBagConstraints();
		
		// Setup the default constraints for all components
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		
		// Add the Orientation Panel
		orientationPanel = new OrientationPanel();
		
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		this.add(orientationPanel, gridBagConstraints);

		// Add the Scan Sets Panel
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		this.add(scanSetPanel, gridBagConstraints);
	
	}

	/**
	 * Listeners added here receive every UBMatrixChangeEvent passed to
	 * actionPerformed(UBMatrixChangeEvent); an exception from the list goes to the caller.
	 */
	protected void addUBMatrixChangeListener(UBMatrixChangeListener ubMatrixChangeListener)
			throws ICEListenerListExceptionBase {
		this.ubMatrixChangeListeners.addListener(ubMatrixChangeListener);
	}

	protected void removeUBMatrixChangeListener(UBMatrixChangeListener ubMatrixChangeListener) {
		this.ubMatrixChangeListeners.removeListener(ubMatrixChangeListener);
	}

	/**
	 * Listeners added here receive every parsed ask response after this panel has shown any error
	 * dialog for it.
	 */
	protected void addUBMatrixAskCommandListener(UBMatrixAskCommandListener ubMatrixAskCommandListener)
			throws ICEListenerListExceptionBase {
	    	
		this.ubMatrixAskCommandListeners.addListener(ubMatrixAskCommandListener);
		
	}
    
	protected void removeUBMatrixAskCommandListener(UBMatrixAskCommandListener ubMatrixAskCommandListener) {
	    	
		this.ubMatrixAskCommandListeners.removeListener(ubMatrixAskCommandListener);
		
	}

	/**
	 * Plain list with no duplicate check, so a listener added twice is called twice by
	 * stateChanged; remove takes off one occurrence.
	 */
	protected void addChangeListener(ChangeListener changeListener) {
		this.changeListeners.add(changeListener);
	}

	protected void removeChangeListener(ChangeListener changeListener) {
		this.changeListeners.remove(changeListener);
	}

	/**
	 * Brings the radio buttons and the calculate button in line with the current matrix and row
	 * state.
	 */
	protected void initState() {
		this.determineRefPlaneState();
		this.determineUBCalculationPossibility();
	}

	/**
	 * Builds the peak set area as one column: instructions, HKL entry, calculated angles, link
	 * panel, reference plane buttons, a one-pixel strut, the UB calculate panel and last the
	 * titled reflection list. Each add uses the next y value, so inserting a component moves
	 * everything after it down one row.
	 */
	protected JPanel createPeakSetPanel() {
		JPanel target;
		JPanel targetHKLPanel = this.createDriveHKLPanel();
		JPanel calculatedPanel = this.createCalculatedA3A4Panel();
		JPanel calcUBPanel = null;
		
		target = new JPanel();
		Bag bag = new Bag();
		int x = 0;
		int y = 0;
		int maxCols = 2;
		
		JLabel instructionsLabel = new JLabel(I18N.getString("ubSampleAlignment.peakSetPanel.instructions"));
        
		PeakScanLinkPanel linkPanel;
		
		// The link panel is registered for mouse events on this panel as well as being placed in
		// the layout below.
		linkPanel = new PeakScanLinkPanel();
		this.addMouseListener(linkPanel);


        // Creates a row for each peak set already in the matrix; later additions arrive through
        // actionPerformed(PeakSetListModifiedEvent).
        populatePeakSetContainer();
			
		peakSetContainer.setMinimumSize(new Dimension(500, 500));
		JScrollPane peakSetContainerScrollPane = new JScrollPane(peakSetContainer);
		
		
		JPanel peakSetPanel = new JPanel();
		GridBagLayout peakSetPanelGridBagLayout = new GridBagLayout();
		GridBagConstraints peakSetPanelGridBagConstraints = new GridBagConstraints();
		peakSetPanel.setLayout(peakSetPanelGridBagLayout);

		peakSetPanel.setBorder(BorderFactory.createTitledBorder("Reflections for UB Calculation:"));
		peakSetPanel.setMinimumSize(new Dimension(500, 300));
		peakSetPanel.setMaximumSize(new Dimension(500, 300));
		peakSetPanel.setPreferredSize(new Dimension(500, 300));
		NewPeakSetButton newPeakSetButton;

		Insets insets = null; 
			// Ten pixels of bottom inset keep the new peak set button apart from the list.
			insets = new Insets(0, 0, 10, 0);
	
		
		newPeakSetButton = new NewPeakSetButton(this.sendManager);
		
		//Layout the newPeakSetButton
		peakSetPanelGridBagConstraints.gridx = 0;
		peakSetPanelGridBagConstraints.gridy = 0;
		peakSetPanelGridBagConstraints.fill = GridBagConstraints.NONE;
		peakSetPanelGridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		peakSetPanelGridBagConstraints.weightx = 1;
		peakSetPanelGridBagConstraints.weighty = 1;
		peakSetPanelGridBagConstraints.insets = insets;


		peakSetPanel.add(newPeakSetButton, peakSetPanelGridBagConstraints);

		//Layout the scroll pane and peak set container
		peakSetContainerScrollPane
		.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		peakSetPanelGridBagConstraints.gridy = 1;
		peakSetPanelGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		// With weighty 100 against the button's 1, the scroll pane takes 100 of every 101 units of
		// spare height.
		peakSetPanelGridBagConstraints.weighty = 100;
		peakSetPanelGridBagConstraints.fill = GridBagConstraints.BOTH;

		peakSetPanel.add(peakSetContainerScrollPane,
				peakSetPanelGridBagConstraints);

		// Compile all the above
		target.setLayout(new GridBagLayout());
		target.setBorder(BorderFactory.createTitledBorder(I18N.getString("ubSampleAlignment.peakSetPanel.title")));


		target.add(instructionsLabel, bag.cell(x, y++).fillx().colspan(maxCols));
		target.add(targetHKLPanel, bag.cell(x, y++).fillx().colspan(maxCols));
		target.add(calculatedPanel, bag.cell(x, y++).fillx().colspan(maxCols));
		target.add(linkPanel, bag.cell(x, y++).northwest());
		// The reference plane radio buttons built in init.
		Box refPlanePanel = Box.createHorizontalBox();
		// Regular tilt is placed first, to the left of minimum tilt.
		refPlanePanel.add(regularTiltRB);
		refPlanePanel.add(minTiltRB);
		target.add(refPlanePanel, bag.cell(x, y++).northwest());
		target.add(Box.createVerticalStrut(1), bag.cell(x, y++));

		calcUBPanel= createCalculateUBPanel();
		target.add(calcUBPanel, bag.cell(x, y++).fillx());
		target.add(peakSetPanel, bag.cell(x, y++).fillx());

		return target;
	}

	/**
	 * Lays out the h, k and l labels and fields in one row, then a stretching spacer that pushes
	 * the Drive A4 and Drive Q buttons to the right.
	 */
	protected JPanel createDriveHKLPanel() 
	{
		JPanel target = new JPanel();
	
		IceTextField[] fields = new IceTextField[3];
		JLabel hLabel = new JLabel(I18N.getString("h.inputLabel"));
		JLabel kLabel = new JLabel(I18N.getString("k.inputLabel"));
		JLabel lLabel = new JLabel(I18N.getString("l.inputLabel"));
        
        // These assignments replace the fields created in init, so recalculateAngles reads the
        // instances built here.
        hField = new IceTextField(3);
        fields[0] = hField;
        kField = new IceTextField(3);
        fields[1] = kField;
        lField =  new IceTextField(3);
        fields[2] = lField;
        JButton driveA4Btn = new JButton(new DriveA4Action());
        JButton driveQBtn = new JButton(new DriveQAction());
        JLabel spacer = new JLabel();
        
		Bag bag = new Bag();
		int x = 0;
		int y = 0;
		int maxCols = 9;
		
		// set column sizes
		fields[0].setColumns(5);
		fields[1].setColumns(5);
		fields[2].setColumns(5);

        // Each typed or deleted character in any of the three fields fires insertUpdate or
        // removeUpdate and so sends a new angle request.
        hField.getDocument().addDocumentListener(this);
        kField.getDocument().addDocumentListener(this);
        lField.getDocument().addDocumentListener(this);
		
		target.setLayout(new GridBagLayout());
		target.add(hLabel, bag.cell(x, y));
		x++;
		target.add(hField, bag.cell(x, y));
        x++;
		target.add(kLabel, bag.cell(x, y));
        x++;
		target.add(kField, bag.cell(x, y));
        x++;
		target.add(lLabel, bag.cell(x, y));
        x++;
        target.add(lField, bag.cell(x, y));
        x++;
		target.add(spacer, bag.cell(x, y).fillx());
        x++;
        target.add(driveA4Btn, bag.cell(x, y));
        x++;
        target.add(driveQBtn, bag.cell(x, y));
        
		return target;
	}

	/**
	 * Places the A4 label and value, then the A3 label and value, in a titled horizontal box with
	 * fixed struts, pushed right by a stretching spacer; the value labels are the ones
	 * UpdateAngleCalcFields writes to.
	 */
	protected JPanel createCalculatedA3A4Panel() 
	{
		JPanel target = new JPanel();
		
        JPanel calculatedPanel = new JPanel();
        JLabel calculatedA4Label = new JLabel("\u04e8 (A4):");
        JLabel calculatedA3Label = new JLabel("\u04e8 (A3):");
        JLabel spacer = new JLabel();

	calculatedPanel.setSize(new Dimension(500,200));
        String borderTitle = I18N.getString("tas.core.sampleAlignmentPanel.calculatedA4A3.title");
        calculatedPanel.setBorder(new TitledBorder(borderTitle));
        calculatedPanel.setLayout( new BoxLayout( calculatedPanel, BoxLayout.X_AXIS ) );
        calculatedPanel.add(Box.createHorizontalStrut(20));
        calculatedPanel.add(calculatedA4Label);
        calculatedPanel.add(Box.createHorizontalStrut(2));
        calculatedPanel.add(calculatedA4ValueLabel);
        calculatedPanel.add(Box.createHorizontalStrut(90));
        calculatedPanel.add(calculatedA3Label);
        calculatedPanel.add(Box.createHorizontalStrut(2));
        calculatedPanel.add(calculatedA3ValueLabel);
        calculatedPanel.add(Box.createHorizontalStrut(20));

		Bag bag = new Bag();
		int x = 0;
		int y = 0;
		
		target.setLayout(new GridBagLayout());
		target.add(spacer, bag.cell(x, y).fillx());
        x++;
        target.add(calculatedPanel, bag.cell(x, y));
        
		return target;
	}
	
	
	/**
	 * Builds a white header row of primary, secondary and HKL column titles with a spacer taking
	 * the remaining width, and keeps the primary and secondary labels in fields.
	 */
	protected JPanel createHeaderSubPanel() {
		JPanel target;

		target = new JPanel();
		Bag bag = new Bag();
		int x = 0;
		int y = 0;
		
		primaryLabel = new JLabel(I18N.getString("ubSampleAlignment.peakSetPanel.primaryHeader.label"));
		secondaryLabel = new JLabel(I18N.getString("ubSampleAlignment.peakSetPanel.secondaryHeader.label"));
		JLabel hklLabel = new JLabel(I18N.getString("ubSampleAlignment.peakSetPanel.hklHeader.label"));
		JLabel spacer = new JLabel();
   		
		target.setBackground(Color.WHITE);
		target.setLayout(new GridBagLayout());
		target.add(primaryLabel, bag.cell(x, y));
		x++;
		target.add(secondaryLabel, bag.cell(x, y));
		x++;
		target.add(hklLabel, bag.cell(x, y));
		x++;
		target.add(spacer, bag.cell(x, y).fillx());

		return target;
	}

	/**
	 * For each peak set in matrix order, builds a row, subscribes this panel to its change and
	 * primary callbacks, adds it to the container and registers it for forwarded ask responses. If
	 * that registration fails, it is logged and the row stays shown but receives no responses.
	 */
	protected void populatePeakSetContainer() 
	{
		List<PeakSet> peakSetList = this.ubMatrix.getPeakSetList();
		Iterator<PeakSet> peakSetIterator = peakSetList.iterator();
		PeakSet peakSet;
		PeakSetRow row;

		while ( peakSetIterator.hasNext() )	{
			peakSet = peakSetIterator.next();
			row = new PeakSetRow(peakSet, this.ubMatrix, this.sendManager);
			row.addPeakSetChangeRequestListener(this);
			row.addUBIncludedPrimaryListener(this);
			this.peakSetContainer.add(row, Float.valueOf(0.0F));			
			try {
				this.addUBMatrixAskCommandListener(row);
			} catch (ICEListenerListExceptionBase e) {
				logger.error("Could not add listener "+e);
			}
		}
	}

	
	/**
	 * Puts the reflection set panel at the top left and, in the same row, the calculate button at
	 * the bottom right; the button shares calculateUBMatrixAction and so its enabled state. The
	 * reflection set panel is then registered for both forwarded matrix changes and ask responses.
	 */
	protected JPanel createCalculateUBPanel() {
		JPanel target = null;
		UBReflectionSetPanel ubReflectionSetPanel = null;
		JButton calcBtn = null;
		GridBagLayout gridBagLayout = null;
		GridBagConstraints gridBagConstraints = null;
		
		// Create the target panel and its params
		target = new JPanel();
		gridBagLayout = new GridBagLayout();
		gridBagConstraints = new GridBagConstraints();
		target.setLayout(gridBagLayout);
		
		// Add the reflection set panel
		ubReflectionSetPanel = new UBReflectionSetPanel(this.sendManager);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		target.add(ubReflectionSetPanel, gridBagConstraints);
		
		// Now add a button for the UB calc
		calcBtn = new JButton(this.calculateUBMatrixAction);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
		target.add(calcBtn, gridBagConstraints);
		
		try {
			this.addUBMatrixChangeListener(ubReflectionSetPanel);
			this.addUBMatrixAskCommandListener(ubReflectionSetPanel);
		} catch (ICEListenerListExceptionBase e) {
			logger.error("UBSampleAlignmentPanel.init could not add listener "+e);
		}
		
		return target;
	}
	
	/**
	 * Handler for requests to change the HKL of a peak set. Does nothing here.
	 *   
	 * @param ps the peak set concerned
	 * */
	@Override
	public void changePeakSetHKL(PeakSet ps) {

	}

	/**
	 * Asks for confirmation, then sends the delete-peak-set command with the peak set id as its
	 * only argument, so id 7 gives the argument "7"; Cancel or closing the dialog sends nothing.
	 * The row is not removed here: rows are removed only when
	 * actionPerformed(PeakSetListModifiedEvent) reports the removal.
	 */
	@Override
	public void deletePeakSet(PeakSet ps) {
		int response = -1;
		String deleteTitle = null;
		String deleteMessage = null;

		deleteTitle = I18N.getString("ice.gui.tas.bt7.sampleAlignment.ubMatrix.deleteDialog.title");
		deleteMessage = I18N.getString("ice.gui.tas.bt7.sampleAlignment.ubMatrix.deleteDialog.message");
		response = JOptionPane.showConfirmDialog(this, deleteMessage, deleteTitle, 
				JOptionPane.OK_CANCEL_OPTION);

		if ( response == JOptionPane.OK_OPTION ) {
			String command = null;
			String[] args = (String[]) null;

			args = new String[1];
			args[0] = Integer.toString(ps.getId());

			command = CommandBuilder.build(PropertiesManager.Properties.UB_DELETE_PEAKSET_CMD, args);
			this.sendManager.addMessage(command);							
		}
		
	}

	/**
	 * Event types other than added and removed leave the rows unchanged.
	 */
	@Override
	public void actionPerformed(PeakSetListModifiedEvent plme) {
		// determine the event type
		PeakSetListModifiedEvent.EventType eventType = plme.getEventType();
		PeakSet peakSet = plme.getPeakSet();

		if ( eventType == PeakSetListModifiedEvent.EventType.PEAK_SET_ADDED ) {
			addPeakSetRow(peakSet);
		} else if ( eventType == PeakSetListModifiedEvent.EventType.PEAK_SET_REMOVED ) {
			removePeakSetRow(peakSet);
		}
	}

	/**
	 * Wires the row the same way populatePeakSetContainer does, but appends it and revalidates and
	 * repaints, because the container may already be on screen.
	 */
	protected void addPeakSetRow(PeakSet peakSet) {
		PeakSetRow row = null;

			row = new PeakSetRow(peakSet, this.ubMatrix, 
					this.sendManager);
			row.addPeakSetChangeRequestListener(this);
			row.addUBIncludedPrimaryListener(this);
			this.peakSetContainer.add(row);
			try {
				this.addUBMatrixAskCommandListener(row);
			} catch (ICEListenerListExceptionBase e) {
				logger.error("UBSampleAlignmentPanel.addPeakSetRow "+e);
			}
			this.peakSetContainer.revalidate();
			this.peakSetContainer.repaint();
	}

	/**
	 * Matches rows by identity with the given peak set, then detaches each match from this panel's
	 * callbacks and forwarded responses before removing it. getComponents returns a copy, so
	 * removing inside the loop skips no entries and every matching row goes. The cast holds as
	 * long as only the row-adding methods put components in this container.
	 */
	protected void removePeakSetRow(PeakSet peakSet) {
		Component[] components = this.peakSetContainer.getComponents();
		int numComponents = components.length;
		PeakSetRow row;

		for ( int i = 0; i < numComponents; i++)
		{
			row = (PeakSetRow) components[i];
			if ( row.getPeakSet() == peakSet )	{
				row.beingRemoved();
				row.removePeakSetChangeRequestListener(this);
				row.removeUBIncludedPrimaryListener(this);
				removeUBMatrixAskCommandListener(row);
			
				this.peakSetContainer.remove(row);
				this.peakSetContainer.revalidate();
				this.peakSetContainer.repaint();
			}
		}
	}

	public void addLoadPeakScanListener(LoadPeakScanListener lpsl) throws ICEListenerListExceptionBase
	{
		this.loadPeakScanListenerList.addListener(lpsl);
	}

	public void removeLoadPeakScanListener(LoadPeakScanListener lpsl)
	{
		this.loadPeakScanListenerList.removeListener(lpsl);
	}

	/**
	 * Disables calculation without checking the included count, since with no primary selected
	 * determineUBCalculationPossibility would disable it anyway.
	 */
	@Override
	public void noPrimarySelected() {
		this.calculateUBMatrixAction.setEnabled(false);
	}

	@Override
	public void numIncludedChanged() {
		this.determineUBCalculationPossibility();
	}

	@Override
	public void primarySelected() {
		this.determineUBCalculationPossibility();
	}

	/**
	 * Enables calculation only when a primary is selected and at least two peak sets are included,
	 * using PeakSetRow's static methods rather than this panel's container. For example, a primary
	 * with an included count of 1 leaves the button disabled, and a count of 2 enables it.
	 */
	protected void determineUBCalculationPossibility() {
		boolean enabled = PeakSetRow.isPrimarySelected() && 
			( PeakSetRow.getNumIncluded() >= 2 );
		this.calculateUBMatrixAction.setEnabled(enabled);
	}

	/**
	 * Only a reference plane change is acted on; other property names are ignored.
	 */
	@Override
	public void actionPerformed(UBMatrixPropertyChangedEvent pce) {
		// source not used.
		pce.getSource();
		String propertyName = pce.getPropertyName();
		
		// Our first test is to determine if the reference plane setting has 
		// changed
		if ( UBMatrix.referencePlaneFieldName.equals(propertyName) )
		{
			determineRefPlaneState();
		}
	}

	/**
	 * A null or any other plane value leaves the current selection unchanged.
	 */
	protected void determineRefPlaneState() {
		UBMatrix.ReferencePlane refPlane = this.ubMatrix.getReferencePlane();
		if ( refPlane == UBMatrix.ReferencePlane.A )
		{
			this.regularTiltRB.setSelected(true);
		} else if ( refPlane == UBMatrix.ReferencePlane.B )
		{
			this.minTiltRB.setSelected(true);
		}
	}
	
	/** Calculation related methods  */
	
	/**
	 * Called by the DocumentListener for attribute changes in the input fields.
	 * 
	 * Nothing is recalculated here.
	 * @param de
	 */
	public void changedUpdate(DocumentEvent de) {
	}
	
	/**
	 * Called by the DocumentListener to handle changes to the text in certain input fields.
	 * 
	 * In this case, we need to calculate the A3 and A4 angles based on the energy and
	 * HKL locations.
	 * @param de
	 */
	public void insertUpdate(DocumentEvent de) {
		logger.debug("insert: "+de.getDocument());
		recalculateAngles();
	}

	/**
	 * Called by the DocumentListener to handle changes to the text in certain input fields.
	 * 
	 * In this case, we need to calculate the A3 and A4 angles based on the energy and
	 * HKL locations.
	 * @param de
	 */
	public void removeUpdate(DocumentEvent de) {
		logger.debug("remove: "+de.getDocument());
		recalculateAngles();
	}

	/**
	 * Sends a message to request calcA3A4fromHKL on the inputted h,k,l values.
	 */
	protected void recalculateAngles() {
		logger.debug("recalc");
		// Both energies must be present, yet only Ei goes into the request, because the energy
		// transfer is fixed at 0.0.
		if (initialEnergy != null && finalEnergy != null) {
			logger.debug("Ei: "+initialEnergy.getCurrValue());
			logger.debug("Ef: set to Ei -> is really "+finalEnergy.getCurrValue());
			
			try {
				// Partial entries such as an empty field or a lone minus sign throw
				// NumberFormatException, which sets both labels to N/A instead of sending a
				// request.
				double targetH = Double.valueOf(hField.getText()).doubleValue();
				double targetK = Double.valueOf(kField.getText()).doubleValue();
				double targetL = Double.valueOf(lField.getText()).doubleValue();
				double energyTransfer = 0.0;

				// "ask calcA3A4fromHKL instrument action angles <energy transfer> i <Ei> <h> <k> <l>"
				sendManager.addMessage("ask calcA3A4fromHKL instrument action angles "
						+energyTransfer+" i "+initialEnergy.getCurrValue()+" "
						+targetH+" "+targetK+" "+targetL, false);
			} catch (NumberFormatException nfe) {
				logger.error("Invalid input for target HKL or energy value.  Cancelling.");
				calculatedA3ValueLabel.setText("N/A");
				calculatedA4ValueLabel.setText("N/A");
			}
		} else {
			logger.error("Necessary energy value not present (Ei or Ef).  Forced to cancel calculation.");
		}
	}

	/**
	 * Reads the A3 and A4 results from the event and checks each against its device limits when
	 * that device exists. It then queues the label update and the error message change on the
	 * event dispatch thread. The limits are inclusive: with limits -90 and 90, a value of 90
	 * passes and 90.5 is flagged.
	 */
	public void actionPerformed(AngleCalcEvent ace) {
		logger.debug("Updating angles");
		double calculatedA3 = ace.getAngleValueFor(2);
		double calculatedA4 = ace.getAngleValueFor(3);
		
		boolean A3Error = false;
		boolean A4Error = false;
		
		// ensure that the values are within the limits, and if not, flag them
		if ( A3 != null && ((calculatedA3 < A3.getLowerLimit()) || (calculatedA3 > A3.getUpperLimit())) ) {
			A3Error = true;
		}
		if ( A4 != null && ((calculatedA4 < A4.getLowerLimit()) || (calculatedA4 > A4.getUpperLimit())) ) {
			A4Error = true;
		}
		
		// Update the angle calculation fields
		SwingUtilities.invokeLater(this.new UpdateAngleCalcFields(calculatedA3, calculatedA4));
		
		if (A3Error || A4Error) {
			// the calculated values were outside of the limit range
			// so we show an error message
			String messagePrefix = "Calcualated value for ";
			String messageSuffix = " outside of its limit range!";
			String devices = "";
			if (A3Error) {
				devices = "A3";
				if (A4Error) {
					devices = devices+" and A4";
					messageSuffix = " outside of their limit ranges!"; 
				}
			} else {
				devices = "A4";
			}
			// Declared final so the anonymous Runnable below can capture it.
			final String message = messagePrefix+devices+messageSuffix;

			// inform the user that there was a problem
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { 
					appendErrorMessage(calculatedA3ValueLabel, message);
				}
			});
		} else {
			// default behavior: remove any error message
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { 
					removeErrorMessage(calculatedA3ValueLabel);
				}
			});
		}
	}
	
	/**
	 * This method provides a convenience method to be called by anything that wants
	 * to get notified when a change occurs.  We pass the event on to our listener(s).
	 * This method is synchronized to prevent possibly two events to be sent at the same
	 * time (thus possibly causing a possible lockout).
	 * @param ce the change event to be passed on
	 */
	public synchronized void stateChanged(ChangeEvent ce) {
		// fire to all our listener(s)
		ChangeListener cl = null;
		// Holds the list's lock while calling each listener in registration order; a listener that
		// throws stops delivery to the listeners after it.
		synchronized (this.changeListeners) {
			for (Iterator<ChangeListener> i = this.changeListeners.iterator(); i.hasNext(); ) {
				cl = i.next();
				cl.stateChanged(ce);
			}
		}
	}
	
        
        /*         
        * Displays an IceDialog with given message. Used to display error conditions
        * based on Ask response message
    	*/
        protected void DisplayUBMatrixAskError(UBMatrixParsedAskResponse theParsedResponse) 
        {
            Boolean errorFound = false;
            String  askCommandResponse = null;
	    
	    
            errorFound = theParsedResponse.isErrorCondition();
	    
            if (errorFound == true) {
                IceDialog iceDialog = null;
			
                iceDialog =  new IceDialog((Frame) this.getTopLevelAncestor());
                // The response text becomes the dialog message under a fixed title.
                askCommandResponse = theParsedResponse.getTheResponse();
                iceDialog.throwErrorDialog("UB Matrix Error", askCommandResponse);
            }
            
        }
        
	/**
	 * This method provides a convenience method to be called by anything that wants
	 * to get notified when a UB Matrix ASK command response has arrived.
	 * @param theParsedResponse the Parsed UBMatrix ASK response to be passed on
	 */
	public void actionPerformed(UBMatrixParsedAskResponse theParsedResponse) 
	{
		// The error dialog is shown first, then the response is forwarded to every registered row
		// and the reflection set panel, whether or not it is an error.
		Boolean errorFound = false;
		
        errorFound = theParsedResponse.isErrorCondition();
        
        
		if (errorFound == true) {
			this.DisplayUBMatrixAskError(theParsedResponse);
		}
		
		
		// fire the event to all our listener(s)
		this.ubMatrixAskCommandListeners.notifyListeners(theParsedResponse);
	}

	/**
	 * Forwards matrix changes unchanged; in the shown code only the reflection set panel is
	 * registered for them.
	 */
	public void actionPerformed(UBMatrixChangeEvent ubmce) {
		this.ubMatrixChangeListeners.notifyListeners(ubmce);
	}

	
	//Mouse event handlers
	public void mouseEntered(MouseEvent e) {
		//No op
	}

	public void mouseExited(MouseEvent e) {
		//No op 
	}

	public void mousePressed(MouseEvent e) {
		//No op
	}

	public void mouseReleased(MouseEvent e) {
		//No op
	}
	
	
	
	
	/* ****************************************************************************
	 * Actions 
	 * ****************************************************************************
	 */
	private class CalculateUBMatrixAction extends AbstractAction 
	{
		public CalculateUBMatrixAction() {
			super(I18N.getString("ubSampleAlignment.calculateUBMatrix.button"));
		}
		public void actionPerformed(ActionEvent ae) 
		{
			String calcTag = null;
		
			// The request is "ask <tag> ub calculate", with the tag built from
			// UBMatrixAskCommandEnums.CALCULATE; whether the button is enabled is set by
			// determineUBCalculationPossibility and noPrimarySelected.
			calcTag = 
				UBMatrixAskCommandListenerUtil.buildAskResponseTag(UBMatrixAskCommandEnums.CALCULATE);

			// initiate the calculation
			UBSampleAlignmentPanel.this.sendManager.addMessage(
					"ask " + calcTag + " ub calculate", true);
		}
	}

	/**
	 * <p>This class provides an asynchronous method to update the Calculated A3 and A4 labels.</p>
	 * 
	 * <p>The Runnable <code>run()</code> method is designed to be called within the AWT dispatch thread.</p>
	 * 
	 */
	protected class UpdateAngleCalcFields implements Runnable {
		/**
		 * Values are copied when the task is created, so each queued update shows the result it
		 * was made for, even if newer events queue their own updates.
		 */
		private double newA3;
		private double newA4;
		
		public UpdateAngleCalcFields(double newA3, double newA4) {
			this.newA3 = newA3;
			this.newA4 = newA4;
		}
		
		public void run() {
			// String.valueOf gives text such as "45.0", which the drive actions parse back into
			// numbers.
			calculatedA3ValueLabel.setText(String.valueOf(newA3));
			calculatedA4ValueLabel.setText(String.valueOf(newA4));
		}
	}
	
	protected class DriveQAction extends AbstractAction {
		public DriveQAction() {
			this.putValue(Action.NAME, "Drive Q (A3/A4)");
		}
		/**
		 * Sends the angles currently displayed, not a fresh calculation; while either label shows
		 * N/A the parse fails and nothing is sent. The local A3 and A4 hide the device fields of
		 * the same names.
		 */
		public void actionPerformed(ActionEvent ae) {
			try {
				// scrape values from our panel
				double A3 = Double.parseDouble(calculatedA3ValueLabel.getText());
				double A4 = Double.parseDouble(calculatedA4ValueLabel.getText());

				sendManager.addMessage("move A3 "+A3+" A4 "+A4, true);				
			} catch (NumberFormatException nfe) {
				logger.error("Invalid number for A3/A4.  Ignoring operation.", nfe);
			}
		}
	}
	
	protected class DriveA4Action extends AbstractAction {
		public DriveA4Action() {
			this.putValue(Action.NAME, "Drive A4");
		}
		/**
		 * Sends a move for A4 alone, using the displayed A4 value; a non-numeric label is logged
		 * and nothing is sent.
		 */
		public void actionPerformed(ActionEvent ae) {
			try {
				// scrape values from our panel
				double A4 = Double.parseDouble(calculatedA4ValueLabel.getText());
				
				sendManager.addMessage("move A4 "+A4, true);				
			} catch (NumberFormatException nfe) {
				logger.error("Invalid number for A4.  Ignoring operation.", nfe);
			}
		}
	}
}
