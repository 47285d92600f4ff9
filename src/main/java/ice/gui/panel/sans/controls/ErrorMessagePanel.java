/*
 * Red-bordered, scrolling, read-only text area that shows one error message at a time. Messages
 * come from three sources: SANS panel error events, server exceptions queued by device name or by
 * command id, and error message events. Each new message replaces the text instead of being added
 * to it. The listen and stopListening methods add and drop this panel's subscriptions to the
 * server exception queue, keyed by device name or command id.
 */
package ice.gui.panel.sans.controls;

import ice.clientAPI.IceServerException;
import ice.communication.messageHandlers.serverExceptions.IceServerExceptionQueue;
import ice.communication.messageHandlers.serverExceptions.ServerExceptionListener;
import ice.event.communication.ErrorMessageEvent;
import ice.event.communication.ErrorMessageListener;
import ice.gui.panel.sans.events.SansPanelErrorEvent;
import ice.gui.panel.sans.events.SansPanelErrorListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ErrorMessagePanel extends JPanel implements SansPanelErrorListener, ServerExceptionListener, ErrorMessageListener {

    private JTextArea errorLabel;

    private ArrayList<String> errors;

    public ErrorMessagePanel() {
        init();
        buildGUI();
    }

    private void init() {
        errorLabel = new JTextArea();
        // Line wrap is turned on because horizontal scrolling is disabled below, so long messages
        // wrap instead of being cut off.
        errorLabel.setLineWrap(true);
        errorLabel.setEditable(false);

        errors = new ArrayList<String>();
    }

    private void buildGUI() {
        setBorder(BorderFactory.createLineBorder(new Color(255, 102, 102)));

        JScrollPane scrollPane = new JScrollPane(errorLabel);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        setForeground(new Color(153, 153, 255));
        setLayout(new BorderLayout());

        errorLabel.setForeground(new Color(255, 0, 0));

        scrollPane.setPreferredSize(new Dimension(500, 60));

        add(scrollPane, BorderLayout.CENTER);
    }

    private void showErrors() {
        String errorMessage = "<html>";

        for (String message : errors) {
            errorMessage += message + "<br>";
        }

        errorMessage += "</html>";

    }

    public void setError(String text) {
        errorLabel.setText(text);
    }
    
    /**
     * Replaces the shown text exactly as setError does, so earlier messages are not kept.
     */
    public void appendError(String text) {
    	setError(text);
    }

    @Override
    public void errorOccured(SansPanelErrorEvent ipe) {
        Exception e = ipe.getException();
        setError(e.getMessage());
    }

    public void clearErrors() {
        setError("");
    }

    public void listenForDeviceErrors(String deviceName) {
        IceServerExceptionQueue.addListenerByDeviceName(this, deviceName);
    }

    public void stopListeningForDeviceErrors(String deviceName) {
        IceServerExceptionQueue.removeListenerByDeviceName(this, deviceName);
    }

    public void listenForCommandId(long commandId) {
        IceServerExceptionQueue.addListenerByCommandId(this, commandId);
    }
    
    public void stopListeningForCommandId(long commandId) {
    	IceServerExceptionQueue.removeListenerByCommandId(this, commandId);
    }

    /**
     * Only exceptions tied to a command, with a non-zero id, are shown. Before showing the
     * message, the panel unsubscribes from that id, so later exceptions for it need a new
     * listenForCommandId call. Exceptions with id 0 are ignored.
     */
    public void receiveServerException(IceServerException e) {
        long commandId = e.getCommandId();
        String localizedMessage = e.getLocalizedMessage();
        if (commandId != 0L) {
            IceServerExceptionQueue.removeListenerByCommandId(this, commandId);
            errorLabel.setText(localizedMessage);
        }
    }

    /**
     * Clears the area only while it still shows exactly this message, so a newer error is not
     * wiped by an older clear request.
     */
    public void clearErrors(String message) {
        String error = errorLabel.getText();
        if (error.equals(message)) {
            setError("");
        }
    }

	@Override
	public void actionPerformed(ErrorMessageEvent ee) {
		String message = ee.getMessage();
		setError(message);
	}
}
