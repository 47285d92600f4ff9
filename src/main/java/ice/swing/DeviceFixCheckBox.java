package ice.swing;

import ice.data.InstalledDevice;
import ice.event.communication.DeviceValueChangedEvent;
import ice.event.communication.DeviceValueChangedListener;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * A check box use to show whether a device is fixed (the other possibility being the device is
 * free) and allowing users to set the fixed property on a device. If the device is changed
 * (i.e. some other entity fixes or frees the device) the display of this component is updated
 * appropriately.
 */
@SuppressWarnings("serial")
public class DeviceFixCheckBox extends JCheckBox implements DeviceValueChangedListener
{
    /** The device this uses. */
    private InstalledDevice device;

    /** Whether or not the next value change should be ignored. */
    private boolean         inTransit;

    /**
     * Construct a check box for the given device using the given action.
     * 
     * @param device
     *            the device to use
     * @param action
     *            the action performed by the check box
     */
    public DeviceFixCheckBox(InstalledDevice device, AbstractAction action)
    {
        super(action);
        this.device = device;
        inTransit = false;

        // The initial state is read from the device before listening starts, so no event is needed
        // to show it.
        setSelected(device.isFixed());
        try
        {
            device.addValueChangeListener(this);
        } catch (ICEListenerListExceptionBase e)
        {
            Logger.getLogger(DeviceFixCheckBox.class).error("DeviceFixCheckBox " + e, e);
        }
    
        setText("Fixed");
    }

    /**
     * This is the value change callback set up during construction. Necessary since changes can come
     * from the device panel (the checkbox) or from an external source.
     */
    synchronized public void actionPerformed(DeviceValueChangedEvent pce)
    {
        // The flag swallows exactly one event, whatever its source. This is checked before the
        // source test below.
        if (inTransit)
        {
            inTransit = false;
            return;
        }
        // Events from other devices are ignored.
        if (pce.getSource() != device)
            return;
        // The fixed state is read now, but the check box is changed later on the Swing event
        // thread through invokeLater.
        SwingUtilities.invokeLater(new UpdateCheckBox(this,device.isFixed()));
    }

    /**
     * This method needs to be exposed so we can use it on the setSelected method (which otherwise
     * would cause the listener above to proc).
     */
    public void ignoreNextState()
    { 
        // Stays true until the next value-change event arrives, which is then dropped.
        inTransit = true;
    }

    /**
     * Carries a value captured at event time into the event thread.
     */
    private class UpdateCheckBox implements Runnable
    {
        private JCheckBox checkBox;

        private boolean checked;

        public UpdateCheckBox(JCheckBox checkBox, boolean checked)
        {
            this.checkBox = checkBox;
            this.checked = checked;
        }

        public void run()
        {
            checkBox.setSelected(checked);
        }
    }
}
