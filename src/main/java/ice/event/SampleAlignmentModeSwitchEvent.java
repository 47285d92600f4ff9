package ice.event;

import ice.util.ICEListenerList.ICEEvent;

public class SampleAlignmentModeSwitchEvent extends ICEEvent
{
    /**
     * The sample alignment panel implements various routines for
     * "wizarding" its users through the sample alignment process.
     * At times it serves to hide these rules/hints about the process
     * in the interest of simply getting the job done.
     * 
     * The purpose of this class is to communicate to interested
     * classes that the "wizard-mode" of the SampleAlignmentPanel
     * was changed.
     * 
     */
    private int modeRequsted;
    public static int WIZARD_MODE = 1;
    public static int NON_WIZARD_MODE = 0;
    /**
     * Stores any int; nothing restricts modeRequsted to WIZARD_MODE (1) or NON_WIZARD_MODE (0), so
     * listeners may see other values.
     */
    public SampleAlignmentModeSwitchEvent(Object source, int modeRequsted)
    {
        super(source);
        this.modeRequsted = modeRequsted;
    }
    public int getModeRequsted() {
        return modeRequsted;
    }
}
