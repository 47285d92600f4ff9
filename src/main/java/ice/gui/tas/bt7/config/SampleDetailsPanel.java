/*
 * A configuration panel that shows a sample's description, six lattice constants and two rows of
 * three crystal indices as editable fields, filled from the Sample given to the constructor. The
 * constructor creates the fields, lays them out with buildGUI and fills them with reload, and only
 * then attaches itself as document listener, so each later edit marks the panel modified. Change
 * events whose source is that same sample are handed to processIncomingChanges. isCompleted and
 * getCompletionErrorString both judge completion by whether any of the twelve numeric fields is
 * empty, and commitChanges sends nothing and reports success.
 */
package ice.gui.tas.bt7.config;

import ice.communication.SendQueueManager;
import ice.data.Sample;
import ice.gui.core.config.BaseConfigPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * The SampleDetailsPanel contains semi-static info about the sample
 * being used in the experiment.
 */

public class SampleDetailsPanel
    extends BaseConfigPanel
    implements ChangeListener, DocumentListener {

    /**
     * Shared by all instances; reload writes a debug line on each refresh and logs each
     * NumberFormatException it swallows.
     */
    private static Logger logger = Logger.getLogger("WidgetLogger.ConfigLogger");

    /**
     * Source of every value reload copies into the fields; stateChanged compares event sources to
     * this exact reference.
     */
    private Sample sample;
    private JTextArea sampleDescTextArea;

    /**
     * Lattice constant fields, parsed and shown with the default locale's number format.
     */
    private JFormattedTextField aField;
    private JFormattedTextField bField;
    private JFormattedTextField cField;
    private JFormattedTextField alphaField;
    private JFormattedTextField betaField;
    private JFormattedTextField gammaField;

    /**
     * Crystal index fields, laid out as two rows of h, k, l in createHKLPanel.
     */
    private JFormattedTextField h1Field;
    private JFormattedTextField k1Field;
    private JFormattedTextField l1Field;
    private JFormattedTextField h2Field;
    private JFormattedTextField k2Field;
    private JFormattedTextField l2Field;

    /**
     * @param realParent The ExpConfigWindow that houses this panel
     * @param sample The sample object that this panel gets its data from
     */
    public SampleDetailsPanel (ExpConfigWindow realParent, Sample sample) {
        super(realParent);
        this.sample = sample;

        sampleDescTextArea = new JTextArea(10, 10);
        // String.valueOf makes a null description appear as the text "null" here; reload replaces
        // this text straight away from the sample.
        sampleDescTextArea.setText(String.valueOf(sample.getDescription()));

        aField = new JFormattedTextField(NumberFormat.getNumberInstance());
        // COMMIT_OR_REVERT is also the Swing default, so all twelve fields act alike on focus
        // loss: parseable text is committed, anything else reverts to the last committed value.
        aField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        bField = new JFormattedTextField(NumberFormat.getNumberInstance());
        cField = new JFormattedTextField(NumberFormat.getNumberInstance());
        alphaField = new JFormattedTextField(NumberFormat.getNumberInstance());
        betaField = new JFormattedTextField(NumberFormat.getNumberInstance());
        gammaField = new JFormattedTextField(NumberFormat.getNumberInstance());

        h1Field = new JFormattedTextField(NumberFormat.getNumberInstance());
        k1Field = new JFormattedTextField(NumberFormat.getNumberInstance());
        l1Field = new JFormattedTextField(NumberFormat.getNumberInstance());
        h2Field = new JFormattedTextField(NumberFormat.getNumberInstance());
        k2Field = new JFormattedTextField(NumberFormat.getNumberInstance());
        l2Field = new JFormattedTextField(NumberFormat.getNumberInstance());

        // Layout must exist before reload fills the fields, and reload runs before the listeners
        // below are added so loading the initial values does not count as a user edit.
        buildGUI();
        reload();

        // Every field and the description area report to the same three DocumentListener methods,
        // which only set the modified flag.
        sampleDescTextArea.getDocument().addDocumentListener(this);
        aField.getDocument().addDocumentListener(this);
        bField.getDocument().addDocumentListener(this);
        cField.getDocument().addDocumentListener(this);
        alphaField.getDocument().addDocumentListener(this);
        betaField.getDocument().addDocumentListener(this);
        gammaField.getDocument().addDocumentListener(this);
        h1Field.getDocument().addDocumentListener(this);
        k1Field.getDocument().addDocumentListener(this);
        l1Field.getDocument().addDocumentListener(this);
        h2Field.getDocument().addDocumentListener(this);
        k2Field.getDocument().addDocumentListener(this);
        l2Field.getDocument().addDocumentListener(this);
    }

    /**
     * All GUI elements are hooked up here.
     */
    public void buildGUI () {
        setName("Sample Details");
        setLayout(new GridBagLayout());

        // One constraints object is reused and changed between add calls; GridBagLayout copies the
        // constraints on each add, so later changes do not affect components already added.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        JLabel sampleDescLabel = createLabel("Sample Description:");
        JPanel latticePanel = createLatticePanel();
        JPanel hklPanel = createHKLPanel();

        // add sample description components
        constraints.weightx = 0.0;
        // Zero weight keeps the label at its preferred width so any extra horizontal space goes to
        // the description area in column 1.
        constraints.weighty = 0.0;
        add(sampleDescLabel, constraints);
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.gridx++;
        add(sampleDescTextArea, constraints);

        // add lattice constants panel
        constraints.weighty = 0.0;
        // From here the panels start at column 0 and span both columns, under the label and the
        // text area together.
        constraints.gridwidth = 2;
        constraints.gridx--;
        constraints.gridy++;
        add(latticePanel, constraints);

        // add hkl indices panel
        constraints.gridy++;
        add(hklPanel, constraints);

        // add an empty label to take up all extra space at the bottom
        constraints.gridy++;
        // Only this last, empty row takes extra height, so spare vertical space collects at the
        // bottom instead of stretching the description or the two panels.
        constraints.weighty = 1.0;
        add(new JLabel(""), constraints);
    }

    /**
     * Builds a grid with the labels in column 0 and three fields in columns 1 to 3: row 0 holds a,
     * b, c and row 1 holds alpha, beta, gamma.
     */
    private JPanel createLatticePanel () {
        JLabel abcLabel = createLabel("a, b, c:");
        // The Unicode escapes give the Greek letters, so the label reads "α, β, γ:".
        JLabel greekLabel = createLabel(new Character('\u03b1').toString()
                                        + ", "
                                        + new Character('\u03b2').toString()
                                        + ", "
                                        + new Character('\u03b3').toString()
                                        + ":");

        JPanel latticePanel = new JPanel(new GridBagLayout());
        latticePanel.setBorder(BorderFactory.createTitledBorder("Lattice Constants"));

        GridBagConstraints latticeConstraints = new GridBagConstraints();
        latticeConstraints.gridx = 0;
        latticeConstraints.gridy = 0;
        latticeConstraints.fill = GridBagConstraints.HORIZONTAL;
        latticeConstraints.insets = new Insets(5, 5, 5, 5);
        latticeConstraints.weightx = 0.0;
        latticePanel.add(abcLabel, latticeConstraints);
        latticeConstraints.gridy++;
        latticePanel.add(greekLabel, latticeConstraints);
        // Returns to row 0 after the second label so the first field row lines up with the "a, b,
        // c:" label.
        latticeConstraints.gridy--;
        latticeConstraints.weightx = 1.0;
        latticeConstraints.gridx++;
        latticePanel.add(aField, latticeConstraints);
        latticeConstraints.gridx++;
        latticePanel.add(bField, latticeConstraints);
        latticeConstraints.gridx++;
        latticePanel.add(cField, latticeConstraints);
        // Steps back from column 3 to column 1 to start the second field row under aField.
        latticeConstraints.gridx -= 2;
        latticeConstraints.gridy++;
        latticePanel.add(alphaField, latticeConstraints);
        latticeConstraints.gridx++;
        latticePanel.add(betaField, latticeConstraints);
        latticeConstraints.gridx++;
        latticePanel.add(gammaField, latticeConstraints);

        return latticePanel;
    }

    /**
     * Same grid pattern as createLatticePanel: h1, k1, l1 in row 0 and h2, k2, l2 in row 1, with
     * labels in column 0.
     */
    private JPanel createHKLPanel () {
        JLabel hkl1Label = createLabel("h1, k1, l1");
        JLabel hkl2Label = createLabel("h2, k2, l2");

        JPanel hklPanel = new JPanel(new GridBagLayout());
        hklPanel.setBorder(BorderFactory.createTitledBorder("Crystal Indices"));

        GridBagConstraints hklConstraints = new GridBagConstraints();
        hklConstraints.gridx = 0;
        hklConstraints.gridy = 0;
        hklConstraints.fill = GridBagConstraints.HORIZONTAL;
        hklConstraints.insets = new Insets(5, 5, 5, 5);
        hklConstraints.weightx = 0.0;
        hklPanel.add(hkl1Label, hklConstraints);
        hklConstraints.gridy++;
        hklPanel.add(hkl2Label, hklConstraints);
        hklConstraints.gridy--;
        hklConstraints.weightx = 1.0;
        hklConstraints.gridx++;
        hklPanel.add(h1Field, hklConstraints);
        hklConstraints.gridx++;
        hklPanel.add(k1Field, hklConstraints);
        hklConstraints.gridx++;
        hklPanel.add(l1Field, hklConstraints);
        hklConstraints.gridx -= 2;
        hklConstraints.gridy++;
        hklPanel.add(h2Field, hklConstraints);
        hklConstraints.gridx++;
        hklPanel.add(k2Field, hklConstraints);
        hklConstraints.gridx++;
        hklPanel.add(l2Field, hklConstraints);

        return hklPanel;
    }

    /**
     * Reloads the sample data into the fields and clears the modified state.
     */
    @Override
    protected void reload () {
        logger.debug("sample state changed.  Updating...");
        sampleDescTextArea.setText(sample.getDescription());
        // Each field loads in its own try block, so a NumberFormatException for one value is
        // logged and the remaining fields still load.
        try { aField.setValue(sample.getA()); } 
        catch (NumberFormatException nfe) { logger.debug("NumberFormatException.  Ignoring and moving on.", nfe); }
        try { bField.setValue(sample.getB()); } 
        catch (NumberFormatException nfe) { logger.debug("NumberFormatException.  Ignoring and moving on.", nfe); }
        try { cField.setValue(sample.getC()); } 
        catch (NumberFormatException nfe) { logger.debug("NumberFormatException.  Ignoring and moving on.", nfe); }
        try { alphaField.setValue(sample.getAlpha()); } 
        catch (NumberFormatException nfe) { logger.debug("NumberFormatException.  Ignoring and moving on.", nfe); }
        try { betaField.setValue(sample.getBeta()); } 
        catch (NumberFormatException nfe) { logger.debug("NumberFormatException.  Ignoring and moving on.", nfe); }
        try { gammaField.setValue(sample.getGamma()); } 
        catch (NumberFormatException nfe) { logger.debug("NumberFormatException.  Ignoring and moving on.", nfe); }

        try { h1Field.setValue(sample.getH1()); } 
        catch (NumberFormatException nfe) { logger.debug("NumberFormatException.  Ignoring and moving on.", nfe); }
        try { k1Field.setValue(sample.getK1()); } 
        catch (NumberFormatException nfe) { logger.debug("NumberFormatException.  Ignoring and moving on.", nfe); }
        try { l1Field.setValue(sample.getL1()); } 
        catch (NumberFormatException nfe) { logger.debug("NumberFormatException.  Ignoring and moving on.", nfe); }
        try { h2Field.setValue(sample.getH2()); } 
        catch (NumberFormatException nfe) { logger.debug("NumberFormatException.  Ignoring and moving on.", nfe); }
        try { k2Field.setValue(sample.getK2()); } 
        catch (NumberFormatException nfe) { logger.debug("NumberFormatException.  Ignoring and moving on.", nfe); }
        try { l2Field.setValue(sample.getL2()); } 
        catch (NumberFormatException nfe) { logger.debug("NumberFormatException.  Ignoring and moving on.", nfe); }
        // The listeners added in the constructor see the setText and setValue calls above as
        // edits; clearing the flag last leaves the panel unmodified after any reload.
        setModified(false);
    }


    /**
     * Required to implement ChangeListener.
     * 
     * @param ce A ChangeEvent that describes an external state change to the sample object.
     */
    @Override
    public void stateChanged (ChangeEvent ce) {
        // Identity check: events from any object other than this panel's sample are ignored.
        if (ce.getSource() != sample) {
            return;
        }
        processIncomingChanges();
    }

    @Override
    protected boolean isCompleted () {
        // Only empty text counts as incomplete; the description area is not checked, and any
        // non-empty text passes.
        if ((aField.getText().length() != 0) && (bField.getText().length() != 0) &&
            (cField.getText().length() != 0) && (alphaField.getText().length() != 0) && 
            (betaField.getText().length() != 0) && (gammaField.getText().length() != 0) &&
            (h1Field.getText().length() != 0) && (k1Field.getText().length() != 0) &&
            (l1Field.getText().length() != 0) && (h2Field.getText().length() != 0) &&
            (k2Field.getText().length() != 0) && (l2Field.getText().length() != 0))
        {
            return true;
        }
        return false;
    }

    @Override
    protected String getCompletionErrorString () {
        String part1 = "";
        String part2 = "";
        String part3 = "";
        // Sets part1 if any of the six lattice fields is empty, tested separately from the index
        // fields below.
        if ((aField.getText().length() == 0) || (bField.getText().length() == 0) ||
            (cField.getText().length() == 0) || (alphaField.getText().length() == 0) || 
            (betaField.getText().length() == 0) || (gammaField.getText().length() == 0)) {
            part1 = "lattice parameters";
        }
        if ((h1Field.getText().length() == 0) || (k1Field.getText().length() == 0) ||
            (l1Field.getText().length() == 0) || (h2Field.getText().length() == 0) ||
            (k2Field.getText().length() == 0) || (l2Field.getText().length() == 0)) {
            part3 = "miller indices";
        }
        // The joiner appears only when both groups have an empty field. Example: an empty bField
        // and an empty l2Field give "All fields for lattice parameters and miller indices must be
        // filled in."; an empty bField alone gives "All fields for lattice parameters must be
        // filled in."
        if (part1.length() != 0 && part3.length() != 0) {
            part2 = " and ";
        }
        return "All fields for " + part1 + part2 + part3 + " must be filled in.";
    }

    @Override
    protected boolean commitChanges (SendQueueManager sendManager) {
        // No changes are sent through sendManager; the method always reports success.
        return true;
    }


    /**
     * Any insert, removal or attribute change in any listened document marks the panel modified,
     * including the setText and setValue calls made during reload.
     */
    @Override
    public void insertUpdate (DocumentEvent de) { setModified(true); }
    @Override
    public void removeUpdate (DocumentEvent de) { setModified(true); }
    @Override
    public void changedUpdate (DocumentEvent de) { setModified(true); }

}
