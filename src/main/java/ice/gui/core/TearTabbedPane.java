package ice.gui.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;

import javax.swing.JTabbedPane;
import javax.swing.TransferHandler;

/**
 * Tab pane whose selected tab can be dragged out and dropped onto a TearTabbedPane, including this
 * one; it is its own drag-source, drop-target and mouse-motion listener.
 */
public class TearTabbedPane extends JTabbedPane implements DragGestureListener, DragSourceListener, DropTargetListener, MouseMotionListener {
	
	private DragSource dragsource = DragSource.getDefaultDragSource();
	private DropTarget droptarget;
	private Object realParent;
	
	public TearTabbedPane(Object parent){
		super();
		realParent = parent;
	}

	public void dragGestureRecognized(DragGestureEvent dse) {
		
		//Do nothing if this event is not a mouse drag event.
		InputEvent ie = dse.getTriggerEvent();
		if(!(ie instanceof MouseEvent))return;
		
		//Get the selected tab's index (returns -1 if no tab is selected).
		int index = getSelectedIndex();
		if(index == -1)return;
		
		//Get the above tab's title and component, convert them to a transferable
		//and start the drag.
		Component tab = getComponentAt(index);
		String title = getTitleAt(index);
		Transferable transferable = new WindowSelection(this, index, tab, title);
		// The drag carries the selected tab, not necessarily the tab under the pointer. This pane
		// is the DragSourceListener and the cursor shows a move.
		dse.startDrag(DragSource.DefaultMoveDrop, transferable, this); 
		
	}
	
	// DragSrcListener methods
	public void dragEnter(DragSourceDragEvent arg0){
		
		
	}
	public void dragOver(DragSourceDragEvent dsde){
		
		//Looks up the drag location and the top-level container's bounds; the results are not used.
		dsde.getLocation();
		Container parent = getParent();
		if(parent == null)return;
		while(parent.getParent() != null)parent = parent.getParent();
		parent.getLocation();
		parent.getSize();
		
	}
	public void dropActionChanged(DragSourceDragEvent arg0){
		
	}
	public void dragExit(DragSourceEvent dse){
		
		//Looks up the drag location and the top-level container's bounds; the results are not used.
		dse.getLocation();
		Container parent = getParent();
		if(parent == null)return;
		while(parent.getParent() != null)parent = parent.getParent();
		parent.getLocation();
		parent.getSize();
		
	}
	public void dragDropEnd(DragSourceDropEvent dsdEvent){
		
	}
	
	
	// DropTargetListener methods
	public void dragEnter(DropTargetDragEvent dtdEvent){
		
	}
	public void dragOver(DropTargetDragEvent dtdEvent){
		
	}
	public void dropActionChanged(DropTargetDragEvent dtdEvent){
		
	}
	public void dragExit(DropTargetEvent dteEvent){
		
	}
	
	public void drop(DropTargetDropEvent dtde){
		
		//This is the "mother" method, it processes a completed drag/drop sequence.
		if(dtde.isDataFlavorSupported(WindowSelection.DATAFLAVOR)
			&& dtde.getSourceActions() == TransferHandler.MOVE){
			
			try{
			
				//Get the data about the component that was dragged and check that
				//the target index isn't the same as the source index.
				WindowSelection ws = (WindowSelection)dtde.getTransferable().getTransferData(WindowSelection.DATAFLAVOR);
				// The drop location is in this pane's coordinates, the same space as getBoundsAt;
				// -1 means the point is over no tab.
				int targetIndex = indexOfChild(this, dtde.getLocation().x,dtde.getLocation().y);
				// Dropping a tab on its own position is rejected, so it is not removed and
				// inserted again.
				if(this == ws.getSource() && targetIndex == ws.getIndex()){
					dtde.rejectDrop();
					return;
				}
				
				//Remove the tab from the source window.
				TearTabbedPane oldparent = ws.getSource();
				// The tab is removed before it is inserted, and targetIndex was computed before
				// the removal.
				oldparent.removeTabAt(ws.getIndex());
				
				//Add the tab to the target.
				int tabCount = targetIndex==-1 ? getTabCount() : targetIndex;
				insertTab(ws.getTitle(), null, ws.getComponent(), null, tabCount);
				setSelectedIndex(tabCount);
				
				//Inform the drop probably completed successfully.
				dtde.acceptDrop(TransferHandler.MOVE);
			
			}catch(IOException e){
				dtde.rejectDrop();
			}catch(UnsupportedFlavorException e){
				dtde.rejectDrop();
			}
			
		}else dtde.rejectDrop();
		
	}
	
	//Returns the index of the tab contained in the tabbedpane that contains the point "(x, y)".
	public static int indexOfChild(JTabbedPane tabbedpane, int x, int y){
		for(int i = 0; i < tabbedpane.getTabCount(); i++){
			Rectangle r = tabbedpane.getBoundsAt(i);
			if(r.contains(x, y))return i;
		}
		return -1;
		
	}
	
	public void addDragSourceListener(DragSourceListener dsl){
		dragsource.addDragSourceListener(dsl);
	}
	
	/**
	 * Hands back the object given to the constructor, unchanged and untyped.
	 */
	public Object getRealParent(){
		return realParent;
	}

	@Override
	public void mouseDragged(MouseEvent arg0) {
	}

	@Override
	public void mouseMoved(MouseEvent arg0) {
		// not needed
	}
	
	
	
}
