package ice.swing.textFields;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.Format;

/**
 * <p><b>Title:</b>ChangeBackgroundOnEditFormattedTextField</p>
 *
 */
public class ChangeBackgroundOnEditFormattedTextField extends ICEFormattedTextFieldBase implements 
    ActionListener, KeyListener
{
    private static final long serialVersionUID = 1L;

    /** The color that the text field will change to on an edit. */
    protected Color changedColor;
    
    
    /** The original background color of the text field. */
    Color originalBackgroundColor;
    
    /**  
     * Creates this class.  With the changedColor initialized to the default PINK color.
     */
    public ChangeBackgroundOnEditFormattedTextField(AbstractFormatter theFormatter)
    {
        // The superclass constructor calls the overridden init(), so changedColor and
        // originalBackgroundColor are set while super(...) is still running. These fields must not
        // get declaration initializers, because those would run afterwards and overwrite the
        // values.
        super(theFormatter);
    }
    
    /**  
     * Creates this class.  With the changedColor initialized to the default PINK color.
     */
    public ChangeBackgroundOnEditFormattedTextField(AbstractFormatterFactory theFormat, Object theCurrentValue)
    {
        super(theFormat, theCurrentValue);
    }
    
    
    /** 
     * Creates this class.  With the changedColor initialized to the default PINK color.
     */
    public ChangeBackgroundOnEditFormattedTextField(AbstractFormatterFactory theFormat)
    {
        super(theFormat);
    }
    
    /** 
     * Creates this class.  With the changedColor initialized to the default PINK color.
     */
    public ChangeBackgroundOnEditFormattedTextField(Format theFormat)
    {
        super(theFormat);
    }
    
    /**
     * Instantiates a new change background on edit formatted text field.
     * 
     * @param value the value
     */
    public ChangeBackgroundOnEditFormattedTextField(Object value)
    {
        super(value);
    }
    

    /**
     * Inits the class.
     */
    @Override
    protected void init()
    {
        // super.init() runs first so that the empty-document listener list and document listener
        // exist before this class adds its own setup.
        super.init();
        
        //Initialize all the default values of the variables.
        changedColor = Color.PINK;
        // The background is captured once, here. A background set later by the caller is not what
        // setBackgroundToNormalColor restores.
        originalBackgroundColor = getBackground();
        
        //We need to register this class to listen to events if we are using the key listener.
        addKeyListener(this);
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent arg0)
    {
        // Restores the background captured in init, clearing the edited marker.
        setBackgroundToNormalColor();
        
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    @Override
    public void keyPressed(KeyEvent e)
    {
        
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    @Override
    public void keyTyped(KeyEvent arg0)
    {
        Object theSource = null;
        boolean isEditable = false;
        
        isEditable = this.isEditable();
        theSource = arg0.getSource();
        // Only keys typed into this field mark it as edited, and only while it is editable. A
        // read-only field keeps its color.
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
        this.setBackground(changedColor);
    }

    /**
     * Sets the background to normal color.
     */
    protected void setBackgroundToNormalColor()
    {
        this.setBackground(originalBackgroundColor);
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    @Override
    public void keyReleased(KeyEvent arg0)
    {
        
    }

    /**
     * Sets the changed color that this component will use to show that it's been edited.  If this 
     * color is sent null the changed color will be set to the current background color.
     * 
     * @param newChangedColor the new changed color
     */
    public void setChangedColor(Color newChangedColor)
    {
        // Null means "no visible change": the changed color becomes whatever the background is
        // now. That may already be the changed color if the field has been edited.
        if(newChangedColor == null)
        {
            changedColor = this.getBackground();
        }
        else
        {
            this.changedColor = newChangedColor;
        }
    }

}
