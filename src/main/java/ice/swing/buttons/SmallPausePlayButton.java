/*
 * Small pause and play button: it passes the small pause icon set as state one and the small play
 * icon set as state two, each in normal, pressed and rollover order, looked up by key from
 * IconManager, to the shared pause and play base.
 */
package ice.swing.buttons;

import ice.IconManager;
import ice.communication.SendQueueManager;
import ice.data.tas.bt7.Instrument;

public class SmallPausePlayButton extends PausePlayButtonBase {

  private static final long serialVersionUID = 1L;

  public SmallPausePlayButton(Instrument instrument,
		  SendQueueManager sendManager){
	  super(instrument, sendManager, IconManager.getIcon("smallPauseButtonIcon.normal"), 
	  			                     IconManager.getIcon("smallPauseButtonIcon.pressed"), 
	  			                     IconManager.getIcon("smallPauseButtonIcon.rollover"), 
	  			                     IconManager.getIcon("smallPlayButtonIcon.normal"), 
	  			                     IconManager.getIcon("smallPlayButtonIcon.pressed"), 
	  			                     IconManager.getIcon("smallPlayButtonIcon.rollover"));
  }
  
}
