/*
 * Two-state image button tied to an instrument: each click queues the pause command through a
 * PauseUnPauseAction, and the look follows the instrument's reported state. The inherited
 * TwoStateImageButton listener flips the look on every click. A later "state" change event from
 * the instrument then sets the look from the actual state, with the state-two images shown while
 * paused and state one otherwise.
 */
package ice.swing.buttons;

import ice.communication.SendQueueManager;
import ice.data.tas.bt7.Instrument;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.event.communication.InstrumentValueChangedListener;
import ice.swing.actions.PauseUnPauseAction;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class PausePlayButtonBase extends TwoStateImageButton implements 
	InstrumentValueChangedListener{

  private static final long serialVersionUID = 1L;
  private Instrument instrument = null;
  private PauseUnPauseAction pauseUnPauseAction = null;
  private SendQueueManager sendManager = null;


  public PausePlayButtonBase(final Instrument instrument,
		                 final SendQueueManager sendManager,
		                 final ImageIcon pauseButton,
		                 final ImageIcon pauseButtonPressed,
		                 final ImageIcon pauseButtonRollover,
		                 final ImageIcon playButton,
		                 final ImageIcon playButtonPressed,
		                 final ImageIcon playButtonRollover){
    super(pauseButton, pauseButtonPressed, pauseButtonRollover,
    		playButton, playButtonPressed, playButtonRollover);
    this.instrument = instrument;
    this.sendManager = sendManager;
    
    // If registration fails the error is logged and construction goes on; the button still sends
    // commands, but its look then changes only with its own clicks.
    try{
      this.instrument.addPropertyChangeListener(this);
    }catch(ICEListenerListExceptionBase e){
    	Logger.getLogger("ErrorLogger").error("PausePlayButtonBase " + e);
    }
    
    pauseUnPauseAction = new PauseUnPauseAction(sendManager);
    addActionListener(pauseUnPauseAction);
  }
  
  public void actionPerformed(InstrumentValueChangedEvent pce){

    // Only "state" changes from the instrument this button was built with are acted on; other
    // properties and other sources are ignored.
    if("state".equals(pce.getPropertyName()) &&
        pce.getSource() == instrument){
      updateName();
    }
  }

  private void updateName() {
    // Every state other than pause, including any new enum value, shows the state-one images.
    if(instrument.getState() == Instrument.State.pause){
      setLookStateTwo();
    }else{
      setLookStateOne();
    }
  }

}
