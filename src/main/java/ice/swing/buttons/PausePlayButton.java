/*
 * Full-size pause and play button: it passes the pause icon set as state one and the play icon set
 * as state two, each in normal, pressed and rollover order, looked up by key from IconManager.
 */
package ice.swing.buttons;

import ice.IconManager;
import ice.communication.SendQueueManager;
import ice.data.tas.bt7.Instrument;

public class PausePlayButton extends PausePlayButtonBase {

  private static final long serialVersionUID = 1L;

  public PausePlayButton(Instrument instrument,
		  SendQueueManager sendManager){
	  super(instrument, sendManager, IconManager.getIcon("pauseButtonIcon.normal"), 
	  			                     IconManager.getIcon("pauseButtonIcon.pressed"), 
	  			                     IconManager.getIcon("pauseButtonIcon.rollover"), 
	  			                     IconManager.getIcon("playButtonIcon.normal"), 
	  			                     IconManager.getIcon("playButtonIcon.pressed"), 
	  			                     IconManager.getIcon("playButtonIcon.rollover"));
  }
  
}
