/*
 * Draws every tree node with this one reused label showing the node's toString text. Selection
 * colors and open or closed icons come from a new DefaultTreeCellRenderer on each call, and the
 * leaf and focus arguments are ignored.
 */
package ice.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class IceFileTreeCellRenderer extends JLabel implements TreeCellRenderer {
	
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean isSelected, boolean isExpanded, boolean leaf, int row,
			boolean hasFocus) {
		
		setText(value.toString());
		
		DefaultTreeCellRenderer dtcr = new DefaultTreeCellRenderer();
		if (isSelected) {
			// The label is opaque only when selected, so the selection background is painted;
			// otherwise the tree shows through.
			setOpaque(true);
			setBackground(dtcr.getBackgroundSelectionColor());
			setForeground(Color.white);
		} else {
			setOpaque(false);
			setBackground(dtcr.getBackgroundNonSelectionColor());
			setForeground(Color.black);
		}
		
		if (isExpanded) {
			setIcon(dtcr.getOpenIcon());
		} else {
			setIcon(dtcr.getClosedIcon());
		}
		
		return this;
	}

}
