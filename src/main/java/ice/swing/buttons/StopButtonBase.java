/*
 * Image button that queues the stop-all command on every click: the three icons become its normal,
 * pressed and rollover images, and a StopAction wrapping the given manager is added as an action
 * listener.
 */
package ice.swing.buttons;

import ice.communication.SendQueueManager;
import ice.swing.actions.StopAction;

import javax.swing.ImageIcon;

public class StopButtonBase extends ImageButton {

  private static final long serialVersionUID = 1L;
  private StopAction stopAction = null;
  
  public StopButtonBase(final SendQueueManager sendManager, 
		  final ImageIcon stopIcon, 
		  final ImageIcon stopIconPressed, 
		  final ImageIcon stopIconRollover){
	  super(stopIcon, stopIconPressed, stopIconRollover);
	  stopAction = new StopAction(sendManager);
	  addActionListener(stopAction);
  }
  
}
