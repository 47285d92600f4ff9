package ice.swing;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

import javax.swing.JTable;

/**
 * Holds a snapshot of the selected rows of one table and their first-column values, taken when it
 * is constructed.
 */
public class TableClipboardOwner implements ClipboardOwner {

   public static final String CLIP_BOARD_OWNER = "ClipBoardOwner";

  /**
   * This class is used for the copy and past action in the
   * TemplateTable.  Each table will have its own.  When a cell
   * in a row is selected.  That row is inserted into the
   * Property TableClipboardOwner.CLIP_BOARD_OWNER
   *
   * When copy is selected the row is then coppied into the clip board.
   * and this data is used to make a copy later when selected.
   */

    private JTable table;

    private Object[] objects;

    private int rows[];

    public TableClipboardOwner(JTable table) {
        this.table = table;
        // These are view row indices at construction; later selection changes or edits do not
        // change rows or objects.
        rows = table.getSelectedRows();

        objects = new Object[rows.length];
        table.putClientProperty(CLIP_BOARD_OWNER,this); //inserts this owner into the table

        for(int i = 0;i < rows.length;i++)
        {
           objects[i] = table.getValueAt(rows[i],0);

            //repaint the first cell of the selected row
            table.paintImmediately(table.getCellRect(rows[i],0,false));
        }


    } //end constructor


    public Object[] getObjects()
    {
        // The internal array is returned, so changes by callers are seen here.
        return objects;
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
       // The property is cleared only while this owner is still the table's owner, so a newer
       // owner on the same table is left in place.
       if(table.getClientProperty(CLIP_BOARD_OWNER) == this)
       {
           table.putClientProperty(CLIP_BOARD_OWNER,null);
       }

        //this should set the selections to go back to their original setting
        for(int i = 0;i < rows.length;i++)
        {
           // The first cell of each snapshot row is repainted so the cleared ownership shows at
           // once.
           table.paintImmediately(table.getCellRect(rows[i],0,false));
        }
    }

} //end class TableClipboardOwner
