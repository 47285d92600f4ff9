package ice.swing;

import ice.event.DecimalLimitExceededEvent;
import ice.event.DecimalLimitExceededListener;
import ice.event.communication.EmptyDocumentListener;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

//jtextfield class to easily allow the input of scientific data
//In the background higher order checking is used to analyse
//any key stroke. It determine if a decimal place already exists
//and then to a certains amount. If this amount overflows then the
//input is cancelled

//Listens to its own document, so that anyone using this text field can
//have an easy to implement notification system that triggers when
//the document changes between being empty and containing text.

public class IceTextField extends JTextField
        implements KeyListener, DocumentListener {
    /**
     * Passed to the constructors, which store one less than this, so by default up to five digits
     * may follow the point.
     */
    private static final int defaultNumberOfDecimalPlaces = 5;
    
    private ArrayList<DecimalLimitExceededListener> decimalListener =
            new ArrayList<DecimalLimitExceededListener>();
    
    /**
     * This is the internal limit, one less than the count given to the constructors. Typing after
     * the point is refused once more than this many digits already follow it.
     */
    private int decimalPlaces;
    private boolean beep;
    protected ArrayList<EmptyDocumentListener> emptyDocumentListeners;
    
    public IceTextField() {
        this(defaultNumberOfDecimalPlaces, false);
        
        emptyDocumentListeners = new ArrayList();
    }
    
    public IceTextField(int numberOfDecimalPlaces) {
        this(numberOfDecimalPlaces, false);
    }
    
    /************************************************************************
     *Constructor
     *
     *@param isBeep A beep is triggered if value is true
     ************************************************************************/
    public IceTextField(boolean isBeep) {
        this(defaultNumberOfDecimalPlaces, isBeep);
    }
    
    public IceTextField(int numberOfDecimalPlaces, boolean isBeep) {
        super();
        //remove 1 as this includes the decimal itself
        decimalPlaces = (numberOfDecimalPlaces - 1);
        beep = isBeep;
        emptyDocumentListeners = new ArrayList<EmptyDocumentListener>();
        // The field listens to its own keys and document, so the checks and notifications work
        // without callers wiring anything up.
        addKeyListener(this);
        AbstractDocument abstractDoc = (AbstractDocument) getDocument();
        abstractDoc.addDocumentListener(this);
    }
    
    @Override
    public void keyReleased(KeyEvent evt) {
    }
    
    @Override
    public void keyPressed(KeyEvent evt) {
    }
    
    /*************************************************************************
     *This checks the key that has been typed and sees, using normal string
     *methods, if it can continued, or needs to call the exceeded method
     *
     *@param evt the key board event triggered when a key is typed
     **************************************************************************/
    @Override
    public void keyTyped(KeyEvent evt) {
        // This is the text before the current keystroke is applied.
        String stringText = getText();
        
        int caretPos = getCaretPosition();
        int dPlaces = 0;
        
        // Only the first point counts, and text without a point is never limited.
        if (stringText.contains(".")) {
            dPlaces = stringText.length() - stringText.indexOf('.') - 1;
            // Only a caret after the point is checked, so edits before the point stay allowed even
            // at the limit. After the point, any character, not only digits, is refused once the
            // limit is passed.
            if ((dPlaces > decimalPlaces) &&
                    (caretPos > stringText.indexOf('.'))) {
                        if (beep) {
                            Toolkit.getDefaultToolkit().beep();
                        }
                        // Consuming the key-typed event stops the character from being inserted.
                        evt.consume();
                        notifyDecimalExceededListeners(new DecimalLimitExceededEvent(this));
                    } else {
                        return;
                    }
        } else {
            return;
        }
    }
    
    /*************************************************************************
     *Used to add a listener that is triggered when the decimal limit
     *is exceeded
     *
     *@param dll add an instance of this class to be notified on event
     *****************************************************************************/
    public void addDecimalLimitExceededListener(DecimalLimitExceededListener dll){
        decimalListener.add(dll);
    }
    
    /*************************************************************************
     *Remove a listener which listens from when the decimal limit is exceeded
     *
     *@param dll remove an instance of this class to be notified on event
     *****************************************************************************/
    public void removeDecimalLimitExceededListener(DecimalLimitExceededListener dll){
        decimalListener.remove(dll);
    }
    
    /*************************************************************************
     *Used to notify all the listeners of the decimal limit exceeded event
     *
     *@param dlee the event which contains the source and key information
     *****************************************************************************/
    protected void notifyDecimalExceededListeners(DecimalLimitExceededEvent dlee){
        // Listeners run in registration order. Adding or removing a listener from inside the
        // callback can throw ConcurrentModificationException.
        Iterator<DecimalLimitExceededListener> iterator = decimalListener.iterator();
        while( iterator.hasNext() ){
            iterator.next().decimalExceeded(dlee);
        }
    }
    
    /*****************************************************************
     *Two helper methods. When these are called they determine if
     *it is possible to convert to double.
     *
     *Second method also determines if it is negative
     *******************************************************************/
    public boolean containsNumber() {
        try {
            // Double.valueOf also accepts forms such as "NaN", "Infinity", exponents and
            // surrounding whitespace, so these count as numbers. Empty text does not.
            Double.valueOf(this.getText());
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
    
    public boolean containsNonNegativeNumber() {
        try {
            Double value = Double.valueOf(this.getText());
            // NaN fails this comparison and yields false, while -0.0 and positive infinity pass.
            if(value >= 0.0)
                return true;
            else
                return false;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
    
    //<editor-fold>
    public void addEmptyDocumentListener(EmptyDocumentListener l) 
    {
        emptyDocumentListeners.add(l);
    }
    
    public void removeEmptyDocumentListener(EmptyDocumentListener l)
    {
        emptyDocumentListeners.remove(l);
    }
    
    protected void notifyEmptyDocumentListeners(EmptyDocumentListener.EmptyDocumentEvent e) 
    {
        if (emptyDocumentListeners != null) 
        {
            for (EmptyDocumentListener l : emptyDocumentListeners) 
            {
                l.documentChanged(e);
            }
        }
    }
    
    /**
     * The current state is sent on every document change, not only when it flips between empty and
     * non-empty, so listeners can receive HAS_TEXT many times in a row.
     */
    protected void determineIfDocumentIsEmpty(DocumentEvent e)
    {
        int documentLength = -1;
        EmptyDocumentListener.EmptyDocumentState state = EmptyDocumentListener.EmptyDocumentState.EMPTY;
        EmptyDocumentListener.EmptyDocumentEvent event = null;
        
        // The length is read from the event's document after the edit has been applied.
        documentLength = e.getDocument().getLength();
        
        if (documentLength > 0)
        {
            state = EmptyDocumentListener.EmptyDocumentState.HAS_TEXT;
        }
        
        event = new EmptyDocumentListener.EmptyDocumentEvent(this, state);
        notifyEmptyDocumentListeners(event);
    }
    //</editor-fold>
    
    //<editor-fold desc="DocumentListener">
    @Override
    public void changedUpdate(DocumentEvent e) 
    {
        // Attribute changes also re-send the current state.
        determineIfDocumentIsEmpty(e);
    }
    
    @Override
    public void insertUpdate(DocumentEvent e) 
    {
        determineIfDocumentIsEmpty(e);
    }
    
    @Override
    public void removeUpdate(DocumentEvent e) 
    {
        determineIfDocumentIsEmpty(e);
    }
    //</editor-fold>
    
    /**
     * @return the decimalPlaces
     */
    public int getDecimalPlaces() {
        return decimalPlaces;
    }
    
    /**
     * @param decimalPlaces the decimalPlaces to set
     */
    public void setDecimalPlaces(int decimalPlaces) {
        // Stored as given, without the one the constructors subtract, and used by keyTyped from
        // the next key on.
        this.decimalPlaces = decimalPlaces;
    }
}
