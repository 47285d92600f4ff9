/*
 * Holds the descriptive fields of an experiment and announces edits to registered listeners. Both
 * constructors leave the optional fields null and then call init, which creates the listener list,
 * so a listener can be registered only after construction. The setters for ID, name, participants
 * and details store the value and then send an ExperimentPropertyChangeEvent that carries one of
 * the *_FIELD_NAME constants together with the old and new values.
 */
package ice.data;

import ice.event.ExperimentPropertyChangeEvent;
import ice.event.ExperimentPropertyChangeListener;
import ice.util.ICEListenerList.ICEListenerList;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

public class Experiment {
	
	public static final String  ID_FIELD_NAME = "ID"; 
	public static final String  NAME_FIELD_NAME = "NAME"; 
	public static final String  PARTICIPANTS_FIELD_NAME = "PARTICIPANTS"; 
	public static final String  DETAILS_FIELD_NAME = "DETAILS"; 
	public static final String  COMMMENTS_FIELD_NAME = "COMMENTS";
	
	private String ID;
	private String name;
	private String participants;
	private String details;
	private String comments;
	
	protected ICEListenerList<ExperimentPropertyChangeListener , ExperimentPropertyChangeEvent> listenerList;
	
	/**
	 * Every field starts as null, including the ID.
	 */
	public Experiment() {
		ID = null;
		name = null;
		participants = null;
		details = null; 
		comments = null; 
		init();
	}

	public Experiment( String ID) {
		this.ID = ID;
		name = null;
		participants = null;
		details = null; 
		comments = null;
		init();
	}
	
	/**
	 * Both constructors call this method, so a subclass that overrides it must still create
	 * listenerList, or the setters that notify will fail.
	 */
	protected void init(){
		listenerList = new ICEListenerList<ExperimentPropertyChangeListener ,
							ExperimentPropertyChangeEvent>();
	}
	
	public String getComments() {
		return comments;
	}

	/**
	 * Stores the text without sending an event, so listeners do not hear about comment edits.
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		// The old value is captured before the assignment so that the event can carry both values.
		String oldValue = this.details;
		this.details = details;
		
		notifyChangeListeners(DETAILS_FIELD_NAME, oldValue, this.details);			      							
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		String oldValue = this.name;
		this.name = name;
		
		notifyChangeListeners(NAME_FIELD_NAME, oldValue, this.name);			      							
	}

	public String getParticipants() {
		return participants;
	}

	public void setParticipants(String participants) {
		String oldValue = this.participants;

		this.participants = participants;
		
		notifyChangeListeners(PARTICIPANTS_FIELD_NAME, oldValue, this.participants);			      							
	}

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		String oldValue = this.ID;
		ID = id;		
		
		notifyChangeListeners(ID_FIELD_NAME, oldValue, this.ID);			      							

	}

	public void addExperimentPropertyChangeListener(
			ExperimentPropertyChangeListener cl )
		throws ICEListenerListExceptionBase {

		listenerList.addListener(cl);
	}

	public void removeChangeListener(ExperimentPropertyChangeListener cl) {
		listenerList.removeListener(cl);
	}

	/**
	 * Public, so outside code can also fire an event for any field name. The event's source is
	 * this experiment.
	 */
	public void notifyChangeListeners( String fieldName, Object oldValue, Object newValue) {
		ExperimentPropertyChangeEvent event = new ExperimentPropertyChangeEvent(
				this, fieldName, oldValue, newValue);
		listenerList.notifyListeners(event);
	}
}
