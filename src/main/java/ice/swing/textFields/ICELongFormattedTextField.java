/*
 * Edits whole numbers held as a long within a configurable minimum and maximum. keyTyped filters
 * keystrokes down to digits, backspace and a leading minus, and setText reformats input through a
 * DecimalFormat with no fraction digits. After a key release, a focus change, setText or a min/max
 * change, inRange checks the text and turns it red when it is out of range. Listeners are told
 * only when that range state changes, except that focus events always notify. The public
 * constructors run init, which creates the listener list and configures the formatter; oldText
 * holds the text each event reports as previous.
 */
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

import javax.swing.JFormattedTextField;
import javax.swing.text.NumberFormatter;

public class ICELongFormattedTextField extends ChangeBackgroundOnEditFormattedTextField implements FocusListener {
	/**
	 * Holds the same object that was passed to the Format constructor, so pattern changes made
	 * here reach the installed formatter.
	 */
	protected DecimalFormat decimalFormat = null;
	private static final String STARTER_FORMAT_STRING = "#######"; 
	protected boolean allowsNegitives = true;
	protected long minValue;
	protected long maxValue;
	protected String oldText;
	protected ArrayList<NumberOutOfRangeListener> numberOutOfRangeListeners;
	protected boolean allowEmptyText;
	/**
	 * Saved focus-lost behavior, restored when empty text is disallowed again.
	 */
	protected int lostFocusBehavior;
	/**
	 * Last range result sent to listeners; it starts null, so the first check always differs and
	 * notifies.
	 */
	protected NumberRange state;
	
	public ICELongFormattedTextField() {
		this(true);
	}
	
    public ICELongFormattedTextField(boolean allowsNegetive) {
     
    	this(DecimalFormat.getInstance());
    	init(allowsNegetive);
    }

    private ICELongFormattedTextField(javax.swing.JFormattedTextField.AbstractFormatter formatter) {
        super(formatter);
    }

    private ICELongFormattedTextField(javax.swing.JFormattedTextField.AbstractFormatterFactory factory, Object currentValue) {
        super(factory, currentValue);
    }

    private ICELongFormattedTextField(javax.swing.JFormattedTextField.AbstractFormatterFactory factory) {
        super(factory);
    }

    private ICELongFormattedTextField(Object value) {
        super(value);
    }

    protected ICELongFormattedTextField(Format format) {
        super(format);
        decimalFormat = (DecimalFormat) format;
    }
 
    /**
     * Order matters: allowsNegitives is set before setMinValue so the clamp applies, and the
     * listener list exists before setMinValue and setMaxValue trigger a notification.
     */
    protected void init(boolean allowsNegitives) {
    	
    	NumberFormatter nf;
    	final NumberRange state;
    	
    	nf = null;
    	state = NumberRange.NOT_A_NUMBER;
    	addFocusListener(this);
    	numberOutOfRangeListeners = new ArrayList<NumberOutOfRangeListener>();
    	allowEmptyText = false;
    	this.allowsNegitives = allowsNegitives;
    	lostFocusBehavior = getFocusLostBehavior();

    	setMinValue(Long.MIN_VALUE);
    	setMaxValue(Long.MAX_VALUE);
  
    	oldText = getText();

    	// A JFormattedTextField built from a NumberFormat installs a NumberFormatter, so this cast
    	// holds for fields made through the public constructors. Allowing invalid text keeps
    	// partial input such as a lone "-" while typing.
    	nf = (NumberFormatter) getFormatter();
    	nf.setAllowsInvalid(true);
    	nf.setOverwriteMode(false);
    	
    	decimalFormat.setMaximumFractionDigits(0);
    	// The pattern has no grouping separator, so formatted text stays plain digits that
    	// Long.parseLong in inRange can read back.
    	decimalFormat.applyPattern(STARTER_FORMAT_STRING);
    }

    
	/**
	 * The current behavior is saved only on a false-to-true change, so calling this twice with
	 * true does not overwrite the saved value with PERSIST. PERSIST keeps an empty field as typed
	 * when focus is lost.
	 */
	public void allowEmptyText(boolean allow) {
		boolean wasAllowed = allowEmptyText;
		allowEmptyText = allow;
		
		if(allowEmptyText) { 
			if (!wasAllowed) {
				lostFocusBehavior = getFocusLostBehavior();
			}
			setFocusLostBehavior(JFormattedTextField.PERSIST);

		} else {
			setFocusLostBehavior(lostFocusBehavior);
		}
	}

