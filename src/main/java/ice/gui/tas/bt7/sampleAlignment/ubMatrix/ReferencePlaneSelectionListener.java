/*
 * Turns a radio-button selection into a set-reference-plane command, built from the button's
 * action command, and queues it on the send manager.
 */
package ice.gui.tas.bt7.sampleAlignment.ubMatrix;

import ice.communication.SendQueueManager;
import ice.util.CommandBuilder;
import ice.util.PropertiesManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class ReferencePlaneSelectionListener implements ActionListener {

   SendQueueManager sendManager = null;
   
   /**
    * Keeping the no-argument constructor private means every instance is created with a send
    * manager.
    */
   @SuppressWarnings("unused")
   private ReferencePlaneSelectionListener() {
      
      // This is to ensure that the sendManager reference is always set
      
   }
   
   public ReferencePlaneSelectionListener(SendQueueManager sendManager) {
      
      this.sendManager = sendManager;
      
   }
   
   @Override
   public void actionPerformed(ActionEvent ae) {
      
      // The cast assumes the listener is only attached to radio buttons; any other source throws
      // ClassCastException.
      JRadioButton radioBtn = (JRadioButton) ae.getSource();
      String[] args = (String[]) null;
      String refPlane = radioBtn.getActionCommand();
      String command = null;
      
      args = new String[1];
      args[0] = refPlane;
      
      command = CommandBuilder.build(PropertiesManager.Properties.UB_SET_REFPLANE_CMD, args);
      
      // The built command string is queued with the flag set to true, the same way the other
      // panels here queue their commands.
      sendManager.addMessage(command, true);
      
   }

}
