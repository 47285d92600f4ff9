package ice.gui.core.reportBugDialog;

import ice.Controller;
import ice.data.tas.bt7.Instrument;
import ice.swing.FillFromComboBox;
import ice.util.I18N;

/**
 * This combo box is filled only once from an internationalized list of 
 * instruments.
 * 
 */
public class InstrumentComboBox extends FillFromComboBox {

	/*******************************************
	 * Private Constants International Resource Keys
	 ********************************************/
	
	/**
	 * Basic string used to build the list of options that show up in the 
	 * combo box
	 * */
	private static final String ITEM_PATH_KEY
		= "ice.gui.core.reportBugDialog.instrumentComboBox.item";
	 
	/**
	 * Basic string used to translate between internal instrument ID's and
	 * external names. This is used to pre-select the appropriate instrument
	 * for the user.
	 * */
	private static final String MAP_PATH_KEY
		= "ice.gui.core.reportBugDialog.instrumentComboBox.map";
	
	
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
	 * Fills the options in the combo box and also attempts to automatically
	 * select the appropriate selection for the current instrument.
	 * 
	 * */
	@Override
	public void FillFrom() {
		Instrument instrument = null;
		Controller controller = null;
		
		String sourcePathBasic   = ITEM_PATH_KEY;
		String sourcePath        = null;
		String theItem           = null;
		
		String instrumentName    = null;
		
		// Keys are ITEM_PATH_KEY followed by 0, 1, 2 and so on, e.g.
		// "ice.gui.core.reportBugDialog.instrumentComboBox.item0". The first key that resolves to
		// "undefined" ends the list, so entries must be numbered without gaps.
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
		
		// The items are added first so that the mapped name below can match one of them.
		controller = Controller.getReference();
		instrument = controller.getInstrument();
		
		instrumentName = instrument.getName();
		
		if( instrumentName != null ) {
			String mappedName = null;
			
			instrumentName = instrumentName.toLowerCase();
			
			sourcePathBasic = MAP_PATH_KEY;
			// A name "Abc" looks up "ice.gui.core.reportBugDialog.instrumentComboBox.map.abc". The
			// mapped value must equal one of the item strings, because a non-editable JComboBox
			// leaves its selection unchanged for a value not in its list.
			sourcePath = new StringBuilder( sourcePathBasic ).append( "." 
				).append( instrumentName ).toString();

			mappedName = I18N.getString( sourcePath );
			
			// An unmapped instrument name leaves the default selection in place.
			if( mappedName.compareTo( "undefined" ) != 0 ) {
				setSelectedItem( mappedName );
			} // END fi
		} // END fi
		
	}// End FillFrom method

}
