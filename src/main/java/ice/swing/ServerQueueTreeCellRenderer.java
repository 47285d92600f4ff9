package ice.swing;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of a ServerQueueTreeModel. Folder labels (String nodes) get folder icons, scans
 * and files get the icon of their type, as in ResourceMgrTableCellRenderer.
 */
public class ServerQueueTreeCellRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean isSelected, boolean isExpanded, boolean leaf, int row,
            boolean hasFocus) {

        super.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, leaf, row, hasFocus);

        Object userObject = value;
        if (value instanceof DefaultMutableTreeNode) {
            userObject = ((DefaultMutableTreeNode) value).getUserObject();
        }

        ImageIcon icon = null;
        if (userObject instanceof String) {
            // Folder nodes keep a folder icon even while they are empty.
            setIcon(isExpanded ? getOpenIcon() : getClosedIcon());
        } else {
            icon = ResourceMgrTableCellRenderer.iconFor(userObject);
        }

        // IconManager returns null for a missing icon; the default icon set above is kept then.
        if (icon != null) {
            setIcon(icon);
        }

        return this;
    }
}
