package ice.swing;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Shorthand class for GridBagConstraints. Bag uses method chaining for building up all the properties
 * of a GridBagConstraints before it is applied to a Component. For instance
 *   
 *   new Bag().rowspan(2).northwest();
 *   
 * would setup GridBagConstraints for a cell spanning two rows and having its contents put in the northwest.
 */
@SuppressWarnings("serial")
public class Bag extends GridBagConstraints
{

    /**
     * Constructor for Bag. By default sets up GridBagConstraints with standard insets of 5 pixels and a gridx, gridy of 1,1.  
     */    
    public Bag()
    {
        super();
        gridy = 1;
        gridx = 1;
        // Each Bag gets its own Insets object, so the inset setters below change only this bag's
        // insets.
        insets = new Insets(5,5,5,5);
        anchor = GridBagConstraints.WEST;
        fill = GridBagConstraints.HORIZONTAL;
    }

    /**
     * Restores a 1x1 span, horizontal fill and zero weights. Anchor, insets and padding are not
     * touched, so they carry over from cell to cell.
     */
    private void reset()
    {
        gridheight = 1;
        gridwidth = 1;
        fill = HORIZONTAL;
        weighty = 0.0;
        weightx = 0.0;
    }  
    
    /**
     * Sets padding in a GridBagConstraints
     * @param x value of the padding in the x direction 
     * @param y the pixel value of padding in the y direction
     * @return the bag itself for method chaining
     */
    public Bag pad(int x, int y)
    {
        // Padding is not reset by cell, so it stays for every later component until changed again.
        ipadx = x;
        ipady = y;
        return this;
    }
    
    public Bag inset(int amt)
    {
        return inset(amt,amt,amt,amt);
    }
    
    public Bag inset(int top, int left, int bottom, int right)
    {
        // The existing Insets object is changed in place rather than replaced.
        insets.top = top;
        insets.left = left;
        insets.bottom = bottom;
        insets.right = right;
        return this;
    }

    public Bag insetTop(int top)
    {
        insets.top = top;
        return this;
    }
    
    public Bag insetBottom(int bottom)
    {
        insets.bottom = bottom;
        return this;
    }
    
    public Bag insetLeft(int left)
    {
        insets.left = left;
        return this;
    }
    
    public Bag insetRight(int right)
    {
        insets.right = right;
        return this;
    }
    
    public Bag inset(Insets insets)
    {
        // The four values are copied, so the caller's Insets object is not shared with this bag.
        // Later changes to either one do not affect the other.
        this.insets.top = insets.top;
        this.insets.left = insets.left;
        this.insets.bottom = insets.bottom;
        this.insets.right = insets.right;
        return this;
    }
    
    /**
     * The next Component added to the layout will be put into gridx,gridy 
     * @param x the cell to put the Component value is of the x dimension
     * @param y the cell to have the Component be in the y dimension
     * @return the bag itself for method chaining
     */
    public Bag cell(int x, int y)
    {
        // Resetting first means a span, fill or weight set for the previous component does not
        // leak into this one.
        reset();
        gridx = x;
        gridy = y;
        return this;
    }
    
    public Bag cellWithoutReset(int x, int y)
    {
        // Span, fill and weights from the previous component are kept. Only the position changes.
        gridx = x;
        gridy = y;
        return this;
    }
    /**
     * Span the next component as many rows as in the argument.
     * @param rows number of rows the component will span
     * @return the bag itself for method chaining
     */
    public Bag rowspan(int rows)
    {
        // Stays in effect until the next cell call, because cellWithoutReset keeps it.
        gridheight = rows;
        return this;
    }
    
    /**
     * Span the next gridbag component as many columns as in the argument.
     * @param cols number of columns the component will span
     * @return the bag itself for method chaining
     */
    public Bag colspan(int cols)
    {
        gridwidth = cols;
        return this;
    }
    
    /**
     * Anchor the next Component to the West.
     * @return the bag itself for method chaining
     */
    public Bag west()
    {
        // sets anchor to WEST
        anchor = GridBagConstraints.WEST;
        return this;
    }
    
    /**
     * Anchor the next Component to the East.
     * @return the bag itself for method chaining
     */
    public Bag east()
    {
        // sets anchor to EAST
        anchor = GridBagConstraints.EAST;
        return this;
    }
    
    /**
     * Anchor the next Component to the Center.
     * @return the bag itself for method chaining
     */
    public Bag center()
    {
        // sets anchor to CENTER
        anchor = GridBagConstraints.CENTER;
        return this;
    }
    
    /**
     * Anchor the next Component to the Northeast.
     * @return the bag itself for method chaining
     */
    public Bag northeast()
    {
        // sets anchor to NORTHEAST
        anchor = GridBagConstraints.NORTHEAST;
        return this;
    }
    
    /**
     * Anchor the next Component to the North.
     * @return the bag itself for method chaining
     */
    public Bag north()
    {
        // sets anchor to NORTH
        anchor = GridBagConstraints.NORTH;
        return this;
    }
    
    /**
     * Anchor the next Component to the Northwest.
     * @return the bag itself for method chaining
     */
    public Bag northwest()
    {
        // sets anchor to NORTHWEST
        anchor = GridBagConstraints.NORTHWEST;
        return this;
    }
    
    /**
     * No weight is assigned to any direction.
     * @return the bag itself for method chaining
     */
    public Bag noweight()
    {
        // sets weightx and weighty to 0.0
        weighty = 0.0;
        weightx = 0.0;
        return this;
    }
    
    /**
     * Fill a cell horizontally with the component.
     * @return the bag itself for method chaining
     */
    public Bag fillx()
    {
        return fillx(1.0);
    }

    /**
     * Fill a cell horizontally with specified weight.
     * @param wx the greedy-ness of the component's x dimension
     * @return the bag itself for method chaining
     */
    public Bag fillx(double wx)
    {
        // weighty is forced to 0.0 here, but filly does not clear weightx. For example,
        // fillx(0.5).filly() ends with VERTICAL fill, weightx 0.5 and weighty 1.0.
        fill = GridBagConstraints.HORIZONTAL;
        weightx = wx;
        weighty = 0.0;
        return this;
    }

    /**
     * Fill a cell vertically with a weight of 1.0.
     * @return the bag itself for method chaining
     */
    public Bag filly()
    {
        return filly(1.0);
    }
    
    /**
     * Fill a cell vertically with specified weight.
     * @param w the weight to give to component's y directions
     * @return the bag itself for method chaining
     */
    public Bag filly(double w)
    {
        // weightx is left as it was.
        fill = GridBagConstraints.VERTICAL;
        weighty = w;
        return this;
    }
    
    /**
     * Fill cell both horizontally and vertically with a weight of 1.0 in each direction.
     * @return the bag itself for method chaining
     */
    public Bag fillboth()
    {
        return fillboth(1.0,1.0);
    }

    /**
     * Fill cell in both directions
     * @param x weight for cell in x direction
     * @param y weight for cell in y direction
     * @return the bag itself for method chaining
     */
    public Bag fillboth(double x, double y)
    {
        weightx = x;
        weighty = y;
        fill = GridBagConstraints.BOTH;
        return this;
    }

    /**
     * Do not fill the cell
     * @return the bag itself for method chaining
     */
    public Bag fillnone()
    {
        // The weights are left unchanged, so a component that does not fill can still take extra
        // space.
        fill = GridBagConstraints.NONE;
        return this;
    }
    
}
