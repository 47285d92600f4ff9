/*
 * Table cell renderer that shows files and scans with an icon chosen by their kind, with the cell
 * text to the right of it. For each cell it picks the icon, lets DefaultTableCellRenderer set text
 * and colours, and then ghosts the icon if the value is one of the objects held by the
 * TableClipboardOwner stored on the table under the ClipBoardOwner client property. The static
 * iconFor holds the mapping from type to icon.
 */
package ice.swing;

import ice.IconManager;
import ice.data.BaseScan;
import ice.data.IceFile;
import ice.data.IceFileType;
import ice.util.ImageUtil;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ResourceMgrTableCellRenderer extends DefaultTableCellRenderer {

    public ResourceMgrTableCellRenderer() {
        // Icon sits at the left edge with the text to its right.
        this.setHorizontalAlignment(SwingConstants.LEFT);
        this.setHorizontalTextPosition(SwingConstants.RIGHT);
    }

    public Component getTableCellRendererComponent(final JTable table, 
            final Object value,
            final boolean isSelected, 
            final boolean hasFocus,
            final int row, 
            final int col) {

        // Only IceFile and BaseScan values reach iconFor, so its null result for other values
        // never occurs here; anything else gets the unknown-file icon.
        ImageIcon                        icon = (value instanceof IceFile || value instanceof BaseScan)
                ? iconFor(value) : IconManager.getIcon("file.unknown");

        // Sets text, font and selection colours on this renderer; the component it returns is this
        // same object, and setIcon below then applies the chosen icon.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

        final TableClipboardOwner owner = (TableClipboardOwner) table.getClientProperty("ClipBoardOwner");

        // values held on the clipboard are drawn with a ghosted icon
        if (owner != null) {
            final Object[] objects = owner.getObjects();

            for (int i = 0; i < objects.length; i++) {
                // Identity comparison: only the exact object on the clipboard is ghosted, not one
                // that is merely equal to it.
                if (objects[i] == value) {
                    // The ghost image is made from the icon already chosen, so a clipboard item
                    // keeps its type icon in ghosted form.
                    icon = new ImageIcon(ImageUtil.createGhostImage(icon.getImage()));

                    break;

                }
            }
        }

        setIcon(icon);

        // The same component is returned for every cell and painted as a stamp, so the icon has to
        // be set on every call, as it is above.
        return this;
    }

    /**
     * The icon of a file by its type, or of a scan by its scan type; null for any other value.
     */
    public static ImageIcon iconFor(final Object value) {
        ImageIcon icon = null;
        if (value instanceof IceFile) {
            final IceFile file = (IceFile) value;

            // Python scripts and directories get their own icons; any other file type gets the
            // unknown-file icon.
            if (file.getFileType() == IceFileType.pythonScript) {
                icon = IconManager.getIcon("file.pythonScript");
            } else if (file.getFileType() == IceFileType.directory) {
                icon = IconManager.getIcon("file.directory");
            } else {
                icon = IconManager.getIcon("file.unknown");
            }
        } else if (value instanceof BaseScan) {
            final BaseScan scan = (BaseScan) value;

            // Angle, environment, motor and vector scans map to their own icons; any other scan
            // type gets the generic scan icon.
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
        return icon;
    }
}
