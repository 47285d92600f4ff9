/*
 * Builds the navigation row for the run-properties dialog: Back, Forward, Previous Menu and
 * Cancel. init creates the four key-bound buttons and passes each to
 * addToDoNotEnableDisableOnIdleOrBusy. buildGUI creates one Swing Action per button and gives the
 * first three the RunPropertiesPanel. It sets each action on its button and also registers it in
 * this panel's input and action maps, keyed by the button label, so the matching key fires it.
 * enableNavigationButtons toggles Back, Forward and Previous Menu together and does not touch
 * Cancel.
 */
package ice.gui.panel.sans.controls.buttons;

import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.actions.CloseRunPropertiesDialogAction;
import ice.gui.panel.sans.actions.scans.BackAction;
import ice.gui.panel.sans.actions.scans.ForwardAction;
import ice.gui.panel.sans.actions.scans.PrevMenuAction;
import ice.gui.panel.sans.subpanels.autodata.RunPropertiesPanel;
import ice.swing.buttons.KeyResponseButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class RunPropertiesButtonControlPanel
        extends
            PropertiesButtonControlPanel {

    private KeyResponseButton backBtn;

    private KeyResponseButton forwardBtn;

    private KeyResponseButton prevMenuBtn;

    private KeyResponseButton cancelBtn;

    private RunPropertiesPanel propPanel;

    private final static String back = "F11: Back";

    private final static String forward = "F13: Forward";

    private final static String prevMenu = "F20: Previous Menu";

    private final static String cancel = "Cancel";

    /**
     * @param parentPanel
     */
    public RunPropertiesButtonControlPanel(GenericIcePanel parentPanel) {
        super(parentPanel);
    }

    /**
     * @see ice.gui.core.GenericIcePanelUtility#init(ice.gui.core.GenericIcePanel)
     */
    @Override
    protected void init(GenericIcePanel panel) {
        super.init(panel);
        // Must be set here because buildGUI passes it to the Back, Forward and Previous Menu
        // actions. The cast fails for any other panel type.
        propPanel = (RunPropertiesPanel) panel;

        forwardBtn = new KeyResponseButton(forward, forward, KeyEvent.VK_F5);
        addToDoNotEnableDisableOnIdleOrBusy(forwardBtn);

        backBtn = new KeyResponseButton(back, back, KeyEvent.VK_F3);
        addToDoNotEnableDisableOnIdleOrBusy(backBtn);

        cancelBtn = new KeyResponseButton(cancel, cancel, KeyEvent.VK_ESCAPE);
        addToDoNotEnableDisableOnIdleOrBusy(cancelBtn);

        prevMenuBtn = new KeyResponseButton(prevMenu,
                                            prevMenu,
                                            KeyEvent.VK_F12);
        addToDoNotEnableDisableOnIdleOrBusy(prevMenuBtn);
    }

    @Override
    protected void buildGUI() {
        setLayout(new GridBagLayout());

        // A WHEN_IN_FOCUSED_WINDOW map fires its bindings whenever any component in the same
        // window has focus, not only this panel.
        InputMap inputMap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        String hint = "Back";

        // The casts are needed because setPropertyPanel is declared on the concrete action
        // classes, not on the Action interface.
        Action backAction = new BackAction(back, hint);
        ((BackAction) backAction).setPropertyPanel(propPanel);
        // setAction copies the action's name and enabled state onto the button and adds the action
        // as a listener. Because the action was built with the label, the button keeps that text.
        backBtn.setAction(backAction);
        // The label is the shared key that links the F3 keystroke in the input map to the action
        // in the action map. Both entries must use the same string, or the key does nothing.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), back);
        getActionMap().put(back, backAction);

        backBtn.setHorizontalAlignment(JButton.LEFT);
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        add(backBtn, gridBagConstraints);

        // Forward button
        hint = "Forward";
        Action forwardAction = new ForwardAction(forward, hint);
        ((ForwardAction) forwardAction).setPropertyPanel(propPanel);

        // Same pairing as Back: the F5 keystroke maps to the forward label, which maps to
        // forwardAction.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), forward);
        getActionMap().put(forward, forwardAction);
        forwardBtn.setAction(forwardAction);

        forwardBtn.setHorizontalAlignment(JButton.LEFT);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(forwardBtn, gridBagConstraints);

        // prevMenu Button
        hint = "Previous Menu";
        Action prevMenuAction = new PrevMenuAction(prevMenu, hint);
        ((PrevMenuAction) prevMenuAction).setPropertyPanel(propPanel);

        // The F12 binding uses the same key code prevMenuBtn was created with in init.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), prevMenu);
        getActionMap().put(prevMenu, prevMenuAction);
        prevMenuBtn.setAction(prevMenuAction);

        prevMenuBtn.setHorizontalAlignment(JButton.LEFT);
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(prevMenuBtn, gridBagConstraints);

        // Cancel Button
        hint = "Cancel";
        // Unlike the other three, the cancel action is not given the properties panel.
        Action cancelAction = new CloseRunPropertiesDialogAction(cancel, hint);

        // Escape is bound the same way, so the dialog can be cancelled from the keyboard wherever
        // focus sits in the window.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancel);
        getActionMap().put(cancel, cancelAction);
        cancelBtn.setAction(cancelAction);

        cancelBtn.setHorizontalAlignment(JButton.LEFT);
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(cancelBtn, gridBagConstraints);

        readButtonHintsFromPreferenceFile();

    }

    @Override
    public void enableNavigationButtons(boolean enable) {
        // Cancel is left out, so it keeps its current state and the dialog can still be closed
        // while navigation is off.
        backBtn.setEnabled(enable);
        forwardBtn.setEnabled(enable);
        prevMenuBtn.setEnabled(enable);
    }

    @Override
    public boolean isButtonStateEnabled() {
        // The Previous Menu button stands for all three navigation buttons, because
        // enableNavigationButtons always sets them to the same value.
        return prevMenuBtn.isEnabled();
    }
}
