/*
 * Wraps another Transferable and adds one extra flavor that carries a copy-or-move marker, so a
 * paste target can tell a cut from a copy. A request for the extra flavor returns the wrapper
 * itself, from which the receiver reads the transfer type. Every other flavor is passed through to
 * the wrapped object.
 */
package ice.swing.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class CutCopySelection implements Transferable {

	// The delegate Transferable containing the data
	private Transferable delegate;

	// The transfer type (copy or move)
	public static enum TransferType { COPY, MOVE };
	
	private TransferType transferType;

	/**
	 * Flavor whose representation class is this class. DataFlavor equality compares MIME type and
	 * representation class, so handlers can match it with equals.
	 */
	public static DataFlavor CUTCOPY_FLAVOR = new DataFlavor(CutCopySelection.class, CutCopySelection.class.getName());

	public CutCopySelection(Transferable delegate, TransferType transferType) {
		this.delegate = delegate;
		this.transferType = transferType;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // Asking for CUTCOPY_FLAVOR yields this object, so the caller can read getTransferType().
        // Any other flavor goes to the delegate, whose UnsupportedFlavorException passes up
        // unchanged.
        Object toReturn = this;
        
        if (!flavor.equals(CUTCOPY_FLAVOR)) {
        	toReturn = delegate.getTransferData(flavor);
        }
        
        return toReturn;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] delegateFlavors = delegate.getTransferDataFlavors();
        // Delegate flavors come first and the marker last: a delegate offering only
        // IceFileListFlavor gives the array [IceFileListFlavor, CUTCOPY_FLAVOR].
        DataFlavor[] flavors = new DataFlavor[delegateFlavors.length + 1];
        System.arraycopy(delegateFlavors, 0, flavors, 0, delegateFlavors.length);
        flavors[flavors.length - 1] = CUTCOPY_FLAVOR;
        return flavors;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if (flavor.equals(CUTCOPY_FLAVOR) || delegate.isDataFlavorSupported(flavor)) {
			return true;
		} else {
			return false;
		}
	}

	public TransferType getTransferType() {
		return transferType;
	}

	public void setTransferType(TransferType transferType) {
		this.transferType = transferType;
	}
}