  	public int getNumberOfFractionDigits() {
		return decimalFormat.getMaximumFractionDigits();
	}
 
    /**
     * The long bound is widened to double on return.
     */
    public double getMinValue() {
    	return minValue;
    }

    public void setMinValue(long minValue) {
    	// With negatives off, a negative request stores 0; setMinValue(5) stores 5.
    	this.minValue = allowsNegitives ? minValue : Math.max(minValue, 0L);
    	notifyNumberOutOfRangeListenersIfTextOutOfRange(new MinMaxResetEvent(this));
    }

    public double getMaxValue() {
    	return maxValue;
    }

    /**
     * Unlike setMinValue, nothing is clamped here; listeners are re-checked because the existing
     * text may now be outside the range.
     */
    public void setMaxValue(long maxValue) {
    	this.maxValue = maxValue;
    	notifyNumberOutOfRangeListenersIfTextOutOfRange(new MinMaxResetEvent(this));
    }

    /**
     * Unboxes the current value as a long and returns it widened to double.
     */
    public double getLong() 
    { 
    	long theValue = 0; 
    	theValue = ((Number) getValue()).longValue();
    	return theValue;
    }
    
	@Override
	public void setText(String text) {
		
		double tempDouble = 0; 
		long tempLong = 0;
		
		// Captured before any change so the listener event reports the previous text.
		oldText = getText();

		// Empty text returns here without notifying listeners; when empty text is not allowed,
		// blank input becomes "0" instead.
		if (allowEmptyText && (text == null || text.trim().equals(""))) {
			super.setText("");
			return;
		
		} else if (text == null || text.trim().equals("")) {
			text = "0";
		}
		
        if (decimalFormat != null) {
        	try {
        		// Whole numbers are parsed exactly; other text is parsed as a double and truncated
        		// toward zero: "12.9" gives 12 and "-3.7" gives
        		// -3. Unparsable text beeps and keeps the previous text.
        		try {
        			tempLong = Long.parseLong(text.trim());
        		} catch (NumberFormatException notWhole) {
        			tempDouble = Double.valueOf(text).doubleValue();
        			tempLong = (long) tempDouble;
        		}
        		// Formatting through decimalFormat strips any fraction, so the text becomes 12 for
        		// an input of "12.9".
        		text = decimalFormat.format(tempLong);
        		
        	} catch (NumberFormatException nfe) { 
        		Toolkit.getDefaultToolkit().beep();
        		text = oldText;
        	}
        }
        
        super.setText (text);
        notifyNumberOutOfRangeListenersIfTextOutOfRange(new TextChangedThroughSetText(this));
	}

  	/**
  	 * Records the pre-change text, then boxes the value and hands it to
  	 * JFormattedTextField.setValue.
  	 */
  	public void setValue(long theValue) {
  		Long theLong = null;
  		
  		oldText = getText();
		theLong = theValue;
		setValue(theLong);
	}

	public NumberRange inRange() {
	   	NumberRange returnValue = NumberRange.IN_RANGE;
        String text = getText();
        
        returnValue = inRange(text);
        return returnValue;
	}
    
    public void addNumberOutOfRangeListener(NumberOutOfRangeListener l) {
        numberOutOfRangeListeners.add(l);
    }

    public void removeNumberOutOfRangeListener(NumberOutOfRangeListener l) {
        numberOutOfRangeListeners.remove(l);
    }

    /**
     * Empty text or a lone "-" fails to parse and yields NOT_A_NUMBER. The finally block sets the
     * color for every outcome: red only for OUT_OF_RANGE, black otherwise. With min 0 and max 100,
     * "150" is red, while "abc" is black.
     */
    protected NumberRange inRange(String text) {
    	NumberRange returnValue = NumberRange.IN_RANGE;
        Long value = null;
        Color foreGround = null;
        
        try {
            value = Long.parseLong(text);
            
            if (value < minValue || value > maxValue) {
            	returnValue = NumberRange.OUT_OF_RANGE;
            }

        } catch (NumberFormatException nfe) {
        	returnValue = NumberRange.NOT_A_NUMBER;
        	
        } finally {
        	foreGround = returnValue == NumberRange.OUT_OF_RANGE ? Color.red : Color.black;
        	setForeground(foreGround);
        }
        
        return returnValue;
    }
    
