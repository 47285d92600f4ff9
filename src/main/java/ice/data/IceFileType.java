/*
 * Lists the kinds of tree node with a display name, a file extension and a flag that marks scan
 * kinds. The constructor derives a filename regex from the extension for non-scan kinds, and the
 * static lookups map an extension or a display name back to a constant.
 */
package ice.data;

public enum IceFileType {

	/**
	 * The arguments are the display name, the extension including its leading dot, and whether the
	 * kind is a scan.
	 */
	directory("Directory", "", false),
	scanList("Scan List", ".scan.txt", false),
    scan("Scan", "", true),
    
	angleScan("ANGLE", "", true),
	environmentScan("ENV", "", true),
	motorScan("MOTOR", "", true),
	vectorScan("VECTOR", "", true),
	sansScan("SANS", "", true),
	sansAutoScan("SANSAUTO", "", true),
	unknownScan("UNKNOWN", "", true),
	
	sequence("Sequence", ".seq.txt", false),
	pythonScript("Python Script", ".py", false),
	data("Data File", "", false),
	xml("XML File", ".xml", false), 
	sansConfig("SANS Config", ".cfg", false),
	other("Other", "", false),
	unknown("UNKNOWN", "", false);
    
	private String name;
	private String extension;
	private boolean isAScanType = false;
	private String regex;
	
	/**
	 * For a non-scan kind with an extension, the leading dot is dropped and the rest is placed
	 * after "^.+\\.". For example, ".scan.txt" gives "^.+\\.scan.txt$", where the dot inside
	 * "scan.txt" is an unescaped regex dot that matches any character. Kinds with no extension
	 * keep a null regex.
	 */
	IceFileType( String name, String extension, boolean isScanType ) {
		this.name = name;
		this.extension = extension;
		isAScanType = isScanType;
		if (!isScanType) {
			if (extension != null && !extension.equals("")) {
				regex = "^.+\\." + extension.substring(1) + "$";
			}
		} else {
			regex = null;
		}
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getExtension() {
		return extension;
	}
	
	/**
	 * Scans every constant and keeps the last one whose extension equals the argument exactly. A
	 * null or unmatched extension returns unknown.
	 */
	static public IceFileType valueFromExtension(String extension) {
		IceFileType returnValue = IceFileType.unknown;
		IceFileType [] fileTypes = null;
		fileTypes = IceFileType.values();
		if (extension != null) {
			for (IceFileType fileType : fileTypes) {
				if (fileType.getExtension().equals(extension)) {
					returnValue = fileType;
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Also keeps the last match. "UNKNOWN" is the name of both unknownScan and unknown, so it
	 * resolves to unknown, which is declared later.
	 */
	static public IceFileType valueFromName(String name) {
		IceFileType returnValue = IceFileType.unknown;
		IceFileType [] fileTypes = null;
		fileTypes = IceFileType.values();
		if (name != null) {
			for (IceFileType fileType : fileTypes) {
				if (fileType.getName().equals(name)) {
					returnValue = fileType;
				}
			}
		}
		return returnValue;
	}
    
    public boolean isAScanType() {
        return isAScanType;
    }
	
    
    public String getRegex() {
    	return regex;
    }
}
