package ice.event;

import ice.util.ICEListenerList.ICEListener;

/**
 * The sample alignment panel implements wizard functionality to
 * guided an inexperienced or new user through the process of on-boarding
 * samples.  There are times when the user wants this guidance, and other times
 * when they want to simply get the job done.  Thus the sample
 * alignment panel implements a mode towards the job at hand.  This listener
 * allows classed interested in the state of this event to be notified with the
 * state changes.
 * 
 */
public interface SampleAlignmentModeSwitchListener extends ICEListener
{
    /**
     * Compare getModeRequsted with WIZARD_MODE or NON_WIZARD_MODE, since the event rejects no
     * other int.
     */
    public void actionPerformed(SampleAlignmentModeSwitchEvent evt);
}
