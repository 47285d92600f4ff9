/*
 * Keeps one shared modal dialog that shows a RunPropertiesPanel filled from a SansScan.
 * getInstance creates it on first use, passing an IcePanelException to the panel manager's error
 * listeners, then fills and shows it. loadPrevScan and loadNextScan refill the same panel with the
 * neighbouring scan taken from the run table.
 */
package ice.gui.panel.sans.subpanels.autodata;

import ice.IcePanelManager;
import ice.event.IceClientErrorEvent;
import ice.exceptions.IcePanelException;
import ice.gui.core.IceDialog;
import ice.gui.panel.sans.data.SansScan;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.JFrame;

public class RunPropertiesDialog extends IceDialog {

	private static final long serialVersionUID = 1L;
	private static final String TITLE_KEY = "Run Properties";
	
	private static RunPropertiesDialog instance;

	private RunPropertiesPanel controlPanel;

	private RunListTable tableControl;
	

	private RunPropertiesDialog(Frame parent, RunListTable control) throws HeadlessException, IcePanelException {
		super(parent);
		init(control);
	}
	

	/**
	 * @throws IcePanelException
	 */
	private void init(RunListTable control) throws IcePanelException{
		setLayout(new BorderLayout());
		setModal(true);
		controlPanel = new RunPropertiesPanel();
		add(controlPanel,BorderLayout.CENTER);
		tableControl = control;
		pack();
	}
	
	private void populateFields(SansScan scan){
		controlPanel.populateFields(scan);
	}


	
	public static RunPropertiesDialog getInstance(JFrame parent,SansScan scan, RunListTable tableControl){
		if(instance == null){
			try {
				// The table is captured only on first creation; later calls reuse it even when a
				// different table is passed.
				instance = new RunPropertiesDialog(parent,
						tableControl);
			} catch (HeadlessException e) {
				e.printStackTrace();
			} catch (IcePanelException e) {
				IceClientErrorEvent event = new IceClientErrorEvent(parent, e);
				IcePanelManager panelManager = IcePanelManager.getReference();
				panelManager.notifyIceClientErrorListeners(event);
			}
		}
		if(instance!=null){
			instance.centerOnParent();
			instance.populateFields(scan);
			// The dialog is modal, so this call blocks until it is closed.
			instance.setVisible(true);
		}
		return instance;
	}
	
	public static RunPropertiesDialog getInstance(){
		return instance;
	}


	public void loadPrevScan(int selBuffer) {
		SansScan prevScan = tableControl.getPrevScan(selBuffer);
		// instance is the only RunPropertiesDialog ever built, since the constructor is private
		// and called only from getInstance.
		instance.populateFields(prevScan);
	}
	
	public void loadNextScan(int selBuffer) {
		SansScan nextScan = tableControl.getNextScan(selBuffer);
		instance.populateFields(nextScan);
	}
}
