package ice.gui.tas.bt7.scan;

import ice.Controller;
import ice.communication.CommunicationManager;
import ice.event.communication.ClientMessageEvent;
import ice.event.communication.ClientMessageListener;
import ice.gui.core.IceDialog;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * 
 *         <p>
 * 		   This class was created to display the results a dry run scan.
 * 		   (Basically just reports angles that the sample stage would have to achieve in order to perform a scan).
 * 
 */
public class DryRunScanWindow extends IceDialog implements ClientMessageListener, ComponentListener {

	private JButton closeBtn;

	private Object[] options;

	private JTextArea results;

	private JDialog dryRunDialog;

	private JScrollPane dryRunScrollPane;

	// Data we parse out of a dry run scan.
	private String data;

	// X Y coordinates
	// Width height
	// used to position and size the window.
	private int locX, locY, width, height;

	// Singleton class
	private static DryRunScanWindow dryRunWindow;

	private Controller controller;

	/**
	 * 
	 * Creates a new instance of the DryRunScanWindow
	 * 
	 */
	private DryRunScanWindow() {

		initComponents();
	}

	/**
	 * This is a singleton class, this method returns the running instance of
	 * the class.
	 * 
	 * @return the single DryRunScanWindow instance
	 */
	public static DryRunScanWindow getInstance() {

		if (dryRunWindow == null) {
			dryRunWindow = new DryRunScanWindow();
		}
		return dryRunWindow;
	}

	/**
	 * Initializes the dialog window and places the close button on it.
	 * Initializes the display fields where the dry run scan results are to be
	 * placed. Also adds appropriate event listeners to the window.
	 * 
	 */
	private void initComponents() {

		locX = 0;
		locY = 0;
		width = 0;
		height = 0;

		//Dialog close button
		closeBtn = new JButton("Close");
		//We add the close button into this array so that we can create an
		// JOptionPane that comprises of
		// the results text field and the close button. A JOption pane allows use
		// to place
		// buttons on the dialog.
		options = new Object[1];
		options[0] = closeBtn;

		//Text area where the results will be placed
		results = new JTextArea();
		results.setEditable(false);
		results.setBackground(Color.white);

		dryRunDialog = new JDialog();
		dryRunDialog.setTitle("Dry Run");
		dryRunDialog.setModal(false);
		// We do not want the window to close when the user presses the close
		// box of the window.
		dryRunDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Add to the dialog window the ability to detect when it is moved or
		// resized so that
		// we can store the location and size. This allows us to place it in the
		//proper location
		// when the dry run scan results are displayed again.
		dryRunDialog.addComponentListener(this);

		//the scrollable pane containing the results text area
		dryRunScrollPane = new JScrollPane(results, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		dryRunScrollPane.setPreferredSize(new Dimension(300, 300));
		dryRunScrollPane.setMinimumSize(new Dimension(20, 20));

		// The options array holds closeBtn itself, so the option pane shows that button instead of
		// its own default OK button.
		JOptionPane optionPane = new JOptionPane(dryRunScrollPane, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options);

		// The option pane becomes the whole content of dryRunDialog; this IceDialog is not where
		// the results appear.
		dryRunDialog.setContentPane(optionPane);

		// Add a listener to the close button so that we can close the window
		// when the close button is
		// pressed.
		closeBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				// Dispose rather than only hide; showDryRunScanResults makes the same dialog
				// visible again later, with its components and listeners still in place.
				dryRunDialog.dispose();
			}
		});

		// We initialize the data with a not applicable string so that if the
		// window is opened
		// before a scan is taken for the first time the user is not over burdened
		// with error messages.
		data = "N/A";

		controller = Controller.getReference();
		CommunicationManager comManager = controller.getCommMgr();

		// Adds a listener to the communication manager so that when we receive
		// a message from the server we can obtain the results of the scan.
		try {
			// From here on, every server message reaches actionPerformed for as long as the single
			// instance lives, even while the dialog is closed.
			comManager.addClientListener(this);
		}
		catch (ICEListenerListExceptionBase e) {
			Logger.getLogger("ErrorLogger").error("DryRunScanWindow.initComponents " + e);
		}
	}

	/**
	 * This method allows us to set the display with the result that most
	 * recently came in from the dry run scan. We want to encapsulate the code
	 * used to display the results into a separate method so that it can be
	 * called out side of this class.
	 * 
	 */
	public void showDryRunScanResults() {

		//Make sure the text area is empty
		results.setText("");
		//Append the data that the latest scan results provided to us
		results.append(data);

		//Update results.
		dryRunDialog.pack();

		//if the window has been moved or not, if it hasn't move
		// it relative to the parent window, otherwise move it where
		//last the user moved it.
		if (locX == 0) {
			// An x of 0 counts as "never moved", so a window the user left at the left screen edge
			// is centred again. Centring uses this dialog's parent, because dryRunDialog is
			// created without an owner.
			dryRunDialog.setLocationRelativeTo(getParent());
		}
		else {
			dryRunDialog.setLocation(locX, locY);
		}

		//Similarly we check if the user has resized the window at least once
		// during this session. if the user
		// has re-size the dialog then we use the size that they re-sized it to.
		//if not, the dialog is displayed in its natural (packed) size.
		if (width != 0) {
			// Width 0 means no resize has been recorded; in that case the packed size from above
			// is kept.
			dryRunDialog.setSize(width, height);
		}

		dryRunDialog.setVisible(true);
		// We place the window in front of other windows just in case it is
		// hiding behind when it opened.
		dryRunDialog.toFront();

	}

	/**
	 * This is the method in the class that gets notified when the server sends
	 * us a message. We check if that message was a result of a dry run scan and
	 * if it wasn't we discard it.
	 * 
	 */
	public void actionPerformed(ClientMessageEvent ce) {
		//we obtain the data from the message
		String message = ce.getData();

		// The message must have at least one character that is not a colon, or nextToken throws.
		// The first token is the text before the first colon, so "Dry run scan: ..." matches
		// regardless of case.
		StringTokenizer tokenizer = new StringTokenizer(message, ":");

		String firstToken = tokenizer.nextToken();

		//if the message was indeed a dry run scan result message we display it
		if (firstToken.equalsIgnoreCase("Dry run scan")) {
			// The whole message is kept, prefix included, and it replaces any earlier result;
			// other messages leave data unchanged.
			data = message;

			results.setText("");
			results.append(data);

			showDryRunScanResults();
		}

	}

	public void componentHidden(ComponentEvent arg0) {

	}

	public void componentMoved(ComponentEvent ce) {

		// Stores screen coordinates of the last move so the next showing reopens the dialog at the
		// same spot.
		locX = ce.getComponent().getX();
		locY = ce.getComponent().getY();

	}

	public void componentResized(ComponentEvent ce) {
		// Height is stored together with width, but only width is tested to decide whether the
		// stored size is used.
		width = ce.getComponent().getWidth();
		height = ce.getComponent().getHeight();

	}

	public void componentShown(ComponentEvent arg0) {

	}

}
