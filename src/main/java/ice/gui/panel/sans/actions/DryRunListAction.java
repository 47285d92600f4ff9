/*
 * Asks the server how long a range of runs would take to count and shows the answer. The click
 * handler reads the low and high run numbers from the range panel inherited from SansButtonAction
 * and sends a 'scan howlong' request through SansCommandManager with this object as listener. The
 * response handler turns the returned seconds, plus a longer-unit form past one minute, into an
 * information dialog over the table's window.
 */
package ice.gui.panel.sans.actions;

import ice.gui.panel.sans.communication.SansCommandResponseEvent;
import ice.gui.panel.sans.communication.SansCommandResponseListener;
import ice.gui.panel.sans.subpanels.SansCommandManager;
import ice.gui.panel.sans.subpanels.autodata.RunListTable;
import ice.gui.panel.sans.subpanels.autodata.SansTableModel;
import ice.util.ConversionUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class DryRunListAction extends SansButtonAction
                              implements SansCommandResponseListener{
	
	private static Logger logger = Logger.getLogger("ErrorLogger");
	/**
	 * Appended when the reply is not a number, giving 'Total counting time is N/A'.
	 */
	private static final String error = "N/A";
	private SansTableModel tableModel;
	private RunListTable table;
    public DryRunListAction(String name, RunListTable table){
        super(name);
        this.table = table;
    }
	public void actionPerformed(ActionEvent event) {
		// A non-numeric range value is reported in a dialog and no request is sent.
		int from, to;
		try{
			// rangePanel must have been set through setRangePanel before a click.
			from = Integer.valueOf(rangePanel.getLowRangeValue());
			to = Integer.valueOf(rangePanel.getHighRangeValue());
		}catch(NumberFormatException nfe){
			JOptionPane.showMessageDialog(table.getTopLevelAncestor(),
					   "Range values must be whole numbers.",
					   name,
					   JOptionPane.ERROR_MESSAGE);
			return;
		}
		//process message and sends request
		try{
			// For 3 and 7 this sends 'scan howlong 3 7 -s -v', tagged 'howlong'.
			String  message = "scan howlong " + from + " " + to + " -s" + " -v";
		    SansCommandManager.takeImmediateAction(message, "howlong", this);		    
        }catch(Exception e){
	    	// Only the exception's cause is passed to the logger.
	    	logger.error("client api error",e.getCause( ) );
	    }		
	}
	//-------------------------------------------------------------------------
	public void actionPerformed(SansCommandResponseEvent e) {
		//get source and display
		String tag = e.getTag();
		String response = (String)e.getSource();
		String dryRunMessage = "Total counting time is ";
		try {
			// Non-numeric or null text throws here and leads to the N/A text.
			Double timeInSec = Double.valueOf(response);
			dryRunMessage += timeInSec + " sec";
			// intValue truncates: 60.9 seconds stays below the threshold, while 61.0 adds ' or '
			// and the converted text.
			if(timeInSec.intValue() > 60){
				String timeInHrs = ConversionUtilities.convertSecondsToDays(timeInSec);
				dryRunMessage += " or " + timeInHrs;
			}
		}catch (Exception ex) {
			dryRunMessage += error;
		}
		// The dialog is placed relative to the window that holds the table.
		Component window = table.getTopLevelAncestor();
		JOptionPane.showMessageDialog(window,
				   dryRunMessage,
				   name,
				   JOptionPane.INFORMATION_MESSAGE);
	}
}
