package ice.event;

import ice.util.ICEListenerList.ICEListener;

/**
 * Sends available peak scan information to the panel once it is created 
 *
 */
public interface LoadPeakScanListener
        extends ICEListener
{

    /**
     * Called with the device to add to the peak scan panel.
     */
    void actionPerformed(LoadPeakScanEvent ose);
}
