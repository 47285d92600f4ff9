package ice.gui.panel.sans.events;

import ice.gui.panel.sans.controls.SansDeviceControlPanel;
import ice.gui.panel.sans.subpanels.SansIcePanel;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;

/**
 * Add an instance of this listener to both JTextFields and JComboBoxes the
 * SansDeviceControlPanels use. When the component gets focus, the help text
 * of the panel gets populated with the hint text of the DeviceControlPanel
 * the input field belongs to.
 *
 */
public class SansInputControlFocusListener
        implements FocusListener {

    /**
     * If the source is inside a SansDeviceControlPanel, this will
     * get the parent SansIcePanel and set the hint text to the help
     * preference pane.
     */
    @Override
    public void focusGained(FocusEvent event) {
        // Only a direct child of a SansDeviceControlPanel updates the help text; components nested
        // deeper are ignored.
        Object source = event.getSource();

        if (!(source instanceof JComponent)) {
            return;
        }
        JComponent component = (JComponent) source;
        Object parent = component.getParent();
        if (parent instanceof SansDeviceControlPanel) {
            SansDeviceControlPanel control
                    = (SansDeviceControlPanel) parent;

            // The control's declared control parent is preferred over its Swing parent. If neither
            // is a SansIcePanel, the hint is dropped.
            SansIcePanel sansPanel = null;
            if (control.getControlParent() instanceof SansIcePanel) {
                sansPanel = (SansIcePanel) control.getControlParent();
            } else if (control.getParent() instanceof SansIcePanel) {
                sansPanel = (SansIcePanel) control.getParent();
            }
            if (sansPanel == null) {
                return;
            }
            sansPanel.setHelpText(control.getHint());

        }

    }

    /**
     * This does nothing.
     */
    @Override
    public void focusLost(FocusEvent event) {
    }
}
