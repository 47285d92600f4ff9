/*
 * Draws each QueueCommand in a JList as an opaque label: past commands in grey, the current one in
 * bold via HTML text, others in black, with selected rows on the list's selection background.
 */
package ice.swing;

import ice.data.QueueCommand;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class QueueListCellRenderer extends JLabel implements ListCellRenderer
{
    /**
     * Lighter grey used for past commands on a selected row.
     */
    private static Color pastForeground = new Color(190, 190, 190);
    
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
    {
        QueueCommand cmd = (QueueCommand)value;
        // A null value gives no component; a value that is not a QueueCommand fails at the cast
        // above.
        if (cmd == null)
            return null;
        Color highlightBackground = list.getSelectionBackground();
        this.setOpaque(true);
        if (cmd.isPast()) {
            this.setForeground(isSelected ? pastForeground : Color.GRAY);
            this.setText(cmd.toString());
        } else if (cmd.isCurrent()) {
            // <html><b>TEXT</html></b>
            this.setForeground(isSelected ? Color.WHITE : Color.BLACK);
            // Swing renders label text that starts with "<html>" as HTML, which gives the bold.
            this.setText("<html><b>" + cmd.toString() + "</html></b>");
        } else {
            this.setForeground(isSelected ? Color.WHITE : Color.BLACK);
            this.setText(cmd.toString());
        }
        this.setBackground(isSelected ? highlightBackground : Color.white);
        
        return this;
    }
}
