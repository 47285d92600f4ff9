package ice.swing;

import ice.Global;
import ice.data.InstalledDevice;
import ice.event.communication.DeviceValueChangedListener;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * A subclass of {@link JLabel} that displays data for an {@link InstalledDevice} and ties in
 * to when the underlying device changes.
 */
@SuppressWarnings("serial")
public abstract class DeviceLabel extends JLabel implements DeviceValueChangedListener
{
    /** The device to work with. */
    protected InstalledDevice device;

    /**
     * Creates a label to display data for a specific device.
     * 
     */
    public DeviceLabel(InstalledDevice device, int numVisableCharacters)
    {
        super("");

        // size if wanted
        if (numVisableCharacters > 0)
        {
            FontMetrics fm = getFontMetrics(getFont());
            // These are the advance widths of the first 256 characters of the font. The average is
            // taken over all of them.
            int[] widths = fm.getWidths();
            int sumOfWidths = 0;
            for (int i = 0; i < widths.length; i++)
            {
                sumOfWidths += widths[i];
            }
            // Integer division truncates. For example, an average of 7 px and 10 characters gives
            // a width of 70 px with the font's line height.
            int avg = sumOfWidths / widths.length;
            Dimension d = new Dimension(avg * numVisableCharacters, fm.getHeight());
            // Setting the same size as minimum, maximum and preferred pins the label to that size
            // in layouts.
            setMaximumSize(d);
            setMinimumSize(d);
            setPreferredSize(d);
        }

        // With a null device, no listener is added and the device field stays null.
        if(device != null)
        {
            this.device = device;
            try
            {
                this.device.addValueChangeListener(this);
            } catch (ICEListenerListExceptionBase e)
            {
                Logger.getLogger(DeviceLabel.class).error("DeviceLabel could not add value change listener", e);
            }
        }
    }
    /**
     * This constructor sets no device, no listener and no fixed size.
     */
    public DeviceLabel()
    {
        super("N/A");
    }
    
    /**
     * Return the device associated with this device label.
     * 
     * @return a device
     */
    public InstalledDevice getDevice()
    {
        return device;
    }

    /**
     * Set the device associated with this device label.
     * 
     * @param device
     *            the device to use
     */
    public void setDevice(InstalledDevice device)
    {
        // The old device is detached first, so its changes no longer update this label.
        if (this.device != null)
            this.device.removeValueChangeListener(this);
        this.device = device;
        try
        {
            this.device.addValueChangeListener(this);
        } catch (ICEListenerListExceptionBase e)
        {
            Logger.getLogger(DeviceLabel.class).error("DeviceLabel could not add value change listener", e);
        }
    }

    protected Color getDeviceColor(InstalledDevice device)
    {
        // The checks have a priority order: busy beats atLimit, and atLimit beats fixed. A busy,
        // fixed device shows green.
        if(device.isBusy())
        {
            return Global.GREEN;
        }
        else if(device.getStatus() == InstalledDevice.Status.atLimit)
        {
            return Color.BLUE;
        }
        else if(device.isFixed())
        {
            return Color.RED;
        }
        return Color.BLACK;
    }
    
    /**
     * <code>UpdateLabel</code> updates the text, icon and colors of the device label.
     *
     */
    public class UpdateLabel implements Runnable
    {
        /** The icon to render into the label. */
        private ImageIcon icon;
        /** The text to render into the label. Null if no change wanted. */
        private String text;
        /** The foreground color to set on the label. Null if no change wanted. */
        private Color foregroundColor;
        /** The background color to set on the label. Null for a non-opaque label. */
        private Color backgroundColor;
        
        /**
         * Create the runnable that will update the label.
         * 
         * @param text
         *            the text to show
         * @param foregroundColor
         *            the foreground color
         * @param backgroundColor
         *            the background color
         * @param icon
         *            the icon to show
         */
        public UpdateLabel(String text, Color foregroundColor, Color backgroundColor, ImageIcon icon)
        {
            this.text = text;
            this.foregroundColor = foregroundColor;
            this.backgroundColor = backgroundColor;
            this.icon = icon;
        }

        public UpdateLabel(ImageIcon icon, Color foregroundColor)
        {
            // An icon-only update keeps the current text.
            this(null, foregroundColor, null, icon);
        }

        public UpdateLabel(String text, ImageIcon icon)
        {
            this(text, null, null, icon);
        }
        
        public UpdateLabel(String text, Color foregroundColor)
        {
            this(text, foregroundColor, null, null);
        }

        public UpdateLabel(String text, Color foregroundColor, ImageIcon icon)
        {
            this(text, foregroundColor, null, icon);
        }

        public UpdateLabel(String text, Color foregroundColor, Color backgroundColor)
        {
            this(text, foregroundColor, backgroundColor, null);
        }

        /**
         * Implmentation of <code>run</code>. Updates the display.
         */
        public void run()
        {
            // A null text keeps the current text. The icon, however, is always set, so passing
            // null removes it.
            if (text != null)
            {
                DeviceLabel.this.setText(text);
            }
            DeviceLabel.this.setIcon(icon);
            if (foregroundColor != null)
            {
                DeviceLabel.this.setForeground(foregroundColor);
            }
            // A non-opaque JLabel does not paint its background, so opacity is switched on
            // whenever a background is given.
            if (backgroundColor != null)
            {
                DeviceLabel.this.setBackground(backgroundColor);
                DeviceLabel.this.setOpaque(true);
            }
            else
            {
                // No background means the label goes transparent, even if an earlier update made
                // it opaque.
                DeviceLabel.this.setOpaque(false);
            }
        }
    }
}
