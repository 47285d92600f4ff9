/*
 * Swing action that, each time it is performed, looks up the pause command text in
 * PropertiesManager and queues it on the SendQueueManager given at construction.
 */
package ice.swing.actions;

import ice.communication.SendQueueManager;
import ice.util.PropertiesManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PauseUnPauseAction extends AbstractAction {


  private static final long serialVersionUID = 1L;
  private SendQueueManager sendManager = null;


  public PauseUnPauseAction(final SendQueueManager sendManger){
    sendManager = sendManger;
  }
  
  
  
  public void actionPerformed(ActionEvent ae) {
    PropertiesManager.Properties theKey = null;
    String theCommand = null;
    
    theKey = PropertiesManager.Properties.PAUSE_CMD;
    theCommand = PropertiesManager.getProperty(theKey);
    // The manager is dereferenced on every firing, so it must be non-null; the true flag is passed
    // through unchanged to SendQueueManager.
    sendManager.addMessage(theCommand, true);
  }


}
