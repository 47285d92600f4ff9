/*
 * Abstract base for a value that can be parsed from text, turned back into text and shown in an
 * editable Swing control. Subclasses set the shared valid flag in their constructors, parsers and
 * control listeners, and validateData reports it. The static factory returns a DoubleDeviceValue
 * whatever the text.
 */
package ice.gui.core.rangeClasses.DeviceValue;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public abstract class DeviceValue
{
	private static Logger logger  = Logger.getLogger( "ScanOperation.DeviceValue" );

   protected Object value;
   /**
    * Starts false, so a subclass that never parses or sets a value reports invalid.
    */
   protected boolean valid = false;   
   
   /**
    * Always builds a DoubleDeviceValue. Non-numeric text gives a value whose validateData is
    * false, and null text throws NullPointerException.
    */
   public static DeviceValue getDeviceValueFromString( String value )
   {
  		logger.debug("Getting device value for " + value);
   		
   		return new DoubleDeviceValue( value );
   }

   public abstract boolean parseString( String value );
   public abstract String getValueString();
   
   public abstract String getErrorText();
   
   @Override
   public String toString()
   {
	   // Delegates to getValueString, so printing a value gives the subclass's own text form.
	   return getValueString();
   }
   
   public abstract JComponent getControl();  
   
   
   public boolean validateData()
   {
	   return valid;
   }
   
   
   public Object getValue()
   {
	   return value;
   }
   
 
   
   
}
