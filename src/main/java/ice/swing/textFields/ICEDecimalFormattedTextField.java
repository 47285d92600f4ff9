package ice.swing.textFields;

import ice.event.MinMaxResetEvent;
import ice.event.NumberOutOfRangeListener;
import ice.event.NumberOutOfRangeListener.NumberOutOfRangeEvent;
import ice.event.NumberOutOfRangeListener.NumberRange;
import ice.event.TextChangedThroughSetText;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.text.NumberFormatter;

/**
 * <p><b>Title:</b>ICEDecimalFormattedTextField</p>
 *
 */
public class ICEDecimalFormattedTextField extends ChangeBackgroundOnEditFormattedTextField implements FocusListener
{
    /** The Constant DEFAULT_NUMBER_OF_DECIMALPLACES. */
    protected static final int DEFAULT_NUMBER_OF_DECIMALPLACES = 10;

    /** The Constant STARTER_FORMAT_STRING. */
    private static final String STARTER_FORMAT_STRING = "####0.0";

    /** The decimal format. */
    protected DecimalFormat decimalFormat;

    /** The if this field allows negitive values. */
    protected boolean allowsNegitives;

    /** The in min value. */
    protected double minValue;

    /** The in max value. */
    protected double maxValue;

    /** The old text.  Used to undo update for non valid actions*/
    protected String oldText;

    /** The listeners who want to be notified if the text field number is out of range for max and min. */
    protected ArrayList<NumberOutOfRangeListener> numberOutOfRangeListeners;

    /** The allow empty text. */
    protected boolean allowEmptyText;

    /** The lost focus behavior. */
    protected int lostFocusBehavior;

    /** The state. */
    protected NumberRange state;

    /**
     * Instantiates a new ice decimal formatted text field.
     */
    public ICEDecimalFormattedTextField()
    {

        // The default is 10 fraction digits, with negative values allowed.
        this(DEFAULT_NUMBER_OF_DECIMALPLACES, true);
    }

    /**
     * Instantiates a new ice decimal formatted text field.
     * 
     * @param theNumberOfFractionDigits
     *            the number of fraction digits
     */
    public ICEDecimalFormattedTextField(int theNumberOfFractionDigits)
    {
        this(theNumberOfFractionDigits, true);
    }

    /**
     * Instantiates a new ice decimal formatted text field.
     * 
     * @param allowsNegtives
     *            the allows negtives
     */
    public ICEDecimalFormattedTextField(boolean allowsNegtives)
    {
        this(DEFAULT_NUMBER_OF_DECIMALPLACES, allowsNegtives);
    }

    /**
     * <p>
     * Instantiates a new ice decimal formatted text field.
     * </p>
     * 
     * @param theNumberOfFractionDigits
     *            the number of fraction digits
     * @param allowsNegetive
     *            the allows negetive values
     */
    public ICEDecimalFormattedTextField(int theNumberOfFractionDigits, boolean allowsNegetive)
    {
        // The formatter is built from the root-locale NumberFormat, so '.' is the decimal separator.
        // init then reshapes it through decimalFormat.
        this(DecimalFormat.getInstance(Locale.ROOT));
        init(theNumberOfFractionDigits, allowsNegetive);
    }

    /**
     * Creates this class.
     * 
     * @param format
     *            Format that determines legal values
     */
    private ICEDecimalFormattedTextField(AbstractFormatter format)
    {
        super(format);

    }

    /**
     * Creates this class.
     * 
     * @param factory
     *            the formatter factory
     * @param currentValue
     *            the initial value
     */
    private ICEDecimalFormattedTextField(AbstractFormatterFactory factory, Object currentValue)
    {
        super(factory, currentValue);

    }

    /**
     * Creates this class.
     * 
     * @param factory
     *            the formatter factory
     */
    private ICEDecimalFormattedTextField(AbstractFormatterFactory factory)
    {
        super(factory);

    }

