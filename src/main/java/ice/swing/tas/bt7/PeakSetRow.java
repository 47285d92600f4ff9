/*
 * Builds one Swing row of the UB matrix peak set table: a delete button, seven numeric fields (H,
 * K, L, A3, A4, lower and upper tilt), an included checkbox and a primary radio button. User edits
 * become text commands queued on the SendQueueManager: modifypeakset, includepeakset,
 * excludepeakset and setprimary. Property-change events from the PeakSet and UBMatrix bring the
 * fields and toggles back in line with the model. Every row shares one static button group, which
 * holds a hidden no-primary button, and one static count of included rows, so rows affect each
 * other through that static state. Ask responses that report an error roll back the checkbox or
 * primary choice of the row whose id matches.
 */
package ice.swing.tas.bt7;

import ice.IconManager;
import ice.communication.SendQueueManager;
import ice.data.tas.bt7.PeakSet;
import ice.data.tas.bt7.UBMatrix;
import ice.event.PeakSetPropertyChangedEvent;
import ice.event.PeakSetPropertyChangedListener;
import ice.event.UBIncludedPrimaryListener;
import ice.event.UBMatrixPropertyChangedEvent;
import ice.event.UBMatrixPropertyChangedListener;
import ice.event.communication.UBMatrixAskCommandListener;
import ice.event.communication.util.UBMatrixAskCommandEnums;
import ice.event.communication.util.UBMatrixAskCommandListenerUtil;
import ice.event.communication.util.UBMatrixParsedAskResponse;
import ice.event.tas.bt7.PeakSetChangeRequestListener;
import ice.swing.SelfDisablingEnablingButton;
import ice.swing.buttons.ImageButton;
import ice.swing.textFields.ChangeBackgroundOnEditTextField;
import ice.util.I18N;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Represents the GUI components necessary for a peakSet value row in the
 * ubMatrix Peak Set table.
 * 
 */
