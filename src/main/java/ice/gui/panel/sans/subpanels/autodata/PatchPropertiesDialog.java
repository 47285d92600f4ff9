package ice.gui.panel.sans.subpanels.autodata;

import ice.IcePanelManager;
import ice.event.IceClientErrorEvent;
import ice.exceptions.IcePanelException;
import ice.gui.core.IceDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.JFrame;

/**
 * One shared modal dialog that edits the properties of a range of run buffers. It is kept after
 * dispose and reused by the next call.
 */
public class PatchPropertiesDialog extends IceDialog {

	private static final long serialVersionUID = 1L;

	private static PatchPropertiesDialog instance;

	private PatchPropertiesPanel controlPanel;

	private PatchPropertiesDialog(Frame parent) throws HeadlessException, IcePanelException {
		super(parent);
		init();
	}

	private void init() throws IcePanelException {
		setLayout(new BorderLayout());
		setModal(true);
		controlPanel = new PatchPropertiesPanel();
		add(controlPanel, BorderLayout.CENTER);
		pack();
	}

	/**
	 * If creation fails, the instance stays null and null is returned, so the next call tries
	 * again. Only the panel exception is passed to the client error listeners.
	 */
	public static PatchPropertiesDialog getInstance(JFrame parent, String low, String high) {
		if (instance == null) {
			try {
				instance = new PatchPropertiesDialog(parent);
			} catch (HeadlessException e) {
				e.printStackTrace();
			} catch (IcePanelException e) {
				IceClientErrorEvent event = new IceClientErrorEvent(parent, e);
				IcePanelManager panelManager = IcePanelManager.getReference();
				panelManager.notifyIceClientErrorListeners(event);
			}
		}
		if (instance != null) {
			instance.controlPanel.setBufferRange(low, high);
			instance.centerOnParent();
			// The dialog is modal, so this blocks until the dialog is closed.
			instance.setVisible(true);
		}
		return instance;
	}

	/**
	 * @return the shared dialog, or null if it was never created
	 */
	public static PatchPropertiesDialog getInstance() {
		return instance;
	}
}
