/*
 * Carries a list of IceFile objects through Swing data transfer under a single custom flavor. Data
 * is handed out only for that flavor, and any other request fails with UnsupportedFlavorException.
 */
package ice.swing.datatransfer;

import ice.data.IceFile;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IceFileListSelection implements Transferable {
	
	public static DataFlavor IceFileListFlavor = new DataFlavor(IceFileListSelection.class,
			IceFileListSelection.class.getName());

    private DataFlavor[] flavors = {
    	IceFileListFlavor
    };

	/**
	 * Kept as an ArrayList because the transfer handlers cast the returned data to
	 * ArrayList<IceFile>.
	 */
	private ArrayList<IceFile> files;

	public IceFileListSelection(List<IceFile> files) {
		// Copies the caller's list, so later changes to that list do not alter what this selection
		// transfers.
		this.files = new ArrayList<IceFile>(files);
	}

	public IceFileListSelection(IceFile file) {
		this.files = new ArrayList<IceFile>();
		this.files.add(file);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public Object getTransferData(DataFlavor theFlavor) throws UnsupportedFlavorException, IOException {
        if (theFlavor.equals(IceFileListFlavor)) {
            // Returns the internal list itself, not a copy.
            return files;
        } else {
            throw new UnsupportedFlavorException(theFlavor);
        }
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor theFlavor) {
		if (theFlavor.equals(IceFileListFlavor)) {
			return true;
		} else {
			return false;
		}
	}
}
