package ice.gui.core.reportBugDialog;

import ice.swing.FillFromComboBox;
import ice.util.I18N;

/**
 * This combo box is filled only once from an internationalized list of 
 * priorities.
 * 
 */
public class PriorityComboBox extends FillFromComboBox {

	/*******************************************
	 * Private Constants International Resource Keys
	 ********************************************/
	/**
	 * The base portion of the internationalized string name
	 * */
	private static final String ITEM_PATH_KEY
		= "ice.gui.core.reportBugDialog.priorityComboBox.item";
	
	/*****************
	 * Private Variables 
	 *******************/
	/**
	 * Used for serialization 
	 * */
	private static final long serialVersionUID = 1L;

	/*******************************
	 * Public Methods
	 *******************************/
	/**
	 * Fills the combo box from an internationalized list
	 */
	@Override
	public void FillFrom() {
		
		String sourcePathBasic   = ITEM_PATH_KEY;
		String sourcePath        = null;
		String theItem           = null;
		
		
		// Reads ITEM_PATH_KEY with 0, 1, 2 and so on appended until a key resolves to "undefined",
		// so priority entries must be numbered from 0 without gaps. The first item added becomes
		// the default selection.
		for( int i = 0; true; i++ ) {
			sourcePath      = new StringBuilder( 
				sourcePathBasic
				).append( i ).toString();
			theItem         = I18N.getString( sourcePath );
			
			if( theItem.compareTo( "undefined" ) == 0 ) {
				break;
			}
			
			addItem( theItem );
		}
		
	}// End FillFrom method

}
