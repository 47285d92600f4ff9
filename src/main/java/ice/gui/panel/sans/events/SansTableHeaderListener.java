/*
 * Mouse listener for a table header: on a double click it finds the column under the pointer and
 * asks the given RunListTable to collapse it.
 */
package ice.gui.panel.sans.events;

import ice.gui.panel.sans.subpanels.autodata.RunListTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 *
 * This class collapses the table column when user double clicks on the header toggles the column visibility.
 * 
 */
public class SansTableHeaderListener extends MouseAdapter{
	
	private RunListTable controller;
	
	public SansTableHeaderListener(RunListTable controller){
		this.controller = controller;
	}
	
	@Override
	public void mouseClicked(MouseEvent event) {
		 if (event.getClickCount() == 2) {
			JTableHeader header = (JTableHeader) event.getSource();
			JTable table = header.getTable();
			TableColumnModel colModel = table.getColumnModel();
			// Uses the pointer's x position within the header; getColumnIndexAtX gives -1 when
			// that point lies past the last column, and then nothing happens.
			int vColIndex = colModel.getColumnIndexAtX(event.getX());
			if(vColIndex == -1){
				return;
			}
			if(vColIndex != -1){ 
				controller.collapseColumn(vColIndex, colModel);			
			}			
		 }
		
	}
}