    /**
     * Create a ICEDecimalFormattedTextField with the specified value.
     * 
     * @param value
     *            value initially displayed by the text field
     */
    private ICEDecimalFormattedTextField(Object value)
    {
        super(value);

    }

    /**
     * Create a ICEDecimalFormattedTextField with the specified format.
     * 
     * @param theFormat
     *            the decimal format used by the text field
     */
    protected ICEDecimalFormattedTextField(Format theFormat)
    {
        super(theFormat);
        // The Format must be a DecimalFormat, or this cast throws. Until this line runs,
        // decimalFormat is null, so any setText during superclass construction skips formatting.
        decimalFormat = (DecimalFormat) theFormat;

    }

    /**
     * Initializes the class.
     * 
     * @param theNumberOfFractionalDigits
     *            the number of fractional digits
     * @param allowsNegativeValues
     *            the allows negetive values
     */
    protected void init(int theNumberOfFractionalDigits, boolean allowsNegativeValues)
    {
        // The field listens to its own focus so that focus changes notify the range listeners.
        this.addFocusListener(this);

        NumberFormatter nf = null;
        NumberRange state = NumberRange.NOT_A_NUMBER;

        // Must exist before setMinValue and setMaxValue below, because both of them notify
        // listeners.
        numberOutOfRangeListeners = new  ArrayList<NumberOutOfRangeListener>();
        allowEmptyText = false;

        // Must be set before setMinValue, which clamps the minimum to 0 when negatives are not
        // allowed.
        allowsNegitives = allowsNegativeValues;
        
        // Saved so that allowEmptyText(false) can restore the original focus-lost behavior.
        lostFocusBehavior = getFocusLostBehavior();
        
        // -Double.MAX_VALUE is the most negative finite double. Double.MIN_VALUE would be the
        // smallest positive value instead.
        setMinValue(-Double.MAX_VALUE);
        setMaxValue(Double.MAX_VALUE);

        oldText = getText();

        // The installed formatter is assumed to be a NumberFormatter. Allowing invalid edits lets
        // partial input such as "-" or "1." stand while typing, and keyTyped does its own
        // filtering. Overwrite is off, so typing inserts.
        nf = (NumberFormatter) getFormatter();
        nf.setAllowsInvalid(true);
        nf.setOverwriteMode(false);

        setNumberOfFractionDigits(theNumberOfFractionalDigits);

        // Cleared so that later document events are not reported as FORMATTING.
        formattedState = false; 
    }

    /**
     * This method allows for the possiblity for the text field to have no information in it.  It is valid to
     * have all the text field to have no information in it.  This method overrides the behavior of the Swing class
     * feature.  The Swing class changes its behavior on focus change, which is that is reverts back to the value
     * on focus gained.
     * @param theAllowEmptyTextAction if empty text is allowed
     */
    public void allowEmptyText(boolean theAllowEmptyTextAction)
    {
        boolean wasAllowed = allowEmptyText;
        allowEmptyText = theAllowEmptyTextAction;
        if (allowEmptyText)
        {
            if (!wasAllowed)
            {
                lostFocusBehavior = getFocusLostBehavior();
            }
            // PERSIST keeps whatever text is present, including empty text, when focus is lost,
            // instead of reverting it.
            setFocusLostBehavior(JFormattedTextField.PERSIST);
        }
        else
        {
            setFocusLostBehavior(lostFocusBehavior);
        }
        
    }

    /**
     * This method will change the format string to the "closest" x placement of decimal digits. Note that you are
     * telling the class to round from the value that was entered not the floor of it.
     * 
     * @param theNumberOfFractionalDigits the number of fractional digits
     */
    public void setNumberOfFractionDigits(int theNumberOfFractionalDigits)
    {
        // The starter pattern has one fraction digit. Each extra digit adds an optional "#". For
        // example, 3 gives "####0.0##": minimum 1 and maximum 3 fraction digits, with no grouping.
        // Values 0 and 1 both leave "####0.0".
        String formatString = STARTER_FORMAT_STRING;
        for (int i = 0; i < theNumberOfFractionalDigits - 1; i++)
        {
            formatString += "#";
        }
        decimalFormat.applyPattern(formatString);
        decimalFormat.setDecimalSeparatorAlwaysShown(true);
    }

