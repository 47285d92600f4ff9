/*
 * Base dialog class with two helpers: a check that a set of text fields hold numbers, and a way to
 * center the dialog on its parent. The constructors only pass their arguments on to JDialog. The
 * number check reports failures through throwErrorDialog, which shows a modal error dialog and
 * blocks until the user dismisses it.
 */
package ice.gui.core;

import ice.swing.IceTextField;
import ice.util.I18N;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class IceDialog extends JDialog {

    public IceDialog() {
    }

    public IceDialog(Frame owner) {
        super(owner);
    }

    public IceDialog(Dialog owner) {
        super(owner);
    }

    public IceDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }

    public IceDialog(Frame owner, String title) {
        super(owner, title);
    }

    public IceDialog(Dialog owner, boolean modal) {
        super(owner, modal);
    }

    public IceDialog(Dialog owner, String title) {
        super(owner, title);
    }

    public IceDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public IceDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public IceDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
        super(owner, title, modal, gc);
    }

    public IceDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) {
        super(owner, title, modal, gc);
    }

    /**
     * Map keys are the fields to check, and values are the labels shown for the fields that fail.
     * Each failing field adds ", label" to a buffer. For fields labelled Temp and Field the buffer
     * is ", Temp, Field", and substring(2) drops the leading separator, giving "Temp, Field" after
     * the localized message. The names follow the map's iteration order. An empty map returns true
     * with no dialog. Otherwise false is returned, but only after the modal error dialog is
     * closed.
     */
    public boolean determineNumberValidityWithDialog(Map<IceTextField, String> map) {

        boolean allValid = true;
        String errorMsg = I18N.getString("invalidNumberError");
        StringBuilder invalidFields = new StringBuilder();

        Iterator<IceTextField> fieldIterator = map.keySet().iterator();

        while (fieldIterator.hasNext()) {
            IceTextField field = fieldIterator.next();
            if (field.containsNumber() == false) {
                allValid = false;
                invalidFields.append(new StringBuilder(", ").append(map.get(field)).toString());
            }//IFF
        }//WHILE


        if (allValid) {
            return true;
        }//IFF
        else {
            errorMsg = errorMsg.concat(invalidFields.substring(2));
            throwErrorDialog(I18N.getString("invalidNumber.title"), errorMsg);
            return false;
        }//IF-ELSE
    }

    /**
     * Center this dialog inside its parent
     */
    public void centerOnParent() {
        // A dialog with no parent keeps its location. Call this after the dialog has its size, for
        // example after pack. Example: a parent at (100, 50) sized 800x600 with a 200x100 dialog
        // gives x = 100 + 400 - 100 = 400 and y = 50 + 300 - 50 = 300.
        Component parent = null;
        if ((parent = this.getParent()) != null) {
            Point parentLocation = parent.getLocation();
            Dimension parentSize = this.getParent().getSize();
            Dimension dialogSize = this.getSize();
            this.setLocation(parentLocation.x + ((parentSize.width / 2) - (dialogSize.width / 2)), parentLocation.y + ((parentSize.height / 2) - (dialogSize.height / 2)));
        }//IF
    }

    /**
     * Throws a modal error dialog
     */
    public void throwErrorDialog(String title, String message) {
        JButton okBtn = new JButton("OK");
        Object[] options = {okBtn};

        final JOptionPane optionPane = new JOptionPane(
            message,
            JOptionPane.ERROR_MESSAGE,
            JOptionPane.DEFAULT_OPTION,
            (Icon) UIManager.get("OptionPane.errorIcon"), // Custom icon
            options
        );

        final JDialog errorDialog = new JDialog(this);
        errorDialog.setTitle(title);
        errorDialog.setModal(true);

        // The custom OK button is the pane's only option, so this listener is what disposes the
        // dialog and lets the blocking modal call return.
        okBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                errorDialog.dispose();
            }
        });

        errorDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        errorDialog.setContentPane(optionPane);


        errorDialog.pack();
        errorDialog.setLocationRelativeTo(this);

        // Blocks until the OK button or the window close control disposes the dialog.
        errorDialog.setVisible(true);
    }

    /**
     * Always returns null in this class.
     */
    public String getUserSelection() {
        return null;
    }
    
} // END CLASS DEF
