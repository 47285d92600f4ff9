package ice.gui.tas.bt7.sampleAlignment;

import ice.util.I18N;

/**
 * The sample alignment modes that can be selected.
 */
public enum SampleAlignmentModes {
    UB_ON("ice.gui.tas.bt7.SampleAlignmentModes.mode0.command"),        
    UB_OFF("ice.gui.tas.bt7.SampleAlignmentModes.mode1.command");        

    /**
     * MODE_KEY plus an index (mode0, mode1, ...) is the key that SampleAlignmentComboBox reads to
     * learn each item's mode name.
     */
    public static final String MODE_KEY = "ice.gui.tas.bt7.SampleAlignmentModes.mode";

    private String command;
    
    /** 
     * Looks up the command of this mode under the given I18N key.
     */
    SampleAlignmentModes (String path) { 
        // The command is looked up once, when the enum is first initialized, so I18N must be able
        // to answer at that point.
        String temp = null;
        temp = I18N.getString(path);
        command = temp;
    }

    public String command() { return command; }
}
