/*
 * Holds one double with a validity flag, filled from a number, from text, or from edits in a
 * decimal text field. Each instance owns one PlainDocument, and getControl binds each new field to
 * it. A listener on that document reparses the whole text on every insert, remove or attribute
 * change, so the stored value follows what is typed. An empty or unparsable document stores NaN
 * and marks the value invalid.
 */
package ice.gui.core.rangeClasses.DeviceValue;

import ice.swing.textFields.ICEDecimalFormattedTextField;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

/**
 * 
 *This class encapsulates a double value.  The most obvious interface is through its constructor, however for 
 *convenience a default constructor is supplied to ease use with the DeviceValue interface. 
 */
public class DoubleDeviceValue extends DeviceValue
{
	private static Logger logger  = Logger.getLogger( "ScanOperation.DoubleDeviceValue" );
	
	/**
	 * Hides the base class field; getValue is overridden below to box this primitive instead of
	 * returning the inherited Object.
	 */
	private double value;
	private double minimum = Double.MIN_VALUE;
	private double maximum = Double.MAX_VALUE;
	   public static final int DEFAULTWIDTH = 22;
	
	/**
	 * Every control from getControl uses this same document, so two fields made from one instance
	 * edit the same text.
	 */
	protected PlainDocument controlDocument = new PlainDocument();   
	
	
    /**
    * Creates a valid value holding the double supplied.
    * 
    */
	
   public DoubleDeviceValue( double value )
   {
	   super();
       this.value = value;
       valid = true;
       controlDocument.addDocumentListener( new ControlDocumentsListener() );
   }
   
   
   public DoubleDeviceValue()
   {
	   super();
       // NaN stands for "no value yet"; getControl skips pushing the value into the field while it
       // is NaN.
       value = Double.NaN;
       valid = false;
       controlDocument.addDocumentListener( new ControlDocumentsListener() );
   }
   
  public DoubleDeviceValue( String value )
  {
	   super();
      // parseString sets valid before the listener is attached, and the document starts empty
      // whatever text was parsed.
      parseString( value );
      controlDocument.addDocumentListener( new ControlDocumentsListener() );
  }

@Override
public boolean parseString(String value) {
	try
    {
        // Double.valueOf trims surrounding whitespace and accepts forms such as "1e3", "NaN" and
        // "Infinity"; a failed parse leaves the previous number in place.
        this.value = Double.valueOf(value).doubleValue();
        valid = true;
        
	    return true;
    }
    catch( NumberFormatException e )
    {
        valid = false;
        return false;
    }
}


public Object getValue()
{
	return new Double( value );
}

public void setValue( double newValue )
{
   this.value = newValue;
   // Any direct set counts as valid, NaN included.
   valid = true;
}

public String getValueString()
{
	return String.valueOf( value );
}


@Override
public String getErrorText() 
{
	if( validateData() )
		return "";
	else
		return "Invalid";
}

public JComponent getControl() 
{
	ICEDecimalFormattedTextField control;
	control = new ICEDecimalFormattedTextField(  );
	control.setDocument( controlDocument );
	control.setColumns( DEFAULTWIDTH );
	control.setChangedColor( null );
	
	if( !Double.isNaN( value ) )
		control.setValue( value );
	
	return control;  
}

  
    /**
     * Keeps value and valid in step with the control's document, so callers read typed input
     * without querying the field.
     */
    protected class ControlDocumentsListener implements DocumentListener
    {

        public void changedUpdate(DocumentEvent arg0)
        {
    
            try
            {
                // Reads the whole document each time: typing "1." then "5" gives 1.0 then 1.5, and
                // an empty document throws NumberFormatException, which lands in the catch.
                setValue( new Double(controlDocument.getText( 0, controlDocument.getLength() ) ).doubleValue() );
                valid = true;
            }
            catch( Exception e )
            { 
                // setValue marks the value valid, so valid has to be cleared after it.
                setValue( Double.NaN );
                valid = false;
            }

        }


        public void removeUpdate(DocumentEvent arg0)
        {
            try
            {
                setValue( new Double(controlDocument.getText( 0, controlDocument.getLength() ) ).doubleValue() );
                valid = true;
            }
            catch( Exception e )
            { 
                setValue( Double.NaN );
                valid = false;
            }

        }

        public void insertUpdate(DocumentEvent arg0)
        {
       try
            {
                setValue( new Double(controlDocument.getText( 0, controlDocument.getLength() ) ).doubleValue() );
                valid = true;
            }
            catch( Exception e )
            { 
                setValue( Double.NaN ); 
                valid = false;
            }

        }

    }



 }
