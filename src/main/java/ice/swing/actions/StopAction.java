/*
 * Swing action that, each time it is performed, looks up the stop-all command text in
 * PropertiesManager and queues it on the SendQueueManager given at construction.
 */
package ice.swing.actions;

import ice.communication.SendQueueManager;
import ice.util.PropertiesManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class StopAction extends AbstractAction {


  private static final long serialVersionUID = 1L;
  private SendQueueManager sendManager = null;


  public StopAction(final SendQueueManager sendManger){
    sendManager = sendManger;
  }
  
  
  
  public void actionPerformed(ActionEvent ae) {
    final PropertiesManager.Properties theKey;
    final String theKeyString;
    
    theKey = PropertiesManager.Properties.STOPALL_CMD;
    theKeyString = PropertiesManager.getProperty(theKey);
    // The manager is dereferenced on every firing, so it must be non-null; the true flag is passed
    // through unchanged to SendQueueManager.
    sendManager.addMessage(theKeyString, true);
  }


}
