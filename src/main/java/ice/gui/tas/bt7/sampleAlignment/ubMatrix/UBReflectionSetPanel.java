/*
 * Displays the peak sets used in a UB matrix calculation as a grid of labels: a header row of
 * column names, then one row per peak set with h, k, l, a3, a4 and two tilt values, the primary
 * set in bold and missing values shown as N/C. The rows list holds one list of labels per grid
 * row, so its index doubles as the GridBag row and each inner list is indexed by Items ordinal.
 * Updates arrive either as a MODIFY change event or as a successful PRINT_UB ask response whose
 * XML is parsed into such an event. Both paths first call adjustDisplay to resize the grid, then
 * updateDisplayFromPeakListData to write the values.
 */
package ice.gui.tas.bt7.sampleAlignment.ubMatrix;

import ice.communication.SendQueueManager;
import ice.event.communication.PeakListData;
import ice.event.communication.PeakSetData;
import ice.event.communication.UBMatrixAskCommandListener;
import ice.event.communication.UBMatrixChangeEvent;
import ice.event.communication.UBMatrixChangeListener;
import ice.event.communication.util.UBMatrixAskCommandEnums;
import ice.event.communication.util.UBMatrixChangeEventParser;
import ice.event.communication.util.UBMatrixParsedAskResponse;
import ice.event.communication.util.exception.UBMatrixParseChangeEventException;
import ice.util.I18N;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/***
 * Class: UBReflectionSetPanel
 * Shows the peak sets used for the UB matrix calculation
 */
