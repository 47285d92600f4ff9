/*
 * Full-size stop button that gives the stop base the stop icons from IconManager as its normal,
 * pressed and rollover images, together with the manager that queues the command.
 */
package ice.swing.buttons;

import ice.IconManager;
import ice.communication.SendQueueManager;
import ice.swing.actions.StopAction;

public class StopButton extends StopButtonBase {

  private static final long serialVersionUID = 1L;
  private StopAction stopAction = null;
  
  public StopButton(final SendQueueManager sendManager){
	  super(sendManager, IconManager.getIcon("stopButtonIcon.normal"), 
	  			                     IconManager.getIcon("stopButtonIcon.pressed"), 
	  			                     IconManager.getIcon("stopButtonIcon.rollover"));

  }
  
}
