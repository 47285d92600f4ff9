package ice.event;

import ice.util.ICEListenerList.ICEListener;

/**
 * This interface accompanies the StartUpEvent class for allowing classes to communicate back the the
 * start up process.
 * 
 * @see StartUpEvent
 * 
 *
 */
public interface StartUpListener extends ICEListener
{
    /**
     * Lets a started class report a KILL, MESSAGE or UNDEFINED event back.
     */
    public void actionPerformed(StartUpEvent evt);
}
