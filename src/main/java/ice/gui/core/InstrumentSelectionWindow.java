/*
 * Startup window in which the user picks a server by name from a combo box before the application
 * connects. The names are the keys of the supplied map. OK, or Enter in the combo box, sends an
 * event carrying the matching Server to each listener registered through listenToOK. Cancel,
 * Escape or closing the frame ends the whole application. The caller shows the window with
 * createAndShowGUI, reports progress through connecting, connectionSuccessful and
 * connectionFailed, and removes the window with killWindow.
 */
package ice.gui.core;

import ice.IconManager;
import ice.data.Server;
import ice.event.InstrumentSelectionEvent;
import ice.event.InstrumentSelectionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Logger;

public class InstrumentSelectionWindow {

    public static Logger logger = Logger.getLogger("WidgetLogger");
    /**
     * Maps each displayed name to its Server, and getSelectedServer looks up the combo box
     * selection here.
     */
    private TreeMap<String, Server> serverMap;
    private JFrame frame;
    private JPanel parentPanel;
    private JComboBox instrumentList;
    private JButton okBtn;
    private JButton cancelBtn;
    private JLabel statusLabel;
    private String address;
    /**
     * Listeners are notified in the order they were added.
     */
    private ArrayList<InstrumentSelectionListener> instrumementSelectionListeners = new ArrayList<InstrumentSelectionListener>();

    public InstrumentSelectionWindow(TreeMap<String, Server> serverMap) {

        this.serverMap = serverMap;

        frame = new JFrame("JICE - Instrument Selector");
        setIcon();
        frame.setResizable(false);
        // Closing the frame exits the JVM, the same result as the Cancel action.
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        parentPanel = (JPanel) frame.getContentPane();
        parentPanel.setLayout(new BorderLayout());

        // ESC key brings up the CloseWindowAction
        parentPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "CloseWindow");
        parentPanel.getActionMap().put("CloseWindow", new CloseWindowAction());

        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints mainConstraints = new GridBagConstraints();
        mainConstraints.gridx = 0;
        mainConstraints.gridy = 0;
        mainConstraints.fill = GridBagConstraints.BOTH;


        JPanel descriptionPanel = new JPanel(new GridBagLayout());
        descriptionPanel.setBackground(Color.WHITE);
        GridBagConstraints descriptionConstraints = new GridBagConstraints();
        descriptionConstraints.gridx = 0;
        descriptionConstraints.gridy = 0;
        descriptionConstraints.insets = new Insets(5, 15, 20, 20);

        String labelContent = "<html>\n<h3>Select an Instrument</h3>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Please select the instrument you will be <br>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;running your experiment on.";

        JLabel label = new JLabel(labelContent);
        label.setFont(new Font("Arial", Font.PLAIN, 12));

        descriptionPanel.add(label, descriptionConstraints);

        // instrument panel
        JPanel instrumentPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

        label = new JLabel("<html><b>Instrument:</b> ");

        DefaultComboBoxModel model = new DefaultComboBoxModel();

        // TreeMap keys iterate in ascending order, so the list is sorted by name. The first added
        // entry becomes the initial selection, and an empty map leaves no selection.
        Iterator nameIterator = serverMap.keySet().iterator();

        while (nameIterator.hasNext()) {
            model.addElement(nameIterator.next());
        }//WHILE

        instrumentList = new JComboBox(model);
        // Enter triggers a connect only while the combo box itself has focus. The OK button uses
        // its own instance of the same action.
        instrumentList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Connect");
        instrumentList.getActionMap().put("Connect", new ConnectToInstrumentAction());

        instrumentPanel.add(label);
        instrumentPanel.add(instrumentList);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        okBtn = new JButton(new ConnectToInstrumentAction());
        cancelBtn = new JButton(new CloseWindowAction());

        buttonPanel.add(okBtn);
        buttonPanel.add(cancelBtn);

        mainPanel.add(descriptionPanel, mainConstraints);
        // Each gridy increment places the next panel on a new row: the description, then the
        // instrument chooser, then the buttons.
        mainConstraints.gridy++;
        mainPanel.add(instrumentPanel, mainConstraints);
        mainConstraints.gridy++;
        mainPanel.add(buttonPanel, mainConstraints);


