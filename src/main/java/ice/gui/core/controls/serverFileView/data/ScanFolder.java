package ice.gui.core.controls.serverFileView.data;

import ice.data.IceFile;
import ice.data.IceFileType;

/**
 * This is a special type of <code>IceFile</code> that represents a
 * <code>ScanList</code> on the server. It is a directory named
 * "Server Scan List" with empty contents.
 */
public class ScanFolder extends IceFile {

	/** Simple name of this type of scan list. */
	public static final String SCAN_FOLDER_NAME = "Server Scan List";


	/**
	 * Creates a scan list folder with the default name, empty contents and
	 * the directory file type.
	 */
	public ScanFolder() {
		// A directory with empty contents. ServerFolderView builds one of these whenever the scan
		// list entry is selected, and it roots the scan-only tree with one.
		this(SCAN_FOLDER_NAME, "", IceFileType.directory);
	}

	/**
	 * Creates a scan list folder with the given values.
	 * 
	 * @param name
	 *            The name of the folder.
	 * @param contents
	 *            The contents of the folder.
	 * @param inFileType
	 *            The <code>IceFileType</code> of the folder.
	 */
	protected ScanFolder(final String name, final String contents,
			final IceFileType inFileType) {
		super(name, contents, inFileType);
	}
}
