package ice.event;

import ice.util.ICEListenerList.ICEEvent;

public class LoadPeakScanEvent
    extends ICEEvent
{
    /**
     * Device name exactly as given; null is not rejected.
     */
    private String selectedDevice;

    public LoadPeakScanEvent(Object source, String selectedDevice)
    {
        super(source);
        this.selectedDevice = selectedDevice;
    }

	/**
     * Get the magDevice that should be added to the peak scan panel...
     *
     * @return The magnet device to add
     */
    public String getSelectedDevice()
    {
        return(selectedDevice);
    }
}
