package ice.event;

import java.util.EventObject;

/**
 * Sent when a panel is renamed; the source is the renamed panel.
 */
@SuppressWarnings("serial")
public class NameChangeEvent extends EventObject {

	private String newName;
	private String oldName;

	public NameChangeEvent(Object source, String newName, String oldName) {
		super(source);
		this.newName = newName;
		this.oldName = oldName;
	}

	public String getNewName() {
		return newName;
	}

	public String getOldName() {
		return oldName;
	}
}
