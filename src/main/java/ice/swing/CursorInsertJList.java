package ice.swing;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * An abstract JList subclass that, when dragging over the list, draws a line indicating where
 * to drop an object that has been dragged from elsewhere. Subclasses implement {@link #checkDrag} and
 * {@link #dropAction} to decide whether and how a drop is handled.
 */
@SuppressWarnings("serial")
public abstract class CursorInsertJList extends JList implements DropTargetListener
{

    /**
     * The list registers itself as its own drop listener, so all drag callbacks below arrive on
     * this object.
     */
    DropTarget dropTarget;

    /**
     * A value of -1 means there is no insertion line to draw.
     */
    int newInsertionDrawHeight; // for rendering 

    int lastInsertionDrawHeight; // ditto

    /**
     * Ranges from 0 to the list size. It is set to -1 after dragOver rejects the drag.
     */
    int insertionIndex; // the index the element would have after insertion
    
    public CursorInsertJList()
    {
        // from JList
      super();
        init();
    }

    public CursorInsertJList(ListModel dataModel)
    {
        // from JList
      super(dataModel);
        init();
    }

    CursorInsertJList(Object[] listData)
    {
        // from JList
      super(listData);
        init();
    }

    CursorInsertJList(Vector<?> listData)
    {
        // from JList
      super(listData);
        init();
    }

    private void init()
    {
        dropTarget = new DropTarget(this, this);
    }
    
    /**
     * Implement checkDrag to be true if the element being dragged can be dropped in it's current position
     * @param e the drag over event
     * @param dropIndex the supposed drop index 
     * @return if you can drop here or not
     */
    protected abstract boolean checkDrag(DropTargetDragEvent e, int dropIndex);

    /**
     * Implement the action if a drag object is dropped on this JList
     * @param evt the drop event
     * @param dropIndex the position where the object go 
     * @return if the drop is successfull or not
     */
    protected abstract boolean dropAction(DropTargetDropEvent evt, int dropIndex);
    
    /*
     * Figure out which index the insertion will occur at, and also how tall to make the
     * rendered insertion line. The default implementation assumes a vertically-oriented list.
     */
    public void setInsertionIndexAndDisplayPosition(int dragHeight)
    {
        ListModel model = getModel();
        int numElements = model.getSize();
        // An empty list always inserts at 0 and shows no line.
        if (numElements == 0)
        {
            newInsertionDrawHeight = -1;
            insertionIndex = 0;
            return;
        }
        
        int index = 0;
        int drawHeight = 0;
        for (; index < numElements; index++)
        {
            // Only y is compared, so this assumes a vertical list.
            Rectangle bounds = getCellBounds(index, index);
            // if the drag Y is within this cell's bounds
            if ((dragHeight >= bounds.y) && (dragHeight <= bounds.y + bounds.height))
            {
                // found the cell.
                int cellMiddle = bounds.y + bounds.height / 2;
                // Example: a cell at y=40 with height 20 has its middle at 50. A drag at y=55 puts
                // the line at 60 and the index after this cell. A drag at y=50 puts the line at 40
                // and keeps this index. A y exactly on a shared border matches the upper cell
                // first.
                if (dragHeight > cellMiddle)
                {
                    // if in the bottom half of the cell, insert below it
                    drawHeight = bounds.y + bounds.height;
                    index++;
                }
                else
                {
                    // otherwise if in the top half of the cell, insert above it
                    drawHeight = bounds.y;
                }
                newInsertionDrawHeight = drawHeight;
                insertionIndex = index;
                return;
            }
        }
        // if we got all the way down the list without finding a cell
        // whose bounds we're inside, insert after the last cell
        Rectangle bounds = getCellBounds(numElements - 1, numElements - 1);
        drawHeight = bounds.y + bounds.height;
        newInsertionDrawHeight = drawHeight;
        insertionIndex = index;
    }

    public void drawXorCursor()
    {
        // draw the new cursor if valid.
        if (newInsertionDrawHeight >= 0)
        {
            // In XOR mode, drawing the same line twice restores the original pixels. Erasing is
            // therefore the same drawLine at the last height.
            Graphics g = getGraphics();
            // draw the cursor using XOR method.
            g.setXORMode(this.getBackground());
            g.drawLine(0, newInsertionDrawHeight, getWidth(), newInsertionDrawHeight);
            g.setPaintMode();
            g.dispose();
        }
        // Recorded even when it is -1, so the next eraseXorCursor does nothing.
        lastInsertionDrawHeight = newInsertionDrawHeight;
    }

    public void eraseXorCursor()
    {
        // erase the old cursor if have one.
        if (lastInsertionDrawHeight >= 0)
        {
            Graphics g = getGraphics();
            // erase the cursor using XOR method.
            g.setXORMode(this.getBackground());
            g.drawLine(0, lastInsertionDrawHeight, getWidth(), lastInsertionDrawHeight);
            g.setPaintMode();
            g.dispose();
            // Set to -1 so that a second erase does not XOR the line back in.
            lastInsertionDrawHeight = -1;
        }
    }

    /** <code>dragEnter</code> is called when the mouse enters the list.
     *  Initialize newInsertionDrawHeight and lastInsertionDrawHeight.
     * @param e the DropTargetDragEvent object.
     */
    public void dragEnter(DropTargetDragEvent e)
    {
        // Clears any heights left from an earlier drag, so no stale line is XORed onto the list.
        newInsertionDrawHeight = -1;
        lastInsertionDrawHeight = -1;
    }

    /** <code>dragExit</code> is called when the mouse exits the list.
     *  Repaint the list to recover from the unfinished cursor draw.
     * @param e the DropTargetEvent object.
     */
    public void dragExit(DropTargetEvent e)
    {
        // The repaint goes through paint, which erases the line before repainting the list.
        repaint();
    }

    /** <code>dragOver</code> is called when the mouse is dragged on the list.
     *  Update the insertion cursor.
     * @param e the DropTargetDragEvent object
     */
    public void dragOver(DropTargetDragEvent e)
    {
        setInsertionIndexAndDisplayPosition(e.getLocation().y);
        if(checkDrag(e, insertionIndex))
        {
            e.acceptDrag(e.getDropAction());
        }
        else
        {
            e.rejectDrag();
            // A rejected position shows no line, and its index is never used.
            insertionIndex = -1;
            newInsertionDrawHeight = -1;
        }

        // The line is redrawn only when its height changes. Erasing must come before drawing, or
        // the old line would stay on screen.
        if(newInsertionDrawHeight != lastInsertionDrawHeight)
        {
            eraseXorCursor();
            drawXorCursor();
        }
    }

    /** <p>
     * Call back when a drop occurs.
     * Accept or reject the drop and repaint this list.
     * </p>
     * @param evt the DropTargetDropEvent object
     * @see DropTargetDropEvent
     */
    public void drop(DropTargetDropEvent evt)
    {
        // The index is recomputed from the drop point rather than taken from the last dragOver.
        setInsertionIndexAndDisplayPosition(evt.getLocation().y);

        // now deal with the drop
        if(dropAction(evt, insertionIndex))
        {
            evt.acceptDrop(evt.getDropAction());
        }
        else
        {
            evt.rejectDrop();
        }
        repaint();
    }

    public void dropActionChanged(DropTargetDragEvent e)
    {
    }
    
    // erase the insertion cursor before painting the list.
    public void paint(Graphics gfx)
    {
        // The XOR line must be removed from the old pixels before super.paint. If it were XORed
        // later, over freshly painted pixels, a line would be left behind.
        eraseXorCursor();
        super.paint(gfx);
    }
}
