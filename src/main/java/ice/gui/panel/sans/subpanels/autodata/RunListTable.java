/*
 * Shows the server's scan list as a Swing table and keeps it in step with three event sources:
 * scan-list add, remove and update events, device-list and device-value events, and sample
 * property changes. Scan-list events change the SansTableModel rows, then restoreSelection puts a
 * row back under selection from the remembered selPosition. Device events hide or show the columns
 * named after device controls. Enter or a double-click opens RunPropertiesDialog for the selected
 * scan, and ticking a Boolean cell sends a stop command through ClientAPI. Visible columns can
 * also be printed or written out as text. init must run before buildGUI, because buildGUI uses the
 * table, model and width array that init creates.
 */
package ice.gui.panel.sans.subpanels.autodata;

import ice.ClientAPI;
import ice.Controller;
import ice.IcePanelManager;
import ice.commands.ImmediateCommand;
import ice.data.BaseScan;
import ice.data.InstalledDevice;
import ice.data.InstalledMagnetDevice;
import ice.data.InstalledTempDevice;
import ice.data.Sample;
import ice.data.ScanList;
import ice.event.DeviceListEvent;
import ice.event.DeviceListListener;
import ice.event.SamplePropertyChangedEvent;
import ice.event.SamplePropertyChangedListener;
import ice.event.ScanListEvent;
import ice.event.ScanListListener;
import ice.event.communication.DeviceValueChangedEvent;
import ice.event.communication.DeviceValueChangedListener;
import ice.gui.core.GenericIcePanel;
import ice.gui.core.IceWindow;
import ice.gui.panel.sans.DataAcquisitionPanel;
import ice.gui.panel.sans.data.SansScan;
import ice.gui.panel.sans.events.SansTableHeaderListener;
import ice.gui.panel.sans.subpanels.SansIcePanel;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class RunListTable extends JPanel implements ActionListener, ScanListListener,
	DeviceListListener, DeviceValueChangedListener, SamplePropertyChangedListener
{
   /**
    * Serialization id for this panel.
    */
   private static final long serialVersionUID = 7525844006700816159L;
   private static Logger logger = Logger.getLogger("ErrorLogger.RunListTable");
   /**
    * Width in pixels that collapseColumn gives a collapsed column. The printing methods treat any
    * column at or below this width as hidden and leave it out.
    */
   public static int min_col_width = 15;
   private JScrollPane tableScrollPane;
   private RunListJTable runListTable;
   private SansTableModel tableModel;
   /**
    * Row to select again when the table has no selection. Clicks, Enter, Up/Down and the scan
    * buffer methods set it, and restoreSelection clamps it into the row range.
    */
   private int selPosition;
   /**
    * Default preferred width of each column, indexed by model column, as computed by
    * computeColumnWidths.
    */
   private int[] columnWidth;
   /**
    * Device whose alias matched "Temp". While it is null the TmpSetPt column is kept hidden.
    */
   private InstalledTempDevice tempDevice;
   /**
    * Device whose alias matched "MagField". While it is null the MagField column is kept hidden.
    */
   private InstalledMagnetDevice magDevice;

   /**
    * Text editor that reuses one JTextField for every cell it edits.
    */
   private class SansTableCellEditor extends AbstractCellEditor implements TableCellEditor
   {
      JComponent component = new javax.swing.JTextField();

      /**
       * The cell value is cast to String, so a non-String value throws ClassCastException here;
       * null just clears the field.
       */
      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int rowIndex, int vColIndex)
      {

         // 'value' is value contained in the cell located at
         // (rowIndex, vColIndex)

         // Configure the component with the specified value
         ((JTextField) component).setText((String) value);

         // Return the configured component
         return component;
      }

      public Object getCellEditorValue()
      {
         // Returns whatever text is in the shared field when editing stops.
         return ((JTextField) component).getText();
      }

   }

   /**
    * Listens to the table's shared Boolean editor. When a check-box edit ends, it sends the new
    * state of that row as a stop command.
    */
   private static class CheckBoxListener implements CellEditorListener
   {

      JTable table;

      public CheckBoxListener(JTable table)
      {
         this.table = table;
      }

      public void editingCanceled(ChangeEvent e)
      {
      }

      public void editingStopped(ChangeEvent e)
      {
         // Uses the table's selected cell rather than the event to locate the edit, because the
         // change event carries no cell coordinates.
         int rowIndex = table.getSelectedRow();
         int colIndex = table.getSelectedColumn();
         // Reads the value back after the edit has been committed to the model. The cast assumes
         // the selected cell holds a Boolean.
         Boolean stop = (Boolean) table.getValueAt(rowIndex, colIndex);

         SansTableModel sansModel = (SansTableModel) table.getModel();
         Object[] row_data = sansModel.getRow(rowIndex);

         // Element 1 of the row identifies the scan in the command sent to the server.
         executeToggleStopCommand(stop, row_data);
      }

   }

   
   public RunListTable()
   {
      init();
      buildGUI();
   }
   
   /**
    * Builds the same table as the no-argument constructor.
    */
   public RunListTable(SansIcePanel p)
   {
      init();
      buildGUI();
   }

   public void buildGUI()
   {
      this.setLayout(new BorderLayout());
      
      // The model must be set before the column loop below, because the columns come from the
      // model.
      runListTable.setModel(tableModel);
       runListTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

      int colCount = tableModel.getColumnCount();
      // Starts at 1, so column 0 keeps the table's default renderer for its class, while every
      // other column gets the status-colouring renderer.
      for (int i=1; i<colCount; i++)
      {
         TableColumn column = runListTable.getColumnModel().getColumn(i);
         column.setCellRenderer(new TableRowRenderer());
      }

      // Binding F2 and F8 to "none" in the ancestor input map stops the JTable's own actions for
      // those keys from running.
      InputMap im = runListTable.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      // remove F2 from the bindings and make it "none"
      KeyStroke f2 = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
      im.put(f2, "none");
      // remove F8 from the bindings and make it "none"
      KeyStroke f8 = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0);
      im.put(f8, "none");

      
      runListTable.setPreferredScrollableViewportSize(new Dimension(800, 400));
      runListTable.addMouseListener(new TableMouseListener());

      // With auto-resize off, each column keeps the preferred width set below, and the scroll pane
      // scrolls horizontally instead of squeezing the columns.
      runListTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

      // add to scroll pane and layout
      tableScrollPane.setViewportView(runListTable);
      this.add(tableScrollPane, BorderLayout.CENTER);

      // Widths are measured only after the table is in the scroll pane with its model set, because
      // measuring uses the table's renderers. Device columns are then hidden or widened on top of
      // these defaults.
      computeColumnWidths();
      setDefaultColumnWidth();

      updateDeviceControls();
      
      runListTable.requestFocusInWindow();
      // Selects the first row only when there are rows, because setRowSelectionInterval(0, 0) on
      // an empty table would throw.
      if(!runListTable.isEmpty())
         runListTable.setRowSelectionInterval(0, 0);
   }

   /**
    * Initializes the object so it can be used.
    */
   public void init()
   {
      // Creates the table, model and width array that buildGUI and every listener depend on.
      tableScrollPane = new JScrollPane();
      runListTable = new RunListJTable();
      tableModel = new SansTableModel();
      columnWidth = new int[tableModel.getColumnCount()];
      
      // The JTable's default Boolean editor is shared by all Boolean cells, so one listener covers
      // every check-box column.
      TableCellEditor boolEditor = runListTable.getDefaultEditor(Boolean.class);
      boolEditor.addCellEditorListener(new CheckBoxListener(runListTable));

      Controller controller = Controller.getReference();

      ScanList scanListController = controller.getServerScanList();

      try
      {
         // A failed registration is only logged, and the table then gets no live scan updates.
         scanListController.addScanListListener(this);
      } catch (ICEListenerListExceptionBase e)
      {
         logger.error("RunListTable.init can not add listener " + e.toString());
      }

      controller.getDeviceListeners().add(this);
      Sample sample = controller.getSample();
      try
      {
         sample.addPropertyChangeListener(this);
      } catch (ICEListenerListExceptionBase e)
      {
         logger.error("error adding SampleChangePropertyListener" + e.toString());
      }

      JTableHeader atableHeader = runListTable.getTableHeader();
      // Header clicks are passed to SansTableHeaderListener together with this panel.
      atableHeader.addMouseListener(new SansTableHeaderListener(this));
   }

   public JTable getRunListTable()
   {
      return runListTable;
   }

   /**
    * Handles action events
    */
   public void actionPerformed(ActionEvent e)
   {
      e.getActionCommand();
   }

   /**
    * Toggles a column: one at or below min_col_width is restored to its computed default and made
    * resizable; a wider one is pinned to min_col_width and locked. For example, a 80 px column
    * becomes 15 px, and a second call brings it back to 80 px.
    */
   public void collapseColumn(int vColIndex, TableColumnModel colModel)
   {
      TableColumn col = colModel.getColumn(vColIndex);
      int width = col.getPreferredWidth();
      if (width <= min_col_width)
      {
         // setDefaultColumnWidth takes a model index, so the view column's model index is passed
         // here.
         setDefaultColumnWidth(col.getModelIndex());
         col.setResizable(true);
      } else
      {
         col.setMinWidth(min_col_width);
         col.setPreferredWidth(min_col_width);
         col.setResizable(false);
      }
   }

   /**
    * An event with no indices is ignored. Otherwise the new scans are inserted at the given
    * indices, and the previous selection is restored if the insertion cleared it.
    */
   public void scansAdded(ScanListEvent sle)
   {
      int[] indeces = sle.getIndices();
      if (indeces.length == 0)
      {
         return;
      }
      logger.debug("ADDING SCANS:" + indeces.length);
      ArrayList<BaseScan> scans = sle.getScanList();
      tableModel.addScanData(scans, indeces);
      restoreSelection();
      runListTable.requestFocusInWindow();
   }

   public void scansRemoved(ScanListEvent sle)
   {
      int[] indeces = sle.getIndices();
      if (indeces.length == 0)
      {
         return;
      }
      logger.debug("REMOVING SCANS:" + indeces.length);
      // Gives the model the removed children rather than the current list, so it can match the
      // rows that are gone.
      tableModel.removeScanData(sle.getRemovedChildren(), indeces);
      restoreSelection();
      runListTable.requestFocusInWindow();
      // A null renderer on column 1 shows the columns no longer carry TableRowRenderer, for
      // example after JTable rebuilt them from the model. In that case the renderers are installed
      // again, as in buildGUI.
      TableCellRenderer renderer = runListTable.getColumnModel().getColumn(1).getCellRenderer();
      if (renderer == null)
      {
         int colCount = tableModel.getColumnCount();
         for (int i=1; i<colCount; i++)
         {
            TableColumn column = runListTable.getColumnModel().getColumn(i);
            column.setCellRenderer(new TableRowRenderer());
         }
      }
   }

   /**
    * Changes the rows at the given indices in place, then restores the selection and focus just as
    * for adds and removes.
    */
   public void scansUpdated(ScanListEvent sle)
   {
      int[] indeces = sle.getIndices();
      if (indeces.length == 0)
      {
         return;
      }
      logger.debug("UPDATING SCANS:" + indeces.length);
      ArrayList<BaseScan> scans = sle.getScanList();
      tableModel.updateScanData(scans, indeces);

      restoreSelection();
      runListTable.requestFocusInWindow();
   }

   /**
    * Dispatches scan list changes to the matching add, remove or update handler.
    */
   public void actionPerformed(ScanListEvent event)
   {
      ScanListEvent.Type theType = event.getType();

      switch (theType)
      {
         case ADD:
            this.scansAdded(event);
            break;
         case REMOVE:
            this.scansRemoved(event);
            break;
         case UPDATE:
            this.scansUpdated(event);
            break;
         // Other event types leave the table unchanged.
         default:
            break;
      }

   }

   /**
    * Computes the default width of each column from its header and cell contents,
    * capping cell-based widths at max_width.
    */
   private void computeColumnWidths()
   {
      // hspace is padding added to every measured width. max_width caps widths taken from cell
      // values, but not the header width.
      int hspace = 14;
      int max_width = 100;

      int cols = tableModel.getColumnCount();
      int rows = tableModel.getRowCount();

      // Initialize default column widths to title lengths in pixels.
      for (int i = 0; i < cols; i++)
      {
         // Header titles are measured with the String renderer. Row -1 tells the renderer this is
         // not a body cell.
         TableCellRenderer renderer = runListTable.getDefaultRenderer(String.class);

         try
         {
            Component component = renderer.getTableCellRendererComponent(runListTable,
                  runListTable.getColumnName(i), false, false, -1, i);
            double width = component.getPreferredSize().getWidth();
            double colWidth = width + hspace;
            columnWidth[i] = (int) colWidth;
         } catch (Exception e)
         {
            logger.error("error in computeColumnWidths()", e.getCause());
            // If a header cannot be measured, the column falls back to the bare padding width.
            columnWidth[i] = hspace;
         }
      }

      for (int i = 0; i < rows; i++)
      {
         for (int j = 0; j < cols; j++)
         {
            Object o = tableModel.getValueAt(i, j);

            int width = 0;
            if (o != null)
            {
               // Each cell widens its column only up to max_width. For example, a 60 px header
               // gives 74, a 120 px value gives 134 and is capped to 100, so the column default
               // becomes 100.
               width = (int) runListTable.getCellRenderer(i, j)
                     .getTableCellRendererComponent(runListTable, o, false, false, i, j)
                     .getPreferredSize().getWidth()
                     + hspace;
            }
            if (width > max_width)
               width = max_width;
            if (columnWidth[j] < width)
            {
               columnWidth[j] = width;
            }
         }
      }

   }

   /**
    * colIndex is a model index and is converted to the column's current view position. This keeps
    * the right column even after the user moves columns.
    */
   private void setDefaultColumnWidth(int colIndex)
   {
      TableColumnModel colModel = runListTable.getColumnModel();
      colModel.getColumn(runListTable.convertColumnIndexToView(colIndex)).setPreferredWidth(columnWidth[colIndex]);
   }

   /**
    * Here the loop index is used both as the view position and as the index into columnWidth. This
    * matches model order only while no columns have been moved, as holds when buildGUI calls it.
    */
   private void setDefaultColumnWidth()
   {
      TableColumnModel colModel = runListTable.getColumnModel();
      for (int i = 0; i < colModel.getColumnCount(); i++)
      {
         colModel.getColumn(i).setPreferredWidth(columnWidth[i]);
      }
   }

   /**
    * Matches each installed device against the model's control names, ignoring case. It attaches
    * this panel as a value listener, then hides the column of a fixed device or restores the width
    * of a non-fixed one. It also picks out the temperature and magnet devices by alias.
    */
   private void updateDeviceControls()
   {
      Controller controller = Controller.getReference();
      ArrayList<InstalledDevice> devices = controller.getDeviceList();
      // Iterates a copy, so changes to the controller's device list during the loop do not disturb
      // it.
      ArrayList<InstalledDevice> allDevices = new ArrayList<InstalledDevice>(devices);

      ArrayList<String> controls = tableModel.getControlNames();

      magDevice = null;
      tempDevice = null;

      for (InstalledDevice device : allDevices)
      {
         if (device.getName() != null)
         {
            // The position in the control-name list is passed to getColumnName, so control i is
            // taken to be shown in model column i.
            int i = 0;
            for (String controlName : controls)
            {
               if (device.getName().equalsIgnoreCase(controlName))
               {

                  String colName = tableModel.getColumnName(i);
                  TableColumn column = runListTable.getColumn(colName);
                  try
                  {
                     device.addValueChangeListener(this);
                  } catch (ICEListenerListExceptionBase e)
                  {
                     logger.error("RunListTable.updateDeviceControls " + e);
                  }
                  if (device.isFixed())
                  {
                     hideTableColumn(column);
                  } else
                  {
                     setDefaultColumnWidth(i);
                     column.setResizable(true);
                  }

                  if (device instanceof InstalledMagnetDevice)
                  {
                     String aliasName = device.getAlias();
                     if (aliasName.equalsIgnoreCase("MagField"))
                     {
                        magDevice = (InstalledMagnetDevice) device;
                     }
                  } else if (device instanceof InstalledTempDevice)
                  {
                     String aliasName = device.getAlias();
                     if (aliasName.equalsIgnoreCase("Temp"))
                     {
                        tempDevice = (InstalledTempDevice) device;
                     }
                  }
               }
               i++;
            }
         }
      }

      // With no matching temperature or magnet device, the column for it stays hidden, whatever
      // the loop above did.
      if (tempDevice == null)
      {
         TableColumn column = runListTable.getColumn("TmpSetPt");
         hideTableColumn(column);
      }
      if (magDevice == null)
      {
         TableColumn column = runListTable.getColumn("MagField");
         hideTableColumn(column);
      }
   }

   /**
    * Removals are handled before additions, so a device that is both removed and added in one
    * event ends up listened to, with its column shown again.
    */
   public void deviceListUpdated(DeviceListEvent dle)
   {
      List<InstalledDevice> devicesadded = null;
      String alias = null;
      String realName = null;
      
      devicesadded = dle.getDevicesRemoved();
      
      for (InstalledDevice removeMe : devicesadded)
      {
         if(removeMe instanceof InstalledTempDevice)
         {
            TableColumn column = runListTable.getColumn("TmpSetPt");
            alias = removeMe.getAlias();
            realName = removeMe.getRealName();
            String currentRealName = tempDevice != null ? tempDevice.getRealName() : null;
            // A removed device counts as the tracked one if its alias matches, or if its real name
            // equals the real name of the device now held in the field.
            if ((alias != null && alias.equalsIgnoreCase("Temp")) || (currentRealName != null && realName.equalsIgnoreCase(currentRealName)))
            {
               removeMe.removeValueChangeListener(this);
               this.hideTableColumn(column);
               tempDevice = null;
            }
         }
         else if (removeMe instanceof InstalledMagnetDevice)
         {
            TableColumn column = runListTable.getColumn("MagField");
            alias = removeMe.getAlias();
            realName = removeMe.getRealName();
            String currentRealName = magDevice != null ? magDevice.getRealName() : null;
            if ((alias != null && alias.equalsIgnoreCase("MagField")) || (currentRealName != null && realName.equalsIgnoreCase(currentRealName)))
            {
               removeMe.removeValueChangeListener(this);
               this.hideTableColumn(column);
               magDevice = null;
            }
         }
      }
      
      devicesadded = dle.getDevicesAdded();
      for (InstalledDevice addMe : devicesadded)
      {
         if(addMe instanceof InstalledTempDevice)
         {
            alias = addMe.getAlias();
            realName = addMe.getRealName();
            // Only a device aliased "Temp" becomes the tracked temperature device. A newer match
            // replaces the earlier one.
            if (alias != null && alias.equalsIgnoreCase("Temp"))
            {
               InstalledTempDevice currentTempDevice = (InstalledTempDevice)addMe;
               try
               {
                  currentTempDevice.addValueChangeListener(this);
               } catch (ICEListenerListExceptionBase e)
               {
                  logger.error("RunListTable.deviceListUpdated " + e);
               }
   
               TableColumn column = runListTable.getColumn("TmpSetPt");
               tempDevice = currentTempDevice;
               if (currentTempDevice.isFixed())
               {
                  this.hideTableColumn(column);
               } else
               {
                  // Restores the computed default width by model index and lets the user resize
                  // the column again.
                  setDefaultColumnWidth(column.getModelIndex());
                  column.setResizable(true);
               }
            }
         }
         else if (addMe instanceof InstalledMagnetDevice)
         {
            alias = addMe.getAlias();
            realName = addMe.getRealName();
            // Only a device aliased "MagField" becomes the tracked magnet device, handled the same
            // way as the temperature case above.
            if (alias != null && alias.equalsIgnoreCase("MagField"))
            {
               InstalledMagnetDevice currentMagnetDevice = (InstalledMagnetDevice)addMe;
               try
               {
                  currentMagnetDevice.addValueChangeListener(this);
               } catch (ICEListenerListExceptionBase e)
               {
                  logger.error("RunListTable.deviceListUpdated " + e);
               }
   
               TableColumn column = runListTable.getColumn("MagField");
               magDevice = currentMagnetDevice;
               if (currentMagnetDevice.isFixed())
               {
                  this.hideTableColumn(column);
               } else
               {
                  setDefaultColumnWidth(column.getModelIndex());
                  column.setResizable(true);
               }
            }
         }
      }
   }

   /**
    * Hides a column by giving it zero width rather than removing it from the column model, so
    * column lookups by name and index keep working. Zero is below min_col_width, so printing skips
    * it too.
    */
   private void hideTableColumn(TableColumn column)
   {
	   column.setMinWidth(0);
	   column.setPreferredWidth(0);
	   column.setResizable(false);
   }
   
   /**
    * Reacts only to a "fixed" property change on a device whose name matches a control. A fixed
    * device has its column hidden, along with every column named by a key of its additional
    * properties. When fixed is cleared, those columns get their default widths back, with a
    * minimum of min_col_width.
    */
   public void actionPerformed(DeviceValueChangedEvent event)
   {
      Object source = event.getSource();
      InstalledDevice device = (InstalledDevice) source;
      ArrayList<String> controls = tableModel.getControlNames();
      int colIndex = 0;
      for (String controlName : controls)
      {
         String colName = tableModel.getColumnName(colIndex);
         TableColumn column = runListTable.getColumn(colName);
         // colIndex is reset to the model index of the column found by name, then incremented at
         // the end of each pass.
         colIndex = column.getModelIndex();
         if (event.getPropertyName().equalsIgnoreCase("fixed"))
         {
            if (device.getName().equalsIgnoreCase(controlName))
            {
               HashMap<String, String> properties = device.getAdditionalProperties();
               Set<String> propertyNames = properties.keySet();
               if (device.isFixed())
               {
                  hideTableColumn(column);
                  for (String propName : propertyNames)
                  {
                     if (controls.contains(propName))
                     {
                        int propIndex = controls.indexOf(propName);
                        String propColName = tableModel.getColumnName(propIndex);
                        TableColumn propColumn = runListTable.getColumn(propColName);
                        hideTableColumn(propColumn);
                     }
                  }
               } else
               {
                  setDefaultColumnWidth(colIndex);
                  column.setMinWidth(min_col_width);
                  column.setResizable(true);
                  for (String propName : propertyNames)
                  {
                     if (controls.contains(propName))
                     {
                        int propIndex = controls.indexOf(propName);
                        String propColName = tableModel.getColumnName(propIndex);
                        TableColumn propColumn = runListTable.getColumn(propColName);
                        setDefaultColumnWidth(propIndex);
                        propColumn.setMinWidth(min_col_width);
                        propColumn.setResizable(true);
                     }

                  }
               }
            }
         }
         colIndex++;
      }
      // invalidate and repaint make the new column widths show right away.
      runListTable.invalidate();

      this.repaint();
   }

   /**
    * Builds the command text from the row's scan identifier and a flag of 1 for stop or 0
    * otherwise. For example, stop true with row_data[1] = 12 sends "scan operation 12 sansstop=1".
    * The command runs asynchronously, so this method does not wait for the server. A failure is
    * only logged.
    */
   private static void executeToggleStopCommand(boolean stop, Object[] row_data)
   {
      try
      {
         ClientAPI messageSender = ClientAPI.getInstance();
         String stopValue = "0";
         if(stop)
            stopValue = "1";
         String message = "scan operation " + row_data[1] + " " + "sansstop=" + stopValue;
         ImmediateCommand command = new ImmediateCommand(message,messageSender);
         command.runAsynchronous();
         
      } catch (Exception e)
      {
         logger.error("client api error", e.getCause());
      }
   }
   
   private class TableMouseListener extends MouseAdapter 
   {
	   
	   /**
	    * Reads the table's current selection rather than the click point. The JTable's own mouse
	    * handling has already moved the selection to the clicked cell by the time the button is
	    * released.
	    */
	   public void mouseReleased(MouseEvent e) 
	   {
         JTable table = (JTable) e.getSource();
         
         SansTableModel sansModel = (SansTableModel)table.getModel();
         int row = table.getSelectedRow();
         int col = table.getSelectedColumn();
         
         //Save current selection to buffer
         selPosition = row;
         
         //Clicks on the first column do not open the run properties dialog
         if (col < 1) 
        	 return;

         // Only a double-click on a real row opens the dialog. The dialog's parent is the window
         // of the open data-acquisition panel.
         if(e.getClickCount() == 2 && row != -1)
         {
            // bring up dialog to show scan parameters
        	 IcePanelManager panelManager = IcePanelManager.getReference();
             GenericIcePanel autoPanel = panelManager.findOpenPanelByName(DataAcquisitionPanel.title);
             IceWindow parentWindow = panelManager.getIceWindow(autoPanel);
            
            SansScan theScan = tableModel.getSansScan(row);
            try
            {
               RunPropertiesDialog.getInstance(parentWindow,theScan,RunListTable.this);
            } catch (Exception e1)
            {
               e1.printStackTrace();
            }
         }
      }
   }

   /**
    * JTable that turns Enter into opening the run properties dialog and records the row after
    * arrow-key moves.
    */
   public class RunListJTable extends JTable
   {
      private static final long serialVersionUID = 11075319830163115L;

      protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) 
      {  
         // Enter is consumed here, so the JTable's default Enter action of moving to the next row
         // never runs.
         if(((ks.getKeyCode() == KeyEvent.VK_ENTER) || (e.getKeyChar() == '\n')) && pressed)
         {
        	EnterKeyAction enterKeyAction = new EnterKeyAction();
        	SwingUtilities.notifyAction(enterKeyAction, ks, e, this, e.getModifiers());
        	return true;
         }
         else if(((ks.getKeyCode() == KeyEvent.VK_UP) || (ks.getKeyCode() ==  KeyEvent.VK_DOWN)) && pressed)
         {
        	// Up and Down are left to JTable to move the selection. The new row is stored only if
        	// a binding actually ran.
        	boolean activated = super.processKeyBinding(ks, e, condition, pressed);
        	if(activated)
        		selPosition = runListTable.getSelectedRow();
        	return activated;
         }
         else
        	 return super.processKeyBinding(ks, e, condition, pressed);
      }
      
      /**
       * True when the table has no rows.
       */
      public boolean isEmpty()
      {
    	  boolean empty = false;
    	  int rowCount = this.getRowCount();
    	  if(rowCount == 0)
    		  empty = true;
    	  return empty;
      }
   }
   
   /**
    * Action behind Enter. It remembers the selected row and, if there is one, opens
    * RunPropertiesDialog for that row's scan, with the same parent window as the double-click
    * path.
    */
   public class EnterKeyAction extends AbstractAction 
   {
      private static final long serialVersionUID = 9111068614450947516L;
      private static final String title = "key_action";

      public EnterKeyAction() 
      {
         super("EnterKeyAction");      
      }
      public void actionPerformed(ActionEvent e) 
      {
         JTable table = (JTable) e.getSource();
         SansTableModel sansModel = (SansTableModel)table.getModel();
         int row = table.getSelectedRow();
         table.getSelectedColumn();
         
         //Save current selection to buffer
         selPosition = row;
          
         if(row != -1)
         {
            // bring up dialog to show scan parameters
        	IcePanelManager panelManager = IcePanelManager.getReference();
        	GenericIcePanel autoPanel = panelManager.findOpenPanelByName(DataAcquisitionPanel.title);
        	IceWindow parentWindow = panelManager.getIceWindow(autoPanel);
             
            SansScan theScan = tableModel.getSansScan(row);
            try
            {
               RunPropertiesDialog.getInstance(parentWindow,theScan,RunListTable.this);
            } catch (Exception e1)
            {
               e1.printStackTrace();
            }
         }
      }      
   }

   
   /**
    * Colours a whole row by its status, which it reads from model column 28 of the same row.
    */
   private static class TableRowRenderer extends DefaultTableCellRenderer 
   {
      private static final long serialVersionUID = -1446884368999807052L;
      private static final String empty = "Empty";
      private static final String current = "Current";
      private static final String queued = "Queued";
      private static final Color currentColor = new Color(50, 205, 50);
      private static final Color queuedColor = new Color(255,255,0);
      
      
      public TableRowRenderer() 
      { 
         super();
         // Must be opaque for the background colours set below to be painted.
         this.setOpaque(true);
      }
      
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int col) 
      {
         Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
         TableModel model = table.getModel();
         
         try {
            
            String status = model.getValueAt(row, 28).toString();
            
            // Empty rows keep the usual table and selection colours. Current rows are painted
            // green and Queued rows yellow, even when selected. Any other status keeps the colours
            // set by DefaultTableCellRenderer.
            if (isSelected && status.equalsIgnoreCase(empty))
            {
               cell.setBackground(table.getSelectionBackground());
               cell.setForeground(table.getSelectionForeground());
            } else if (status.equalsIgnoreCase(empty)) 
            {
               cell.setBackground(table.getBackground());
               cell.setForeground(table.getForeground());
            } else if (status.equalsIgnoreCase(current)) 
            {
               cell.setBackground(currentColor);
               cell.setForeground(table.getForeground());
            } else if (status.equalsIgnoreCase(queued))
            {
               cell.setBackground(queuedColor);
               cell.setForeground(table.getForeground());
            }
            
            // The tooltip shows the cell's full text, which helps when a column is narrow or
            // capped at max_width.
            if(value != null)
               this.setToolTipText(value.toString());
         
         } catch (Exception e)
         {
            
            // A missing status, such as a null in column 28, is logged, and the cell is returned
            // with its default colours.
            logger.error("error in run list table",e);
         }

         return cell;
      
      }
   }
   
   /*--------------------------------------------------
    * 
    *    Methods to handle selection from buffer update  
    * 
    *---------------------------------------------------*/
   public SansScan getNextScan(int selBuffer) 
   {
	   int rowIndex = 0;
	   SansScan scan = null;
	   int selection = selBuffer - 1;
	   int count = runListTable.getRowCount();
	   rowIndex = selection + 1;
	   if(rowIndex < count)
	   {
		   scan = tableModel.getSansScan(rowIndex);
		   this.setRowSelection(rowIndex);
		   runListTable.setRowSelectionInterval(rowIndex,rowIndex);
	   }
	   else
	   {
		   scan = tableModel.getSansScan(selection);
		   this.setRowSelection(selection);
		   runListTable.setRowSelectionInterval(selection,selection);
	   }
	   return scan;
   }
   
   /**
    * Moves to the row before the current one. For example, selBuffer 3 selects row 1. For
    * selBuffer 1, rowIndex is -1, so row 0 stays selected and selPosition is not changed.
    */
   public SansScan getPrevScan(int selBuffer) 
   {
	   int rowIndex = 0;
	   SansScan scan = null;
	   int selection = selBuffer - 1;
	   rowIndex = selection - 1;
	   if(rowIndex >=0)
	   {
		   scan = tableModel.getSansScan(rowIndex);
		   this.setRowSelection(rowIndex);
		   runListTable.setRowSelectionInterval(rowIndex,rowIndex);
	   }
	   else
	   {
		   scan = tableModel.getSansScan(selection);
		   runListTable.setRowSelectionInterval(selection,selection);
	   }
	   return scan;
   }
   
   /**
    * Does nothing while any row is still selected. Otherwise it selects selPosition, clamped into
    * the row range. For example, with selPosition 7 and 5 rows, row 4 is selected and stored back.
    */
   public void restoreSelection()
   {
	   int rowCount = 0;
	   int currSelection = runListTable.getSelectedRowCount();
	   if(currSelection > 0) 
		   return;
	   rowCount = runListTable.getRowCount();
	   if(rowCount == 0)
	   {
		   selPosition = 0;
		   return;
	   }
	   if(selPosition >= rowCount)
	   {
		   selPosition = rowCount - 1;
	   }
	   if(selPosition < 0)
	   {
		   selPosition = 0;
	   }
	   runListTable.setRowSelectionInterval(selPosition,selPosition);
   }
   
   /**
    * Digit n selects row 10n-1, and 0 selects row 0; Left adds 10 and Right subtracts 10. Any
    * other key leaves the target at 0. Negative rows and rows at or past the row count are ignored.
    */
   public void setRowSelectionFromKeyStroke(int keyCode)
   {
	   int selection = 0;
	   int count = runListTable.getRowCount();
	   int currentSelection = runListTable.getSelectedRow();
	   switch(keyCode)
	   {
	   	  case KeyEvent.VK_1:
	   		  selection = 9;
	   		  break;
	   	  case KeyEvent.VK_2:
	   		  selection = 19;
	   		  break;
	   	  case KeyEvent.VK_3:
	   		  selection = 29;
	   		  break;
	   	  case KeyEvent.VK_4:
	   		  selection = 39;
	   		  break;
	   	  case KeyEvent.VK_5:
	   		  selection = 49;
	   		  break;
	   	  case KeyEvent.VK_6:
	   		  selection = 59;
	   		  break;
	   	  case KeyEvent.VK_7:
	   		  selection = 69;
	   		  break;
	   	  case KeyEvent.VK_8:
	   		  selection = 79;
	   		  break;
	   	  case KeyEvent.VK_9:
	   		  selection = 89;
	   		  break;
	   	  case KeyEvent.VK_0:
	   		  selection = 0;
	   		  break;
	   	  case KeyEvent.VK_LEFT:
	   		  // Left moves ten rows down the table and Right ten rows up, relative to the selected
	   		  // row. With no selection, the current row is -1, so Left gives 9.
	   		  selection = currentSelection + 10;
	   		  break;
	   	  case KeyEvent.VK_RIGHT:
	   		  selection = currentSelection - 10;
	   		  break;
	   }
	   
	   ListSelectionModel selectionModel = runListTable.getSelectionModel();
	   if(selection >= 0 && selection < count)
	   {
	 	  // Scrolls the target row's first cell into view before changing the selection, so the
	 	  // jump is visible even far down the list.
	 	  Rectangle rect = runListTable.getCellRect(selection,0,true);
	 	  runListTable.scrollRectToVisible(rect);
	 	  runListTable.clearSelection();
 		  selectionModel.setSelectionInterval(selection,selection);
	   }
   }
   
   /**
    * Only stores the row for restoreSelection. It does not change the table's visible selection.
    */
   public void setRowSelection(int sel)
   {
      selPosition = sel;
   }
   
   /*-----------------------------------------------
    *    Methods implementing print functionalities
    *-----------------------------------------------*/
   public void print(int start, int end, String header, String footer) 
   {

	   // Printing starts only if the user confirms the system print dialog. Rendering the rows
	   // start to end, with header and footer, is done by TableTextPrintable.
	   PrinterJob printJob = PrinterJob.getPrinterJob();
	   TableTextPrintable printable = new TableTextPrintable(this,start,end,header,footer);
	   printJob.setPrintable(printable);
	   if (printJob.printDialog())
	   {
		   try 
		   {
			   printJob.print();
		   } catch (Exception printException) 
		   {
			   printException.printStackTrace();
		   }
	   }
   }
   
   /**
    * from is one-based and to is inclusive. For example, from 1 to 3 writes model rows 0, 1 and 2.
    * Each line goes to the file named lpt1 and to standard output, followed by a carriage return
    * (character 13) and no line feed.
    */
   public void printToFile(int from, int to) 
   {
	
	   FileWriter out = null;
    
	   try 
	   {
		   out = new FileWriter("lpt1");
		   int i = from - 1;
		   while( i < to)
		   {
			   Object[] row = tableModel.getRow(i);
			   if(row != null)
			   {
				   String line = rowToString(row);
				   System.out.println(line);
				   out.write(line);          
				   out.write(13);
			   }
			   ++i;
		   }
		   out.close();
	   }
	   catch(IOException e)
	   {
		   e.printStackTrace();
	   }
	   finally
	   {
		   if(out != null)
		   {
			   try
			   {
				   out.close();
			   }
			   catch(IOException e)
			   {
				   e.printStackTrace();
			   }
		   }
	   }
   }      	
	
   /**
    * Skips the first and last elements of the row. Each value is padded to the length of its
    * column title and followed by "|". A longer value is cut to one character less than the title.
    * For example, title "Run" with value "12345" gives "12 |".
    */
   private String rowToString(Object[] row)
   {
	   StringBuffer line = new StringBuffer();
	   for( int i=1; i < row.length - 1; i++)
	   {
		   String value = row[i] != null ? row[i].toString() : "";
		   String colName = runListTable.getColumnName(i);
		   int width = colName.length();
		   String format = "%-"+width+"s|";
		   if(value.length() > width)
			   value = value.substring(0,width -1);
		   line = line.append(String.format(format,value));
	   } 
	   return line.toString();		
   }
   
   public SansTableModel getTableModel() 
   {
      return tableModel;
   }

   /**
    * Replaces only the field. The JTable keeps whatever model it was given in buildGUI.
    */
   public void setTableModel(SansTableModel tableModel) 
   {
      this.tableModel = tableModel;
   }
   
   @SuppressWarnings("unused")
   private JTable showPreviewTable(int start, int end) 
   {

	   JTable printTable = new JTable();
	   DefaultTableModel printModel = new DefaultTableModel();
	   TableCellEditor boolEditor = runListTable.getDefaultEditor(Boolean.class);
	   boolEditor.addCellEditorListener(new CheckBoxListener(printTable));

	   // Copies model rows start to end into a new DefaultTableModel, where both numbers are
	   // one-based and inclusive.
	   int i = start - 1;
	   while( i <= end - 1)
	   {
		   Object[] row = tableModel.getRow(i);
		   printModel.addRow(row);
		   ++i;
	   }

	   printTable.setModel(printModel);
	   printTable.setPreferredScrollableViewportSize(new Dimension(500, 70));

	   JFrame frame = new JFrame();
	   frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
   
	   JPanel panel = new JPanel();
	   panel.setOpaque(true);
	   panel.setLayout(new BorderLayout());

	   JScrollPane scrollPane = new JScrollPane(printTable);
	   printTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	   scrollPane.setViewportView(printTable);
	   panel.add(scrollPane, BorderLayout.CENTER);

	   frame.setContentPane(panel);

	   frame.pack();
	   frame.setVisible(true);

	   return printTable;
   }

   /**
    * Walks the columns in view order. It skips model columns 0 and 28, and any column at or below
    * min_col_width, so hidden and collapsed columns are left out. getRowForPrinting applies the
    * same filters, so its values line up with these names.
    */
   public Object[] getColumnNamesForPrinting()
   {
      ArrayList<String> colNames = new ArrayList<String>();
      
      TableColumnModel colModel = runListTable.getColumnModel();
      int colCount = colModel.getColumnCount();
      for(int i=0; i<colCount; i++)
      {
         TableColumn tableColumn = colModel.getColumn(i);
         int modelIndex = tableColumn.getModelIndex();
         if(modelIndex != 0 && modelIndex != 28)
         {
            int width = tableColumn.getPreferredWidth();
            if(width > min_col_width)
            {
               colNames.add(runListTable.getColumnName(i));
            }
         }
      }
      return colNames.toArray();
   }
   
   public Object[] getRowForPrinting(int rowIndex)
   {
	   ArrayList<String> rowData = new ArrayList<String>();
	   TableColumnModel colModel = runListTable.getColumnModel();
	   int colCount = colModel.getColumnCount();
	   for(int colIndex=0; colIndex< colCount; colIndex++)
	   {
		   TableColumn tableColumn = colModel.getColumn(colIndex);
		   int modelIndex = tableColumn.getModelIndex();
		   // Same filters as getColumnNamesForPrinting. The value is read by model index, and a
		   // null is printed as a single space so the row keeps one entry per printed column.
		   if(modelIndex != 0 && modelIndex != 28)
		   {
			   int width = tableColumn.getPreferredWidth();
			   if(width > min_col_width)
			   {
				   Object value = tableModel.getValueAt(rowIndex, modelIndex);
				   if(value != null)
					   rowData.add(value.toString());
				   else
					   rowData.add(" ");
			   }
		   }
	   }
	   return rowData.toArray();
   }

   /**
    * Only a change to the sample's aperture property is handled. Its new value is written into the
    * SampAper column of every row, and any other property is ignored.
    */
   public void actionPerformed(SamplePropertyChangedEvent e)
   {
	   String propertyName = e.getPropertyName();
	   Object value = e.getNewValue();
	 
	   if(Sample.apertFieldName.equals(propertyName))
	   {
          TableColumn column = runListTable.getColumn("SampAper");
          int colIndex = column.getModelIndex();
          int rowCount = runListTable.getRowCount();
          for(int i=0; i<rowCount; i++)
          {
             this.tableModel.setValueAt(value, i, colIndex);
          }
          return;
	   }

   }
}
