/*
 * Captures a window's position, size and the panels it holds as IcePanelInfo records. The panel
 * constructor copies the position and size and then builds one record per panel. The no-argument
 * constructor gives a window at the origin, 500 by 500, with no panels.
 */
package ice.data;

import ice.gui.core.GenericIcePanel;
import ice.gui.core.IceEditPanel;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;

public class IceWindowInfo
{
	private Point position;
	private Dimension size;
	private ArrayList<IcePanelInfo> panelInfoList;

	/**
	 * Stores the position and size objects as given. The panels list must not be null, because
	 * building the records iterates over it.
	 */
	public IceWindowInfo(Point position, Dimension size, ArrayList<GenericIcePanel> panels)
	{
		this.position = position;
		this.size = size;
		buildIcePanelInfoList(panels);
	}

	public IceWindowInfo()
	{
		position = new Point(0,0);
		size = new Dimension(500, 500);
		panelInfoList = new ArrayList<IcePanelInfo>();
	}

	public Dimension getDimension()
	{
		return size;
	}

	public void setDimension(Dimension size)
	{
		this.size = size;
	}

	public Point getPosition()
	{
		return position;
	}

	public void setPosition(Point point)
	{
		this.position = point;
	}

	public ArrayList<IcePanelInfo> getIcePanelInfoList()
	{
		return panelInfoList;
	}

	public void setPanelInfoList(ArrayList<IcePanelInfo> panelList)
	{
		this.panelInfoList = panelList;
	}

	/**
	 * Replaces any earlier list. Records keep the order of the panels, and each uses the panel's
	 * simple class name.
	 */
	public void buildIcePanelInfoList(ArrayList<GenericIcePanel> panels)
	{
		panelInfoList = new ArrayList<IcePanelInfo>();
		for(GenericIcePanel panel : panels)
		{
			String className = panel.getClass().getSimpleName();
			String panelName = panel.getName();
			IceFileType fileType = IceFileType.unknown;
			String fileName = "";
			String parentName = "";
			// Only edit panels add file details. Any other panel, or an edit panel with no
			// resource, keeps type unknown and empty file and parent names.
			if (panel instanceof IceEditPanel)
			{
				Resource resource = ((IceEditPanel)panel).getResource();
				parentName="";
				if (resource != null)
				{
					fileName = resource.getName();
					fileType = resource.getType();
					// A parent name is recorded only when the resource is an IceFile that has a
					// parent. A root node leaves the parent name empty.
					if (resource instanceof IceFile)
					{
						IceFile parent = null;
						parent = ((IceFile)resource).getParent();
						if (parent != null)
						{
							parentName = parent.getName();
						}
					}
				}	
			}
			IcePanelInfo panelInfo = new IcePanelInfo(className, panelName, parentName, fileName, fileType);
			panelInfoList.add(panelInfo);
		}
	}
}
