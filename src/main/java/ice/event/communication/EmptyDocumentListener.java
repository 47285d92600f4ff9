package ice.event.communication;

import javax.swing.JTextField;

/**
 * Notify a listener when a text document that was previously empty
 * is no longer empty; or, when there is some data; notify in the case
 *  directly after the data is deleted.
 */
public interface EmptyDocumentListener {
    
    
    /**
     * Describing the state of the document
     */
    public enum EmptyDocumentState {
        HAS_TEXT, 
        EMPTY, 
        /**
         * FORMATTING is a third state beside HAS_TEXT and EMPTY, so code switching on the state
         * must handle it too.
         */
        FORMATTING
    }

    /**
     * Event notifying the listeners of the document changing whether it is 
     * empty.
     **/
    public class EmptyDocumentEvent {
        /**
         * These fields are package-private with no setters, so code in this package can still
         * change them after construction.
         */
        JTextField source;
        EmptyDocumentState state;
        
        /**
         * The source of this event.
         * 
         * @return source JTextField source
         */
        public JTextField getSource() {
            return source;
        }
        
        
        /**
         * Returns the state of the document associated with the text field
         * 
         * @return state of document
         */
        public EmptyDocumentState getState() {
            return state;
        }
        
        /**
         * The source of the event, and the state that needs to be set.
         * 
         * @param source The source of the event (a JTextField)
         * @param state the state to which the document changed.
         */
        public EmptyDocumentEvent(JTextField source, EmptyDocumentState state) {
            // Both arguments are stored as given, without a null check.
            this.source = source;
            this.state = state;
        }
    }
    
    /**
    * Upon woken by an event, specify whether the underlying Document for
    * a JTextField has changed from either having information, or not having
    * info.
    * 
    * @param dce
    **/
    public void documentChanged(EmptyDocumentEvent dce);
}
