/*
 * Builds the button strip for the sample-table screen: one button switches to the sample changer
 * screen, two buttons move the sample position and rotation devices, and one returns to the
 * previous menu. init creates the buttons and keeps the parent panel, cast to HuberTablePanel.
 * buildGUI then reads the position and rotation control panels from that parent, attaches an
 * action to each button and places the four buttons in a two-by-two grid. Because buildGUI uses
 * the fields set in init, init must run first. Both move buttons start disabled and are turned on
 * from outside through the two enable methods.
 */
package ice.gui.panel.sans.controls.buttons;

import ice.gui.core.GenericIcePanel;
import ice.gui.panel.sans.actions.MoveDeviceAction;
import ice.gui.panel.sans.actions.ShowSampleChangerAction;
import ice.gui.panel.sans.controls.SansButtonPanelControl;
import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.subpanels.HuberTablePanel;
import ice.swing.buttons.KeyResponseButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * HuberTableButtonControlPanel is a JPanel that contains buttons specific for
 * a sample table.
 */

public class HuberTableButtonControlPanel extends SansButtonPanelControl {

    /* Text for buttons and hints */
    private final static String showSampleChanger = "F13: Change to Sample Changer Screen";

    /**
     * Each label is passed to KeyResponseButton as both the button text and the action command.
     */
    private final static String moveTargetRot = "F17: Move to Target Rotation Angle";

    private final static String moveTargetRotHint = "<html>Move to Target Poistion Angle <br>\n"
            + "rotates the sample to the target value.</html>";

    private final static String moveTargetPos = "F18: Move to Target Position";

    private final static String moveTargetPosHint = "<html>Move to Target Position<br>\n"
            + "moves the sample changer to the target value</html>";

    private final static String back = "F20: Previous Menu";

    /* Class fields */
    private F20PreviousMenuButton backBtn;
    private KeyResponseButton changeSampleTableBtn;
    private KeyResponseButton moveToTargetRotAngleBtn;
    private KeyResponseButton moveToTargetPosBtn;
    /**
     * Set in init. buildGUI takes the position and rotation control panels from this field, so it
     * must be set before buildGUI runs.
     */
    private HuberTablePanel samplePanel;

    /**
     * 
     * @see SansButtonPanelControl#SansButtonPanelControl(GenericIcePanel)
     */
    public HuberTableButtonControlPanel(GenericIcePanel parentPanel) {
        super(parentPanel);
    }

    /**
     * Initialize the fields.
     */
    @Override
    protected void init(GenericIcePanel panel) {
        super.init(panel);
        // The cast throws ClassCastException if this strip is built for any panel type other than
        // HuberTablePanel.
        samplePanel = (HuberTablePanel) panel;

        changeSampleTableBtn = new KeyResponseButton(showSampleChanger,
                showSampleChanger, KeyEvent.VK_F5);
        
        // The third argument is the key code this button responds to.
        moveToTargetPosBtn = new KeyResponseButton(moveTargetPos,
                                                     moveTargetPos,
                                                     KeyEvent.VK_F9);
        // Starts disabled and stays that way until a caller passes true to
        // enableMoveToTargetPosBtn.
        moveToTargetPosBtn.setEnabled(false);
        addToClearsErrors(moveToTargetPosBtn);

        moveToTargetRotAngleBtn = new KeyResponseButton(moveTargetRot,
                                                     moveTargetRot,
                                                     KeyEvent.VK_F10);
        moveToTargetRotAngleBtn.setEnabled(false);
        addToClearsErrors(moveToTargetRotAngleBtn);

        backBtn = new F20PreviousMenuButton();
    }

    /**
     * Valid only after init, since the button is created there. Passing true is the only way in
     * this class to make the position move button usable.
     */
    public void enableMoveToTargetPosBtn(boolean enable) {
        moveToTargetPosBtn.setEnabled(enable);
    }

    /**
     * Counterpart for the rotation button, which init also creates disabled.
     */
    public void enableMoveToTargetRotAngleBtn(boolean enable) {
        moveToTargetRotAngleBtn.setEnabled(enable);
    }

    /**
     * Construct the GUI.
     */
    @Override
    protected void buildGUI() {

        setLayout(new GridBagLayout());
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        // define the action for the Change SampleChanger Button
        ActionListener swapAction = new ShowSampleChangerAction();
        changeSampleTableBtn.addActionListener(swapAction);
        changeSampleTableBtn.setHorizontalAlignment(JButton.LEFT);
        // One constraints object is reused for all four adds. GridBagLayout copies the constraints
        // on each add, so later changes to gridx and gridy don't move buttons already added. The
        // result is: rotation at (0,0), position at (1,0), sample changer at (0,1) and back at
        // (1,1).
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        add(changeSampleTableBtn, gridBagConstraints);

        // create an action listener to the moveTargetAction button
        // get a reference too the position Panel
        SansDeviceControlPanel posControl = samplePanel.getSamplePositionPanel();
        // Both move buttons use MoveDeviceAction. Only the control panel passed in differs: the
        // position panel here and the rotation panel below.
        ActionListener movePosAction = new MoveDeviceAction(posControl);
        moveToTargetPosBtn.addActionListener(movePosAction);
        moveToTargetPosBtn.setHorizontalAlignment(JButton.LEFT);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(moveToTargetPosBtn, gridBagConstraints);

        // create a reference to the angle control panel
        SansDeviceControlPanel rotControl = 
                                        samplePanel.getSampleRotaitonPanel();
        ActionListener moveAngleAction = new MoveDeviceAction(rotControl);
        moveToTargetRotAngleBtn.addActionListener(moveAngleAction);
        moveToTargetRotAngleBtn.setHorizontalAlignment(JButton.LEFT);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(moveToTargetRotAngleBtn, gridBagConstraints);

        backBtn.setHorizontalAlignment(JButton.LEFT);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(backBtn, gridBagConstraints);
        // Called after all four buttons are created and added to the panel.
        readButtonHintsFromPreferenceFile();
    } // end buildGUI

}
