package ice.swing.exceptions;

import ice.util.I18N;

import java.text.MessageFormat;

import javax.swing.JComponent;

/**
 * This exception is thrown to notify the occurrence of a component that contains no value and is required to have a value. The component
 * that does not have a value is stored to be used for putting into alert.
 */
public class EmptyRequiredFieldsException extends ICESwingBaseException
{

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The component. */
    private JComponent theComponent = null;

    /**
     * The string property in resource bundle that is used as the message. The message takes the name of the
     * component as its parameter.
     */
    protected static final String MESSAGE_KEY = "ice.swing.exceptions.emptyRequiredFieldsException";

    /**
     * <p>
     * Constructs an EmptyRequiredFieldsException.
     * </p>
     * 
     * @param theComponent
     *            the component to store for later retrieval
     */
    public EmptyRequiredFieldsException(JComponent theComponent)
    {
        // Kept so that the code catching the exception can point the user at the field that was
        // left empty.
        this.theComponent = theComponent;
    }

    /**
     * <p>
     * Constructs an EmptyRequiredFieldsException.
     * </p>
     */
    private EmptyRequiredFieldsException()
    {

    }

    /**
     * <p>
     * Constructs an EmptyRequiredFieldsException with the specified detail message and cause.
     * </p>
     * 
     * @param message
     *            the detail message
     * @param cause
     *            the cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is
     *            permitted, and indicates that the cause is nonexistent or unknown.)
     */
    private EmptyRequiredFieldsException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * <p>
     * Constructs an EmptyRequiredFieldsException with the specified detail message.
     * </p>
     * 
     * @param message
     *            the detail message
     */
    private EmptyRequiredFieldsException(String message)
    {
        super(message);
    }

    /**
     * <p>
     * Constructs an EmptyRequiredFieldsException with the specified cause.
     * </p>
     * 
     * @param cause
     *            the cause (which is saved for later retrieval by the Throwable.getCause() method).
     */
    private EmptyRequiredFieldsException(Throwable cause)
    {
        super(cause);
    }

    /**
     * <p>
     * Generates the string message for this exception.
     * </p>
     * 
     * <p>
     * <b>Example(Assuming Spanish):</b>
     * <ol>
     * <li>The passed to this exception is {@code JTextField1};</li>
     * <li>The theMessage property returns "El field, {0}, no fue llenado."</li>
     * <li>The string that is returned would be "El field, JTextField1, no fue llenado."</li>
     * </ol>
     * </p>
     * 
     * @return the message with the java component inserted.
     */
    @Override
    public String toString()
    {
        // Built on every call from the resource bundle text, with the component's name as argument
        // {0}. A component with no name is formatted as "null", for example "El field, null, no
        // fue llenado.".
        String returnValue = null;
        String message = null;
        String componentName = null;

        message = I18N.getString(MESSAGE_KEY);
        // Requires a component. Only the public constructor sets one; instances made through the
        // other constructors leave it null.
        componentName = theComponent.getName();
        returnValue = MessageFormat.format(message, componentName);

        return returnValue;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Generates the string message for this exception.
     * </p>
     * 
     * <p>
     * <b>Example(Assuming Spanish):</b>
     * <ol>
     * <li>The passed to this exception is {@code JTextField1};</li>
     * <li>The theMessage property returns "El field, {0}, no fue llenado."</li>
     * <li>The string that is returned would be "El field, JTextField1, no fue llenado."</li>
     * </ol>
     * </p>
     * 
     * @see java.lang.Throwable#getMessage()
     * @return the message with the java component inserted.
     */
    @Override
    public String getMessage()
    {
        // Delegates to toString, so both return the same localized text. Any message given to a
        // superclass constructor is not what this returns.
        return toString();
    }

    /**
     * <p>
     * Gets the component.
     * </p>
     * 
     * @return theJComponent the component
     */
    public JComponent getRequiredComponent()
    {
        return theComponent;
    }

}
