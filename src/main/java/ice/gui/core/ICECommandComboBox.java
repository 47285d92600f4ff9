package ice.gui.core;

import ice.exceptions.ICECommandComboBoxException;

import java.util.HashMap;

import javax.swing.JComboBox;

/**
 * The <CODE>ICECommandComboBox</CODE> class extends <CODE>JComboBox</CODE> and is used
 * when a <CODE>JComboBox</CODE> is needed that will display strings that are not the
 * same strings that are going to be acted upon when a user makes a selection.  For the
 * <CODE>ICECommandComboBox</CODE>, a <CODE>HashMap</CODE> is used for associating display
 * <CODE>Strings</CODE> to the <CODE>Strings</CODE>
 */
public class ICECommandComboBox extends JComboBox
{
  private HashMap <String, String> displayNameToCommandStringMap;
  
  /**
   * Constructs an instance of an <CODE>ICEComboBox</CODE> with the
   * given <CODE>Strings</CODE> as the display strings that the user
   * sees in the combo box and the given command <CODE>Strings</CODE>
   * which do not need to be shown to the user.  A mechanism for
   * defining the relationship between the two is contained in
   * this class.
   * @param displayStrings a <CODE>String[]</CODE>
   * @param commandStrings a <CODE>String[]</CODE>
   * @throws ICECommandComboBoxException if the length of the display
   * strings array does not match the length of the command strings array
   */
  public ICECommandComboBox(String[] displayStrings, String[] commandStrings) throws ICECommandComboBoxException
  {
    // The call to super must come first, so the combo box is already built when the length check
    // throws.
    super(displayStrings);
    
    //If the two are not of the same size, then we have to fail.
    if(displayStrings.length != commandStrings.length)
    {
      throw new ICECommandComboBoxException("Number of display strings " +
                                            "does not match number of " +
                                            "command strings.");
    }
    
    int count = 0;
    displayNameToCommandStringMap = new HashMap <String, String> ();
    
    // When display names repeat, the later command overwrites the earlier one, and every duplicate
    // entry maps to the last command.
    for (String displayName : displayStrings)
    {
      displayNameToCommandStringMap.put(displayName, commandStrings[count]);
      count ++;
    }
  }
  
  /**
   * Returns the currently selected command string based on the
   * currently selected item.
   * @return a <CODE>String</CODE>
   */
  public String getCommandString()
  {
    // Returns null when nothing is selected or when the selected item is not one of the display
    // strings.
    String displayString = (String) getSelectedItem();
    
    String commandString = displayNameToCommandStringMap.get(displayString);
    
    return commandString;
  }
}
