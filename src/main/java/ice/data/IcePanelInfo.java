/*
 * A plain record of one panel's class name, panel name, file name, parent name and file type, used
 * to describe a window layout. The full constructor turns null strings into empty strings and a
 * null file type into unknown. The setters store whatever they are given, except setParentName,
 * which also maps null to an empty string.
 */
package ice.data;

public class IcePanelInfo
{
	private String className;
	private String panelName;
	private IceFileType fileType;
	private String fileName;
	private String parentName;
	
	/**
	 * Example: new IcePanelInfo(null, "p", null, null, null) holds "", "p", "", "" and
	 * IceFileType.unknown.
	 */
	public IcePanelInfo(String className, String panelName, String parentName, String fileName, IceFileType fileType)
	{
		this.className = (className == null)? "" : className;
		this.panelName = (panelName == null)? "" : panelName;
		this.fileType = (fileType == null)? IceFileType.unknown : fileType;
		this.fileName = (fileName == null)? "" : fileName;
		this.parentName = (parentName == null)? "" : parentName;
	}
	
	public IcePanelInfo()
	{
		className = "";
		panelName = "";
		fileType = IceFileType.unknown;
		fileName = "";
		parentName = "";
	}
	
	public void setClassName(String name)
	{
		className = name;
	}
	
	public String getClassName()
	{
		return className;
	}
	
	public void setPanelName(String name)
	{
		panelName = name;
	}
	
	public String getPanelName()
	{
		return panelName;
	}
	
	/**
	 * Accepts null, so getFileType can return null after this call even though the constructors
	 * never store null.
	 */
	public void setFileType(IceFileType fileType)
	{
		this.fileType = fileType;
	}
	
	public IceFileType getFileType()
	{
		return fileType;
	}
	
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	/**
	 * Returns an empty string in place of null.
	 */
	public String getParentName()
	{
		String returnValue = "";
		if (parentName != null){
			returnValue = parentName;
		}
		return returnValue;
	}
	
	public void setParentName(String parentName)
	{
		this.parentName = "";
		if (parentName != null){
			this.parentName = parentName;
		}
	}
}
