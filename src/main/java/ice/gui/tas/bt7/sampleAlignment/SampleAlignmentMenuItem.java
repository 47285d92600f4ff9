package ice.gui.tas.bt7.sampleAlignment;

/**
 * Pairs a display label with the sample alignment mode that selecting it applies.
 */
public class SampleAlignmentMenuItem   {
    String menuLabel = null;
    SampleAlignmentModes theMode = null;

    
    public SampleAlignmentMenuItem (String menuLabel, SampleAlignmentModes theMode) {
        this.menuLabel = menuLabel;
        this.theMode = theMode;
    }
    
    /**
     * The menu label is what gets displayed for this item.
     */
    @Override
    public String toString() { return getMenuLabel(); }
    

    /**
     * to get the label for display in the menu/JComboBox.
     */
    public String getMenuLabel() { return menuLabel; }

    /**
     * to get the sample alignment mode of this item.
     */
    public SampleAlignmentModes getMode() { return theMode; }
}
