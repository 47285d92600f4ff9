package ice.gui.tas.bt7.sampleAlignment;

import ice.swing.FillFromComboBox;
import ice.util.I18N;

/**
 * Combo box of SampleAlignmentMenuItem entries, filled from I18N keys. Its action command tells
 * listeners whether a selection change came from code.
 */
public class SampleAlignmentComboBox extends FillFromComboBox {

    private static final long serialVersionUID = 1L;
    private final static String ITEM_PATH_KEY = "ice.gui.tas.bt7.SampleAlignmentComboBox.item";
    public final static String IGNORE_ACTION = "IgnorSampleAlignmentComboBoxChanged";
    public static final String ACTION_STRING = "SampleAlignmentComboBoxChanged";
    
    public SampleAlignmentComboBox () { super(); }
    
    /**
     * When the flag is true, the action command is IGNORE_ACTION during the change and
     * ACTION_STRING afterwards. The flag is unboxed, so it must not be null.
     */
    public void setSelected (SampleAlignmentModes newMode, Boolean sendIgnoreUpdateMessage) {
        if (sendIgnoreUpdateMessage) {
            setActionCommand(IGNORE_ACTION);
        }
                
        setSelected(newMode);
        
        if (sendIgnoreUpdateMessage) {
            setActionCommand(ACTION_STRING);
        }
    }
    
    /**
     * Selects the first item whose mode matches. If no item matches, the current selection is left
     * unchanged.
     */
    public void setSelected (SampleAlignmentModes newMode) {
        int                       i = -1;
        int                       numberOfItems = -1;
        SampleAlignmentMenuItem   sampleAlignmentMenuItem = null;
        SampleAlignmentModes      indexesMode = null;
        
        // get the number of items in the combo box dropdown menu
        numberOfItems = getItemCount();
        
        // iterate over the items in the menu looking for a matching mode
        for(i=0; i<numberOfItems; i++) {
            // get the item at the indexed menu position
            sampleAlignmentMenuItem = (SampleAlignmentMenuItem) getItemAt(i);
            indexesMode = sampleAlignmentMenuItem.getMode();
            
            // does this indexed menu item's mode match what we're looking for?
            if(indexesMode == newMode) {
                // select the item holding the requested mode
                setSelectedIndex(i);
                break;
            }
        }
    }
    
    @Override
    public void FillFrom() {
        String	       theItem = null;
        String	       theModeName = null;
        SampleAlignmentModes theMode = null;
        int	       i = 0;
        
        // Reads paired keys item0/mode0, item1/mode1 and so on. It stops at the first index where
        // either key returns "undefined". For example, if pairs 0 and 1 exist but pair 2 does not,
        // exactly two items are added.
        for(;;){
            // init theItem to the next menu item listed in the similarly named props file
            theItem = I18N.getString(ITEM_PATH_KEY + i);
            theModeName = I18N.getString(SampleAlignmentModes.MODE_KEY + i);
            
            // undefined is the default/error string.  So quit when you hit it.
            if (theItem.compareTo("undefined") == 0 ||
                theModeName.compareTo("undefined") == 0) {
                break; 
            }
                  
            SampleAlignmentMenuItem sampleAlignmentMenuItem = null;
            // The mode text must be the exact name of a SampleAlignmentModes constant; any other
            // text makes valueOf throw IllegalArgumentException.
            theMode = SampleAlignmentModes.valueOf(theModeName);
            sampleAlignmentMenuItem = new SampleAlignmentMenuItem(theItem, theMode);         
            
            // Items are appended to the box; nothing here removes existing items first.
            addItem(sampleAlignmentMenuItem);
            
            i++;
        }
    }

    
    @Override
    protected void init() {
        super.init();
        
        // ACTION_STRING is the command set on the box by default.
        setActionCommand(SampleAlignmentComboBox.ACTION_STRING);

    }
}
