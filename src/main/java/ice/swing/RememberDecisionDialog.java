/*
 * Shows a modal Swing dialog with an icon, a message, a row of buttons chosen by dialog type and a
 * "Remember my decision" check box, and returns what the user chose as a set of decisions. Each
 * showDialog overload works out an icon and passes it on to the one that builds the dialog, which
 * blocks on setVisible until the dialog is disposed. Three places fill the shared status set: the
 * check box listener adds or removes Remember, a button action adds its decision and disposes the
 * dialog, and closing the window adds Cancel when the dialog has a Cancel button. The caller gets
 * that set back, for example {No, Remember} when the box was ticked and No pressed.
 */
package ice.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.EnumSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class RememberDecisionDialog extends JDialog implements ItemListener {
    /**
     * Selects which buttons the constructor adds: OK and Cancel, Yes and No, or Yes, No and
     * Cancel.
     */
    public enum DialogType {
        OKCancel,
        YesNo,
        YesNoCancel
    };

    /**
     * Values that can appear in the returned set; Remember comes from the check box rather than a
     * button, so it can appear next to a button choice.
     */
    public enum Decision {
        OK,
        Yes,
        No,
        Cancel,
        Remember,

    };

    /**
     * The IconType overload of showDialog maps each value to the look-and-feel's option pane
     * question, info, warning or error icon.
     */
    public enum IconType {
        Question,
        Info,
        Warning,
        Error}

    /**
     * Every button uses this action: it records its fixed decision in the enclosing dialog's
     * status set and disposes the dialog, which ends the modal setVisible call in showDialog.
     */
    protected class DialogButtonAction extends AbstractAction {
        private Decision  decision;
        private JDialog   dialog;

        public DialogButtonAction(JDialog dialog, String name, Decision decision) {
            super();
            this.dialog = dialog;
            this.putValue(Action.NAME, name);
            this.decision = decision;
        }

        public void actionPerformed(ActionEvent arg0) {
            // The decision is added before dispose, so it is already in the set when showDialog
            // returns.
            status.add(decision);
            dialog.dispose();
        }

    }

    /**
     * processWindowEvent reads this to decide whether the close box may dismiss the dialog.
     */
    DialogType         type;
    /**
     * Set of decisions returned to the caller; the check box listener, the button actions and
     * window closing all write to it.
     */
    EnumSet<Decision>  status;

    /**
     * Private, so dialogs are only made through showDialog; a null icon falls back to the question
     * icon and a null body to an empty label.
     */
    private RememberDecisionDialog(JFrame parent, String title,
                                   String body, DialogType type, boolean remember,
                                   Icon icon) {
        // Modal, so setVisible(true) in showDialog does not return until the dialog is disposed.
        super(parent, true);

        Insets dialogInsets = new Insets(10, 10, 10, 10);
        this.type = type;
        JCheckBox checkBox = new JCheckBox("Remember my decision");

        checkBox.addItemListener(this);
        // The listener is already registered and setSelected(true) fires itemStateChanged, so
        // status must be assigned in each branch before setSelected; adding Remember again on that
        // event leaves the set unchanged.
        if (remember) {
            status = EnumSet.of(Decision.Remember);
            checkBox.setSelected(true);
        } else {
            status = EnumSet.noneOf(Decision.class);
            checkBox.setSelected(false);
        }

        // Grid positions: icon at column 0 row 0, body text from column 1 row 0 across five
        // columns, check box from column 0 row 2, buttons from column 2 row 4; all use the same
        // 10-pixel insets.
        GridBagConstraints checkBoxConstraints = new GridBagConstraints();

        checkBoxConstraints.gridx = 0;
        checkBoxConstraints.gridy = 2;
        checkBoxConstraints.gridwidth = 2;
        checkBoxConstraints.gridheight = 2;
        checkBoxConstraints.insets = dialogInsets;

        JLabel bodyLabel;

        if (body == null) {
            bodyLabel = new JLabel("");
        } else {
            bodyLabel = new JLabel(body);
        }

        GridBagConstraints bodyLabelConstraints = new GridBagConstraints();

        bodyLabelConstraints.gridx = 1;
        bodyLabelConstraints.gridy = 0;
        bodyLabelConstraints.gridwidth = 5;
        bodyLabelConstraints.gridheight = 1;
        bodyLabelConstraints.insets = dialogInsets;

        if (icon == null) {
            // Look-and-feel default; the same key as the Question case of the IconType overload.
            icon = (Icon) (UIManager.get("OptionPane.questionIcon"));
        }

        JLabel iconLabel = new JLabel(icon);
        GridBagConstraints iconLabelConstraints = new GridBagConstraints();

        iconLabelConstraints.gridx = 0;
        iconLabelConstraints.gridy = 0;
        iconLabelConstraints.gridwidth = 1;
        iconLabelConstraints.gridheight = 1;
        iconLabelConstraints.insets = dialogInsets;

        JPanel buttonPanel = new JPanel();
        GridBagConstraints buttonPanelConstraints = new GridBagConstraints();

        buttonPanelConstraints.gridx = 2;
        buttonPanelConstraints.gridy = 4;
        buttonPanelConstraints.gridwidth = 16;
        buttonPanelConstraints.gridheight = 1;
        buttonPanelConstraints.insets = dialogInsets;

        // Each case builds one action per button and adds the buttons to the panel in display
        // order.
        switch (type) {
            case OKCancel: {
                DialogButtonAction OKAction = new DialogButtonAction(this, "OK", Decision.OK);
                DialogButtonAction cancelAction = new DialogButtonAction(this, "Cancel", Decision.Cancel);
                JButton OKBtn = new JButton(OKAction);
                JButton cancelBtn = new JButton(cancelAction);

                buttonPanel.add(OKBtn);
                buttonPanel.add(cancelBtn);
            }

                break;

            case YesNo: {
                DialogButtonAction yesAction = new DialogButtonAction(this, "Yes", Decision.Yes);
                DialogButtonAction noAction = new DialogButtonAction(this, "No", Decision.No);
                JButton yesBtn = new JButton(yesAction);
                JButton noBtn = new JButton(noAction);

                buttonPanel.add(yesBtn);
                buttonPanel.add(noBtn);
            }

                break;

            case YesNoCancel: {
                DialogButtonAction yesAction = new DialogButtonAction(this, "Yes", Decision.Yes);
                DialogButtonAction noAction = new DialogButtonAction(this, "No", Decision.No);
                DialogButtonAction cancelAction = new DialogButtonAction(this, "Cancel", Decision.Cancel);
                JButton yesBtn = new JButton(yesAction);
                JButton noBtn = new JButton(noAction);
                JButton cancelBtn = new JButton(cancelAction);

                buttonPanel.add(yesBtn);
                buttonPanel.add(noBtn);
                buttonPanel.add(cancelBtn);
            }

                break;
        }

        setTitle(title);
        setResizable(false);
        setLocationRelativeTo(parent);
        setLayout(new GridBagLayout());
        add(bodyLabel, bodyLabelConstraints);
        add(iconLabel, iconLabelConstraints);
        add(buttonPanel, buttonPanelConstraints);
        add(checkBox, checkBoxConstraints);
        // Sizes the dialog to the preferred sizes of its grid components; because
        // setResizable(false) was called, it keeps that size.
        pack();
    }

    /**
     * Handles the close box: for YesNo dialogs the closing event is swallowed, so the dialog stays
     * open until Yes or No is pressed; all other window events go to JDialog unchanged.
     */
    protected void processWindowEvent(WindowEvent e) {

        // closing is only allowed for dialogs that offer a Cancel choice
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            if ((type == DialogType.OKCancel) || (type == DialogType.YesNoCancel)) {
                // Closing counts as Cancel, so the caller sees the same result as from the Cancel
                // button.
                status.add(Decision.Cancel);
                dispose();
                super.processWindowEvent(e);
            }
        } else {
            super.processWindowEvent(e);
        }
    }

    /**
     * Returns the dialog's own set, not a copy.
     */
    EnumSet<Decision> getStatus() {
        return status;
    }

    /**
     * Keeps Remember in step with the check box; any other state change is ignored.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.DESELECTED) {
            status.remove(Decision.Remember);
        } else if (e.getStateChange() == ItemEvent.SELECTED) {
            status.add(Decision.Remember);
        }
    }

    /**
     * Builds the dialog and blocks in setVisible until a button or the close box disposes it, then
     * returns the collected decisions. Example: remember true, user clears the box and presses OK,
     * result {OK}.
     */
    public static EnumSet<Decision> showDialog(JFrame parent, String title,
            String body, DialogType type, boolean remember,
            Icon icon) {
        RememberDecisionDialog dialog = new RememberDecisionDialog(parent, title, body, type, remember, icon);
        dialog.setVisible(true);

        return dialog.getStatus();
    }

    public static EnumSet<Decision> showDialog(JFrame parent, String title, 
            String body,
            DialogType type, boolean remember,
            IconType iconType) {
        Icon icon = null;

        // Each of the four types reads its icon from the UIManager defaults; if a key yields null,
        // the Icon overload falls back to the question icon.
        switch (iconType) {
            case Question:
                icon = (Icon) UIManager.get("OptionPane.questionIcon");

                break;

            case Info:
                icon = (Icon) UIManager.get("OptionPane.infoIcon");

                break;

            case Warning:
                icon = (Icon) UIManager.get("OptionPane.warningIcon");

                break;

            case Error:
                icon = (Icon) UIManager.get("OptionPane.errorIcon");

                break;

        }

        return showDialog(parent, title, body, type, remember, icon);
    }

    public static EnumSet<Decision> showDialog(JFrame parent, String title,
            String body,
            DialogType type, 
            boolean remember) {
        // The Icon cast selects the Icon overload rather than the IconType one, which a bare null
        // would make ambiguous; null then becomes the question icon.
        return showDialog(parent, title, body, type, remember, (Icon) null);
    }

    public static EnumSet<Decision> showDialog(JFrame parent, String title, String body, DialogType type) {
        // Starts with the box cleared and the question icon.
        return showDialog(parent, title, body, type, false, (Icon) null);
    }

    /**
     * Demonstration: shows a Yes/No/Cancel dialog and prints each decision found in the result,
     * plus NoRemember when the box was cleared.
     */
    public static void main(String[] args) {
        // Creates and shows the dialog on the event dispatch thread; the modal dialog still blocks
        // this run method until it is dismissed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Icon icon = (Icon) UIManager.get("OptionPane.questionIcon");

                EnumSet<Decision> result =
                    RememberDecisionDialog.showDialog(null,
                        "TEST DIALOG",
                        "<HTML>Do you want to really do this?<BR>" + "  It will cause motors to move!</HTML>",
                        DialogType.YesNoCancel);

                if (result.contains(Decision.OK)) {
                    System.out.println("OK");
                }

                if (result.contains(Decision.Cancel)) {
                    System.out.println("Cancel");
                }

                if (result.contains(Decision.Yes)) {
                    System.out.println("Yes");
                }

                if (result.contains(Decision.No)) {
                    System.out.println("No");
                }

                if (result.contains(Decision.Remember)) {
                    System.out.println("Remember");
                }

                if (!result.contains(Decision.Remember)) {
                    System.out.println("NoRemember");
                }
            }
        });

    }
}
