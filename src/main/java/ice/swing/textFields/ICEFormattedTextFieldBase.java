/*
 * Tells listeners, after every insert, removal or attribute change in the field's document,
 * whether the text is empty, being formatted, or has text. Each constructor runs the
 * JFormattedTextField constructor and then init. init creates the listener list and registers the
 * field as a DocumentListener on its own document. All three DocumentListener callbacks lead into
 * determineDocumentState. Subclasses such as ICEDecimalFormattedTextField set formattedState
 * around programmatic text changes, so an empty document during that window is reported as
 * FORMATTING.
 */
package ice.swing.textFields;

import ice.event.communication.EmptyDocumentListener;
import ice.event.communication.EmptyDocumentListener.EmptyDocumentEvent;
import ice.event.communication.EmptyDocumentListener.EmptyDocumentState;

import java.text.Format;
import java.util.ArrayList;

import javax.swing.JFormattedTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ICEFormattedTextFieldBase extends JFormattedTextField implements DocumentListener
{
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;
    /**
     * Null until init runs. Listeners are called in the order they were added, and a listener
     * added twice is called twice.
     */
    protected ArrayList<EmptyDocumentListener> emptyDocumentListeners; 
    
    /** Keeps track of whether this textfield has just been formatted or not. **/
    protected boolean formattedState;
    
    public ICEFormattedTextFieldBase()
    {
        super();
        init();
    }

    public ICEFormattedTextFieldBase(AbstractFormatter formatter)
    {
        super(formatter);
        init();
    }

    public ICEFormattedTextFieldBase(AbstractFormatterFactory factory, Object currentValue)
    {
        super(factory, currentValue);
        init();
    }

    public ICEFormattedTextFieldBase(AbstractFormatterFactory factory)
    {
        super(factory);
        init();
    }

    public ICEFormattedTextFieldBase(Format format)
    {
        super(format);
        init();
    }

    public ICEFormattedTextFieldBase(Object value)
    {
        super(value);
        init();
    }

    public void addEmptyDocumentListener(EmptyDocumentListener l)
    {
        emptyDocumentListeners.add(l);
    }

    public void removeEmptyDocumentListener(EmptyDocumentListener l)
    {
        emptyDocumentListeners.remove(l);
    }

    protected void init()
    {
        emptyDocumentListeners = new  ArrayList<EmptyDocumentListener>(); 
        // Listen for changes to the text of this field's document.
        this.getDocument().addDocumentListener(this);
    }

    protected void notifyEmptyDocumentListeners(EmptyDocumentEvent e)
    {
        for (EmptyDocumentListener l : emptyDocumentListeners)
        {
            l.documentChanged(e);
        }
    }

    protected void determineDocumentState(DocumentEvent e)
    {
        int documentLength = -1;
        EmptyDocumentState state = EmptyDocumentState.EMPTY;
        EmptyDocumentEvent event = null;
        
        if (formattedState)
        {
             state = EmptyDocumentState.FORMATTING;   
        }
        // Length wins over the flag. With formattedState true and three characters, the state goes
        // from FORMATTING to HAS_TEXT, so FORMATTING is reported only for an empty document.
        documentLength = e.getDocument().getLength();
        if (documentLength > 0)
        {
            state = EmptyDocumentState.HAS_TEXT;
        }
        // A new event is sent on every document change, even when the state matches the one
        // reported before.
        event = new EmptyDocumentEvent(this, state);
        notifyEmptyDocumentListeners(event);
    }

    /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public void changedUpdate(DocumentEvent e)
    {
        determineDocumentState(e);
    }

    /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public void insertUpdate(DocumentEvent e)
    {
        determineDocumentState(e);
    }

    /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public void removeUpdate(DocumentEvent e)
    {
        determineDocumentState(e);
    }
    
    /** Simple boolean flag to check whether this text field is in a formatting state. **/
    public boolean isInFormattingState(){
    	return formattedState;
    }
    
    /** Sets the formatting state of this text field. **/
    public void setFormattingState(boolean isFormatting){
    	// ICEDecimalFormattedTextField.setText sets this to true before super.setText and back to
    	// false after it, so document events fired in between see it set.
    	this.formattedState = isFormatting;
    }
}
