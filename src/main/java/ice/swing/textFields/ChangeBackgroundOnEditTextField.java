/*
 * Marks a text field as edited by turning its background pink when keyTyped gets a typed key from
 * this field while it is editable. actionPerformed restores the background that was recorded at
 * construction. Each constructor calls init right after the superclass constructor, so
 * originalBackgroundColor holds the background in effect at that moment.
 */
package ice.swing.textFields;

import ice.swing.IceTextField;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * <p><b>Title:</b>ChangeBackgroundOnEditTextField</p>
 *
 */
public class ChangeBackgroundOnEditTextField extends IceTextField implements ActionListener, KeyListener
{
    /**
     * Stays null until init runs, and setBackgroundToNormalColor passes whatever it holds straight
     * to setBackground.
     */
    Color originalBackgroundColor = null;

    public ChangeBackgroundOnEditTextField()
    {
        super();
        
        init();
    }


    public ChangeBackgroundOnEditTextField(int roundoff)
    {
        super(roundoff);
        
        init();
    }


    /**
     * Like the no-argument and roundoff constructors, this one calls init() to record
     * originalBackgroundColor.
     */
    public ChangeBackgroundOnEditTextField(boolean isThrowError)
    {
        super(isThrowError);
        
        init();
    }


    public ChangeBackgroundOnEditTextField(int roundoff, boolean isThrowErrorWhenSimpleFloatOverflow)
    {
        super(roundoff, isThrowErrorWhenSimpleFloatOverflow);
        
        init();
    }


    /**
     * The background is read only once, so a later setBackground by a caller does not change the
     * color that setBackgroundToNormalColor restores.
     */
    protected void init()
    {
        originalBackgroundColor = this.getBackground();
        
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent arg0)
    {
        setBackgroundToNormalColor();
        
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    @Override
    public void keyTyped(KeyEvent arg0)
    {
        // The superclass handling runs first, and the color check below runs after it no matter
        // what it did with the event.
        super.keyTyped(arg0);
        
        Object theSource = null;
        boolean isEditable = false;
        
        isEditable = this.isEditable();
        theSource = arg0.getSource();
        // Events from another source, or keys typed into a non-editable field, leave the color as
        // it is.
        if(theSource == this && isEditable)
        {
            setBackgroundToChangedColor();
        }
        
    }

    /**
     * Sets the background to changed color.
     */
    protected void setBackgroundToChangedColor()
    {
        this.setBackground(Color.PINK);
    }

    /**
     * Sets the background to normal color.
     */
    protected void setBackgroundToNormalColor()
    {
        this.setBackground(originalBackgroundColor);
    }


}