    /**
     * Gets the number of fraction digits.
     * 
     * @return the number of fraction digits
     */
    public int getNumberOfFractionDigits()
    {
        // Read back from the pattern, so after setNumberOfFractionDigits(0) this returns 1.
        return decimalFormat.getMaximumFractionDigits();
    }

    /**
     * Gets the min in value.
     * 
     * @return the min in value
     */
    public double getMinValue()
    {
        return minValue;
    }

    /**
     * Sets the min value. If this field does not allow negatives the min value is not set below 0.
     * @param min the new min value
     */
    public void setMinValue(double min)
    {
        // When negatives are not allowed, a negative argument becomes 0. For example,
        // setMinValue(-5) stores 0 and setMinValue(5) stores 5.
        minValue = allowsNegitives ? min : Math.max(min, 0);

        // MinMaxResetEvent is neither a focus event nor a setText event, so listeners hear only
        // about a change of range state.
        notifyNumberOutOfRangeListenersIfTextOutOfRange(new MinMaxResetEvent(this));
    }

    /**
     * Gets the max in value.
     * 
     * @return the max in value
     */
    public double getMaxValue()
    {
        return maxValue;
    }

    /**
     * Sets the max value.
     *@param theValue the new max value
     */
    public void setMaxValue(double theValue)
    {
        maxValue = theValue;
        notifyNumberOutOfRangeListenersIfTextOutOfRange(new MinMaxResetEvent(this));
    }

    /**
     * Gets the double.
     * 
     * @return the double
     */
    public double getDouble()
    {
        double theValue = 0.0;
        // Reads the number shown, as inRange does, so text set but not yet committed counts.
        theValue = Double.parseDouble(getText());
        return theValue;
    }

    /**
     * see {@link javax.swing.text.JTextComponent#setText(String)}.
     * @param text
     */
    @Override
    public void setText(String text)
    {
        Double theDouble = null;
        // Saved before any change, so an unparsable input can fall back to it and listeners
        // receive the prior text.
        oldText = getText();
        // With empty text allowed, blank input clears the field without formatting and without
        // notifying range listeners.
        if (allowEmptyText && (text == null || text.trim().equals("")))
        {
            super.setText("");
            return;
        }
        
        // Null and "N/A" skip both formatting and notification and go straight to the superclass.
        if (text != null && ! text.trim().equals("N/A"))
        {
            if (text == null || text.length() == 0)
            {
                // An empty string becomes "0.0", which then formats as "0.0".
                text = "0.0";
            }
            if (decimalFormat != null)
            {
                double tempDouble = 0;
                try
                {
                    // Double.valueOf accepts only '.' as the decimal point, whatever the locale.
                    // For example, with 3 fraction digits, "3.14159" is shown as "3.142".
                    tempDouble = Double.valueOf(text);
                text = decimalFormat.format(tempDouble);
                }
                catch (NumberFormatException e){
                    // For unparsable input such as "abc", the field beeps and keeps the previous
                    // text.
                    Toolkit.getDefaultToolkit().beep();
                    text = oldText;
                }
            }
           
            // The flag is raised around the replacement. When the document is briefly empty during
            // the replace, listeners get FORMATTING instead of EMPTY.
            formattedState = true;
            super.setText(text);
            formattedState = false;
            // TextChangedThroughSetText always causes a notification, even when the range state is
            // unchanged.
            notifyNumberOutOfRangeListenersIfTextOutOfRange(new TextChangedThroughSetText(this));
            return;
        }
        super.setText(text);
    }

    /**
     * Sets the value for the text field.  Compatability code to accept primitive doubles.
     * @param theValue the new value
     */
    public void setValue(double theValue)
    {
        Double theDouble = null;
        oldText = getText();
        // Boxing to Double makes the next call resolve to setValue(Object) instead of calling this
        // method again.
        theDouble = theValue;
        this.setValue(theDouble);
    }