    protected void notifyNumberOutOfRangeListenersIfTextOutOfRange(ComponentEvent componentEvent) {
    	NumberRange inRange;
    	final String text;
    	final String min;
    	final String max;
    	NumberOutOfRangeEvent numberOutOfRangeEvent = null;
    	
    	inRange = NumberRange.NOT_A_NUMBER;

    	inRange = inRange();
    	
    	// Repeated checks with an unchanged result are silent, but focus events always reach
    	// listeners.
    	if (inRange == state && !(componentEvent instanceof FocusEvent)) {
    		return;
    	}
    	
    	state = inRange;
    	
    	text = getText();
		min = Long.toString(minValue);
		max = Long.toString(maxValue);
        numberOutOfRangeEvent = new NumberOutOfRangeEvent(oldText, text, 
        				inRange, min, max, componentEvent, this);
        
        // The list is null only when init never ran; state is still updated before this return.
        if (numberOutOfRangeListeners == null) {
        	return;
        }

        for(NumberOutOfRangeListener l : numberOutOfRangeListeners) {
        	l.handleOutOfRangeNumber(numberOutOfRangeEvent);
        }
    } 
        
    /**
     * Checking on release sees the text after the keystroke has been applied.
     */
    @Override
    public void keyReleased(KeyEvent evt) {
        super.keyReleased(evt);
        notifyNumberOutOfRangeListenersIfTextOutOfRange(evt);
    }

    @Override
    public void focusGained(FocusEvent e) {
    	notifyNumberOutOfRangeListenersIfTextOutOfRange(e);
    }

    @Override
    public void focusLost(FocusEvent e) {
        notifyNumberOutOfRangeListenersIfTextOutOfRange(e);
    }

    @Override
    public void keyTyped(KeyEvent evt) {
     
        Object source = null;
        
        source = evt.getSource();
     
        // Key events from any other source are ignored.
        if (source == this) {
            boolean isDigit = false;
            char theChar = 0;
            int charetPosition = -1;
            String text = null;
            int posOfPeriod = -1;
            int posOfNegitive = -1;
            boolean actLikeNothingHappened = false;
           
            theChar = evt.getKeyChar();
            charetPosition = ((JFormattedTextField) source).getCaretPosition();
            text = getText();
            posOfPeriod = text.indexOf('.');
            posOfNegitive = text.indexOf('-');
            
            switch (theChar) {
                case KeyEvent.VK_BACK_SPACE:
                    break;
                
                // A selection that extends past position 0 lets a new minus replace the leading
                // one.
                case '-':
                    // A minus is accepted only at caret position 0, only when negatives are
                    // allowed, and only when no minus already leads the text.
                    if ((charetPosition != 0) || !allowsNegitives
                            || (posOfNegitive == 0 && getSelectionEnd() == 0)) {
                        actLikeNothingHappened = true;
                    }
                    break;
                   
                // Any other non-digit, including '.', is rejected.
                default:
                    isDigit = Character.isDigit(theChar);
                 
                    if (!isDigit) {
                        actLikeNothingHappened = true;
                    }
                    break;
            }
           
            // Consuming the event keeps the rejected character out of the text.
            if (actLikeNothingHappened) {
                Toolkit.getDefaultToolkit().beep();
                evt.consume();
                
            } else {
                // The text is saved before the key is passed on, so a later event reports the text
                // as it was before this keystroke.
                oldText = getText();
                super.keyTyped(evt);
            }
        }
    }
    
  	/**
  	 * The empty-text path does not notify listeners, because setText("") returns early; otherwise
  	 * the field is reset to 0.
  	 */
  	public void clear() {
		if(allowEmptyText) {
			setText("");
			setBackgroundToNormalColor();
			
		} else {
			setValue(0L);
		}
	}

}
