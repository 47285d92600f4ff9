/*
 * Callback interface; implementers receive PythonResetEvent objects through actionPerformed.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEListener;

public interface PythonResetListener extends ICEListener {
    public void actionPerformed(PythonResetEvent event);
}