        parentPanel.add(mainPanel, BorderLayout.CENTER);
        addStatusBar();
    }

    private void setIcon() {
        try {
            // A missing default icon shows up here as a NullPointerException and is logged, and
            // the window still opens without it.
            frame.setIconImage(IconManager.getIcon("default").getImage());
        } catch (NullPointerException npe) {
            logger.error("Unable to load default icon!  THIS SHOULDN'T HAPPEN!", npe);
        }//TRY-CATCH
    }

    public void addStatusBar() {

        //Create a status bar
        JPanel statusBar = new JPanel();
        statusBar.setLayout(new BorderLayout());
        // A single space gives the label a non-zero height, so the status bar keeps its size
        // before any message is set.
        statusLabel = new JLabel(" ");
        statusBar.add(statusLabel, BorderLayout.CENTER);
        statusBar.setBorder(new BevelBorder(BevelBorder.LOWERED));

        this.parentPanel.add(statusBar, BorderLayout.SOUTH);
    }

    public void createAndShowGUI() {
        // pack runs first because the centering below needs the frame's final size.
        frame.pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();


        // Centers the frame on the screen. With a 1920x1080 screen and a 400x300 frame, x = 960 -
        // 200 = 760 and y = 540 - 150 = 390.
        int x = new Double(screenSize.width / 2 - (frame.getSize().getWidth() / 2)).intValue();
        int y = new Double(screenSize.height / 2 - (frame.getSize().getHeight() / 2)).intValue();


        frame.setLocation(x, y);
        frame.setVisible(true);
    }

    /**
     * A listener receives the event only if it is registered before the user confirms a choice.
     */
    public void listenToOK(InstrumentSelectionListener isl) {
        instrumementSelectionListeners.add(isl);
    }

    public Server getSelectedServer() {
        // Returns null when the combo box has no selection, as with an empty map.
        return serverMap.get(instrumentList.getSelectedItem());
    }

    public void connectionSuccessful() {
        statusLabel.setText("Connected!");
    }

    public void connecting() {
        statusLabel.setText("Connecting...");
    }

    public void connectionFailed() {
        statusLabel.setText("Unable to connect to server.");
    }

    /**
     * Disposes the frame without exiting the JVM, unlike the Cancel action.
     */
    public void killWindow() {
        frame.dispose();
    }

    public void notifyISListeners() {
        // The size is read once, so a listener added during notification waits for the next round.
        // Each listener gets its own event with the selection re-read.
        // With no instrument in the list there is nothing to connect to.
        if (instrumentList.getSelectedItem() == null) return;
        int size = instrumementSelectionListeners.size();
        for (int i = 0; i < size; i++) {
            instrumementSelectionListeners.get(i).instrumentSelected(new InstrumentSelectionEvent(getSelectedServer()));
        }//FOR
    }

    private class EditServersAction extends AbstractAction {

        public EditServersAction() {
            putValue(NAME, "Add/Remove Servers...");
        }

        public void actionPerformed(ActionEvent ae) {
        }
    }

    private class ConnectToInstrumentAction extends AbstractAction {

        public ConnectToInstrumentAction() {
            putValue(NAME, "OK");
        }

        /**
         * Logs the current choice and notifies listeners. It does not close the window or change
         * the status text.
         */
        public void actionPerformed(ActionEvent ae) {
            logger.debug("instrument selected: " + InstrumentSelectionWindow.this.instrumentList.getSelectedItem());
            notifyISListeners();
        }
    }

    private class CloseWindowAction extends AbstractAction {

        public CloseWindowAction() {
            putValue(NAME, "Cancel");
        }

        /**
         * Disposes the frame and then ends the JVM with status 0.
         */
        public void actionPerformed(ActionEvent ae) {
            logger.debug("Cancelled.  Closing.");
            InstrumentSelectionWindow.this.killWindow();
            System.exit(0);
        }
    }
} // END CLASS DEF
