package ice.gui.core.config;

import ice.communication.SendQueueManager;
import ice.event.ModifyEvent;
import ice.event.ModifyListener;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * One configuration tab: keeps a modified flag, notifies listeners only when the flag flips, and
 * reloads when new data arrives.
 */
public abstract class BaseConfigPanel extends JPanel{
	
	private boolean 					modified;
	private boolean					isCommitting;
	private boolean 					modifiedDialogActive;
	protected BaseConfigWindow	realParent;
	private ArrayList<ModifyListener> modifyListeners;
	
	//-------------------------------------
	//  the next three methods are used in an 
	//  Observer-like pattern.
	//-------------------------------------
	public void addModifyListener( ModifyListener ml ) {
		modifyListeners.add(ml);
	}
	public void removeModifyListener( ModifyListener ml ) {
		modifyListeners.remove(ml);
	}
	private void notifyModifyListeners() {
		// Listeners run in the order they were added. Adding or removing one from inside
		// stateModified makes the ArrayList iterator throw ConcurrentModificationException.
		Iterator iter = modifyListeners.iterator();
		while(iter.hasNext()) {
			ModifyListener ml = (ModifyListener)iter.next();
			ml.stateModified( new ModifyEvent( this, modified ));
		}
	}
	//----------------------------------------------------
	
	public BaseConfigPanel(BaseConfigWindow parent) {
		super();
		realParent = parent;
		modified = false;
		modifyListeners = new ArrayList<ModifyListener>();
	}
	
	protected void setModified( boolean newValue ) {
		// Only a real change notifies, so repeated setModified(false) calls are silent.
		if ( modified != newValue ) { 
			modified = newValue;
			notifyModifyListeners();
		}
	}
	
	protected boolean getModified() {
		return modified;
	}
	
	//--------------------------------------------------------
	//  tells the object that it is in the process of committing 
	//  changes. work around the swing singlethreaded problem
	//  see processIncomingChanges()
	//---------------------------------------------------------
	public boolean isCommitting( ) {
		return isCommitting;
	}
	public void setCommitting( boolean isCommitting ) {
		this.isCommitting = isCommitting;
	}
	
	public JLabel createLabel(String string) {
		JLabel label = new JLabel(string);
		label.setVerticalAlignment(SwingConstants.TOP);		
		label.setHorizontalAlignment(SwingConstants.LEFT);
		return label;
	}
	
	public JLabel createLabel(String string, boolean required)
   {	
		JLabel label = new JLabel(string);
		if (required) {
			label.setForeground(new Color(200,0,0));
		}
		label.setVerticalAlignment(SwingConstants.TOP);	
		label.setHorizontalAlignment(SwingConstants.LEFT);
		return label;
   }	
	
	//--------------------------------------
	//  returns true if the panel is completed
	//  with our knowledge.
	//--------------------------------------
	protected abstract boolean isCompleted();
	
	//-----------------------------------------------
	//  this is called by BaseConfigWindow 
	//  if and only if isCompleted() returns false 
	//-----------------------------------------------
	protected abstract String getCompletionErrorString();
	
	protected abstract boolean commitChanges( SendQueueManager sendManager );
	
	//-------------------------------------------------------------
	//  Runs the check on the EDT. If the panel is hidden, committing
	//  or unmodified, it reloads right away; otherwise the user is
	//  asked whether to reload, with at most one prompt at a time.
	//------------------------------------------------------------
	protected void processIncomingChanges() {
		SwingUtilities.invokeLater( new ProcessIncomingChangesLater() );
	}
	
	private class ProcessIncomingChangesLater implements Runnable {
		public void run() {
			if ( !BaseConfigPanel.this.isVisible() || isCommitting() ) {
				reload();
				// The field is assigned directly, so no ModifyEvent is sent for this reset.
				modified = false;
			} else if ( getModified() ){	
				// Only the first caller gets to show the prompt; another change arriving while it
				// is open returns without asking.
				if ( checkDialogActive() ){ return; }
				
				int reloadVal = JOptionPane.showConfirmDialog(
						realParent, 
						"New experiment information has just been saved.\n" +
						"Would you like to reload this information? \n(reloading will clear any changes you have made)", 
						"Reload?",
						JOptionPane.YES_NO_OPTION);
				// On NO, the user's edits and the modified flag are kept.
				if ( reloadVal == JOptionPane.YES_OPTION ) {
					reload();
					modified = false;
				}
				
				// Cleared after the modal dialog returns, whatever the answer, so the next
				// incoming change may prompt again.
				modifiedDialogActive = false;
				
			}else {
				reload();
				modified = false;
			}
		}
	}
	
	/**
	 * Synchronized test-and-set: returns false and sets the flag for the first caller, true while
	 * the flag stays set.
	 */
	private synchronized boolean checkDialogActive() {
		if ( !modifiedDialogActive ) {
			modifiedDialogActive = true;
			return false;
		}
		
		return true;
	}
	
	protected abstract void reload();
	
}
