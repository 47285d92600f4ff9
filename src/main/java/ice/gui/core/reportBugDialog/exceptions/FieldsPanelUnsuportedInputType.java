/*
 * Defines an exception raised when the report bug dialog's fields panel receives an input
 * component it cannot handle. Its message is built at read time from a localized pattern, with the
 * offending component's class name filled in.
 */
package ice.gui.core.reportBugDialog.exceptions;

import ice.swing.exceptions.ICESwingBaseException;
import ice.util.I18N;

import java.text.MessageFormat;

import javax.swing.JComponent;

public class FieldsPanelUnsuportedInputType extends ICESwingBaseException
{
	static final long serialVersionUID = 1L;
	/**
	 * The component that was rejected; getMessage reads its class name.
	 */
	protected JComponent unsuportedInputType = null; 
   private static final String MESSAGE_KEY = "ice.gui.core.reportBugDialog.exceptions.fieldsPanelUnsuportedInputType.message";
   /**
    * Key for a localized title. It is not read within this class.
    */
   public static final String TITLE_KEY =    "ice.gui.core.reportBugDialog.exceptions.fieldsPanelUnsuportedInputType.title";
   
   public FieldsPanelUnsuportedInputType(JComponent unsuportedInputType)
   {
      super();
      this.unsuportedInputType = unsuportedInputType;
   }
   private FieldsPanelUnsuportedInputType()
   {
      super();
   }
   private FieldsPanelUnsuportedInputType(String message, Throwable cause)
   {
      super(message, cause);
   }
   private FieldsPanelUnsuportedInputType(String message)
   {
      super(message);
   }
   private FieldsPanelUnsuportedInputType(Throwable cause)
   {
      super(cause);
   }
   public String toString()
   {
      return this.getMessage();
   }
   /**
    * Looks up the localized pattern by MESSAGE_KEY and substitutes the component's fully qualified
    * class name for placeholder {0}. For a JSlider, a pattern such as "Unsupported: {0}" becomes
    * "Unsupported: javax.swing.JSlider".
    */
   public String getMessage()
   {
      String returnValue = null;
      String className = null;
      String message = null;

      className = this.unsuportedInputType.getClass().getName();
      message = I18N.getString(MESSAGE_KEY);
      returnValue = MessageFormat.format(message, new Object[]{className});
      
      return(returnValue);
   }
}
