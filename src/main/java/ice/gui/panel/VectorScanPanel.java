/*
 * Swing editor for a vector scan. It builds an instrument section with a fixed-energy choice and
 * four device rows (h, k, l and energy transfer), fills those rows from a BaseScan, and turns the
 * form back into a colon-separated scan description. createInstrumentPanel places eFixedCB,
 * eFixedField and every scanEntries row, so init creates them before createPanels runs.
 * loadInstrumentPanel and getDescr both depend on the row indices recorded in createDeviceFields
 * and on the exact label texts set there. Every validation failure in getDescr shows an error
 * dialog and returns an empty string instead of a description.
 */
package ice.gui.panel;

import ice.data.BaseScan;
import ice.data.IceFileType;
import ice.data.Resource;
import ice.exceptions.IcePanelException;
import ice.gui.tas.bt7.scan.BaseScanPanel;
import ice.swing.Bag;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class VectorScanPanel extends BaseScanPanel
{
    /**
     * Text field for the fixed energy in meV; getDescr parses it with Double.valueOf, so blank or
     * non-numeric text cancels the save.
     */
    private JTextField eFixedField;
    /**
     * Holds the two literal strings built in init; loadInstrumentPanel and getDescr compare
     * against those same literals, so renaming an item breaks both.
     */
    private JComboBox eFixedCB;
    
    protected static final String HTEXT = "h"; 
    protected static final String KTEXT = "k";
    protected static final String LTEXT = "l";
    /**
     * getDescr matches this exact label text when it collects the energy-transfer row, so changing
     * it here also requires changing the literal there.
     */
    protected static final String ETEXT = "Et=(Ei-Ef)";
    /**
     * Index each device row is expected to have in scanEntries, set in createDeviceFields; this
     * assumes addSingleDevice appends rows in call order to an empty list.
     */
    private int hPosition,kPosition,lPosition,ePosition;
    
    public VectorScanPanel(Resource resource) throws IcePanelException
    {
        // The cast throws ClassCastException for any resource that is not a BaseScan, before the
        // superclass constructor runs.
        super((BaseScan)resource);
        logger.debug("Editing vector scan");
    }
    
    protected void init()
    {
        eFixedField = new JTextField(6);
        // The panel listens to edits in the fixed-energy field and to combo selection changes
        // through its own listener methods.
        eFixedField.getDocument().addDocumentListener(this);
        String[] fixedE = {"Fixed Ef","Fixed Ei"};
        eFixedCB = new JComboBox(fixedE);
        eFixedCB.addItemListener(this);
        
        createDeviceFields();
        createPanels();
    }
    
    public void loadResource()
    {
        if (resource != null && resource instanceof BaseScan)
            loadPanels((BaseScan) resource);
    }
    
    public void buildGUI()
    {
        this.setLayout(new GridBagLayout());
        Bag constraints = new Bag();
        int x = 0;
        int y = 0;
        
        // instructions
        JLabel instructionsLabel = new JLabel("<html>" +
                "Setup for a scan through a lattice reflection <br>" + 
                "(or other position in reciprocal space) along a vector direction." + 
                "</html>");
        this.add(instructionsLabel, constraints.cell(x, y));
        y++;
        
        // instrument panel
        this.add(instrumentPanel, constraints.cell(x, y));
        y++;
        
        // environment panel
        this.add(envPanel, constraints.cell(x, y));
        y++;
        
        // description panel
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 0.0;
        constraints.weighty = 1.0;
        this.add(descrPanel, constraints.cellWithoutReset(x, y));
        y++;
        
        // buttons
        this.add(btnPanel, constraints.cell(x, y));
    }
    
    static public IceFileType[] getSupportedFileTypes()
    {
        // Only the vector-scan file type is handled by this panel.
        IceFileType[] fileTypes = { IceFileType.vectorScan };
        return fileTypes;
    }   

    /**
     * Has an empty body because the four rows made in createDeviceFields are the only devices this
     * scan uses.
     */
    public void updateAdditionalDevices()  //no extra devices
    {
    }

    
    /**
     *  Create fields associated with scan devices 
     *
    */
    protected void createDeviceFields()
    {

        // Call order sets the row order: h, k, l, then energy transfer, matching indices 0 to 3
        // stored beside each call.
        addSingleDevice(HTEXT,"rlu");
        hPosition = 0;
        addSingleDevice(KTEXT,"rlu");
        kPosition = 1;
        addSingleDevice(LTEXT,"rlu");
        lPosition = 2;
        addSingleDevice(ETEXT,"meV");           
        ePosition = 3;

    }
    
    
    /**
     * Overridden to put an extra row in 
     * @return the instrument JPanel
    */
    protected JPanel createInstrumentPanel()
    {     
        // Used only in the final colspan, where maxCols + size / 2 gives 7 + 2 = 9 columns for the
        // parameter panel.
        int size = 4;
        JLabel leftSpacer = new JLabel(""); 
        JLabel rightSpacer = new JLabel(""); 
        int x = 0;
        int y = 0;
        JPanel instrumentPanel = new JPanel(new GridBagLayout());
        instrumentPanel.setBorder(BorderFactory.createTitledBorder("Instrument"));
        Bag instrumentConstraints = new Bag();
                
        // The mode panel spans columns 1 through 7, and the right spacer lands in column 8 after x
        // += maxCols.
        int maxCols = 7;
                
        // First Row ===========================================================
        instrumentPanel.add(leftSpacer, 
                instrumentConstraints.cell(x, y).fillx(1.0));
        x++;
                
        // Row one layout: spacer at column 0, label at 1, combo at 2, energy field at 3, unit
        // label at 4.
        instrumentPanel.add(createLabel("Fixed Energy ", 2), 
                instrumentConstraints.cell(x, y));
        x++;
                
        instrumentPanel.add(eFixedCB, 
                instrumentConstraints.cell(x, y));
        x++;
        
        instrumentPanel.add(eFixedField, 
                instrumentConstraints.cell(x, y));
        x++;
                
        instrumentPanel.add(createLabel("meV", 2), 
                instrumentConstraints.cell(x, y));
        x = 0;
        y++;
                
        // Second Row ==========================================================
        instrumentPanel.add(leftSpacer, 
                instrumentConstraints.cell(x, y).fillx(1.0));
        x++;
                        
        // Spans maxCols columns, but not the spacers on each side       
        instrumentPanel.add(modePanel, 
                instrumentConstraints.cell(x, y).colspan(maxCols));
        x += maxCols;
                    
        instrumentPanel.add(rightSpacer, 
                instrumentConstraints.cell(x, y).fillx(1.0));
        // Column labels begin at column 2 so they sit above the first through fourth value columns
        // of each scan row, which start at column 1 with the name label.
        x = 2;
        y++;
                    
        // Third Row ===========================================================
        // Labels for the columns
        instrumentPanel.add(column1Label, 
                instrumentConstraints.cell(x, y));
        x++;
                    
        instrumentPanel.add(column2Label, 
                instrumentConstraints.cell(x, y));
        x++;

        instrumentPanel.add(column3Label, 
                instrumentConstraints.cell(x, y));
        x++;
                
        instrumentPanel.add(column4Label, 
                instrumentConstraints.cell(x, y));
        x++;
                
        instrumentPanel.add(new JLabel("Units  "), 
                instrumentConstraints.cell(x, y));
        x = 1;
        y++;
                
        // Scan range =========================================================
        // Scan range rows will go here
        
          Insets defaultInsets 
             = new Insets(instrumentConstraints.insets.top, instrumentConstraints.insets.left,
                          instrumentConstraints.insets.bottom,instrumentConstraints.insets.right);    
        
        Iterator iterator = scanEntries.iterator();
        while (iterator.hasNext())
        {
            // Each row fills columns 1 to 6: name, first value, second value, two info labels,
            // unit.
            ScanEntry se = (ScanEntry) iterator.next();
            instrumentPanel.add(se.getNameLabel(), instrumentConstraints.cell(x, y).inset(defaultInsets));
            x++;
                    
            instrumentPanel.add(se.getFirstField(), instrumentConstraints.cell(x, y).inset(defaultInsets));
            x++;
                    
            instrumentPanel.add(se.getSecondField(), instrumentConstraints.cell(x, y).inset(defaultInsets));
            x++;
                    
            instrumentPanel.add(se.getInfoLabel1(), instrumentConstraints.cell(x, y).inset(defaultInsets));
            x++;
            instrumentPanel.add(se.getInfoLabel2(), instrumentConstraints.cell(x, y).inset(defaultInsets));
            x++;
            instrumentPanel.add(se.getUnitLabel(), instrumentConstraints.cell(x, y).inset(defaultInsets));
            x++;
                
            y++;
            x = 1;
        }
        instrumentConstraints.inset(defaultInsets);
        x = 0;
        
        y++;
        // Parameter panel =====================================================
        instrumentPanel.add(parameterPanel, 
                instrumentConstraints.cell(x, y).colspan(maxCols + size / 2));
        
        return instrumentPanel;
    }
    
    /** 
     * Load a scan into the instrument panel neighborhood
     * @param input BaseScan whose properties must be loaded.
     *
     *     
     */
    protected void loadInstrumentPanel(BaseScan input)
    {
        // loop over properties and try to find matches.
        HashMap <String,BaseScan.Range> devHash = input.getDeviceRanges();
        Set <String> ranges = devHash.keySet();
        // Only analyzer and monochromator change the combo; any other value leaves the current
        // selection as it is.
        BaseScan.FixedEnergy efixed = input.getFixedEnergyDevice();
        if(efixed == BaseScan.FixedEnergy.analyzer)
            eFixedCB.setSelectedItem("Fixed Ef");
        else if(efixed == BaseScan.FixedEnergy.monochromator)
            eFixedCB.setSelectedItem("Fixed Ei");
        // The fixed energy is shown through Double.toString, so 14.7 appears as "14.7" and 5 as
        // "5.0".
        eFixedField.setText(new Double((input.getFixedEnergy()).doubleValue()).toString());
    
        Iterator rangeIterator = ranges.iterator();
        while (rangeIterator.hasNext()) 
        {
          boolean skipit = false;
          // Each device name from the scan is matched twice: first against every row label, then
          // against the four fixed positions.
          String dev = (String)rangeIterator.next();
          // Check each existing instrument device for a match between names,
          // case insensitive, of the device in the scan and this panel.
          // If found, load the range.
          Iterator<ScanEntry> iterator = scanEntries.iterator();
          while (iterator.hasNext()) 
          {
            ScanEntry se = iterator.next();
            // Compare device names ignoring case.
            if (dev.compareToIgnoreCase(se.getNameLabel().getText()) == 0) 
            {
             se.getFirstField().setText(new Double(devHash.get(dev).getFirstValue()).toString());
             se.getSecondField().setText(new Double( devHash.get(dev).getSecondValue()).toString());
             skipit = true;    	   
            }
          }
          // check for the H, K, L and E devices at their fixed positions
          // Compare device names ignoring case.
          if(dev.compareToIgnoreCase("H") == 0)
          {
            scanEntries.get(hPosition).getFirstField().setText(new Double(devHash.get(dev).getFirstValue()).toString());
            scanEntries.get(hPosition).getSecondField().setText(new Double( devHash.get(dev).getSecondValue()).toString());
               
          }
          else if(dev.compareToIgnoreCase("K") == 0)
          {
            scanEntries.get(kPosition).getFirstField().setText(new Double(devHash.get(dev).getFirstValue()).toString());
            scanEntries.get(kPosition).getSecondField().setText(new Double( devHash.get(dev).getSecondValue()).toString());
          }
          else if(dev.compareToIgnoreCase("L") == 0)
          {
            scanEntries.get(lPosition).getFirstField().setText(new Double(devHash.get(dev).getFirstValue()).toString());
            scanEntries.get(lPosition).getSecondField().setText(new Double( devHash.get(dev).getSecondValue()).toString());	
          }
          else if(dev.compareToIgnoreCase("E") == 0)
          {
            scanEntries.get(ePosition).getFirstField().setText(new Double(devHash.get(dev).getFirstValue()).toString());
            scanEntries.get(ePosition).getSecondField().setText(new Double( devHash.get(dev).getSecondValue()).toString());
          }

         } 
        return;    
    }
    
    /**  
     * Clears all fields in panels
     */
    protected void clearFields()
    {
        eFixedField.setText("");
        clearScanDescriptionPanel();
        clearParameterPanel();
        clearEnvironmentPanel();
        // Resets both range fields of every row to blank and both info labels to "N/A"; name and
        // unit labels keep their text.
        Iterator iterator = scanEntries.iterator();
        while (iterator.hasNext())
        {
            ScanEntry se = (ScanEntry)iterator.next();
            se.getFirstField().setText("");
            se.getSecondField().setText("");
            se.getInfoLabel1().setText("N/A");
            se.getInfoLabel2().setText("N/A");
        }        
    }

    /** 
     * Returns a syntax-correct description based on the GUI 
     *    
     * @return a string with all pertinent information about the scan or an empty string
    */
    protected String getDescr()
    {
        // The environment description is read first but checked only after the range rows, fixed
        // energy and mode tag have been processed.
        String envProperties = getEnvironmentDescr();
        // Get scan name & comments.
         String scanName = scanNameField.getText().trim();
         if (scanName.length() == 0) 
         {
           logger.debug("No scan name entered.  Save cancelled.");
           throwErrorDialog("Incomplete Description",
            			"Please specify a scan name.");	
           return "";
         }
         String comments = commentsTextArea.getText();
    
         String prefix = prefixField.getText();
         // Generate the rest of the description
         String params = getParamDescr();
         // A null parameter description cancels the save without a dialog here.
         if (params == null)
           return "";

        // Get device ranges and secondaryValues from scan panel entries.
        ArrayList<String> nameList = new ArrayList<String>();
        ArrayList<Double> firstList = new ArrayList<Double>();
        ArrayList<Double> secondList = new ArrayList<Double>();
        // Every row must hold two numbers; the first unparseable field stops the loop, names that
        // row in the dialog, and returns an empty string.
        for (int i = 0; i < scanEntries.size(); i++) 
        {
          try 
          {	
             nameList.add(scanEntries.get(i).getNameLabel().getText());
             firstList.add(Double.valueOf(scanEntries.get(i).getFirstField().getText().trim()));
             secondList.add(Double.valueOf(scanEntries.get(i).getSecondField().getText().trim()));
          } 
          catch (NumberFormatException nfe) 
          {
            logger.debug("Invalid number in device range "
                                    +scanEntries.get(i).getNameLabel().getText()+".  Save cancelled: ");
            logger.debug(i+" "+scanEntries.get(i).getFirstField().getText()+" "+
            	     scanEntries.get(i).getSecondField().getText());
            logger.debug(nfe.getMessage());
            throwErrorDialog("Input Error","Please specify valid numbers for device range "
                                +scanEntries.get(i).getNameLabel().getText()+".");
            return "";
          }
        }

    
        // Placeholder value; the try block below either replaces it or the method returns early.
        Double fixedEnergy = new Double(0);
        Integer fixedFlag = 0;
        String fixedString = eFixedCB.getSelectedItem().toString();
        // Fixed Ef becomes flag 1 and Fixed Ei flag 0; any other item aborts with an
        // internal-error dialog.
        if (fixedString.equalsIgnoreCase("Fixed Ef"))
            fixedFlag = 1;
        else if (fixedString.equalsIgnoreCase("Fixed Ei"))
            fixedFlag = 0;
        else
        {
           logger.debug("Internal error with eFixedCB.  Save cancelled:");
           throwErrorDialog("Error","Internal error selecting fixed energy.");
           return "";
        }
        try 
        {
            fixedEnergy =  Double.valueOf(eFixedField.getText().trim());
        } 
        catch (NumberFormatException nfe) 
        {
            logger.debug("Blank or invalid number for fixed energy.  Save cancelled:");
            logger.debug(nfe.getMessage());
            throwErrorDialog("Input Error","Please specify a valid value for fixed energy.");
            return "";
        }
    
        // With Fixed Ef and 14.7 meV, the string starts as
        // "Scan:SubID=<exptID>:JType=VECTOR:Fixed=1:FixedE=14.7" and the parameter text follows.
        String scanDescr = new String("Scan:SubID="+exptID+":JType=VECTOR");
        // put fixed energy and scan range information
        scanDescr=scanDescr.concat(":Fixed="+fixedFlag);
        scanDescr=scanDescr.concat(":FixedE="+fixedEnergy);
        scanDescr = scanDescr.concat(params);
    
        // Write file name information into description
        if (prefix.length() > 0) 
        {
            scanDescr = scanDescr.concat(":Filename="+prefix);
        }
        
        // Add approach tag to combo box entries
        String tag = "";
        // Mode 0 adds " s" and mode 1 adds " i" to every range; any other mode leaves the tag
        // empty.
        if (mode == 0)
            tag = " s";
        else if (mode == 1)
            tag = " i";
    
        // An empty environment description cancels the save, while "noSetPoint" lets it continue
        // without adding any environment text.
        if (envProperties.equals("")) 
        {
            return "";
        }
        if(envProperties.equals("noSetPoint"))
        {
            // nothing to add to the description without a set point
        }
        else 
        {    
            scanDescr = scanDescr.concat(envProperties);
        }
        
        Double hValue1 = new Double(0),kValue1 = new Double(0),lValue1 = new Double(0);
        Double hValue2 = new Double(0),kValue2 = new Double(0),lValue2 = new Double(0);
        Double eValue1 = new Double(0),eValue2 = new Double(0);
        // Counts rows whose names match h, k, l or the energy label; the Q and E ranges are
        // written only when this reaches 4.
        Integer QandEItemsFound=0;
 
      // Construct the range part of the description string
      for(int index=0; index<nameList.size(); index++) 
      {
        // Rows for h, k, l and energy are held back so they can be combined, and every other row
        // is appended at once as its own Range entry.
        if (nameList.get(index).equalsIgnoreCase("h")) 
        {
    	  hValue1 = firstList.get(index);
    	  hValue2 = secondList.get(index);
          QandEItemsFound = QandEItemsFound + 1;
        }
        else if (nameList.get(index).equalsIgnoreCase("k")) 
        {
    	  kValue1 = firstList.get(index);
    	  kValue2 = secondList.get(index);
          QandEItemsFound = QandEItemsFound + 1;
        }
        else if (nameList.get(index).equalsIgnoreCase("l")) 
        {
    	  lValue1 = firstList.get(index);
    	  lValue2 = secondList.get(index);
          QandEItemsFound = QandEItemsFound + 1;
        }
        else if (nameList.get(index).equalsIgnoreCase("Et=(Ei-Ef)")) 
        {
    	  eValue1 = firstList.get(index);
    	  eValue2 = secondList.get(index);
          QandEItemsFound = QandEItemsFound + 1;
        }
        else 
        {
          scanDescr = scanDescr.concat(":Range="+nameList.get(index)+"="+
          		firstList.get(index)+" "+secondList.get(index)+tag);
          logger.debug(firstList.get(index)+" "+secondList.get(index)+tag);
        }
      }
      
    
      if (QandEItemsFound == 4) 
      {
        // For h 1 to 1, k 0 to 0, l 0 to 0.5, E 2 to 2 in mode 0 this appends
        // ":Range=Q=1.0~0.0~0.0 1.0~0.0~0.5 s:Range=E=2.0 2.0 s".
        scanDescr = scanDescr.concat(":Range=Q="+
        		hValue1+"~"+kValue1+"~"+lValue1+
        		" "+hValue2+"~"+kValue2+"~"+lValue2+tag);
        scanDescr = scanDescr.concat(":Range=E="+
        		eValue1+" "+eValue2+tag);
      } 
      else 
      {
        logger.debug("Incomplete scan description.  Save cancelled:");
        throwErrorDialog("Error","Incomplete scan description.");
        return "";
      }
      // Append comments: put on end so that resource bundle will parse whole
      // scan description before comments (commas).
      if (comments.length() != 0) 
      {
        // Comments are added only when the text area is not empty.
        scanDescr = scanDescr.concat(":Comment="+getComments(comments));
      }
    
    return scanDescr;
  }
    
   /* ------------------ KeyListener Methods -----------------*/
    
    /** 
    * Does nothing
     *  
    * @param ke event
    */
   public void keyTyped(KeyEvent ke)
   {
   }

    /** 
     * Does nothing
     *  
     * @param ke event
    */
   public void keyPressed(KeyEvent ke)
   {
   }
}