    /**
     * Checks if the current text is inside of the range.
     * 
     * @return the range state of the current text
     */
    public NumberRange inRange()
    {
        NumberRange returnValue = NumberRange.IN_RANGE;

        String text = null;

        text = getText();
        returnValue = inRange(text);

        return returnValue;
    }

    /**
     * Adds a NumberOutOfRangeListener to this class.
     * @param l NumberOutOfRangeListener
     */
    public void addNumberOutOfRangeListener(NumberOutOfRangeListener l)
    {
        numberOutOfRangeListeners.add(l);
    }

    /**
     *  Removes a NumberOutOfRangeListener from this class.
     * @param l NumberOutOfRangeListener
     */
    public void removeNumberOutOfRangeListener(NumberOutOfRangeListener l)
    {
        numberOutOfRangeListeners.remove(l);
    }

    /**
     * Calculates if the passed text string is inside the proper range. The range is determine by 
     * what the min and the max properties of this class are set too.  The string is changed to a Double
     * for the check; an empty string counts as in range when empty text is allowed. The foreground is
     * set to red when the value is out of range.
     * @param text the text
     * @return the range state of the text
     */
    protected NumberRange inRange(String text)
    {
        Double value = null;
        NumberRange returnValue = NumberRange.IN_RANGE;
        try
        {
            // When empty text is not allowed, "" fails to parse and gives NOT_A_NUMBER. Bounds are
            // inclusive. For example, with min 0 and max 10, "10" is IN_RANGE, "11" is
            // OUT_OF_RANGE and "x" is NOT_A_NUMBER.
            if (text.equals("") && allowEmptyText)
            {
                returnValue = NumberRange.IN_RANGE;
            }
            else
            {
                value = Double.parseDouble(text);
                if (value < minValue || value > maxValue)
                {
                    returnValue = NumberRange.OUT_OF_RANGE;
                }
            }
        }
        catch (NumberFormatException e)
        {
            returnValue = NumberRange.NOT_A_NUMBER;
        }
        finally
        {
            // Every check repaints the text: red only for OUT_OF_RANGE, black for NOT_A_NUMBER and
            // IN_RANGE.
            Color foreGround = (returnValue == NumberRange.OUT_OF_RANGE) ? Color.red : Color.black;
            setForeground(foreGround);
        }
        return returnValue;
    }

