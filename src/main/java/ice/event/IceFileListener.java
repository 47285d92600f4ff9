/*
 * Listener contract that ICE listener lists call with an IceFileEvent.
 */
package ice.event;

import ice.util.ICEListenerList.ICEListener;

public interface IceFileListener
	extends ICEListener
{
	void	 actionPerformed(IceFileEvent ae);
}
