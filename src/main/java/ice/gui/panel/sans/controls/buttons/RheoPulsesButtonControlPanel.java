/*
 * Builds the strip for the rheo pulses screen, which holds a single previous-menu button. init
 * keeps the parent cast to RheoSansPanel and creates the button, and buildGUI places it in the
 * only grid cell.
 */
package ice.gui.panel.sans.controls.buttons;

import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.controls.SansButtonPanelControl;
import ice.gui.panel.sans.subpanels.RheoSansPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;

public class RheoPulsesButtonControlPanel extends SansButtonPanelControl {

    private final static String back = "F20: Previous Menu";

    private F20PreviousMenuButton backBtn;

    private RheoSansPanel pulsesPanel;

    /**
     * @param parentPanel
     */
    public RheoPulsesButtonControlPanel(GenericIcePanel parentPanel) {
        super(parentPanel);
    }

    /**
     * @see ice.gui.core.GenericIcePanelUtility#init(ice.gui.core.GenericIcePanel)
     */
    @Override
    protected void init(GenericIcePanel panel) {
        super.init(panel);
        // The cast throws ClassCastException if the strip is built for a panel that is not a
        // RheoSansPanel.
        pulsesPanel = (RheoSansPanel) panel;

        backBtn = new F20PreviousMenuButton();
    }

    /**
     * @see ice.gui.core.GenericIcePanelUtility#buildGUI()
     */
    @Override
    protected void buildGUI() {
        setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        // With only one component, column 0 and row 0 hold the whole layout, and the horizontal
        // fill lets the button stretch to the width of its cell.
        backBtn.setHorizontalAlignment(JButton.LEFT);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(backBtn, gridBagConstraints);
    }
}
