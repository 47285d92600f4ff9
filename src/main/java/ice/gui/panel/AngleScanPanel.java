/*
 * Provides the Swing editor for an angle scan resource, where radio buttons choose whether A3, A4
 * or both are scanned. The code treats scanEntries index 0 as the A3 row and index 1 as the A4
 * row. Each mode's action toggles which of those rows can be edited. loadInstrumentPanel fills the
 * rows from a BaseScan's device ranges and adds extra device rows for other names. getDescr turns
 * the field contents back into a colon-separated description string. Adding a device rebuilds the
 * instrument panel and then the whole layout.
 */
package ice.gui.panel;

import ice.Global;
import ice.data.BaseScan;
import ice.data.IceFileType;
import ice.data.Resource;
import ice.exceptions.IcePanelException;
import ice.gui.tas.bt7.scan.BaseScanPanel;
import ice.swing.Bag;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class AngleScanPanel extends BaseScanPanel
{
	/**
	 * The three scan-mode choices; each button is built from an action, so clicking it runs that
	 * action's editability changes.
	 */
	JRadioButton scanModeThetaRB, 
				 scanModeTwoThetaRB, 
				 scanModeThetaTwoThetaRB;
	
	/**
	 * Keeps at most one mode selected, so getDescr's final else branch is reached only when no
	 * button is selected at all.
	 */
	ButtonGroup buttonGrp;

	

	/**
	 * The argument is cast to BaseScan before the superclass constructor runs, so any other
	 * Resource type fails with a ClassCastException.
	 */
	public AngleScanPanel(Resource scan) throws IcePanelException
	{
		super((BaseScan) scan);
		logger.debug("Editing angle scan");
	}

	@Override
	protected void init()
	{
		// The button labels come from each action's NAME value: A3, A4 and A3/A4.
		scanModeThetaRB = new JRadioButton(new ScanA3Action());
		scanModeTwoThetaRB = new JRadioButton(new ScanA4Action());
		scanModeThetaTwoThetaRB = new JRadioButton(new ScanA3A4Action()); 
		
		buttonGrp = new ButtonGroup();
		buttonGrp.add(scanModeThetaRB);
		buttonGrp.add(scanModeTwoThetaRB);
		buttonGrp.add(scanModeThetaTwoThetaRB);
		
		// setSelected does not fire the button's action, so the starting editable state comes from
		// createInstrumentPanel, which makes A3 editable and A4 not, matching this default.
		scanModeThetaRB.setSelected(true);
		
		// The radio buttons must exist before any call to createInstrumentPanel, because that
		// method places them in its grid.
		createPanels();
		
		
	}

	@Override
	protected void buildGUI()
	{
		// Stacks every section in column 0, moving down one row per component.
		setLayout(new GridBagLayout());
		Bag constraints = new Bag();
		int x = 0;
		int y = 0;
		
		JLabel instructionsLabel = new JLabel("<html>Setup for an angular scan (theta, two-theta, theta/two-theta).</html>");
		add(instructionsLabel, constraints.cell(x, y));
		y++;
		
		add(instrumentPanel, constraints.cell(x, y));
		y++;
		
		add(envPanel, constraints.cell(x, y));
		y++;
		
		// Only the description panel gets vertical weight, so it takes up any extra height;
		// cellWithoutReset keeps the fill and weights set just above.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0D;
		constraints.weighty = 1D;
		add(descrPanel, constraints.cellWithoutReset(x, y));
		y++;
		
		add(btnPanel, constraints.cell(x, y));

	}

	@Override
	public void loadResource()
	{
		// Only a BaseScan resource is loaded; with anything else the panels keep their current
		// contents.
		if (this.resource != null && this.resource instanceof BaseScan)
		{
			loadPanels((BaseScan) this.resource);
		}
		
	}
	
	/*
	 * Here we redefine the panel to reflect the presence of additional devices associated with the scan
	 */
	@Override
	public void updateAdditionalDevices()
	{
		// Builds a fresh instrument panel, then removes and re-adds every section so the new panel
		// replaces the old one in the layout.
		instrumentPanel = createInstrumentPanel();
		this.removeAll();
		buildGUI();
		this.invalidate();
		
	}
		
	/**
	 * Reports angle scans as the only file type this panel edits.
	 */
	public static IceFileType[] getSupportedFileTypes()
	{
		IceFileType[] fileTypes = new IceFileType[1];
		fileTypes[0] = IceFileType.angleScan;
		return fileTypes;
	}
	
	
	@Override
	protected JPanel createInstrumentPanel()
	{
		// A3 starts editable and A4 read-only, which matches the theta mode selected by default in
		// init.
		addSingleDeviceEditable("A3", Global.degreeSign(), true); 
		addSingleDeviceEditable("A4", Global.degreeSign(), false);
		
		JLabel leftSpacer = new JLabel("");
		JLabel rightSpacer = new JLabel("");
		
		
		
		int x = 0;
		int y = 0;
		JPanel instrumentPanel = new JPanel(new GridBagLayout());
		instrumentPanel.setBorder(BorderFactory.createTitledBorder("Instrument"));
		Bag instrumentConstraints = new Bag();
		// The mode panel and the device rows fill columns 1 to 8, between weighted spacers in
		// columns 0 and 9. The parameter panel spans maxCols+2 = 10 columns, covering 0 to 9.
		final int maxCols = 8;
		//Mode
		instrumentPanel.add(leftSpacer, instrumentConstraints.cell(x,  y).fillx(1.0));
		x++;
		instrumentPanel.add(modePanel, instrumentConstraints.cell(x, y).colspan(maxCols));
		x = x+maxCols;
		instrumentPanel.add(rightSpacer, instrumentConstraints.cell(x, y).fillx(1.0));
		x = 1;
		y++;
		
		
		//Label headers
		JLabel spacer = new JLabel("");
		
		// Keeps the label's natural height but fixes its width at 135 pixels, which sets a minimum
		// width for column 1 where the radio buttons and device combo boxes sit.
		Dimension d = spacer.getPreferredSize();
		double height =  d.getHeight();
		d.setSize(135D, height);
		spacer.setPreferredSize(d);
		instrumentPanel.add(spacer, instrumentConstraints.cell(x, y));
		
		x++;
		instrumentPanel.add(column1Label, instrumentConstraints.cell(x, y));  
		
		x++;
		instrumentPanel.add(column2Label, instrumentConstraints.cell(x, y));  
		
		x++;
		instrumentPanel.add(column3Label, instrumentConstraints.cell(x, y));
		
		x++;
		instrumentPanel.add(column4Label, instrumentConstraints.cell(x, y));

		x++;
		JLabel unitLabel = createLabel("Units    ", SwingConstants.LEFT );
		instrumentPanel.add(unitLabel, instrumentConstraints.cell(x, y));
		
		// A 40-pixel spacer in column 7 reserves width for the delete buttons of the additional
		// device rows.
		JLabel spacer2 = new JLabel("");
		d = spacer2.getPreferredSize();
		height =  d.getHeight();
		d.setSize(40D, height);
		spacer2.setPreferredSize(d);
		x++;
		instrumentPanel.add(spacer2, instrumentConstraints.cell(x, y));
		
		x=1;
		y++;
		
		// A separate copy, so later changes to the Bag's own insets cannot alter the insets
		// applied to each row.
		Insets defaultInsets = new Insets(instrumentConstraints.insets.top, instrumentConstraints.insets.left,
										  instrumentConstraints.insets.bottom, instrumentConstraints.insets.right);
		
		Insets indentedInsets = new Insets(defaultInsets.top, 0, defaultInsets.bottom, defaultInsets.right);
		
		//A3 Scan
		instrumentPanel.add(scanModeThetaRB, instrumentConstraints.cell(x, y).inset(defaultInsets));
		x++;
		instrumentPanel.add(scanEntries.get(0).getFirstField(), instrumentConstraints.cell(x, y).inset(defaultInsets));
		x++;
		instrumentPanel.add(scanEntries.get(0).getSecondField(), instrumentConstraints.cell(x, y).inset(defaultInsets));
		x++;
		instrumentPanel.add(scanEntries.get(0).getInfoLabel1(), instrumentConstraints.cell(x, y).inset(defaultInsets));
		x++;
		instrumentPanel.add(scanEntries.get(0).getInfoLabel2(), instrumentConstraints.cell(x, y).inset(defaultInsets));
		x++;
		instrumentPanel.add(scanEntries.get(0).getUnitLabel(), instrumentConstraints.cell(x, y).inset(defaultInsets));
		x=1;
		y++;
				
		//A4 Scan
		instrumentPanel.add(scanModeTwoThetaRB, instrumentConstraints.cell(x, y).inset(defaultInsets));
		x++;
		instrumentPanel.add(scanEntries.get(1).getFirstField(), instrumentConstraints.cell(x, y).inset(defaultInsets));
		x++;
		instrumentPanel.add(scanEntries.get(1).getSecondField(), instrumentConstraints.cell(x, y).inset(defaultInsets));
		x++;
		instrumentPanel.add(scanEntries.get(1).getInfoLabel1(), instrumentConstraints.cell(x, y).inset(defaultInsets));
		x++;
		instrumentPanel.add(scanEntries.get(1).getInfoLabel2(), instrumentConstraints.cell(x, y).inset(defaultInsets));
		x++;
		instrumentPanel.add(scanEntries.get(1).getUnitLabel(), instrumentConstraints.cell(x, y).inset(defaultInsets));
		x=1;
		y++;
		
		
		//A3-A4 Scan
		instrumentPanel.add(scanModeThetaTwoThetaRB, instrumentConstraints.cell(x, y).inset(defaultInsets));
		x=0;
		y++;
		
		//Additional Devices
		instrumentConstraints.inset(defaultInsets);
		instrumentPanel.add(new JSeparator(),  instrumentConstraints.cell(x, y).colspan(maxCols));
		y++;
		instrumentPanel.add(createLabel("Additional Devices", SwingConstants.LEFT), instrumentConstraints.cell(x, y).colspan(maxCols));
		y++;
		x = 1;
		// Each extra device takes one row: combo box in column 1, fields and labels in columns 2
		// to 6, delete button in column 7. x is reset to 1 for the next row.
		for (ScanEntry entry : scanEntries_add)
		{
			instrumentPanel.add(entry.getComboBox(), instrumentConstraints.cell(x, y).inset(defaultInsets));
			x++;
			instrumentPanel.add(entry.getFirstField(), instrumentConstraints.cell(x, y).inset(defaultInsets));
			x++;
			instrumentPanel.add(entry.getSecondField(), instrumentConstraints.cell(x, y).inset(defaultInsets));
			x++;
			instrumentPanel.add(entry.getInfoLabel1(), instrumentConstraints.cell(x, y).inset(defaultInsets));
			x++;
			instrumentPanel.add(entry.getInfoLabel2(), instrumentConstraints.cell(x, y).inset(defaultInsets));
			x++;
			instrumentPanel.add(entry.getUnitLabel(), instrumentConstraints.cell(x, y).inset(defaultInsets));
			x++;
			instrumentPanel.add(entry.getDeleteButton(),	instrumentConstraints.cell(x, y).inset(defaultInsets));
			x++;
			y++;
			x = 1;
		}
		
		//Add device button
		JPanel subPanel = new JPanel();
		// The add button sits in its own box subpanel spanning the device columns.
		subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.LINE_AXIS));
		subPanel.add(new JButton(new AddDeviceAction()));
		instrumentConstraints.inset(defaultInsets);
		instrumentPanel.add(subPanel, instrumentConstraints.cell(x, y).colspan(maxCols));
		
		x=0;
		y++;
		
		//Parameters
		instrumentPanel.add(parameterPanel, instrumentConstraints.cell(x, y).colspan(maxCols+2));
		
		return instrumentPanel;
	} //End createInstrumentPanel()
	
		
	/**
	 * Makes the A3 fields editable and the A4 fields read-only. The Thread objects are never
	 * started; invokeLater only runs them as Runnables on the event dispatch thread, in the order
	 * they were queued.
	 */
	protected class ScanA3Action extends AbstractAction
	{
		public ScanA3Action() 
		{ 
			super();
			putValue(NAME, "A3");
		}
		
		public void actionPerformed(ActionEvent ae)
		{
			logger.debug("A3 scan!");
			Thread thread1 = new Thread(new SetEditable(scanEntries.get(0).getFirstField(), true));
			Thread thread2 =  new Thread(new SetEditable(scanEntries.get(0).getSecondField(), true));
			SwingUtilities.invokeLater(thread1);
			SwingUtilities.invokeLater(thread2);
			Thread thread3 = new Thread(new SetEditable(scanEntries.get(1).getFirstField(), false));
			Thread thread4 =  new Thread(new SetEditable(scanEntries.get(1).getSecondField(), false));
			SwingUtilities.invokeLater(thread3);
			SwingUtilities.invokeLater(thread4);
		}
	}
	
	/**
	 * Mirror of ScanA3Action: it locks the A3 fields and unlocks the A4 fields.
	 */
	protected class ScanA4Action extends AbstractAction
	{
		public ScanA4Action() 
		{ 
			super();
			putValue(NAME, "A4");
		}
		
		public void actionPerformed(ActionEvent ae)
		{
			logger.debug("A4 scan!");
			Thread thread1 = new Thread(new SetEditable(scanEntries.get(0).getFirstField(), false));
			Thread thread2 =  new Thread(new SetEditable(scanEntries.get(0).getSecondField(), false));
			SwingUtilities.invokeLater(thread1);
			SwingUtilities.invokeLater(thread2);
			Thread thread3 = new Thread(new SetEditable(scanEntries.get(1).getFirstField(), true));
			Thread thread4 =  new Thread(new SetEditable(scanEntries.get(1).getSecondField(), true));
			SwingUtilities.invokeLater(thread3);
			SwingUtilities.invokeLater(thread4);
		}
	}
	
	/**
	 * Unlocks both the A3 and A4 rows, because this mode writes a range for each.
	 */
	protected class ScanA3A4Action extends AbstractAction
	{
		public ScanA3A4Action() 
		{ 
			super();
			putValue(NAME, "A3/A4");
		}
		
		public void actionPerformed(ActionEvent ae)
		{
			logger.debug("A3/A4 scan!");
			Thread thread1 = new Thread(new SetEditable(scanEntries.get(0).getFirstField(), true));
			Thread thread2 =  new Thread(new SetEditable(scanEntries.get(0).getSecondField(), true));
			SwingUtilities.invokeLater(thread1);
			SwingUtilities.invokeLater(thread2);
			Thread thread3 = new Thread(new SetEditable(scanEntries.get(1).getFirstField(), true));
			Thread thread4 =  new Thread(new SetEditable(scanEntries.get(1).getSecondField(), true));
			SwingUtilities.invokeLater(thread3);
			SwingUtilities.invokeLater(thread4);
		}
	}
	
	/**
	 * Copies each device range into a row. A3 and A4 go into the fixed rows, and other names go
	 * into new additional rows. Afterwards the mode is chosen from which of A3 and A4 were
	 * present, and the instrument panel is rebuilt.
	 */
	@Override
	protected void loadInstrumentPanel(BaseScan input)
	{
		
		
		//Load ranges
		HashMap<String, BaseScan.Range> devHash = input.getDeviceRanges();
		Set<String> ranges = devHash.keySet();
		
		boolean foundA3 = false;
		boolean foundA4 = false;
		Iterator<String> riter = ranges.iterator();
		while (riter.hasNext())
		{
			boolean skipit = false;
			String dev = riter.next();
			//First see if device is one of the existing scan entries
			Iterator<ScanEntry> iter = scanEntries.iterator();
			while(iter.hasNext())
			{
				ScanEntry entry = iter.next();
				// Names are matched case-insensitively, so a stored "a3" fills the A3 row.
				if (dev.compareToIgnoreCase(entry.getName()) == 0)
				{
					// Double.toString formats the range, so a first value of -5 is shown as
					// "-5.0".
					entry.getFirstField().setText(new Double(devHash.get(dev).getFirstValue()).toString());
					entry.getSecondField().setText(new Double(devHash.get(dev).getSecondValue()).toString());
					skipit = true;
					if (dev.compareToIgnoreCase("A3") == 0)
						foundA3 = true;
					else if (dev.compareToIgnoreCase("A4")==0)
						foundA4 = true;
				}
			}
			//We didn't find it in existing fields
			if (skipit == false)
			{
				createAdditionalDevice();
				//Look at the newest one to see if this device is listed
				boolean found = false;
				int size = scanEntries_add.size();
				// The code takes the last row, size-1, as the one just created and scans all of
				// its combo box items. There is no break, so if several items match, the last one
				// is the one selected.
				for (int j = 0; j < scanEntries_add.get(size-1).getComboBox().getItemCount(); j++)
				{
					if (dev.compareToIgnoreCase(scanEntries_add.get(size-1).getComboBox().getItemAt(j).toString()) == 0)
					{
						//Found it
						scanEntries_add.get(size-1).getComboBox().setSelectedIndex(j);
						found = true;
					}
					
				}
				
				if (found == true )
				{
					scanEntries_add.get(size-1).getFirstField().setText(new Double(devHash.get(dev).getFirstValue()).toString());
					scanEntries_add.get(size-1).getSecondField().setText(new Double(devHash.get(dev).getSecondValue()).toString());
				}
				else
				{
					// A device name that is not in the combo box list has its new row removed
					// again, so that range is not shown.
					BaseScanPanel.RemoveAdditionalItem action = new BaseScanPanel.RemoveAdditionalItem(size-1);
					action.run();
				}
				
			} //End if skipit
			
						
			
		} //End device range loop
		
		// Both present selects A3/A4, one present selects that mode, and neither leaves the
		// current selection unchanged. The actions are called directly with a null event, which
		// they do not read.
		if (foundA3 == true && foundA4 == true)
		{
			scanModeThetaTwoThetaRB.setSelected(true);
			new ScanA3A4Action().actionPerformed(null);
		}
		else if (foundA3 == true)
		{
			scanModeThetaRB.setSelected(true);
			new ScanA3Action().actionPerformed(null);
		}
		else if (foundA4 == true)
		{
			scanModeTwoThetaRB.setSelected(true);
			new ScanA4Action().actionPerformed(null);
		}
		instrumentPanel = createInstrumentPanel();
	}//end loadInstrumentPanel()
	
	/**
	 * Resets only the fixed A3 and A4 rows; additional device rows and the radio selection are
	 * left unchanged.
	 */
	@Override
	protected void clearFields()
	{
		clearScanDescriptionPanel();
		clearParameterPanel();
		clearEnvironmentPanel();
		
		for (int i = 0; i < scanEntries.size(); i++)
		{
			scanEntries.get(i).getFirstField().setText("");
			scanEntries.get(i).getSecondField().setText("");
			scanEntries.get(i).getInfoLabel1().setText("N/A");
			scanEntries.get(i).getInfoLabel2().setText("N/A");
		}
	}

	/**
	 * Builds the save string. An empty result means the save was cancelled; most failure paths
	 * show an error dialog first.
	 */
	@Override
	protected String getDescr()
	{
		String description;
		
		final String envProperties = getEnvironmentDescr();
		
		final String scanName = scanNameField.getText().trim();
		
		if (scanName.length() == 0)
		{
			logger.debug("No scan name entered.  Save cancelled.");
			throwErrorDialog("Incomplete Description", "Please specify a scan name.");
			return "";
		}
		
		final String comments = commentsTextArea.getText();
		final String prefix = prefixField.getText();
		
		// A null parameter description ends the save here with no dialog of its own.
		String params = getParamDescr();
		if (params == null)
			return "";
		
		// Example: exptID 42, prefix "run", mode 0, a "noSetPoint" environment, theta mode with 0
		// and 10 gives "Scan:SubID=42:JType=ANGLE", then the params text, ":Filename=run", and
		// ":Range=A3=0.0 10.0 s".
		description = "Scan:SubID=" + exptID + ":JType=ANGLE";
		description = description.concat(params);
		
		if (prefix.length() > 0)
		{
			description = description.concat(":Filename=" + prefix);
		}
		
		// Mode 0 appends " s" to each range and mode 1 appends " i"; any other mode appends
		// nothing.
		String tag = "";
		if (this.mode == 0)
			tag = " s";
		else if (this.mode == 1)
			tag = " i";
		
		// An empty environment string cancels the save, and "noSetPoint" means no environment text
		// is added.
		if (envProperties.equals(""))
			return "";
		else if (!envProperties.equals("noSetPoint"))
		{
			description = description.concat(envProperties);
		}
		
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<Double> firstList = new ArrayList<Double>();
		ArrayList<Double> secondList = new ArrayList<Double>();
		
		// A blank or non-numeric field makes Double.valueOf throw NumberFormatException, which
		// cancels the whole save.
		try
		{
			if (scanModeThetaRB.isSelected())
			{
				nameList.add("A3");
				firstList.add(Double.valueOf(scanEntries.get(0).getFirstField().getText().trim()));
				secondList.add(Double.valueOf(scanEntries.get(0).getSecondField().getText().trim()));
			}
			else if (scanModeTwoThetaRB.isSelected())
			{
				nameList.add("A4");
				firstList.add(Double.valueOf(scanEntries.get(1).getFirstField().getText().trim()));
				secondList.add(Double.valueOf(scanEntries.get(1).getSecondField().getText().trim()));	
			}
			else if (scanModeThetaTwoThetaRB.isSelected())
			{
				nameList.add("A3");
				firstList.add(Double.valueOf(scanEntries.get(0).getFirstField().getText().trim()));
				secondList.add(Double.valueOf(scanEntries.get(0).getSecondField().getText().trim()));
				nameList.add("A4");
				firstList.add(Double.valueOf(scanEntries.get(1).getFirstField().getText().trim()));
				secondList.add(Double.valueOf(scanEntries.get(1).getSecondField().getText().trim()));
			}
			else
			{
				logger.debug("No scan type (radio button) was selected.  Save cancelled: ");
				throwErrorDialog("Incomplete Description", "Please select a scan type.");
				return "";
			}
			// Additional devices are always included, whatever the mode, and each is named by its
			// combo box selection.
			for (int i = 0; i < scanEntries_add.size(); i++)
			{
				nameList.add(scanEntries_add.get(i).getComboBox().getSelectedItem().toString());
				firstList.add(Double.valueOf(scanEntries_add.get(i).getFirstField().getText().trim()));
				secondList.add(Double.valueOf(scanEntries_add.get(i).getSecondField().getText().trim()));
				
			}
		}
		catch (NumberFormatException nfe)
		{
			logger.debug("Invalid number in device ranges.  Save cancelled: ");
			logger.debug(nfe.getMessage());
			throwErrorDialog("Input Error", "Please specify valid numbers for device ranges.");
			return "";
		}
		
		// Writes one Range segment per device, mode devices first and then additional devices in
		// row order.
		for (int i = 0; i < nameList.size(); i++)
		{
			description = description.concat(":Range=" + nameList.get(i) + "=" + firstList.get(i) + " " + secondList.get(i) + tag);
			logger.debug(firstList.get(i) + " " + secondList.get(i) + tag);
		}
		
		if(comments.length() != 0)
		{
			description = description.concat(":Comment=" + getComments(comments));	
		}
		
		return description;
	}
	
	/**
	 * Adds one device row, then rebuilds the instrument panel and re-lays out the whole editor so
	 * the new row appears immediately.
	 */
	protected class AddDeviceAction extends AbstractAction
	{
		public AddDeviceAction()
		{
			super();
			putValue(NAME, "Include Another Device in Scan");
		}
		
		public void actionPerformed(ActionEvent ae)
		{
			logger.debug("Trying to add a new device");
			createAdditionalDevice();
			//Now recreate the panel and redisplay
			instrumentPanel = createInstrumentPanel();
			removeAll();
			buildGUI();
			validate();
			
			
			
			
		}
	}

	/**
	 * Key events are ignored by this panel.
	 */
	@Override
	public void keyTyped(KeyEvent ke)
	{
		
		
	}

	@Override
	public void keyPressed(KeyEvent ke)
	{
		
		
	}



}
