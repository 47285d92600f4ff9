package ice.swing;

import javax.swing.DefaultListSelectionModel;

/**
 * Only addSelectionInterval is overridden, and it still delegates, so selection behaviour is
 * unchanged.
 */
public class ResourceTableSelectionModel extends DefaultListSelectionModel {

	    /**
	     * Extends the super method so as to print out what rows
	     * have been selected.
	     */
	
	    public void addSelectionInterval(int index0, int index1) {
	    	System.out.println("add selection interval("+index0+", "+index1+")");
	        super.addSelectionInterval(index0,index1);
	    }   
	    
	    
}
