package ice.event.communication;

import ice.clientAPI.Message;
import ice.util.ICEListenerList.ICEEvent;

/**
 * Event for when SICS send backs an error message.

 */
public class ErrorMessageEvent extends ICEEvent{
    private String message;
    private int commandId = 0;

    /**
     * Returns the ID of this command.
     * @return integer greater than or equal to 0.
     */
    public int getCommandId() {
        return commandId;
    }
    
    public String getMessage() {
        return message;
    }
    public ErrorMessageEvent(Object source, String message) {
            super(source); 
        this.message = message;
        // The field default of 0 is always replaced by what parseForCommandId returns for this
        // text.
        commandId = Message.parseForCommandId(message);
    }
           
}
