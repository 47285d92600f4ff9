/*
 * Small stop button that gives the stop base the small stop icons from IconManager as its normal,
 * pressed and rollover images, together with the manager that queues the command.
 */
package ice.swing.buttons;

import ice.IconManager;
import ice.communication.SendQueueManager;
import ice.swing.actions.StopAction;

public class SmallStopButton extends StopButtonBase {

  private static final long serialVersionUID = 1L;
  private StopAction stopAction = null;
  
  public SmallStopButton(final SendQueueManager sendManager){
	  super(sendManager, IconManager.getIcon("smallStopButtonIcon.normal"), 
	  			                     IconManager.getIcon("smallStopButtonIcon.pressed"), 
	  			                     IconManager.getIcon("smallStopButtonIcon.rollover"));

  }
  
}
