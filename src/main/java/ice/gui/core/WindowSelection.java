package ice.gui.core;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Carries a tab dragged out of a TearTabbedPane: the source pane, the tab's index, its component
 * and its title. Under DATAFLAVOR it returns itself.
 */
public class WindowSelection implements Transferable {

	/**
	 * A JVM-local flavor, so the drop gets this very object and not a serialized copy.
	 */
	public static final DataFlavor DATAFLAVOR;
	static {
		DataFlavor flavor = null;
		try {
			flavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + WindowSelection.class.getName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		DATAFLAVOR = flavor;
	}

	private TearTabbedPane source;
	private int index;
	private Component component;
	private String title;

	public WindowSelection(TearTabbedPane source, int index, Component component, String title) {
		this.source = source;
		this.index = index;
		this.component = component;
		this.title = title;
	}

	public TearTabbedPane getSource() {
		return source;
	}

	public int getIndex() {
		return index;
	}

	public Component getComponent() {
		return component;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return this;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DATAFLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return DATAFLAVOR.equals(flavor);
	}
}
