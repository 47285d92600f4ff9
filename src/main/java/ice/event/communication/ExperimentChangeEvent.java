package ice.event.communication;

import ice.util.ICEListenerList.ICEEvent;

/**
 * Thrown when the experimenter has reloaded a new experiment.
 */
public class ExperimentChangeEvent extends ICEEvent {
    
    private String ID;
    private String name;
    private String participants;
    private String details;
    private String comment;
    
    /**
     * Every value is stored as given, and any may be null.
     */
    public ExperimentChangeEvent(Object source,
            String id,
            String name,
            String participants,
            String details,
            String comment) {
        super(source);
        // The id parameter is stored in the field ID and read back with getID.
        this.ID = id;
        this.name = name;
        this.participants = participants;
        this.details = details;
        this.comment = comment;
    }
    
    /** Returns any additional comments associated with the experiment */
    public String getComment() {
        return comment;
    }
    /** Returns the numbered detailed information about the experiment. */
    public String getDetails() {
        return details;
    }
    /** Returns the ID of the experiment **/
    public String getID() {
        return ID;
    }
    /** Returns the name associated with this file **/
    public String getName() {
        return name;
    }
    /** Manually entered participant information **/
    public String getParticipants() {
        return participants;
    }

}
