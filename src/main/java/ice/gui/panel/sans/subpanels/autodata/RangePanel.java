/*
 * Lays out the range form shown by RangeDialog: a title, an error area, "runs [low] through
 * [high]" fields, an action button beside Cancel, and a help area. populateRangePanel fills both
 * fields and rebinds the action button to whichever SansButtonAction is being run, handing that
 * action a reference back to this panel so it can read the range through the getters. A focus
 * listener on the low field keeps the high end from falling below it.
 */
package ice.gui.panel.sans.subpanels.autodata;

import ice.exceptions.IcePanelException;
import ice.gui.panel.sans.actions.SansButtonAction;
import ice.gui.panel.sans.controls.HelpPanel;
import ice.gui.panel.sans.subpanels.SansIcePanel;
import ice.swing.buttons.KeyResponseButton;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

public class RangePanel extends SansIcePanel{



	private static final String title = "Please select a range of runs.";

	private static final String close = "Cancel";
	
	private KeyResponseButton actionButton;

	private KeyResponseButton cancelButton;

	private JTextField lowTextField;
	private JTextField highTextField;

	private JLabel fromLabel;
	private JLabel toLabel;

	private JTable runListTable;
	
	private RangeDialog parent;
	
	public RangePanel(RangeDialog parent, JTable table) throws IcePanelException {
		super(title,title);
		this.parent = parent;
		runListTable = table;
	}
	
	@Override
	protected void buildGUI() {
		
		// Rows are title, error area, range fields, buttons and help, with y advanced after each
		// completed row.
		setLayout(new GridBagLayout());
		setPreferredSize(new Dimension(600,300));

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		
		int y = 0;
		
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.insets = new Insets(10,0,10,0);
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = y++;
        add(titleLbl,gridBagConstraints);

    	// The error panel inherits gridwidth 4 from the title row, so it spans the full width.
    	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    	gridBagConstraints.anchor = GridBagConstraints.WEST;

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y++;
		add(errorPanel,gridBagConstraints);
		
		// These components are created in init, so init must have run before buildGUI.
		fromLabel.setText("runs");
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = y;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0,0,0,2);
        add(fromLabel, gridBagConstraints);
		
        lowTextField.setText("0");
        lowTextField.setPreferredSize(new Dimension(40,20));
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = y;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0,0,0,2);
        add(lowTextField, gridBagConstraints);
        
        toLabel.setText("through");
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = y;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0,0,0,2);
        add(toLabel, gridBagConstraints);
        
        highTextField.setText("0");
        highTextField.setPreferredSize(new Dimension(40,20));
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = y++;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0,0,0,2);
        add(highTextField, gridBagConstraints);
		
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new Insets(30,0,0,0);
		// The action button spans columns 0 and 1; Cancel starts at column 3, under the high
		// field.
		add(actionButton,gridBagConstraints);

		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = y++;
		gridBagConstraints.insets = new Insets(30,0,0,0);
		add(cancelButton,gridBagConstraints);
		
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y++;
		gridBagConstraints.gridwidth = 4;

		add(helpPanel,gridBagConstraints);
	}
	
	public void listenToButtons(ActionListener l){
		actionButton.addActionListener(l);
		cancelButton.addActionListener(l);
	}
	
	@Override
	protected void init() {
		initSansIcePanel();
		helpPanel = new HelpPanel();
		actionButton = new KeyResponseButton();
		// Cancel also fires on the Escape key.
		cancelButton = new KeyResponseButton(close, close, KeyEvent.VK_ESCAPE);
		lowTextField = new JTextField();
		highTextField = new JTextField();
		fromLabel = new JLabel();
		toLabel = new JLabel();
		// Only the low field is watched, so editing the high field alone does not trigger the
		// range check.
		lowTextField.addFocusListener(new RangeFocusListener());
	}

	@Override
	public void updateDeviceControls() {
	}

	public void populateRangePanel(int low, int high, SansButtonAction action) {
		lowTextField.setText(String.valueOf(low));
		highTextField.setText(String.valueOf(high));
		
		Integer keyStroke = action.getKeyStroke();
		String name = action.getName();
		// A key stroke of -1 means the action has no shortcut; otherwise the button is bound to it
		// under the action's name.
		if(keyStroke.intValue() != -1){
			actionButton.bindKey(name, keyStroke.intValue());
		}
		action.setRangePanel(this);
		actionButton.setText(name);
		// Removing every listener first stops the button from firing actions left over from
		// earlier uses of the shared dialog; RangeDialog adds its closing listener back after this
		// call.
		for(ActionListener l : actionButton.getActionListeners()){
			actionButton.removeActionListener(l);
		}
		actionButton.addActionListener(action);
		actionButton.requestFocusInWindow();
	}

	public void setLowRangeValue(int low){
		lowTextField.setText(String.valueOf(low));
	}
	/**
	 * Returns the raw text, which may be empty or non-numeric, so callers must parse it
	 * themselves.
	 */
	public String getLowRangeValue() {
		return lowTextField.getText();
	}
	
	public void setHighRangleValue(int high){
		highTextField.setText(String.valueOf(high));
	}
	public String getHighRangeValue() {
		return highTextField.getText();
	}

	
	public JTable getRunListTable(){
		return runListTable;
	}
	
	private class RangeFocusListener implements FocusListener{

		@Override
		public void focusGained(FocusEvent e) {
		}
		
		@Override
		public void focusLost(FocusEvent e) {
			String fromValue = lowTextField.getText(); 
			// Empty or non-numeric text in either field makes Integer.valueOf throw
			// NumberFormatException, and the range is then left as it is.
			int from;
			int to;
			try {
				from = Integer.valueOf(fromValue);
				to = Integer.valueOf(highTextField.getText());
			} catch (NumberFormatException ex) {
				return;
			}
			// When the low end exceeds the high end, the high field is raised to match: low 7 with
			// high 3 makes both 7.
			if(from > to){
				highTextField.setText(fromValue);
			}
		}
		
	}
	
	
	
}
