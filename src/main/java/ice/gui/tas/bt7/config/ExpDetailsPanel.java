/*
 * Shows the controller's current Experiment as editable name, participants, details and comments
 * fields, plus read-only ID and data directory labels. Each field's Document is tracked in
 * fieldModified, and any edit flags that document, marks the panel modified and enables Apply.
 * Apply calls commitChanges, which queues one expt command on the SendQueueManager for each
 * flagged field. reload copies the experiment back into the fields and clears every flag, while
 * isCompleted and getCompletionErrorString decide whether the required fields are filled.
 */
package ice.gui.tas.bt7.config;

import ice.Controller;
import ice.communication.SendQueueManager;
import ice.data.Experiment;
import ice.event.communication.ExpChangeListener;
import ice.gui.core.config.BaseConfigPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * The panel for viewing experiment details and setting attributes.
 */
public class ExpDetailsPanel extends BaseConfigPanel implements
		ChangeListener, DocumentListener, ActionListener {

    private static Logger logger = Logger.getLogger("WidgetLogger.ConfigLogger");

	/**
	 * Shown by the ID label when the experiment has no ID; it is also the only text this class
	 * gives the data directory label.
	 */
	private static String naString = "N/A";

	private Experiment experiment;
	
	private JLabel expIDValueLabel;
	private JTextField expNameField;
	private JTextField participantsField;
	private JTextArea expDetailsTextArea;
	private JTextArea commentsTextArea;
	private JLabel dataDirValueLabel;
	private ArrayList<ExpChangeListener> listeners;
	
	/**
	 * Keyed by the Document of each editable field; true means that document changed since the
	 * last reload, so its value is sent on the next commit.
	 */
	private HashMap<Object, Boolean> fieldModified;
	
	private JButton applyBtn;
	
	private SendQueueManager sendManager;
	private Controller controller;
	
	/**
	 * The experiment and send manager are read once from the Controller singleton, and this panel
	 * keeps using those same instances.
	 */
	public ExpDetailsPanel(ExpConfigWindow realParent) {
		super(realParent);
		controller = Controller.getReference();
		experiment = controller.getExperiment();
		sendManager = controller.getSendManager();
		
		listeners = new ArrayList<ExpChangeListener>();
		
		fieldModified = new HashMap<Object, Boolean>(20);
		
		//initialize components
		expNameField = new JTextField();
		if (experiment.getName() != null)
			expNameField.setText(experiment.getName());
		participantsField = new JTextField();
		if (experiment.getParticipants() != null)
			participantsField.setText(experiment.getParticipants());
		expDetailsTextArea = new JTextArea(4, 10);
		if (experiment.getDetails() != null)
			expDetailsTextArea.setText(experiment.getDetails());
		commentsTextArea = new JTextArea(4, 10);
		if (experiment.getComments() != null)
			commentsTextArea.setText(experiment.getComments());
		if (experiment.getID() == null)
			expIDValueLabel = createLabel(naString);
		else
			expIDValueLabel = createLabel(experiment.getID());
		dataDirValueLabel = createLabel(naString);
		
		
		// buildGUI must run before reload, because reload disables applyBtn and buildGUI is what
		// creates it.
		buildGUI();
		
		reload();
		
		//track edits so the apply button can be enabled
		expNameField.getDocument().addDocumentListener(this);
		participantsField.getDocument().addDocumentListener(this);
		expDetailsTextArea.getDocument().addDocumentListener(this);
		commentsTextArea.getDocument().addDocumentListener(this);
		
		fieldModified.put(expNameField.getDocument(), false);
		fieldModified.put(participantsField.getDocument(), false);
		fieldModified.put(expDetailsTextArea.getDocument(), false);
		fieldModified.put(commentsTextArea.getDocument(), false);
	}

	/**
	 * Lays out two columns: labels in column 0, rows 0 to 5, and the matching value components in
	 * column 1, with Apply in row 6 spanning both columns.
	 */
	public void buildGUI() {
		setName("Experiment Details");
		
		setLayout(new GridBagLayout());
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 0;
		
		applyBtn = new JButton(new ApplyAction());
		applyBtn.setEnabled(false);
		
		JLabel expIDLabel = createLabel("Experiment ID:");
		JLabel expNameLabel = createLabel("Experiment Name:", true);
		JLabel participantsLabel = createLabel("Participants", true);
		JLabel expDetailsLabel = createLabel("Experiment Details:", true);
		JLabel commentsLabel = createLabel("Comments:");
		JLabel dataDirLabel = createLabel("Data Directory:");;
		
		// The label column gets no horizontal weight, so extra width goes to the value column,
		// which is set back to weightx 1 below.
		constraints.weightx = 0;
		
		add(expIDLabel, constraints);
		constraints.gridy += 1;
		
		add(expNameLabel, constraints);
		constraints.gridy += 1;
		
		add(participantsLabel, constraints);
		constraints.gridy += 1;
		
		add(expDetailsLabel, constraints);
		constraints.gridy += 1;
		
		add(commentsLabel, constraints);
		constraints.gridy += 1;
		
		add(dataDirLabel, constraints);
		
		constraints.fill = GridBagConstraints.CENTER;
		constraints.gridy += 1;
		constraints.gridwidth = 2;
		add(applyBtn, constraints);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.gridwidth = 1;
		
		constraints.gridy = 0;
		constraints.gridx += 1;
		constraints.weighty = 0;
		add(expIDValueLabel, constraints);
		constraints.gridy += 1;
		add(expNameField, constraints);
		constraints.gridy += 1;
		add(participantsField, constraints);
		constraints.gridy += 1;
		// Only the two text areas have vertical weight, so they share any extra height equally
		// while the single-line rows keep their size.
		constraints.weighty = 1;
		add(new JScrollPane(expDetailsTextArea, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), constraints);
		
		constraints.gridy += 1;
		constraints.weighty = 1;
		add(new JScrollPane(commentsTextArea, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), constraints);
		
		constraints.gridy += 1;
		constraints.weighty = 0;
		add(dataDirValueLabel, constraints);
		
	}

	/**
	 * Intercepts changes in the Experiment and processes them.
	 */
	public void stateChanged(ChangeEvent ce) {
		// Ignores change events from any source other than the experiment this panel was built
		// with.
		if (ce.getSource() != experiment)
			return;
		processIncomingChanges();
	}
	
	/**
	 * A null experiment value leaves the current field text as it is instead of clearing it.
	 */
	public void reload() {
		if (experiment.getName() != null)
			expNameField.setText(experiment.getName());
		if (experiment.getParticipants() != null)
			participantsField.setText(experiment.getParticipants());
		if (experiment.getDetails() != null)
			expDetailsTextArea.setText(experiment.getDetails());
		if (experiment.getComments() != null)
			commentsTextArea.setText(experiment.getComments());
		if (experiment.getID() != null)
			expIDValueLabel.setText(experiment.getID());
		else
			expIDValueLabel.setText(naString);
		
		// Flags are reset after the setText calls because, once listeners are attached, each
		// setText fires document events that set the flags, call setModified(true) and enable
		// Apply; these lines and the two after them undo all three.
		fieldModified.put(expNameField.getDocument(), false);
		fieldModified.put(participantsField.getDocument(), false);
		fieldModified.put(expDetailsTextArea.getDocument(), false);
		fieldModified.put(commentsTextArea.getDocument(), false);
		
		setModified(false);
		applyBtn.setEnabled(false);
	}
	
	/**
	 * Requires name, participants and details to be non-empty; comments may stay blank, and text
	 * made only of spaces still counts as filled.
	 */
	protected synchronized boolean isCompleted() {
		if (!expNameField.getText().equals("") 
				&& !participantsField.getText().equals("")
				&& !expDetailsTextArea.getText().equals(""))
			{
				return true;
			}
		return false;
	}

	/**
	 * Names the first blank required field in the same order isCompleted checks them, and returns
	 * an empty string when all three are filled.
	 */
	protected synchronized String getCompletionErrorString() {
		if (expNameField.getText().equals(""))
			return "The experiment name cannot be left blank.";
		else if (participantsField.getText().equals(""))
			return "The participants field cannot be left blank.";
		else if (expDetailsTextArea.getText().equals(""))
			return "The experiment details cannot be left blank.";
		return "";
	}

	/**
	 * Every tracked document is given a flag before any commit, so get does not return null here.
	 * Field text is wrapped in double quotes; for example, a modified name of Run 5 queues expt
	 * SetName "Run 5". The result is always true.
	 */
	protected synchronized boolean commitChanges(SendQueueManager sendManager) {
		// we only need to send the message when something has been
		// modified
		
		if (fieldModified.get(expNameField.getDocument())) {
			sendManager.addMessage("expt SetName \"" 
					+ expNameField.getText()+"\"");
		}
		
		if (fieldModified.get(participantsField.getDocument())) {
			sendManager.addMessage("expt SetParticipants \"" 
					+ participantsField.getText()+"\"");
		}
		
		if (fieldModified.get(expDetailsTextArea.getDocument())) {
			sendManager.addMessage("expt SetDetails \"" 
					+ expDetailsTextArea.getText()+"\"");
		}
		
		if (fieldModified.get(commentsTextArea.getDocument())) {
			sendManager.addMessage("expt SetComment \"" 
					+ commentsTextArea.getText()+"\"");
		}
		
		return true;
	}

	/**
	 * Untracked documents get no per-field flag, but any insertion still marks the panel modified
	 * and enables Apply.
	 */
	public void insertUpdate(DocumentEvent de) {
		if (fieldModified.containsKey(de.getDocument()))
			fieldModified.put(de.getDocument(), true);
		setModified(true);
		applyBtn.setEnabled(true);
	}

	/**
	 * Deletions are handled the same way as insertions, so clearing a field also counts as a
	 * change to send.
	 */
	public void removeUpdate(DocumentEvent de) {
		if (fieldModified.containsKey(de.getDocument()))
			fieldModified.put(de.getDocument(), true);
		setModified(true);
		applyBtn.setEnabled(true);
	}

	/**
	 * Attribute changes are treated like text edits.
	 */
	public void changedUpdate(DocumentEvent de) {
		if (fieldModified.containsKey(de.getDocument()))
			fieldModified.put(de.getDocument(), true);
		setModified(true);
		applyBtn.setEnabled(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
	
	private class ApplyAction extends AbstractAction {
		public ApplyAction() {
			putValue(Action.NAME, "Apply");
		}
		
		/**
		 * Does nothing unless the panel is marked modified. The modified state and the button are
		 * cleared before queuing, and the committing flag is reset only when commitChanges reports
		 * failure.
		 */
		public void actionPerformed(ActionEvent arg0) {
			if (getModified()) {

				setCommitting(true);
				setModified(false);
				applyBtn.setEnabled(false);
				if (!commitChanges(sendManager)) {
					setCommitting(false);
				}
			}
		}
	}
	
	
}
