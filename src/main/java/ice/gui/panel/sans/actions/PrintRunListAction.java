/*
 * Prints a range of the run list with a date header and a counting-time footer. A click saves the
 * range and sends two requests, 'print date' and 'scan howlong', with this object as listener.
 * Each tagged response fills its own field, and the table is printed and the state reset only once
 * both date and howlong are set. Header, footer and the pending results are shared between clicks
 * and responses.
 */
package ice.gui.panel.sans.actions;

import ice.gui.panel.sans.communication.SansCommandResponseEvent;
import ice.gui.panel.sans.communication.SansCommandResponseListener;
import ice.gui.panel.sans.subpanels.SansCommandManager;
import ice.gui.panel.sans.subpanels.autodata.RunListTable;
import ice.gui.panel.sans.subpanels.autodata.SansTableModel;
import ice.util.ConversionUtilities;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

public class PrintRunListAction extends SansButtonAction
                                implements SansCommandResponseListener {
    private static Logger logger = Logger.getLogger("ErrorLogger");
    private SansTableModel tableModel;
    private RunListTable table;
    /**
     * These tags must match those passed to takeImmediateAction, since responses are told apart by
     * tag.
     */
    public static final String howlongTag = "howlong";
    public static final String dateTag = "date";
    
    private String date;
    private String howlong;
    private int printFrom;
    private int printTo;
    String header = "Date: ";
    String footer = "Total counting time is ";
    
    public PrintRunListAction(String name, int keyStroke, RunListTable table){
        super(name, keyStroke);
        this.table = table;
        clearParams();
    }
    public void actionPerformed(ActionEvent event) {
        //process message and sends request
        try{
            int from = Integer.valueOf(rangePanel.getLowRangeValue());
            int to = Integer.valueOf(rangePanel.getHighRangeValue());
            // The range is kept here because printing happens later, in the response handler.
            printFrom = from;
            printTo = to;
            // 'print date -v' is sent first, then for 3 to 7 'scan howlong 3 7 -s -v'.
            String message = "print date" + " -v";
            SansCommandManager.takeImmediateAction(message, "date", this);
            message = "scan howlong " + from + " " + to + " -s" + " -v";
            SansCommandManager.takeImmediateAction(message, "howlong", this);          
        }catch(Exception e){
            logger.error("client api error",e);
        }      
    }
    //-------------------------------------------------------------------------
    public void actionPerformed(SansCommandResponseEvent e) {
        //get source and display
        String tag = e.getTag();
        // A response with any other tag only leads to the completeness check below.
        if(tag.equals(dateTag)){
            try{
                date = (String)e.getSource();
            }catch (Exception ex) { logger.error("error getting response" + e); }
        }
        else if(tag.equals(howlongTag)){
            try{
                String value = (String)e.getSource();
                Double timeInSec = Double.valueOf(value);
                // The footer is appended to, so 120.0 seconds gives 'Total counting time is 120.0
                // sec or ' followed by the converted text.
                footer += timeInSec + " sec";
                if(timeInSec.intValue() > 60){
                    String timeInHrs = ConversionUtilities.convertSecondsToDays(timeInSec);
                    footer += " or " + timeInHrs;
                }
                // howlong is set only after a successful parse. A bad reply leaves it null, so
                // nothing prints.
                howlong = footer;
            }catch (Exception ex) { logger.error("error getting response" + e); }
        }
        // The two responses may come in either order, and printing waits for both.
        if(date != null && howlong != null){
            // The range is the one saved when the requests were sent.
            int from = printFrom;
            int to = printTo;
            header += date;
            table.print(from, to, header, footer);
            // The reset keeps the next print from starting with the previous date and time already
            // appended.
            clearParams();
        }    
    }
    //---------------------------------------------------------------------
    private void clearParams(){
        // The constructor also calls this to set the initial state.
        date = howlong = null;
        header = "Date: ";
        footer = "Total counting time is ";
    }
}
