package ice.swing.textFields;

import java.awt.Toolkit;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * <p><b>Title:</b>ICECharLimitTextField</p>
 *
 * A text field that holds at most charLimit characters. Typed, pasted and set text is cut to what
 * fits; a beep sounds when text is cut if the field was built to beep.
 */
public class ICECharLimitTextField extends ChangeBackgroundOnEditTextField
{
    private int charLimit = Integer.MAX_VALUE;
    private boolean beep = false;

    /**
     * A field without a character limit.
     */
    public ICECharLimitTextField()
    {
        super();
        installFilter();
    }

    /**
     * A field without a character limit that beeps when input is refused.
     */
    public ICECharLimitTextField(boolean isBeep)
    {
        super(isBeep);
        beep = isBeep;
        installFilter();
    }

    /**
     * @param charLimit the maximum number of characters (not decimal places, as in the superclass)
     */
    public ICECharLimitTextField(int charLimit)
    {
        super();
        this.charLimit = charLimit;
        installFilter();
    }

    private void installFilter()
    {
        ((AbstractDocument) getDocument()).setDocumentFilter(new CharLimitFilter());
    }

    public int getCharLimit()
    {
        return charLimit;
    }

    /**
     * Applies to later input; text already in the field is kept.
     */
    public void setCharLimit(int charLimit)
    {
        this.charLimit = charLimit;
    }

    /**
     * Cuts inserted text to the room left under the limit.
     */
    private class CharLimitFilter extends DocumentFilter
    {
        @Override
        public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException
        {
            replace(fb, offset, 0, text, attr);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
        {
            if (text != null)
            {
                int room = charLimit - (fb.getDocument().getLength() - length);
                if (room < 0)
                {
                    room = 0;
                }
                if (text.length() > room)
                {
                    text = text.substring(0, room);
                    if (beep)
                    {
                        Toolkit.getDefaultToolkit().beep();
                    }
                }
            }
            fb.replace(offset, length, text, attrs);
        }
    }
}
