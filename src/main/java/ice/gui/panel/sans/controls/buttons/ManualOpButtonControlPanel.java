/*
 * Builds the manual-operations strip: a save-current-configuration button and a previous-menu
 * button, side by side in one row. init keeps the parent cast to ManualOperationsPanel and creates
 * both buttons with their key codes. buildGUI then attaches an action to each button and places
 * them at columns 0 and 1.
 */
package ice.gui.panel.sans.controls.buttons;

import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.actions.SaveCurrentConfigAction;
import ice.gui.panel.sans.actions.ShowSansPanelAction;
import ice.gui.panel.sans.controls.SansButtonPanelControl;
import ice.gui.panel.sans.subpanels.ManualOperationsPanel;
import ice.swing.buttons.KeyResponseButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import java.awt.event.ActionListener;
import javax.swing.JButton;

public class ManualOpButtonControlPanel extends SansButtonPanelControl {

    private final static String save = "F9: Save Current Configuration";

    private final static String back = "F20: Previous Menu";

    private KeyResponseButton backBtn;

    private KeyResponseButton saveBtn;

    private ManualOperationsPanel manualPanel;

    /**
     * @param parentPanel
     */
    public ManualOpButtonControlPanel(GenericIcePanel parentPanel) {
        super(parentPanel);

    }

    /**
     * @see ice.gui.core.GenericIcePanelUtility#init(ice.gui.core.GenericIcePanel)
     */
    @Override
    protected void init(GenericIcePanel panel) {
        super.init(panel);
        // The cast throws ClassCastException if the strip is built for a panel that is not a
        // ManualOperationsPanel.
        manualPanel = (ManualOperationsPanel) panel;

        saveBtn = new KeyResponseButton(save, save, KeyEvent.VK_F1);

        backBtn = new KeyResponseButton(back, back, KeyEvent.VK_F12);
    }

    /**
     * @see ice.gui.core.GenericIcePanelUtility#buildGUI()
     */
    @Override
    protected void buildGUI() {
        setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        // define the action for the Save Current Configuration Button
        ActionListener saveAction = new SaveCurrentConfigAction();
        saveBtn.addActionListener(saveAction);
        saveBtn.setHorizontalAlignment(JButton.LEFT);
        // fill and gridy stay the same for the second button, because the same constraints object
        // is reused.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;

        add(saveBtn, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        add(backBtn, gridBagConstraints);
        // The string tells ShowSansPanelAction which panel to show when the back button is
        // pressed.
        ActionListener prevAction = new ShowSansPanelAction("MainMenu");
        backBtn.addActionListener(prevAction);

        readButtonHintsFromPreferenceFile();
    }
}
