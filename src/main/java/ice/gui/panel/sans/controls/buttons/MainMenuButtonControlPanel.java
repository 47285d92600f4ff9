/*
 * Builds the main-menu strip: three large buttons that switch the display to the single-run setup,
 * manual operations or automatic data collection screen. init creates the buttons and attaches one
 * inner listener class to each, and buildGUI lays them out in a single row. Each listener looks up
 * the shared SansPanelController on every click and asks it to show its screen. This panel
 * therefore keeps no reference to the controller.
 */
package ice.gui.panel.sans.controls.buttons;

import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.controls.SansButtonPanelControl;
import ice.gui.panel.sans.subpanels.SansPanelController;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class MainMenuButtonControlPanel extends SansButtonPanelControl {

    private static final long serialVersionUID = -1820135662111790269L;

    /**
     * The HTML break splits each caption over two lines inside its button.
     */
    private static final String singleRunButtonString = "<html>Single Run <br>Setup Params</html>";

    private static final String manualOpButtonString = "<html>Manual<br> Operations</html>";

    private static final String autoDataButtonString = "<html>Automatic <br>Data Collection</html>";

    private JButton autoDataButton;

    private JButton manualOpButton;

    private JButton singleRunButton;

    /**
     * @param parentPanel
     */
    public MainMenuButtonControlPanel(GenericIcePanel parentPanel) {
        super(parentPanel);
    }

    /**
     * @see ice.gui.core.GenericIcePanelUtility#init(GenericIcePanel)
     */
    @Override
    protected void init(GenericIcePanel panel) {
        super.init(panel);
        
        singleRunButton = new JButton();
        singleRunButton.setText(singleRunButtonString);
        singleRunButton.addActionListener(new SingleRunActionListener());
        
        manualOpButton = new JButton();
        manualOpButton.setText(manualOpButtonString);
        manualOpButton.addActionListener(new ManualOperationsActionListener());
        
        autoDataButton = new JButton();
        // Only the automatic data collection button is passed to
        // addToDoNotEnableDisableOnIdleOrBusy. The other two buttons stay in the superclass's
        // default handling.
        addToDoNotEnableDisableOnIdleOrBusy(autoDataButton);
        autoDataButton.setText(autoDataButtonString);
        autoDataButton.addActionListener(new AutoDataActionListener());
    }

    /**
     * @see ice.gui.core.GenericIcePanelUtility#buildGUI()
     */
    @Override
    protected void buildGUI() {

        setLayout(new GridBagLayout());
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // ipadx and ipady add 20 pixels to each button's minimum width and height. The insets add
        // 40 pixels above and 20 pixels to the right of each button.
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.ipady =20;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(40, 0, 0, 20);
        add(singleRunButton, gridBagConstraints);

        // Only gridx changes between buttons, so padding, fill and insets carry over from the
        // first add. All three buttons sit in row 2, and the empty rows above it take no height.
        gridBagConstraints.gridx= 1;
        gridBagConstraints.gridy = 2;
        add(manualOpButton, gridBagConstraints);
        
        gridBagConstraints.gridx= 2;
        gridBagConstraints.gridy = 2;
        add(autoDataButton, gridBagConstraints);

        readButtonHintsFromPreferenceFile();
    }
    
    private class SingleRunActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            // The controller is fetched on each click through getReference rather than stored in a
            // field.
            SansPanelController swapPanel = SansPanelController.getReference();
            swapPanel.showSingleRunPanel();
        }
    }
    
    private class ManualOperationsActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            SansPanelController swapPanel = SansPanelController.getReference();
            swapPanel.showManualOperationsPanel();
        }
    }
    
    private class AutoDataActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent arg0) {
            SansPanelController swapPanel = SansPanelController.getReference();
            swapPanel.showAutoDataCollectionPanel();
        }
    }
}
