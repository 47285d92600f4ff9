/*
 * Fills the combo box with the strings IcePanelDataLoader returns for a dot-joined key of
 * instrument name, panel superclass name, this object's class name and "item".
 */
package ice.swing;

import ice.Controller;
import ice.data.tas.bt7.Instrument;
import ice.gui.core.GenericIcePanel;
import ice.gui.core.IcePanelDataLoader;

import java.util.ArrayList;

import javax.swing.JComboBox;

/**
 * Generic configurable DataOfInterest menu.
 * 
 */
public class DataOfInterestIceComboBox extends JComboBox
{
	private static final long serialVersionUID = -4922789995195375545L;
	private static final String separator = ".";
	
	public DataOfInterestIceComboBox()
	{
	    super();
	}
	
	public DataOfInterestIceComboBox(GenericIcePanel panel)
	{
	    super();
	
	    // build a key
	    Controller controller = Controller.getReference();
	    Instrument instrument = controller.getInstrument();
        String instrumentName = instrument.getName();  
        // The direct superclass is used, so panels extending the same class share one key.
        String superClassName = panel.getClass().getSuperclass().getSimpleName(); // just the superclass
        // getClass is resolved at run time, so a subclass of this box looks up under its own name.
        String key = instrumentName + separator + superClassName + separator + this.getClass().getSimpleName() + separator + "item";
        System.out.println(key);
        ArrayList<String> dataTypes = IcePanelDataLoader.getValues(key);
        addItems(dataTypes);
	}
	
	/**
	 * Appends in list order after any items already present.
	 */
	public void addItems(ArrayList<String> list)
	{
	    for(String item : list)
	    {
	        addItem(item);
	    }
	}
}
