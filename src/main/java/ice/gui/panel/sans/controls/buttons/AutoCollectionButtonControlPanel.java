/*
 * Builds the run-list button bar for an AutoDataCollectionPanel. init creates eight buttons and
 * sorts them into the base-class lists. buildGUI then binds each button to an action built around
 * the panel's JTable or RunListTable and lays the buttons out in a grid of four columns and two
 * rows. buildGUI reads autoPanel and every button field, so init must have run before it. Five
 * buttons reach their action through a ShowRangePanelAction wrapper, and the other three are wired
 * to their action directly.
 */
package ice.gui.panel.sans.controls.buttons;

import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.actions.DuplicateRunsAction;
import ice.gui.panel.sans.actions.InitRunListAction;
import ice.gui.panel.sans.actions.InsertRunsAction;
import ice.gui.panel.sans.actions.LoadRunConfigAction;
import ice.gui.panel.sans.actions.PrintRunListAction;
import ice.gui.panel.sans.actions.RemoveRunsAction;
import ice.gui.panel.sans.actions.SaveRunConfigAction;
import ice.gui.panel.sans.actions.ShowPatchDialogAction;
import ice.gui.panel.sans.actions.ShowRangePanelAction;
import ice.gui.panel.sans.controls.SansButtonPanelControl;
import ice.gui.panel.sans.subpanels.AutoDataCollectionPanel;
import ice.gui.panel.sans.subpanels.autodata.RunListTable;
import ice.swing.buttons.KeyResponseButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Button panel for the auto data collection panel in the ice sans gui.
 */
public  class AutoCollectionButtonControlPanel extends SansButtonPanelControl{

  //COMPONENTS
  private KeyResponseButton  initializeBtn;
  private KeyResponseButton  patchBtn;
  private JButton            loadBtn;
  private JButton            saveBtn;
  private KeyResponseButton  printBtn;
  private KeyResponseButton  insertBtn;
  private KeyResponseButton  removeBtn;
  private KeyResponseButton  duplicateBtn;

  /**
   * Set from the parent panel in init; buildGUI takes both the run-list JTable and the
   * RunListTable manager from it.
   */
  private AutoDataCollectionPanel autoPanel;

  //CONSTANTS
  final private static String patch      = "F16: Patch";
  final private static String initialize = "F14: Initialize Runs";
  final private static String duplicate  = "F17: Duplicate Runs";
  final private static String load       = "Load Run Config";
  final private static String save       = "Save Run Config";
  final private static String remove     = "F18: Remove(Cut) Runs";
  final private static String insert     = "F19: Insert (Paste) Runs";
  final private static String print      = "F9: Print Full/Partial Runs";

  public AutoCollectionButtonControlPanel(GenericIcePanel parentPanel) {
    super(parentPanel);
  }

