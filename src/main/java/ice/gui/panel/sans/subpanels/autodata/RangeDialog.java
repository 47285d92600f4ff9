/*
 * Shows one shared modal dialog, wrapping a RangePanel, that asks for a range of runs before a
 * given action is carried out. getInstance builds it on first use, seeds the range from the
 * table's selected rows, wires the action into the panel, then blocks until either panel button
 * hides the dialog.
 */
package ice.gui.panel.sans.subpanels.autodata;

import ice.exceptions.IcePanelException;
import ice.gui.core.IceDialog;
import ice.gui.panel.sans.actions.SansButtonAction;
import ice.swing.buttons.KeyResponseButton;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JTable;

public class RangeDialog extends IceDialog implements ActionListener{

	private static RangeDialog instance;

	private static final long serialVersionUID = 1L;
	private static final String TITLE_KEY = "Run Properties";
	
	private RangePanel rangePanel;
	
	protected JTable runTableList;

	private RangeDialog(Frame parent, JTable table) throws HeadlessException, IcePanelException {
		super(parent);
		init(table);
	}
	

	private void init(JTable table) throws IcePanelException{
		runTableList = table;
		setLayout(new BorderLayout());
		rangePanel = new RangePanel(this, table);
		
		add(rangePanel, BorderLayout.CENTER);
		pack();
		setResizable(false);
		
	}
	
	/**
	 * Table rows are zero-based while run numbers start at 1: selecting rows 2 through 5 gives
	 * runs 3 through 6, and with nothing selected both ends are 1.
	 */
	private void populateRangePanel(JTable table, SansButtonAction action){
		int[] selection = table.getSelectedRows();
		int low = 0;
		int high = 0;
		if(selection.length>0){
			low = selection[0];
			high = selection[selection.length-1];
		}
		rangePanel.populateRangePanel(low+1, high+1, action);
		setTitle(action.getName());
	}
	
	public static RangeDialog getInstance(JFrame parent, JTable table , SansButtonAction action){
		if(instance == null){
			try {
				instance = new RangeDialog(parent, table);
			} catch (HeadlessException e) {
				e.printStackTrace();
			} catch (IcePanelException e) {
				e.printStackTrace();
			}
			// Construction failed and was only printed, so callers must cope with a null result.
			if(instance == null){
				return null;
			}
			instance.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			instance.centerOnParent();
		}
		instance.populateRangePanel(table,action);
		instance.rangePanel.listenToButtons(instance);
		
		instance.setModal(true);
		// Being modal, this call blocks until actionPerformed hides the dialog; focus then returns
		// to the run table.
		instance.setVisible(true);
		instance.runTableList.grabFocus();
		return instance;
	}
	
	public static RangeDialog getInstance(){
		return instance;
	}


	public RangePanel getRangePanel() {
		return rangePanel;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Both the action and Cancel buttons are KeyResponseButtons, so either one closes the
		// dialog.
		if(source instanceof KeyResponseButton){
			setVisible(false);
		}
	}
}
