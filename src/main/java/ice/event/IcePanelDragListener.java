package ice.event;

import ice.IcePanelManager;
import ice.gui.core.GenericIcePanel;
import ice.gui.core.IceWindow;
import ice.gui.core.TearTabbedPane;
import ice.rubberband.RubberBand;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * IMPLEMENTATION NOTES: 
 * Because of the way that the MouseDragListener works, specifically in the way
 * that the order of mouseReleased vs mouseExited is difficult to determine, the
 * dragged tab will be left hiding behind the tearaway tab until it is either
 * dropped in another window, or in some other part of the desktop.  The problem
 * that was encountered was the a mouseExit event occurs before mouseReleased in
 * some cases.  This might be because of a bug in the way that Java deals with 
 * X11, or it might be inherent to the way that Java treats drag/drop events.
 */


public class IcePanelDragListener
extends MouseAdapter
implements MouseMotionListener
{
	private static Logger logger = Logger.getLogger("RootLogger");
	
	/**
	 * Separates a real drag from a plain click: the tab moves on release only if at least one drag
	 * event came after the press.
	 */
	private boolean inDragState;
	private RubberBand rubberBand;
	private java.awt.Point offset;
	/**
	 * Tab bar rectangles of every window, captured on mouse press and used unchanged until
	 * release.
	 */
	private HashMap<IceWindow, Rectangle> tabBars;
	private IcePanelManager panelManager;
	private Set<IceWindow> windowList;
	
	public IcePanelDragListener(RubberBand band)
	{
			super();
			inDragState = false;
			rubberBand = null;
			rubberBand = band;
			tabBars = new HashMap<IceWindow, Rectangle>();
			windowList = null;
	}
	
	public void mouseDragged(MouseEvent me)
	{
			inDragState = true;
			processDrag(me);
	}
	public void mouseMoved(MouseEvent me)
	{
	}
	
	public void mousePressed(MouseEvent me)
	{
			startDrag(me);
	}
	
	public void mouseReleased(MouseEvent me)
	{
			// A click without any dragging leaves the tabs as they are.
			if ( inDragState )
			{
					stopDrag(me);
					inDragState = false;
			}
	}
	
	private void startDrag(MouseEvent me)
	{
			logger.debug("start drag.  Source: " + me.getSource());
			// Drop the previous drag's snapshot so that windows closed since then are not
			// hit-tested.
			tabBars.clear();
			panelManager = IcePanelManager.getReference();
			windowList = panelManager.getWindowSet();
			
			Iterator<IceWindow> iterator = windowList.iterator();
			while (iterator.hasNext())
			{
					IceWindow window = iterator.next();
					tabBars.put(window, window.getTabBar());
			}
			
			try {
					TearTabbedPane tabbedPane = (TearTabbedPane)me.getSource();
					IceWindow mw = (IceWindow)tabbedPane.getRealParent();					  			
					
					Point p = me.getPoint();
					SwingUtilities.convertPointToScreen(p, (java.awt.Component)me.getSource());
					
				    Point win = mw.getLocationOnScreen();
				    // Offset from the press point to the window's top-left corner, both in screen
				    // coordinates. For example, a window at (100, 50) pressed at (130, 60) gives
				    // an offset of (-30, -10), and a later pointer at (400, 300) places the
				    // outline at (370, 290).
				    this.offset = new Point( win.x - p.x, win.y - p.y );
			}
			catch (ClassCastException cce) 
			{
					// this shouldn't happen
					logger.error("ClassCastException:",cce);
			}

	}
	
	private void processDrag(MouseEvent me)
	{
			Point p;
			try {
					TearTabbedPane tabbedPane = (TearTabbedPane)me.getSource();
					p = me.getPoint();
					SwingUtilities.convertPointToScreen(p, tabbedPane);
			
					Iterator<IceWindow> iterator = tabBars.keySet().iterator();
					boolean inWindow = false;
					// Outside every tab bar, the outline keeps the size of the dragged panel and
					// follows the pointer plus the offset.
					Rectangle r1 = tabbedPane.getSelectedComponent().getBounds();
					
					while (iterator.hasNext())
					{
							IceWindow mw = iterator.next();
							Rectangle tabBar = tabBars.get(mw);
							
							if (! tabBar.contains(p) )
							{
									continue;
							}
					
							// iceWindow.getSelectedScreenBounds() corresponds to mw
							r1 = mw.getSelectedScreenBounds();
							
							// Grow the outline upward by the tab bar height so it covers the
							// target window's tab bar as well as its panel area.
							r1.y -= tabBar.height; 
							r1.height += tabBar.height;
							inWindow = true;
							break;
					}	
			
					if (!inWindow)
					{
							r1.setLocation(getMousePoint(me));
					}
				   	logger.debug("r1: " + r1);
				   	if (this.rubberBand != null)
				   	{
				   			this.rubberBand.paint(r1);
				   	}
			}
			catch (ClassCastException cce) 
			{
					// this shouldn't happen
					logger.error("ClassCastException:",cce);
			}
	}
	
	private void stopDrag(MouseEvent me)
	{
			try {
					boolean inWindow = false;
			
					TearTabbedPane tabbedPane = (TearTabbedPane)me.getSource();
					IceWindow oldParent = (IceWindow)tabbedPane.getRealParent();
					logger.debug("stop drag");
					logger.debug("source: " + me.getSource());
			
					Point p = me.getPoint();
					SwingUtilities.convertPointToScreen(p, (java.awt.Component)me.getSource());
					
					Iterator<IceWindow> iterator = tabBars.keySet().iterator();
					// HashMap order is unspecified, so if tab bars overlap, which window receives
					// the tab is not fixed.
					while (iterator.hasNext())
					{
							IceWindow mw = iterator.next();
							Rectangle tabBar = tabBars.get(mw);
							
							if (! tabBar.contains(p) )
							{
									logger.debug("not in tab bar");
									continue;
							}
							
							// we are inside a window's tab bar
							logger.debug("in tab bar");
							
							Component comp = tabbedPane.getSelectedComponent();
							moveTab(comp, mw, oldParent, p);
							
							
							// close the old window once its last tab has been moved away
							if (oldParent.getTabCount() == 0)
							{
									windowList.remove(oldParent);
									oldParent.dispose();
									panelManager.removeIceWindowFromMenus(oldParent);
							}
					
							inWindow = true;
							break;
					}
			
					// Dropped outside every tab bar: the panel opens in a new window, placed using
					// the same offset as the outline.
					if (!inWindow)
					{
							// create a new window
							
							Component comp = tabbedPane.getSelectedComponent();
							createNewWindow(comp, oldParent, p);
					}
					
					if (rubberBand != null)
					{
							rubberBand.clear();
					}

					// The offset is only meaningful between a press and its release.
					this.offset = null;
			}
			catch (ClassCastException cce)
			{
					// this shouldn't happen
					logger.error("ClassCastException.  THIS SHOULDN'T HAPPEN.",cce);
			}
	}
	
	private Point getMousePoint(MouseEvent me)
	{
			Point p = me.getPoint();
			SwingUtilities.convertPointToScreen(p, (java.awt.Component)me.getSource());
			
			// Uses the offset recorded by startDrag for the current gesture.
			p.x += this.offset.x;
			p.y += this.offset.y;
			return p;
	}

	private void createNewWindow( Component comp, IceWindow oldParent, Point p )
	{
			Point offsetPoint = new Point( p.x + this.offset.x, p.y + this.offset.y);
			panelManager.createNewIceWindow(this, comp, offsetPoint, oldParent);
	}
	
	private void moveTab( Component comp, IceWindow newParent, IceWindow oldParent, Point p )
	{
			// -1 means no tab lies at that point, and the panel is then appended at the end.
			int index = newParent.indexAtScreenLocation(p);
			GenericIcePanel panel = null;
			// A panel may be wrapped in a scroll pane; it is the panel itself that gets re-added.
			if (comp instanceof JScrollPane)
			{
					panel = ((GenericIcePanel)((JScrollPane)comp).getViewport().getView());
			}
			else
			{
					panel = (GenericIcePanel)comp;
			}
			
			boolean withScrollBar = true;
			
			if (newParent != oldParent)
			{
					oldParent.removeTab(comp);
					if (index != -1)
					{
							newParent.addPanelTab(panel,index);
					}
					else
					{
							newParent.addPanelTab(panel);
					}
					// update iceWindow and icePanel lists 
					panelManager.updateIceWindows(oldParent,newParent,panel);
					panelManager.updateIceWindowMenus(oldParent,newParent,panel);
					
			}
			else
			{
					// Dropping onto the tab's own window removes it and inserts it again, which
					// reorders it.
					newParent.removeTab(comp);
					if (index != -1)
					{
							newParent.addPanelTab(panel,index);
					}
					else
					{
							newParent.addPanelTab(panel);
					}
			}
	}

}
