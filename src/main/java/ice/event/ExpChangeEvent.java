package ice.event;

import java.util.EventObject;

/**
 * Event class contains the names of the new experiment.
 */
public class ExpChangeEvent
    extends EventObject
{
    /**
     * All four strings are stored exactly as passed. Any of them may be null, and no defaults are
     * substituted.
     */
    private String name;
    private String participants;
    private String details;
    private String comment;

    /**
     * Construct new experiment event.
     *
     * @param parent component that triggered the event.
     * @param name the name of the experiment.
     * @param participants a list of the participants in the experiment.
     * @param details details for the experiment.
     * @param comment the comments associated with the experiment.
     */
    public ExpChangeEvent(Object parent, 
	String name, String participants, String details, String comment) {
	// parent becomes the event source returned by getSource().
	super(parent);
	this.name = name;
	this.participants = participants;
	this.details = details;
	this.comment = comment;
    }

    /**
     * Get the comment associated with the new experiment.
     *
     * @return the new experiment's comment.
     */
    public String getComment(){
	return(comment);
    }

    /**
     * Get the new experiment's details.
     *
     * @return the new experiment's details.
     */
    public String getDetails(){
	return(details);
    }

    /**
     * Get the new experiment's name.
     *
     * @return the new experiment's name.
     */
    public String getName(){
	return(name);
    }

    /**
     * Get the participants currently associated with the experiment.
     *
     * @return the participants.
     */
    public String getParticipants(){
	return(participants);
    }

}