public class PeakSetRow extends JPanel implements
        UBMatrixPropertyChangedListener, PeakSetPropertyChangedListener,
        ActionListener, UBMatrixAskCommandListener {

    /**
     * Returns the count shared by every row. It is changed by initState, user clicks on the
     * checkbox, a failed include ask and beingRemoved, but not by included-property events from
     * the model.
     */
    public static int getNumIncluded() {
        return numIncluded;
    }

    /**
     * The shared group holds the hidden noPrimaryRB plus each row's primaryRB, so noPrimaryRB
     * being unselected means some row's primary button is the selection.
     */
    public static boolean isPrimarySelected() {
        return !noPrimaryRB.isSelected();
    }

    /**
     * Constructing a row changes shared state: buildGUI ends in initState, which may select this
     * row's button in the static group and increment numIncluded. If listener registration fails
     * it is only logged, and the row then will not follow model changes.
     */
    public PeakSetRow(PeakSet peakSet, UBMatrix ubMatrix,
            SendQueueManager sendManager) {

        String includedCBLabel = null;

        this.peakSet = peakSet;
        this.ubMatrix = ubMatrix;
        this.sendManager = sendManager;
        // This button joins the static group below, so selecting it deselects the primary button
        // of every other row.
        primaryRB = new PrimaryReflectionToggleButton();

        includedCBLabel = I18N.getString(INCLUDED_CHECKBOX_LABEL_KEY);

        includedCB = new JCheckBox(includedCBLabel);

        hklLabel = new JLabel();

        hField = new ChangeBackgroundOnEditTextField();
        kField = new ChangeBackgroundOnEditTextField();
        lField = new ChangeBackgroundOnEditTextField();
        a3Field = new ChangeBackgroundOnEditTextField();
        a4Field = new ChangeBackgroundOnEditTextField();
        lowerTiltField = new ChangeBackgroundOnEditTextField();
        upperTiltField = new ChangeBackgroundOnEditTextField();

        // The actions are created after the text fields and before buildGUI for two reasons.
        // SetUBMotorValuesAction's constructor stores the field references in its map, so the
        // fields must already exist. ApplyButton's constructor passes updateUBMotorValuesAction to
        // its superclass, so that action must exist before the controls panel is built.
        deletePeakSetAction = new DeletePeakSetAction();
        updateUBMotorValuesAction = new SetUBMotorValuesAction();

        peakSetChangeRequestListeners = new ArrayList<PeakSetChangeRequestListener>();

        ubIncludedPrimaryListeners = new ArrayList<UBIncludedPrimaryListener>();

        primaryButtonGroup.add(primaryRB);

        // Fields are filled with String.valueOf of the model values.
        // UpdateUBMatrixMotorValuesRunnable compares against the same string forms, so both places
        // must change together.
        hField.setText(String.valueOf(peakSet.getH()));
        kField.setText(String.valueOf(peakSet.getK()));
        lField.setText(String.valueOf(peakSet.getL()));
        a3Field.setText(String.valueOf(peakSet.getA3Value()));
        a4Field.setText(String.valueOf(peakSet.getA4Value()));
        lowerTiltField.setText(String.valueOf(peakSet.getLowerTiltValue()));
        upperTiltField.setText(String.valueOf(peakSet.getUpperTiltValue()));

        try {
            peakSet.addPropertyChangeListener(this);
            ubMatrix.addPropertyChangeListener(this);
        } catch (ICEListenerListExceptionBase e) {
            Logger.getLogger("ErrorLogger").error(
                    "PeakSetRow can not add listener " + e);
        }

        buildGUI();
    }

    /**
     * Column 0 holds the delete button at its natural size. Column 1 holds a titled panel that
     * takes all extra width, with the seven fields on its first line and the include, primary and
     * apply controls on its second. initState runs last, once every component exists.
     */
    protected void buildGUI() {
        JPanel fieldsAndControlsPanel = new JPanel();
        JPanel controlsPanel = buildControlsPanel();
        JPanel fieldsPanel = buildFieldsPanel();
        DeleteButton deleteBtn = new DeleteButton();
        String peaksetRowTitle = null;
        String peaksetRowTitlePattern = null;
        GridBagLayout gridBagLayout = null;
        GridBagConstraints gridBagConstraints = null;
        Insets insets = null;

        gridBagLayout = new GridBagLayout();
        setLayout(gridBagLayout);

        gridBagConstraints = new GridBagConstraints();
        insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.insets = insets;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;

        deleteBtn.addActionListener(deletePeakSetAction);
        add(deleteBtn, gridBagConstraints);

        peaksetRowTitlePattern = I18N.getString(PEAKSET_ROW_TITLE_KEY);
        // MessageFormat replaces {0} in the localized pattern with the id. Numbers are formatted
        // with the locale's grouping, so an id of 1234 shows as "1,234" in an English locale.
        peaksetRowTitle = MessageFormat.format(peaksetRowTitlePattern,
                peakSet.getId());
        fieldsAndControlsPanel.setBorder(BorderFactory
                .createTitledBorder(peaksetRowTitle));

        // The same constraints object is reused. Only gridx, fill and weightx change, so the
        // titled panel stays on row 0 and stretches horizontally.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        add(fieldsAndControlsPanel, gridBagConstraints);

        GridBagConstraints fieldsAndControlsConstraints = null;
        GridBagLayout fieldsAndControlsLayout = null;

        fieldsAndControlsLayout = new GridBagLayout();
        fieldsAndControlsPanel.setLayout(fieldsAndControlsLayout);

        fieldsAndControlsConstraints = new GridBagConstraints();
        fieldsAndControlsConstraints.insets = new Insets(2, 0, 2, 0);
        fieldsAndControlsConstraints.weightx = 1.0;
        fieldsAndControlsConstraints.weighty = 0.0;
        fieldsAndControlsConstraints.gridx = 0;
        fieldsAndControlsConstraints.gridy = 0;
        fieldsAndControlsConstraints.anchor = GridBagConstraints.NORTHWEST;
        fieldsAndControlsConstraints.fill = GridBagConstraints.HORIZONTAL;
        fieldsAndControlsPanel.add(fieldsPanel, fieldsAndControlsConstraints);

        // Reusing the constraints with gridy moved to 1 stacks the controls panel under the fields
        // panel at the same full width.
        fieldsAndControlsConstraints.gridy = 1;
        fieldsAndControlsPanel.add(controlsPanel, fieldsAndControlsConstraints);

        initState();
    }

    /**
     * Three cases are handled. The primary peak set gets both toggles selected and is counted even
     * if its own included flag is false. An included non-primary set gets the checkbox selected
     * and is counted. An excluded set has its primary button disabled, so it cannot become primary
     * until included. Listeners are attached only after this initial state is set.
     */
    protected void initState() {
        if (ubMatrix.getPrimaryPeakSet() == peakSet) {
            primaryRB.setSelected(true);
            includedCB.setSelected(true);
            ++numIncluded;
        } else {
            if (peakSet.isIncluded()) {
                includedCB.setSelected(true);
                ++numIncluded;
            } else {
                primaryRB.setEnabled(false);
            }
        }

        includedCB.addActionListener(this);
        primaryRB.addActionListener(this);
    }

    /**
     * The include checkbox and primary button sit on the left and the apply button on the right.
     * The apply button is wired two ways: each field receives its click, and it receives every key
     * typed in any field.
     */
    protected JPanel buildControlsPanel() {
        ApplyButton applyBtn = new ApplyButton();
        JPanel panel = new JPanel();
        GridBagConstraints gridBagConstraints = null;
        GridBagLayout gridBagLayout = null;
        Insets insets = null;
        JPanel includedPrimaryPanel = new JPanel();

        gridBagLayout = new GridBagLayout();
        panel.setLayout(gridBagLayout);

        insets = new Insets(0, 0, 0, 0);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = insets;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;

        includedPrimaryPanel.setLayout(new BoxLayout(includedPrimaryPanel,
                BoxLayout.X_AXIS));

        includedPrimaryPanel.add(Box.createHorizontalStrut(5));
        includedPrimaryPanel.add(includedCB);
        includedPrimaryPanel.add(Box.createHorizontalStrut(10));
        includedPrimaryPanel.add(primaryRB);
        panel.add(includedPrimaryPanel, gridBagConstraints);

        // The apply button shares row 0 at column 1 but has no fill, so the NORTHEAST anchor pins
        // it to the right edge of its cell.
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.gridx = 1;
        panel.add(applyBtn, gridBagConstraints);

        // add the ChangeBgOnEditTextFields as listeners for the ApplyButton.
        applyBtn.addActionListener(hField);
        applyBtn.addActionListener(kField);
        applyBtn.addActionListener(lField);
        applyBtn.addActionListener(a3Field);
        applyBtn.addActionListener(a4Field);
        applyBtn.addActionListener(lowerTiltField);
        applyBtn.addActionListener(upperTiltField);

        // add the ApplyButton as a listener for any key in any field.
        hField.addKeyListener(applyBtn);
        kField.addKeyListener(applyBtn);
        lField.addKeyListener(applyBtn);
        a3Field.addKeyListener(applyBtn);
        a4Field.addKeyListener(applyBtn);
        lowerTiltField.addKeyListener(applyBtn);
        upperTiltField.addKeyListener(applyBtn);

        return panel;
    }

    /**
     * All seven labelled fields lie on one horizontal line. Gaps are 10 pixels inside a group and
     * 30 pixels between the HKL, A3/A4 and tilt groups. Lower tilt is placed before upper tilt.
     */
    protected JPanel buildFieldsPanel() {
        JLabel hLabel = new JLabel(I18N.getString(H_INPUT_LABEL_KEY));
        JLabel kLabel = new JLabel(I18N.getString(K_INPUT_LABEL_KEY));
        JLabel lLabel = new JLabel(I18N.getString(L_INPUT_LABEL_KEY));
        JLabel a3Label = new JLabel(I18N.getString(A3_INPUT_LABEL_KEY));
        JLabel a4Label = new JLabel(I18N.getString(A4_INPUT_LABEL_KEY));
        JLabel upperTiltLabel = new JLabel(I18N
                .getString(UTILT_INPUT_LABEL_KEY));
        JLabel lowerTiltLabel = new JLabel(I18N
                .getString(LTILT_INPUT_LABEL_KEY));

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        panel.add(Box.createHorizontalStrut(10));
        panel.add(hLabel);
        panel.add(hField);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(kLabel);
        panel.add(kField);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(lLabel);
        panel.add(lField);

        panel.add(Box.createHorizontalStrut(30));
        panel.add(a3Label);
        panel.add(a3Field);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(a4Label);
        panel.add(a4Field);

        panel.add(Box.createHorizontalStrut(30));
        panel.add(lowerTiltLabel);
        panel.add(lowerTiltField);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(upperTiltLabel);
        panel.add(upperTiltField);

        return panel;
    }

    /**
     * Handles all _peakSet_ property changes of which it is a listener.
     */
    public void actionPerformed(PeakSetPropertyChangedEvent pce) {
        String propertyName = pce.getPropertyName();
        Object newValue = pce.getNewValue();
        pce.getSource();

        // The new value is cast to Boolean and unboxed. When it becomes true only the toggles
        // change, and listeners are then told through notifyOfIncludedChange. numIncluded is not
        // touched on this path.
        if (propertyName.equals(PeakSet.includedFieldName)) {
            if ((Boolean) newValue) {
                includedCB.setSelected(true);
                primaryRB.setEnabled(true);
            } else { // it's now excluded
                includedCB.setSelected(false);
                // The shared selection is cleared only when this row held it, because the group
                // is shared.
                if (primaryRB.isSelected()) {
                    noPrimaryRB.setSelected(true);
                }
                primaryRB.setEnabled(false);
            }
            notifyOfIncludedChange();
        } else if (propertyName.equals(PeakSet.a3ValueFieldName)
                || propertyName.equals(PeakSet.hFieldName)
                || propertyName.equals(PeakSet.kFieldName)
                || propertyName.equals(PeakSet.lFieldName)
                || propertyName.equals(PeakSet.a4ValueFieldName)
                || propertyName.equals(PeakSet.lowerTiltFieldName)
                || propertyName.equals(PeakSet.upperTiltFieldName)) {

            // The runnable reads the model when it runs on the event thread, not when the event
            // fired. It rewrites only fields whose text differs from the model, so any quick burst
            // of changes settles on the latest values.
            SwingUtilities.invokeLater(new UpdateUBMatrixMotorValuesRunnable());
        } else {
            // nothing else worth listening to right now.
        }
    }

    /**
     * Handles all _ubMatrix_ property changes of which it is a listener.
     */
    public void actionPerformed(UBMatrixPropertyChangedEvent pce) {
        // we're only interested if there's a new primary selected.
        String propertyName = pce.getPropertyName();
        Object newValue = pce.getNewValue();
        pce.getSource();

        if (propertyName.equals(UBMatrix.primaryPeakSetFieldName)) {

            // if newValue is now us, we need to select
            // ourselves.
            if (((PeakSet) newValue) == peakSet) {
                // Selecting this row's button in the shared group deselects the row that held the
                // primary before, so other rows need no handling here. The comparison is by
                // identity, and a null or different peak set leaves this row unchanged.
                includedCB.setSelected(true);
                primaryRB.setEnabled(true);
                primaryRB.setSelected(true);
                notifyOfPrimaryChange();
            }
        }
    }

    public String toString() {
        return "blah";
    }

    /**
     * The list is a plain ArrayList with no duplicate check, so a listener added twice is called
     * twice.
     */
    public void addPeakSetChangeRequestListener(PeakSetChangeRequestListener cprl) {
        peakSetChangeRequestListeners.add(cprl);
    }

    public void removePeakSetChangeRequestListener(
            PeakSetChangeRequestListener cprl) {
        peakSetChangeRequestListeners.remove(cprl);
    }

    /**
     * The action only asks listeners to delete the peak set. Removing this row and calling
     * beingRemoved are left to whoever handles the request.
     */
    private class DeletePeakSetAction extends AbstractAction {
        public DeletePeakSetAction() {
            super(I18N
                    .getString("ubSampleAlignment.peakSetPanel.deletePeakSet.button"));
        }

        public void actionPerformed(ActionEvent e) {
            sendDeleteEvent();
        }

        /**
         * Each registered listener gets this row's PeakSet, in the order the listeners were added.
         */
        private void sendDeleteEvent() {
            synchronized (peakSetChangeRequestListeners) {
                Iterator<PeakSetChangeRequestListener> iterator = peakSetChangeRequestListeners
                        .iterator();
                while (iterator.hasNext()) {
                    iterator.next().deletePeakSet(peakSet);
                }
            }
        }
    }

    /**
     * All seven fields are validated first. Only if every one holds a number is a single
     * modifypeakset command queued, with the field text sent exactly as typed. For example, id 4
     * with fields 1, 0, 0, -30.5, 60, 0, 0 sends "ub modifypeakset 4 -h 1 -k 0 -l 0 -a3 -30.5 -a4
     * 60 -ltilt 0 -utilt 0".
     */
    private class SetUBMotorValuesAction extends AbstractAction {
        // save the textfields and the name of each one to be used
        // to generate an error message if user input isn't a number.
        private Map<ChangeBackgroundOnEditTextField, String> map = new HashMap<ChangeBackgroundOnEditTextField, String>();

        public SetUBMotorValuesAction() {

            super(I18N
                    .getString("ubSampleAlignment.peakSetPanel.updateUBMotorValues.button"));

            map.put(hField, "H");
            map.put(kField, "K");
            map.put(lField, "L");
            map.put(a3Field, "A3");
            map.put(a4Field, "A4");
            map.put(lowerTiltField, "Lower Tilt");
            map.put(upperTiltField, "Upper Tilt");
        }

        public void actionPerformed(ActionEvent ae) {
            // input is allowed only to be numerical.
            // error dialog box if an invalid input occurs.
            boolean allValid = true;
            // Each bad field adds ", " plus its name. A HashMap does not keep insertion order, so
            // the names may appear in any order. If H and A4 are invalid the builder holds ", H,
            // A4", or the reverse order.
            StringBuilder invalidFields = new StringBuilder();

            Iterator<ChangeBackgroundOnEditTextField> iterator = map
                    .keySet().iterator();
            while (iterator.hasNext()) {
                ChangeBackgroundOnEditTextField textField = iterator.next();
                if (!textField.containsNumber()) {
                    allValid = false;

                    invalidFields.append(", ");
                    invalidFields.append(map.get(textField));
                }
            }

            // The user input is now verified.
            if (allValid) {
                String h = hField.getText();
                String k = kField.getText();
                String l = lField.getText();
                String a3 = a3Field.getText();
                String a4 = a4Field.getText();
                String lowerTilt = lowerTiltField.getText();
                String upperTilt = upperTiltField.getText();

                StringBuilder commandBuilder = new StringBuilder(
                        "ub modifypeakset ");

                commandBuilder.append(peakSet.getId());
                commandBuilder.append(" -h ");
                commandBuilder.append(h);
                commandBuilder.append(" -k ");
                commandBuilder.append(k);
                commandBuilder.append(" -l ");
                commandBuilder.append(l);
                commandBuilder.append(" -a3 ");
                commandBuilder.append(a3);
                commandBuilder.append(" -a4 ");
                commandBuilder.append(a4);
                commandBuilder.append(" -ltilt ");
                commandBuilder.append(lowerTilt);
                commandBuilder.append(" -utilt ");
                commandBuilder.append(upperTilt);

                sendManager.addMessage(commandBuilder.toString());
                // Focus returns to the H field after a command is queued. Nothing else is reset,
                // and the fields keep the typed text until model events rewrite them.
                hField.grabFocus();

            } else // create error message and display
            {
                String errorMessage = I18N.getString("invalidNumberError");
                // skip the initial ", "
                errorMessage = errorMessage.concat(invalidFields.substring(2));
                String title = I18N
                        .getString("ubSampleAlignment.invalidNumberDialog.title");
                JOptionPane.showMessageDialog(PeakSetRow.this, errorMessage,
                        title, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public PeakSet getPeakSet() {
        return peakSet;
    }

    /**
     * Any one of the seven property events reruns this over all seven fields. A field whose text
     * differs from the model is overwritten, including unapplied typing in fields other than the
     * one that changed. The comparison is on text, so numerically equal but differently written
     * input is also replaced by the model's form.
     */
    private class UpdateUBMatrixMotorValuesRunnable implements Runnable {
        public void run() {
            String h = hField.getText();
            String k = kField.getText();
            String l = lField.getText();
            String a3 = a3Field.getText();
            String a4 = a4Field.getText();
            String lTilt = lowerTiltField.getText();
            String uTilt = upperTiltField.getText();

            if (!h.equals(String.valueOf(peakSet.getH()))) {
                hField.setText(String.valueOf(peakSet.getH()));
            }

            if (!k.equals(String.valueOf(peakSet.getK()))) {
                kField.setText(String.valueOf(peakSet.getK()));
            }

            if (!l.equals(String.valueOf(peakSet.getL()))) {
                lField.setText(String.valueOf(peakSet.getL()));
            }

            if (!a3.equals(String.valueOf(peakSet.getA3Value()))) {
                a3Field.setText(String.valueOf(peakSet.getA3Value()));
            }

            if (!a4.equals(String.valueOf(peakSet.getA4Value()))) {
                a4Field.setText(String.valueOf(peakSet.getA4Value()));
            }

            if (!lTilt.equals(String.valueOf(peakSet.getLowerTiltValue()))) {
                lowerTiltField.setText(String.valueOf(peakSet
                        .getLowerTiltValue()));
            }

            if (!uTilt.equals(String.valueOf(peakSet.getUpperTiltValue()))) {
                upperTiltField.setText(String.valueOf(peakSet
                        .getUpperTiltValue()));
            }
        }
    }

    /**
     * Handles the included, primary property changes of which it is a listener.
     */
    public void actionPerformed(ActionEvent ae) {
        // Checking the box queues an ask command whose tag carries the peak set id, so an error
        // reply can be matched back to this row. The count is incremented before any reply
        // arrives. Unchecking queues a plain exclude command with no ask, moves the shared primary
        // choice to noPrimaryRB if this row held it, and decrements the count.
        Object source = ae.getSource();

        System.out.println("action event");
        if (source == includedCB) {
            boolean isSelected = includedCB.isSelected();
            if (isSelected) {
                String calcTag = null;
                String metaData = null;

                metaData = String.valueOf(peakSet.getId());
                calcTag = UBMatrixAskCommandListenerUtil.buildAskResponseTag(
                        UBMatrixAskCommandEnums.INCLUDE_REFLECTION, metaData);
                primaryRB.setEnabled(true);
                // The queued text has the form "ask <tag> ub includepeakset <id>", where the tag
                // comes from buildAskResponseTag with INCLUDE_REFLECTION and the id as metadata.
                sendManager.addMessage("ask " + calcTag + " ub includepeakset "
                        + peakSet.getId());
                ++numIncluded;
            } else {
                if (primaryRB.isSelected()) {
                    noPrimaryRB.setSelected(true);
                }
                primaryRB.setEnabled(false);
                sendManager.addMessage("ub excludepeakset " + peakSet.getId());
                --numIncluded;
            }
        } else if (source == primaryRB) {
            // By the time this runs, the shared group has already moved the selection to this row.
            // The ask reply decides whether that selection is kept: on an error it reverts to
            // noPrimaryRB.
            String calcTag = null;
            String metaData = null;

            metaData = String.valueOf(peakSet.getId());
            calcTag = UBMatrixAskCommandListenerUtil.buildAskResponseTag(
                    UBMatrixAskCommandEnums.MAKE_REFLECTION_PRIMARY, metaData);

            sendManager.addMessage("ask " + calcTag + " ub setprimary "
                    + peakSet.getId());
        }
    }

    /**
     * Must be called before a row is discarded so the shared count stays right. It checks the
     * checkbox, not the model's included flag.
     */
    public void beingRemoved() {
        // Only a row whose checkbox is checked gives its count back. For example, with two
        // included rows, removing one of them leaves the count at 1.
        if (includedCB.isSelected()) {
            --numIncluded;
        }
    }

    public void addUBIncludedPrimaryListener(UBIncludedPrimaryListener ubipl) {
        ubIncludedPrimaryListeners.add(ubipl);
    }

    public void removeUBIncludedPrimaryListener(UBIncludedPrimaryListener ubipl) {
        ubIncludedPrimaryListeners.remove(ubipl);
    }

    /**
     * Within this class it is called only from the UB matrix handler, when this row becomes the
     * primary. A user click on primaryRB does not call it.
     */
    public void notifyOfPrimaryChange() {
        Iterator<UBIncludedPrimaryListener> iterator = ubIncludedPrimaryListeners
                .iterator();
        while (iterator.hasNext()) {
            iterator.next().primarySelected();
        }
    }

    /**
     * Within this class it is called only after an included-property event from the PeakSet, never
     * directly from a click on the checkbox.
     */
    public void notifyOfIncludedChange() {
        Iterator<UBIncludedPrimaryListener> iterator = ubIncludedPrimaryListeners
                .iterator();
        while (iterator.hasNext()) {
            iterator.next().numIncludedChanged();
        }
    }

    public void actionPerformed(
            UBMatrixParsedAskResponse ubMatrixParsedAskResponse) {
        // Only error replies to the two ask commands are acted on. The metadata must be the id
        // string placed in the tag when the ask was sent, and Integer.parseInt throws
        // NumberFormatException if it is not an integer. Replies for other peak set ids are
        // ignored, and successful replies leave the work to model events.
        UBMatrixAskCommandEnums theCommand = null;
        boolean errorOccurred = false;
        String metaData = null;
        int reflectionId = -1;
        int thisId = -1;

        theCommand = ubMatrixParsedAskResponse.getTheCommand();
        errorOccurred = ubMatrixParsedAskResponse.isErrorCondition();

        if (theCommand == UBMatrixAskCommandEnums.INCLUDE_REFLECTION
                && errorOccurred) {
            thisId = peakSet.getId();
            metaData = ubMatrixParsedAskResponse.getMetaData();
            reflectionId = Integer.parseInt(metaData);

            // this will make things consistent again
            if (thisId == reflectionId) {
                // Undoes what the checkbox click did: the box is cleared, the count given back and
                // the primary button disabled.
                includedCB.setSelected(false);
                --numIncluded;
                primaryRB.setEnabled(false);
            }
        }

        else if (theCommand == UBMatrixAskCommandEnums.MAKE_REFLECTION_PRIMARY
                && errorOccurred) {
            thisId = peakSet.getId();
            metaData = ubMatrixParsedAskResponse.getMetaData();
            reflectionId = Integer.parseInt(metaData);

            // this will make things consistent again
            if (thisId == reflectionId) {
                // Selecting the hidden button clears this row's primary choice across the shared
                // group.
                noPrimaryRB.setSelected(true);
            }
        }

    }

    /**
     * The group and hidden button are static, so every row in the JVM shares them. noPrimaryRB is
     * not added to any panel here; selecting it is how the code clears the primary choice.
     */
    static protected PrimaryRefectionButtonGroup primaryButtonGroup = new PrimaryRefectionButtonGroup();
    static protected PrimaryReflectionToggleButton noPrimaryRB = new PrimaryReflectionToggleButton();
    /**
     * The number of rows whose checkbox is checked, summed over every row.
     */
    static protected int numIncluded = 0;
    final static protected int MAX_INCLUDED_ALLOWED = 2;
    protected SendQueueManager sendManager;
    protected PrimaryReflectionToggleButton primaryRB;
    protected JCheckBox includedCB;
    protected JLabel hklLabel;
    protected PeakSet peakSet;
    protected UBMatrix ubMatrix;
    protected DeletePeakSetAction deletePeakSetAction;
    protected ChangeBackgroundOnEditTextField hField;
    protected ChangeBackgroundOnEditTextField kField;
    protected ChangeBackgroundOnEditTextField lField;
    protected ChangeBackgroundOnEditTextField a3Field;
    protected ChangeBackgroundOnEditTextField a4Field;
    protected ChangeBackgroundOnEditTextField lowerTiltField;
    protected ChangeBackgroundOnEditTextField upperTiltField;
    protected SetUBMotorValuesAction updateUBMotorValuesAction;
    protected ArrayList<PeakSetChangeRequestListener> peakSetChangeRequestListeners;
    protected ArrayList<UBIncludedPrimaryListener> ubIncludedPrimaryListeners;
    final static protected String INCLUDED_CHECKBOX_LABEL_KEY = "ice.swing.tas.bt7.PeakSetRow.includedCB.label";
    final static protected String PEAKSET_ROW_TITLE_KEY = "ice.swing.tas.bt7.PeakSetRow.peakSetRow.title";
    final static protected String H_INPUT_LABEL_KEY = "ice.swing.tas.bt7.PeakSetRow.hInput.label";
    final static protected String K_INPUT_LABEL_KEY = "ice.swing.tas.bt7.PeakSetRow.kInput.label";
    final static protected String L_INPUT_LABEL_KEY = "ice.swing.tas.bt7.PeakSetRow.lInput.label";
    final static protected String A3_INPUT_LABEL_KEY = "ice.swing.tas.bt7.PeakSetRow.a3Input.label";
    final static protected String A4_INPUT_LABEL_KEY = "ice.swing.tas.bt7.PeakSetRow.a4Input.label";
    final static protected String LTILT_INPUT_LABEL_KEY = "ice.swing.tas.bt7.PeakSetRow.lowerTiltInput.label";
    final static protected String UTILT_INPUT_LABEL_KEY = "ice.swing.tas.bt7.PeakSetRow.upperTiltInput.label";

    static {
        primaryButtonGroup.add(noPrimaryRB);
        numIncluded = 0;
        noPrimaryRB.setSelected(true);
    }

    /**
     * The same icon key is used for the normal, pressed and rollover images, so the button's look
     * does not change on press or hover.
     */
    protected class DeleteButton extends ImageButton {
        final private static String NORMAL_IMAGE_KEY = "remove21x21";
        final private static String PRESSED_IMAGE_KEY = "remove21x21";
        final private static String ROLLOVER_IMAGE_KEY = "remove21x21";
        private static final long serialVersionUID = 1L;

        public DeleteButton() {
            super(IconManager.getIcon(NORMAL_IMAGE_KEY), IconManager
                    .getIcon(PRESSED_IMAGE_KEY), IconManager
                    .getIcon(ROLLOVER_IMAGE_KEY));
        }

        protected DeleteButton(ImageIcon normalImage, ImageIcon pressedImage,
                ImageIcon rolloverImage) {
            super(normalImage, pressedImage, rolloverImage);
        }
    }

    /**
     * The ApplyButton; implemented once, used to deal with all input and
     * correctness for all ApplyButtons used by PeakSetRows.
     * 
     */
    protected class ApplyButton extends SelfDisablingEnablingButton {
        private static final long serialVersionUID = 1L;

        public ApplyButton() {
            super(updateUBMotorValuesAction);
            // initialize is called here. Inside it, setEnabled(false) runs after super.initialize,
            // so the button starts disabled until a key is typed in one of the fields.
            initialize();
        }

        protected void initialize() {
            super.initialize();
            setEnabled(false);
        }

        /**
         * No extra work is done when the button responds to its own action.
         */
        protected void doExtraWorkWhenRespondingToSelf(ActionEvent e) {
        }

        protected Boolean shouldIEnable(ActionEvent e) {
            // the action will handle the case of incorrect input,
            // fire up an error dialog for the user.
            return true;
        }

        protected Boolean shouldIEnableOnKeyEvent(KeyEvent e) {
            return true;
        }
    }
}
