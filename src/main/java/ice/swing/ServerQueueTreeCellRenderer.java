package ice.swing;

import ice.IconManager;
import ice.data.BaseScan;
import ice.data.IceFile;
import ice.data.IceFileType;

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
        } else if (userObject instanceof IceFile) {
            final IceFile file = (IceFile) userObject;

            if (file.getFileType() == IceFileType.pythonScript) {
                icon = IconManager.getIcon("file.pythonScript");
            } else if (file.getFileType() == IceFileType.directory) {
                icon = IconManager.getIcon("file.directory");
            } else {
                icon = IconManager.getIcon("file.unknown");
            }
        } else if (userObject instanceof BaseScan) {
            final BaseScan scan = (BaseScan) userObject;

            if (scan.getScanType() == BaseScan.ScanType.angleScan) {
                icon = IconManager.getIcon("scan.angle");
            } else if (scan.getScanType() == BaseScan.ScanType.environmentScan) {
                icon = IconManager.getIcon("scan.environment");
            } else if (scan.getScanType() == BaseScan.ScanType.motorScan) {
                icon = IconManager.getIcon("scan.motor");
            } else if (scan.getScanType() == BaseScan.ScanType.vectorScan) {
                icon = IconManager.getIcon("scan.vector");
            } else {
                icon = IconManager.getIcon("scan.generic");
            }
        }

        // IconManager returns null for a missing icon; the default icon set above is kept then.
        if (icon != null) {
            setIcon(icon);
        }

        return this;
    }
}
