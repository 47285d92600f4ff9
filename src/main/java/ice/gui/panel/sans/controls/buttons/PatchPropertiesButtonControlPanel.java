/*
 * Builds the button row for the patch-properties dialog. The Patch button runs a PatchRunsAction
 * against the dialog's PatchPropertiesPanel, and the Cancel button closes the dialog. The class
 * meets the PropertiesButtonControlPanel contract as follows: enableNavigationButtons sets both
 * buttons to the same state, and isButtonStateEnabled reports the Patch button's state on behalf
 * of the pair. Both buttons are passed to addToDoNotEnableDisableOnIdleOrBusy, so in this class
 * their state is set through enableNavigationButtons.
 */
package ice.gui.panel.sans.controls.buttons;

import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.actions.ClosePatchPropertiesDialogAction;
import ice.gui.panel.sans.actions.scans.PatchRunsAction;
import ice.gui.panel.sans.subpanels.autodata.PatchPropertiesPanel;
import ice.swing.buttons.KeyResponseButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JComponent;

public class PatchPropertiesButtonControlPanel
        extends
            PropertiesButtonControlPanel {

    private KeyResponseButton patchBtn;

    private KeyResponseButton cancelBtn;

    private PatchPropertiesPanel propPanel;

    private final static String patch = "F20: Patch";

    private final static String cancel = "Cancel";

    /**
     * @param parentPanel
     */
    public PatchPropertiesButtonControlPanel(GenericIcePanel parentPanel) {
        super(parentPanel);
    }

    /**
     * @see ice.gui.core.GenericIcePanelUtility#init(ice.gui.core.GenericIcePanel)
     */
    @Override
    protected void init(GenericIcePanel panel) {
        super.init(panel);
        // Kept so buildGUI can hand the panel to PatchRunsAction. The cast fails for any panel
        // type other than PatchPropertiesPanel.
        propPanel = (PatchPropertiesPanel) panel;

        // Cancel is bound to the Escape key code rather than a function key.
        cancelBtn = new KeyResponseButton(cancel, cancel, KeyEvent.VK_ESCAPE);
        addToDoNotEnableDisableOnIdleOrBusy(cancelBtn);

        patchBtn = new KeyResponseButton(patch, patch, KeyEvent.VK_F12);
        addToDoNotEnableDisableOnIdleOrBusy(patchBtn);
    }

    @Override
    protected void buildGUI() {
        setLayout(new GridBagLayout());

        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The hint is passed only to the cancel action. The patch action gets the label, the key
        // code and the panel instead.
        String hint = "Patch";

        // Receives the same F12 key code that patchBtn was created with in init.
        ActionListener patchAction = new PatchRunsAction(patch,
                                                 KeyEvent.VK_F12,
                                                 propPanel);
        patchBtn.addActionListener(patchAction);

        patchBtn.setHorizontalAlignment(JButton.LEFT);
        // Columns 0 and 1 hold nothing, so they take no width and the two buttons sit next to each
        // other.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(patchBtn, gridBagConstraints);

        // Cancel button
        hint = "Cancel";
        ActionListener cancelAction = 
        new ClosePatchPropertiesDialogAction(cancel, hint);
        cancelBtn.addActionListener(cancelAction);
        
        cancelBtn.setHorizontalAlignment(JButton.LEFT);
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(cancelBtn, gridBagConstraints);

    }

    @Override
    public void enableNavigationButtons(boolean enable) {
        // Both buttons always receive the same value, so their states stay equal as long as they
        // are changed only through this method.
        patchBtn.setEnabled(enable);
        cancelBtn.setEnabled(enable);
    }

    @Override
    public boolean isButtonStateEnabled() {
        // The Patch button stands for the pair, because enableNavigationButtons sets both buttons
        // together.
        return patchBtn.isEnabled();
    }
}
