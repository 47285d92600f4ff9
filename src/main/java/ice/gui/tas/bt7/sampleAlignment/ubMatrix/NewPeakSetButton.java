package ice.gui.tas.bt7.sampleAlignment.ubMatrix;

import ice.communication.SendQueueManager;
import ice.swing.buttons.ActionListeningButton;
import ice.util.CommandBuilder;
import ice.util.I18N;
import ice.util.PropertiesManager;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

/***
 * Class: NewPeakSetButton
 * This button is a convenience class to create a button which allows
 * the "New Peak Set" command to be invoked
 */
class NewPeakSetButton extends ActionListeningButton {

   private static final long serialVersionUID = 1L;
   
   private static final String LABEL_KEY = "ubSampleAlignment.peakSetPanel.newPeakSetLink.label";

   private SendQueueManager sendManager = null;
   
   /***
    * NewPeakSetButton
    * Reads the button label from the resource bundle and passes the label text to
    * the parent
    */
   public NewPeakSetButton(SendQueueManager sendManager) {
      super(I18N.getString(LABEL_KEY));
      this.sendManager = sendManager;

   }

   /***
    * initialize
    * This method is required by ActionListeningButton and not needed here 
    */
   @Override
   protected void initialize() {
      // Nothing to do for this button

   }

   /***
    * respondToExternalSource
    * This method is required by ActionListeningButton and not needed here 
    */
   @Override
   protected void respondToExternalSource(ActionEvent e) {
      // Nothing to do for this button

   }

   /***
    * respondToSelf
    * Create the "New Peak Set" command
    */
   @Override
   protected void respondToSelf(ActionEvent e) {
      
      String theCommand = null;
      
      theCommand = e.getActionCommand();
      
      // Sends only when the event's action command equals this button's own. The event's command
      // must not be null, or compareTo throws.
      if ( theCommand.compareTo(this.getActionCommand()) == 0 ) {
         
         String command = null;
         // A new peak set is requested with all seven command arguments set to "0".
         String[] commandArgs = new String[7];
         MessageFormat messageFormat = null;
         
         commandArgs[0] = "0";
         commandArgs[1] = "0";
         commandArgs[2] = "0";
         commandArgs[3] = "0";
         commandArgs[4] = "0";
         commandArgs[5] = "0";
         commandArgs[6] = "0";
         
         // The command text comes from the UB_ADD_PEAKSET_CMD property, filled with the arguments
         // above.
         command = CommandBuilder.build(PropertiesManager.Properties.UB_ADD_PEAKSET_CMD, commandArgs);
         
         sendManager.addMessage(command.toString(), true);
        
      }
      
      
   }
   
}