    /**
     * Notify any registered NumberOutOfRangeListeners with this class. The variable referenced by the "state" 
     * is used to know if the last notification was of the same type as the current; if the state has not
     * changed the listeners will not be notified.
     * FocusEvents and TextChangedThroughSetText events will always cause a notification.
     * @param componentEvent the component event
     */
    protected void notifyNumberOutOfRangeListenersIfTextOutOfRange(ComponentEvent componentEvent)
    {
        NumberRange inRange = NumberRange.NOT_A_NUMBER;
        NumberOutOfRangeEvent numberOutOfRangeEvent = null;

        String text = null;
        String min = null;
        String max = null;

        text = getText();
        min = Double.toString(minValue);
        max = Double.toString(maxValue);
        inRange = inRange();
        // state starts null, so the first check always notifies. After that, only a changed state,
        // a focus event or a setText event notifies.
        if (inRange != state || componentEvent instanceof FocusEvent || componentEvent instanceof TextChangedThroughSetText)
        {
            state = inRange;

            numberOutOfRangeEvent = new NumberOutOfRangeEvent(oldText, text, inRange, min, max, componentEvent, this);
            // The list is null until init(int, boolean) runs. Checks made during superclass
            // construction notify no one.
            if (numberOutOfRangeListeners != null)
            {
                for (NumberOutOfRangeListener l : numberOutOfRangeListeners)
                {
                    l.handleOutOfRangeNumber(numberOutOfRangeEvent);
                }
            }
        }
    }
    

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    @Override
    public void keyReleased(KeyEvent arg0)
    {
        super.keyReleased(arg0);
        // By key release the document already holds the typed character, so the range is checked
        // against the new text.
        notifyNumberOutOfRangeListenersIfTextOutOfRange(arg0);
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    @Override
    public void keyTyped(KeyEvent evt)
    {
        Object source = null;
        source = evt.getSource();

        if (source == this)
        {
            char theChar = 0;// Declared here so we can muck with it.
            int charetPosition = -1;
            String text = null;
            int posOfPeriod = -1;
            int posOfNegitive = -1;
            boolean actLikeNothingHappened = false;

            theChar = evt.getKeyChar(); // Get the Char.
            // This is the caret position before the character is inserted.
            charetPosition = ((JFormattedTextField) source).getCaretPosition(); // find the location of the data entry

            text = getText(); // Get the text
            // This is the text before the typed character is inserted.
            posOfPeriod = text.indexOf('.'); // Does it have a period? If so, where?
            posOfNegitive = text.indexOf('-'); // Does it have a - sign? If so, where?

            switch (theChar)
            {
            // Backspace arrives as a typed character and is let through unchecked.
            case KeyEvent.VK_BACK_SPACE:
                break;

            case '.':
                // A second '.' is rejected, even when it would replace a selection that contains
                // the first one.
                if (posOfPeriod != -1)
                {
                    // One Period Allowed
                    actLikeNothingHappened = true;
                }
                break;

            case '-':
                // '-' is accepted only at caret position 0, only when negatives are allowed, and
                // only when no minus already leads the text.
                if (!(charetPosition == 0 && allowsNegitives) || (posOfNegitive == 0 && getSelectionEnd() == 0))
                {
                    // No Hypens allowed or not the First character
                    actLikeNothingHappened = true;
                }
                break;

            default:
                boolean isDigit = false;

                isDigit = Character.isDigit(theChar);
                if (isDigit)
                {
                    // For example, with "12.34" the period is at 2, so 2 digits follow it. With a
                    // maximum of 2, a digit typed after the period is rejected, but one typed
                    // before it is accepted.
                    int lengthAfterPeriod = text.length() - posOfPeriod - 1;
                    int numDecDigets = decimalFormat.getMaximumFractionDigits();
                    if (((posOfPeriod != -1) && (charetPosition > posOfPeriod)) && (lengthAfterPeriod >= numDecDigets))
                    {
                        // Too many characters after the decimal
                        actLikeNothingHappened = true;
                    }
                    // With no '-' present, posOfNegitive is -1 and this never applies. With "-5"
                    // and the caret at 0, a digit would land in front of the sign.
                    if (charetPosition <= posOfNegitive)
                    {
                        // Numbers cannot be inserted into the hyphen
                        actLikeNothingHappened = true;
                    }
                }
                else
                {// Not a digit
                    // Anything else is rejected, including letters, spaces, and a locale decimal
                    // separator other than '.'.
                    actLikeNothingHappened = true;
                }
                break;

            }

            if (actLikeNothingHappened)
            {
                Toolkit.getDefaultToolkit().beep();
                // Consuming the event stops the character from being inserted and skips the
                // superclass, so the background does not change.
                evt.consume();
            }
            else
            {
                // The pre-insertion text is recorded before the superclass marks the field as
                // edited.
                oldText = getText();
                super.keyTyped(evt);
            }
        }
    }

    /**
     * Notifies the range listeners when focus is gained.
     *
     * @param e the focus event
     */
    @Override
    public void focusGained(FocusEvent e)
    {
        // A FocusEvent always causes a notification, so listeners get the current state on every
        // focus change.
        notifyNumberOutOfRangeListenersIfTextOutOfRange(e);
    }

    /* (non-Javadoc)
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    @Override
    public void focusLost(FocusEvent e)
    {
        notifyNumberOutOfRangeListenersIfTextOutOfRange(e);
    }
}