  protected void init(GenericIcePanel panel){
    super.init(panel);
    // Throws ClassCastException unless the parent panel is an AutoDataCollectionPanel.
    autoPanel        = (AutoDataCollectionPanel)panel;

    initializeBtn = new KeyResponseButton(initialize, initialize, 117);
    // Initialize is the only button registered through addToClearsErrors and the only one left out
    // of addToDoNotEnableDisableOnIdleOrBusy; the other seven all join that list.
    addToClearsErrors(initializeBtn);
    loadBtn       = new JButton(load);
    addToDoNotEnableDisableOnIdleOrBusy(loadBtn);
    saveBtn       = new JButton(save);
    addToDoNotEnableDisableOnIdleOrBusy(saveBtn);
    insertBtn     = new KeyResponseButton(insert, insert, 122);
    addToDoNotEnableDisableOnIdleOrBusy(insertBtn);
    removeBtn     = new KeyResponseButton(remove, remove, 121);
    addToDoNotEnableDisableOnIdleOrBusy(removeBtn);
    printBtn      = new KeyResponseButton(print, print, 112);
    addToDoNotEnableDisableOnIdleOrBusy(printBtn);
    patchBtn      = new KeyResponseButton(patch, patch, 119);
    addToDoNotEnableDisableOnIdleOrBusy(patchBtn);
    duplicateBtn  = new KeyResponseButton(duplicate, duplicate, 120);
    addToDoNotEnableDisableOnIdleOrBusy(duplicateBtn);

  }
  protected void buildGUI() {
    setLayout(new GridBagLayout());

    this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

    JTable table = autoPanel.getRunListTableControl();
    RunListTable tableManager = autoPanel.getTableManager();
    // One constraints object is reused for every button. GridBagLayout copies the constraints on
    // add, so later changes to gridx, gridy or insets leave buttons already added where they are.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();

    // create actions for each button
    PrintRunListAction printAction        = new PrintRunListAction(print, 112, tableManager );
    // Print, load, patch, duplicate and remove hand their inner action and the table to a
    // ShowRangePanelAction, and the button listens to that wrapper rather than to the inner
    // action. Each number given to an action repeats the one given to its button, for example 112
    // for print.
    ShowRangePanelAction showPrintRangeAction   = new ShowRangePanelAction(printAction, table);
    printBtn.addActionListener(showPrintRangeAction);
    printBtn.setHorizontalAlignment(SwingConstants.LEFT);
    // Grid: column 0 holds print over initialize, column 1 save over load, column 2 patch over
    // duplicate, and column 3 remove over insert.
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(printBtn, gridBagConstraints);

    // Initialize attaches its action directly, with no range wrapper; insert does the same further
    // down.
    InitRunListAction initAction          = new InitRunListAction();
    initializeBtn.addActionListener(initAction);
    initializeBtn.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(initializeBtn, gridBagConstraints);

    // Save is built as a plain JButton with no number, yet its action still receives 123.
    SaveRunConfigAction saveAction        = new SaveRunConfigAction(save, 123, table);
    saveBtn.addActionListener(saveAction);
    saveBtn.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(saveBtn,gridBagConstraints);

    LoadRunConfigAction loadAction        = new LoadRunConfigAction(load, table);
    ShowRangePanelAction showLoadRangeAction    = new ShowRangePanelAction(loadAction, table);
    loadBtn.addActionListener(showLoadRangeAction);
    loadBtn.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(loadBtn,gridBagConstraints);

    // A left inset of 10 separates column 2 from column 1. It stays on the shared constraints for
    // both patch and duplicate until it is reset.
    gridBagConstraints.insets = new Insets(0, 10, 0, 0); // top. left, bottom, right

    ShowPatchDialogAction patchAction     = new ShowPatchDialogAction(patch, 119);
    ShowRangePanelAction showPatchRangeAction   = new ShowRangePanelAction(patchAction, table);
    patchBtn.addActionListener(showPatchRangeAction);
    patchBtn.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.fill=GridBagConstraints.HORIZONTAL;
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    add(patchBtn,gridBagConstraints);

    DuplicateRunsAction duplicateAction   = new DuplicateRunsAction(duplicate, 120, table);
    ShowRangePanelAction showDupRangeAction     = new ShowRangePanelAction(duplicateAction, table);
    duplicateBtn.addActionListener(showDupRangeAction);
    duplicateBtn.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(duplicateBtn,gridBagConstraints);

    // Reset so the buttons in column 3 get no extra gap; without it, remove and insert would
    // inherit the 10-pixel left inset.
    gridBagConstraints.insets = new Insets(0, 0, 0, 0); // top. left, bottom, right 

    RemoveRunsAction removeAction         = new RemoveRunsAction(remove, 121);
    ShowRangePanelAction showRemoveRangeAction  = new ShowRangePanelAction(removeAction, table);
    removeBtn.addActionListener(showRemoveRangeAction);
    removeBtn.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(removeBtn,gridBagConstraints);

    InsertRunsAction insertAction         = new InsertRunsAction(table);
    insertBtn.addActionListener(insertAction);
    insertBtn.setHorizontalAlignment(SwingConstants.LEFT);
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(insertBtn,gridBagConstraints);

    // Called only once all eight buttons have been added to the panel.
    readButtonHintsFromPreferenceFile();
  }
}
