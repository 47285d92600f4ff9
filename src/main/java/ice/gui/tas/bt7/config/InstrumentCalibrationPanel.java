/*
 * Builds a configuration panel holding a single titled Find Lambda group with a Find Lambda button
 * and a results text area. It has nothing to validate or send: it always reports complete, its
 * commit queues no messages and returns true, and reload leaves the components unchanged.
 */
package ice.gui.tas.bt7.config;

import ice.communication.SendQueueManager;
import ice.gui.core.config.BaseConfigPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

public class InstrumentCalibrationPanel extends BaseConfigPanel {

    private static Logger logger;

    private JButton findLambdaBtn;
    private JTextArea resultsTextArea;

    /**
     * The button and text area are created before buildGUI, which places them through
     * createLambdaPanel.
     */
    public InstrumentCalibrationPanel(final ExpConfigWindow realParent) {
        super(realParent);
        logger = Logger.getLogger("WidgetLogger.ConfigLogger");
        findLambdaBtn = new JButton("Find Lambda");
        resultsTextArea = new JTextArea(4, 10);
        buildGUI();
    }

    public void buildGUI() {
        setName("Instrument Calibration");

        setLayout(new GridBagLayout());

        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1;
        constraints.weightx = 1;

        add(createLambdaPanel(), constraints);

    }

    @Override
    public void reload() {
    }

    /**
     * Lays the group out in one row of four cells: button, spacer, results label and results area.
     * The spacer and the area both have weightx 1, so extra width is split evenly between them;
     * for example, 200 spare pixels give each 100, while the button and label keep their preferred
     * size.
     */
    public JPanel createLambdaPanel() {
        final JLabel resultsLabel = createLabel("Results:");
        final JLabel spacerLabel = new JLabel("");

        final JPanel lambdaPanel = new JPanel(new GridBagLayout());
        lambdaPanel.setBorder(BorderFactory.createTitledBorder("Find Lambda"));

        final GridBagConstraints lambdaConstraints = new GridBagConstraints();
        lambdaConstraints.gridx = 0;
        lambdaConstraints.gridy = 0;
        lambdaConstraints.insets = new Insets(5, 5, 5, 5);
        // With fill NONE the button and label would otherwise be centred in their cells; this
        // anchor pins them to the top-left corner.
        lambdaConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        lambdaConstraints.weightx = 0;
        lambdaConstraints.weighty = 0;
        lambdaConstraints.fill = GridBagConstraints.NONE;
        lambdaPanel.add(findLambdaBtn, lambdaConstraints);

        lambdaConstraints.gridx++;
        lambdaConstraints.fill = GridBagConstraints.BOTH;
        lambdaConstraints.weightx = 1;
        lambdaConstraints.weighty = 1;
        lambdaPanel.add(spacerLabel, lambdaConstraints);

        lambdaConstraints.gridx++;
        lambdaConstraints.fill = GridBagConstraints.NONE;
        lambdaConstraints.weightx = 0;
        lambdaConstraints.weighty = 0;
        lambdaPanel.add(resultsLabel, lambdaConstraints);

        lambdaConstraints.gridx++;
        lambdaConstraints.weightx = 1;
        lambdaConstraints.weighty = 1;
        lambdaConstraints.fill = GridBagConstraints.BOTH;
        lambdaPanel.add(resultsTextArea, lambdaConstraints);

        return lambdaPanel;
    }

    @Override
    protected boolean isCompleted() {
        return true;
    }

    @Override
    protected String getCompletionErrorString() {
        return "";
    }

    @Override
    protected boolean commitChanges(final SendQueueManager sendManager) {
        return true;
    }

}