public class UBReflectionSetPanel extends JPanel
                                  implements UBMatrixChangeListener, 
                                             UBMatrixAskCommandListener {

   private static final long serialVersionUID = 1L;

   protected static final String TITLE_KEY = 
      "ice.gui.tas.bt7.UBReflectionSetPanel.title";

   /**
    * Each constant's ordinal is its column index, both as gridx and as the position in a row's
    * label list, so the order of the constants fixes the column order; each carries the resource
    * key for its header text.
    */
   protected enum Items {
      h("ice.gui.tas.bt7.UBReflectionSetPanel.hLabel"), 
      k("ice.gui.tas.bt7.UBReflectionSetPanel.kLabel"), 
      l("ice.gui.tas.bt7.UBReflectionSetPanel.lLabel"), 
      a3("ice.gui.tas.bt7.UBReflectionSetPanel.a3Label"), 
      a4("ice.gui.tas.bt7.UBReflectionSetPanel.a4Label"), 
      ltilt("ice.gui.tas.bt7.UBReflectionSetPanel.ltiltLabel"), 
      utitl("ice.gui.tas.bt7.UBReflectionSetPanel.utiltLabel");
      
      // Data
      protected String labelKey = null;

      // Methods
      /***
       * @param labelKey
       */
      Items(String labelKey) {
         this.labelKey = labelKey;
      }
      
      /***
       * getLabel
       * Method to retrieve the label from the property file
       * @return String
       */
      public String getLabel() {

         String theLabel = null;
         
         theLabel = I18N.getString(labelKey);
         
         return theLabel;
         
      }

   };
   
   // Data
   private SendQueueManager sendManager = null;
   /**
    * Index 0 is the header row and later indexes are data rows; each inner list has one JLabel per
    * Items constant. The lists are raw, so readers cast the elements back to JLabel.
    */
   protected ArrayList<ArrayList> rows = null;

   // Methods
   /***
    * UBReflectionSetPanel
    * 
    */
   public UBReflectionSetPanel(SendQueueManager sendManager) {
      
      // init builds the grid, which needs rows to exist, before it stores the send manager.
      init(sendManager);
      
      
      
   }

   protected void init(SendQueueManager sendManager) {

      // Must be created before buildGUI, because buildGUI reaches addRow through initDisplay and
      // addRow appends to this list.
      rows = new ArrayList<ArrayList>();
      
      buildGUI();

      this.sendManager = sendManager;
      
   }
   
   /**
    * Each call returns fresh constraints, so the gridx and gridy changes made by one addRow do not
    * carry into the next.
    */
   protected GridBagConstraints getGridBagConstraints() {
      
      GridBagConstraints gridBagConstraints = null;
      Insets insets = null;

      insets = new Insets(5, 15, 5, 15);
      gridBagConstraints = new  GridBagConstraints();
      gridBagConstraints.insets = insets;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      
      return gridBagConstraints;
      
   }

   protected void buildGUI() {
      
      GridBagLayout gridBagLayout = null;
      String title = null;
      
      gridBagLayout = new GridBagLayout();
      setLayout(gridBagLayout);
      
      // Setup the border
      title = I18N.getString(TITLE_KEY);

      this.setBorder(new TitledBorder(title));
      
      // The panel starts with the header and two empty data rows.
      initDisplay();

   }
   
   protected void buildHeader() {
      
      String hLableString = null;
      String kLableString = null;
      String lLableString = null;
      String a3LableString = null;
      String a4LableString = null;
      String ltiltLableString = null;
      String utiltLableString = null;
      
      hLableString = Items.h.getLabel();
      kLableString = Items.k.getLabel();
      lLableString = Items.l.getLabel();
      a3LableString = Items.a3.getLabel();
      a4LableString = Items.a4.getLabel();
      ltiltLableString = Items.ltilt.getLabel();
      utiltLableString = Items.utitl.getLabel();
      
      // The header goes through the same addRow path, so it occupies rows index 0 and uses the
      // plain style because isPrimary is false.
      addRow(0, 
             hLableString, 
             kLableString, 
             lLableString, 
             a3LableString, 
             a4LableString, 
             ltiltLableString, 
             utiltLableString, false);
        
   }
   
   protected void initDisplay() {
      
      buildHeader();
      
      // Two placeholder rows showing N/C in every column until peak set data arrives.
      addRow(1, null, null, null, null, null, null, null, false);
      addRow(2, null, null, null, null, null, null, null, false);
      
   }
   
   /**
    * Rewrites the labels of an existing row; row must be below rows.size(), otherwise rows.get
    * throws IndexOutOfBoundsException. Null values are shown as N/C through formatValue.
    */
   protected void fillRowWithData(int row, String h, String k, String l, String a3, 
                                  String a4, String lTilt, String uTilt, 
                                  boolean isPrimary) {
   
      JLabel tempLabel = null;
      String tempString = null;
      ArrayList<JLabel> rowOfLabels = null;
      Font font = null;
      int newFontStyle = 0;
      
      // Style 0 is Font.PLAIN, so a row that was bold reverts to plain when it is no longer
      // primary.
      if (isPrimary) {
         
         newFontStyle = Font.BOLD;
         
      }

      rowOfLabels = rows.get(row);
      
      if ( rowOfLabels != null ) {
         
         // h value
         tempString = formatValue(h);
         tempLabel = rowOfLabels.get(Items.h.ordinal());
         // The h label is blanked and repainted before its font changes, and the font derived from
         // it is then reused for the other six columns, so the whole row shares one style.
         tempLabel.setText("");
         tempLabel.repaint();
         font = tempLabel.getFont();
         // deriveFont with an int keeps the family and size and replaces only the style.
         font = font.deriveFont(newFontStyle);
         tempLabel.setFont(font);
         tempLabel.setText(tempString);
         
         // k value
         tempString = formatValue(k);
         tempLabel = rowOfLabels.get(Items.k.ordinal());
         tempLabel.setFont(font);
         tempLabel.setText(tempString);
         
         // l value
         tempString = formatValue(l);
         tempLabel = rowOfLabels.get(Items.l.ordinal());
         tempLabel.setFont(font);
         tempLabel.setText(tempString);
         
         // a3 value
         tempString = formatValue(a3);
         tempLabel = rowOfLabels.get(Items.a3.ordinal());
         tempLabel.setFont(font);
         tempLabel.setText(tempString);
         
         // a4 value
         tempString = formatValue(a4);
         tempLabel = rowOfLabels.get(Items.a4.ordinal());
         tempLabel.setFont(font);
         tempLabel.setText(tempString);
         
         // lTilt value
         tempString = formatValue(lTilt);
         tempLabel = rowOfLabels.get(Items.ltilt.ordinal());
         tempLabel.setFont(font);
         tempLabel.setText(tempString);
         
         // uTilt value
         tempString = formatValue(uTilt);
         tempLabel = rowOfLabels.get(Items.utitl.ordinal());
         tempLabel.setFont(font);
         tempLabel.setText(tempString);
         
      }
      
   }
   
   /**
    * Creates seven empty labels, appends them to rows and places them in the grid. The row
    * argument only sets gridy, while the list always goes to the end of rows, so callers pass
    * rows.size() to keep the two aligned; buildHeader passes 0, initDisplay passes 1 and 2, and
    * adjustDisplay passes each new index.
    */
   protected void addRow(int row, String h, String k, String l, String a3, 
                         String a4, String lTilt, String uTilt, 
                         boolean isPrimary) {
      
      GridBagConstraints gridBagConstraints = null;
      ArrayList<JLabel> rowOfLabels = null;
      JLabel tempLabel = null;
      String tempString = null;

      rowOfLabels = new ArrayList<JLabel>();

      for (int i = 0; i < Items.values().length; i++) {

         tempLabel = new JLabel("");
         rowOfLabels.add(tempLabel);
         
      }
      
      rows.add(rowOfLabels);

      gridBagConstraints = getGridBagConstraints(); 
            
      // h value
      gridBagConstraints.gridy = row;
      gridBagConstraints.gridx = Items.h.ordinal();
      tempLabel = rowOfLabels.get(Items.h.ordinal());
      this.add(tempLabel, gridBagConstraints);

      // k value
      gridBagConstraints.gridx = Items.k.ordinal();
      tempLabel = rowOfLabels.get(Items.k.ordinal());
      this.add(tempLabel, gridBagConstraints);

      // l value
      gridBagConstraints.gridx = Items.l.ordinal();
      tempLabel = rowOfLabels.get(Items.l.ordinal());
      this.add(tempLabel, gridBagConstraints);

      // a3 value
      gridBagConstraints.gridx = Items.a3.ordinal();
      tempLabel = rowOfLabels.get(Items.a3.ordinal());
      this.add(tempLabel, gridBagConstraints);

      // a4 value
      gridBagConstraints.gridx = Items.a4.ordinal();
      tempLabel = rowOfLabels.get(Items.a4.ordinal());
      this.add(tempLabel, gridBagConstraints);

      // lTilt value
      gridBagConstraints.gridx = Items.ltilt.ordinal();
      tempLabel = rowOfLabels.get(Items.ltilt.ordinal());
      this.add(tempLabel, gridBagConstraints);
      
      // uTilt value
      gridBagConstraints.gridx = Items.utitl.ordinal();
      tempLabel = rowOfLabels.get(Items.utitl.ordinal());
      this.add(tempLabel, gridBagConstraints);
      
      // The initial text and font are set through the same path later updates use.
      fillRowWithData(row, h, k, l, a3, a4, lTilt, uTilt, isPrimary);
      
   }
   
   /**
    * A null value becomes N/C; any other value is returned unchanged.
    */
   protected String formatValue(String value) {
      
      String returnValue = null;
      
      if ( value == null ) {
         
         returnValue = "N/C";
         
      } else {
         
         returnValue = value;
         
      }
      
      return returnValue;
      
   }
   
   /**
    * Resizes the grid so the number of data rows equals the number of peak sets, but never removes
    * rows if fewer than one data row would remain. Example with a header and two data rows (size
    * 3): four peak sets give difference 3 - 1 - 4 = -2, so rows 3 and 4 are added; one peak set
    * gives difference 1 and 2 rows after removal, so the last row goes; zero peak sets give 1 row
    * after removal, so nothing is removed and both data rows are only cleared.
    */
   protected void adjustDisplay(PeakListData peakListData) {
      
      int rowCount = 0;
      int difference = 0;
      int numberOfPeaksets = 0;
      ArrayList<PeakSetData> peakSets = null;
      
      if ( peakListData != null ) {
         
         peakSets = peakListData.getPeakSetDataList();
         
         if ( peakSets != null ) {
         
            rowCount = this.rows.size();
            numberOfPeaksets = peakSets.size();

            // One is subtracted for the header row, which never holds peak set data.
            difference = (rowCount - 1 - numberOfPeaksets); // 0 = header row
            
            if (difference < 0) {
               
               // New rows needed
               difference = difference * -1;
               // Each new row is added at its own index, so its gridy matches its position in
               // rows.
               for (int i = rowCount; i < rowCount + difference; i++) {
                  
                  addRow(i, null, null, null, null, null, null, null, false);
                  
               }
               
            } else if (difference > 0 ) {
               
               // Remove rows
               int rowSize = this.rows.size();
               int last = rowSize - 1;
               int numberOfRowsAfterRemove = rowSize - difference;
               
               // Only remove when the header and at least one data row remain
               if (numberOfRowsAfterRemove >= 2) {
                  
                  for (int i = 0; i < difference; i++) {
                     
                     JLabel aLabel = null;
                     // Rows are removed from the end, labels from the panel first and then the
                     // list entry, so the remaining rows keep indexes that match their gridy.
                     int listSize = this.rows.get(last).size();
                     
                     // Remove all the labels in the row
                     for (int j = 0; j < listSize; j++) {
                        
                        aLabel = (JLabel) this.rows.get(last).get(j);
                        this.remove(aLabel);
                        
                     }
                     
                     this.rows.remove(last);
                     last--;
                     
                  }
                  
               }

               // Clear any existing data
               for (int i = 1; i < this.rows.size(); i++) {
                  
                  fillRowWithData(i, null, null, null, null, null, null, null, false);
                  
               }
               
            }
            
         }
         
      }
      
   }
   
   /**
    * Writes the peak sets in list order into rows 1, 2, 3 and so on. It relies on adjustDisplay
    * having created a row for each set; without that, fillRowWithData would index past the end of
    * rows.
    */
   protected void updateDisplayFromPeakListData(PeakListData peakListData) {
      
      ArrayList<PeakSetData> peakSets = null;
      String h = null;
      String k = null;
      String l = null;
      String a3 = null;
      String a4 = null;
      String ltilt = null;
      String utilt = null;
      int primaryPeakSetId = -1;

      
      if (peakListData != null) {
         
         primaryPeakSetId = peakListData.getPrimaryPeakSetID();
         peakSets = peakListData.getPeakSetDataList();
         
         if (peakSets != null) {
            
            
            int row = 1;
            Boolean included = false;
            Double tempDouble = null;
            int currentPeakSet = -1;
            boolean isPrimaryPeakSet = false;
            
            for (PeakSetData peakSetDataItem : peakSets) {
               
               included = true;
               
               if (included) {
                  
                  // the values can be null; a null one shows as N/C, not as the previous row's
                  h = k = l = a3 = a4 = ltilt = utilt = null;
                  // Each present value is shown as Double.toString gives it, so 1 appears as 1.0.
                  tempDouble = peakSetDataItem.getH();
                  if ( tempDouble != null ) {
                     h = tempDouble.toString();
                  }
                  
                  tempDouble = peakSetDataItem.getK();
                  if ( tempDouble != null ) {
                     k = tempDouble.toString();
                  }
                  
                  tempDouble = peakSetDataItem.getL();
                  if ( tempDouble != null ) {
                     l = tempDouble.toString();
                  }
                  
                  tempDouble = peakSetDataItem.getA3();
                  if ( tempDouble != null ) {
                     a3 = tempDouble.toString();
                  }
                  
                  tempDouble = peakSetDataItem.getA4();
                  if ( tempDouble != null ) {
                     a4 = tempDouble.toString();
                  }
                  
                  tempDouble = peakSetDataItem.getLTilt();
                  if ( tempDouble != null ) {
                     ltilt = tempDouble.toString();
                  }
                  
                  tempDouble = peakSetDataItem.getUTilt();
                  if ( tempDouble != null ) {
                     utilt = tempDouble.toString();
                  }
                     
                  currentPeakSet = peakSetDataItem.getID();
                  // A row is bold when its ID equals the primary ID from the peak list; if several
                  // sets share that ID, each of them is bold.
                  isPrimaryPeakSet = (currentPeakSet == primaryPeakSetId);
                  fillRowWithData(row, h, k, l, a3, a4, ltilt, utilt, isPrimaryPeakSet);
                  row++;
                  
               }
               
            }
            
         }
         
      }
      
   }

   /* (non-Javadoc)
    * @see ice.event.communication.UBMatrixChangeListener#actionPerformed(ice.event.communication.UBMatrixChangeEvent)
    */
   @Override
   public void actionPerformed(UBMatrixChangeEvent ubmce) {

      UBMatrixChangeEvent.EventType eventType = null;
      
      eventType = ubmce.getEventType();
      
      // Only MODIFY events update the display; other event types and a missing peak list leave it
      // unchanged.
      if ( eventType == UBMatrixChangeEvent.EventType.MODIFY ) {
         
         PeakListData peakListData = null;
         
         peakListData = ubmce.getPeakSetsUsedForCalculation();
         
         if ( peakListData != null ) {
            
            // Resizing comes first so that every peak set has a row to write into.
            adjustDisplay(peakListData);
            updateDisplayFromPeakListData(peakListData);
            
         }
         
      }
      
   }

   @Override
   public void actionPerformed(
         UBMatrixParsedAskResponse ubMatrixParsedAskResponse) {
      
      UBMatrixAskCommandEnums theCommand = null;
      boolean errorOccuredInTheCommand = false;
      
      theCommand = ubMatrixParsedAskResponse.getTheCommand();
      errorOccuredInTheCommand = ubMatrixParsedAskResponse.isErrorCondition();
      
      // Only error-free PRINT_UB responses are handled; other commands and failed responses are
      // ignored.
      if ( (theCommand == UBMatrixAskCommandEnums.PRINT_UB) && 
           !errorOccuredInTheCommand ) {
      
         try {

            String theUBXml = null;
            PeakListData peakListData = null;
            
            theUBXml = ubMatrixParsedAskResponse.getTheResponse();

            UBMatrixChangeEvent ubMatrixChangeEvent = null;
               
            // The XML response is parsed into the same event type as pushed changes, so both
            // update paths share one display logic.
            ubMatrixChangeEvent = UBMatrixChangeEventParser.ubMatrixChangeEventParser(this,
                                                                                      theUBXml);
            
            peakListData = ubMatrixChangeEvent.getPeakSetsUsedForCalculation();

            if ( peakListData != null ) {

               adjustDisplay(peakListData);
               updateDisplayFromPeakListData(peakListData);
               
            }
            
         } catch (UBMatrixParseChangeEventException e) {
            
            // A parse failure is printed to standard error and the display keeps its current
            // contents.
            e.printStackTrace();
            
         }

      }
    
   }
   
}
