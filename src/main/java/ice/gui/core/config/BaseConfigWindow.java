package ice.gui.core.config;

import ice.Controller;
import ice.communication.SendQueueManager;
import ice.event.CloseRequestEvent;
import ice.event.CloseRequestListener;
import ice.event.ModifyEvent;
import ice.event.ModifyListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Dialog that shows the config panels as tabs. OK commits the modified panels in list order and
 * then hides the window; Cancel hides it without committing.
 */
public class BaseConfigWindow extends JDialog implements ModifyListener,
		CloseRequestListener {

	protected static Logger logger = Logger.getLogger("WidgetLogger.ConfigLogger");
	private Controller controller;
	protected SendQueueManager sendManager;
	protected JTabbedPane tabbedPane;
	protected ArrayList<BaseConfigPanel> children;
	protected JButton okBtn;
	private JButton cancelBtn;
	boolean isInitComplete;
	/**
	 * Starts true so the first WINDOW_ACTIVATED runs the reload branch.
	 */
	boolean isClosed = true;

	// constructs the base gui
	public BaseConfigWindow(JFrame owner) {
		super(owner, "Experiment Configuration");

		controller = Controller.getReference();
		sendManager = controller.getSendManager();

		// Title-bar closing is handled in processWindowEvent, which closes only once
		// isInitComplete is set.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setName("Experiment Configuration");

		children = new ArrayList<BaseConfigPanel>();
		isInitComplete = false;
	}

	/**
	 * cancelBtn is created in buildGUI, so this must run after buildGUI.
	 */
	protected void setInitComplete(boolean input) {
		isInitComplete = input;
		if (input) {
			cancelBtn.setEnabled(true);
		} else {
			cancelBtn.setEnabled(false);
		}
	}

	/**
	 * Panels must be in children before this runs; later additions get no tab. Tabs follow the
	 * list order, so a children index equals a tab index.
	 */
	protected void buildGUI() {
		tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

		for (BaseConfigPanel baseConfigPanel : children) {
			tabbedPane.addTab(baseConfigPanel.getName(), baseConfigPanel);
		}

		add(tabbedPane, BorderLayout.CENTER);

		okBtn = new JButton(new OKAction());
		cancelBtn = new JButton(new CancelAction());
		JPanel btnPanel = createBtnPanel(okBtn, cancelBtn);

		// Set the border of the existing components.
		btnPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JLabel reqLblTxt = new JLabel("Red indicates a required field");
		reqLblTxt.setForeground(new Color(200, 0, 0));
		reqLblTxt.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel south = new JPanel();
		south.setLayout(new BorderLayout());

		south.add(reqLblTxt, BorderLayout.WEST);
		south.add(btnPanel, BorderLayout.EAST);

		add(south, BorderLayout.PAGE_END);

		pack();

		// sum of the tab widths; the result is not used.
		int maxWidth = 0;
		int tabCount = tabbedPane.getTabCount();
		for (int i = 0; i < tabCount; i++) {
			Rectangle rect = tabbedPane.getBoundsAt(i);
			maxWidth += rect.width;
		}

		// Fixed at the packed size, so the layout is final for the contents present now.
		setResizable(false);
	}

	public JPanel createBtnPanel(JButton okBtn, JButton cancelBtn) {
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.LINE_AXIS));
		btnPanel.add(Box.createHorizontalGlue());
		btnPanel.add(okBtn);
		btnPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		btnPanel.add(cancelBtn);
		return btnPanel;
	}

	@Override
	public synchronized void stateModified(ModifyEvent me) {
		// Matches by identity against tab components, so only panels added directly as tabs get
		// their title updated.
		Object src = me.getSource();

		// the event may come from something other than a JPanel;
		// such events are ignored.
		if ( !(src instanceof JPanel) ) {
			return;
		}
		
		JPanel source = (JPanel) src;
		
		int tabCount = tabbedPane.getTabCount();

		for (int i = 0; i < tabCount; i++) {
			try {
				if (source == tabbedPane.getComponentAt(i)) {
					boolean isModified = me.isModified();
					if (isModified) {
						// The title is rebuilt from getName, so the "*" mark never stacks.
						tabbedPane.setTitleAt(i, source.getName() + "*");
					} else {
						tabbedPane.setTitleAt(i, source.getName());
					}
				}
			} catch (ClassCastException cce) {
				logger.error("Object was no JScroll pane.  Ignoring.", cce);
			}
		}
	}

	// call this to display a notice that the user has incomplete options
	// in a tab
	public void loadErrorDialog(String errMsg) {
		JButton okBtn = new JButton("OK");
		JOptionPane optPane = new JOptionPane( errMsg, 
				JOptionPane.ERROR_MESSAGE,
				JOptionPane.YES_NO_OPTION,
				(Icon) UIManager.get("OptionPane.errorIcon"),
				new Object[] { okBtn });

		// Modal, so setVisible below blocks until OK or the close box disposes it.
		final JDialog dialog = new JDialog(this, "Incomplete or Invalid Configuration", true);

		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dialog.dispose();
			}
		});

		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setContentPane(optPane);
		dialog.pack();

		Point location = getLocation();
		Dimension sizeParent = getSize();
		Dimension sizeDialog = dialog.getSize();

		// Centres on this window: parent at (100,50) sized 600x400 with a 200x100 dialog gives
		// x=100+300-100=300, y=50+200-50=200.
		int x = location.x + sizeParent.width / 2 - sizeDialog.width / 2;
		int y = location.y + sizeParent.height / 2 - sizeDialog.height / 2;

		dialog.setLocation(x, y);
		dialog.setVisible(true);
	}

	protected int findFirstIncompleteChildIndex() {
		for (int i = 0; i < children.size(); i++) {
			BaseConfigPanel child = children.get(i);
			if (!child.isCompleted()) {
				return i;
			}
		}

		// all children complete
		return -1;
	}

	// OKAction and CancelAction are the listeners
	// for the buttons "OK" and "Cancel"
	protected class OKAction extends AbstractAction {
		public OKAction() {
			putValue(Action.NAME, "OK");
		}

		public void actionPerformed(ActionEvent ae) {
			// if the exp is configured, we can close the window
			int firstIncomplete = findFirstIncompleteChildIndex();
			if (firstIncomplete == -1) {
				if (commitChildrenChanges()) {
					// we only want to close the window after
					// the changes to all the children panel have
					// been successfully commited.
					requestClose(new CloseRequestEvent(this));
				}
			} else {
				// A children index is usable as a tab index because buildGUI added the tabs in
				// list order.
				tabbedPane.setSelectedIndex(firstIncomplete);
				loadErrorDialog((children.get(firstIncomplete)).getCompletionErrorString());
			}
		}
	}

	private boolean commitChildrenChanges() {
		// loop through each of the children.
		for (BaseConfigPanel child : children) {
			// if there are changes to commit then do.
			// notice we also have to unset 'isCommitting'.
			if (child.getModified()) {
				// Committing is set before the save, so processIncomingChanges triggered by this
				// save reloads without prompting. On success the flag stays true until the next
				// activation resets it.
				child.setCommitting(true);
				child.setModified(false);

				// if one of the children failed during a commit
				// then we return false.
				if (!child.commitChanges(sendManager)) {
					child.setCommitting(false);
					child.setModified(true);
					return false;
				}

			}	
		}
		// if all the changes prevailed then we return true
		return true;
	}

	protected class CancelAction extends AbstractAction {
		public CancelAction() {
			putValue(Action.NAME, "Cancel");
		}

		public void actionPerformed(ActionEvent ae) {
			requestClose(new CloseRequestEvent(this));
		}
	}

	@Override
	public void requestClose(CloseRequestEvent cre) {
		// discard any pending changes of the children.
		for (BaseConfigPanel baseConfigPanel : children) {
			// Clearing the flags removes the "*" marks; the next activation reloads the fields.
			baseConfigPanel.setModified(false);
		}

		isClosed = true;
		setVisible(false);
	}

	/**
	 * sets the variable isClosed to <b>true</b> when the config window is
	 * closed
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Reloads only on the first activation after the window was closed or hidden by
		// requestClose, not on every regain of focus. Activation and closed events are not passed
		// to super.
		if (e.getID() == WindowEvent.WINDOW_ACTIVATED && isClosed) {

			isClosed = false;

			// Completeness at activation decides whether Cancel and the close box work.
			if (findFirstIncompleteChildIndex() == -1) {
				setInitComplete(true);
			} else {
				setInitComplete(false);
			}

			//-------------------------------------------------------------
			//  reload every child when the window is activated after
			//  having been closed. Change requests arriving meanwhile
			//  are put on the event queue and wait for this to finish.
			//--------------------------------------------------------------
			for (BaseConfigPanel baseConfigPanel : children) {
				baseConfigPanel.reload();
				// this has to happen within the loop
				// to make sure these changes happen before
				// the event is dispatched
				baseConfigPanel.setCommitting(false);
			}
		} else if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			// We allow window closing but only if the user has configured
			// the window
			if (isInitComplete) {
				requestClose(new CloseRequestEvent(this));
				// re-dispatch the window closing event after the config
				// window has finished its work, so that other listeners
				// of this window receive it too.
				super.processWindowEvent(e);
			}
		} else if (e.getID() == WindowEvent.WINDOW_CLOSED) {
			isClosed = true;
		}
	}
}
