package ice.gui.panel.sans.subpanels.autodata;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;

import javax.swing.JTable;

/**
 * This class takes the rows of the sans run list table, formats them as fixed
 * width text lines and prints them, including formatted headings and optional
 * header and footer labels.
 */

public class TableTextPrintable implements Printable {

   private static final String emptySpace = "";
   private static final String fontName = "Courier New"; // needed to use courier
   // new font simply because it preserves spacing (unlike code Lucida
   // Sans and all other Lucida fonts tried)
   
   private static final int fontSize = 10; // at 12pt, it's too big and
   // won't fit on page properly
   
   private RunListTable tableManager;
   private JTable table;
   private SansTableModel tableModel;
   private ArrayList<String> columnNames;
   private int from, to;
   private int[] pageBreaks; // array of page break line index values
   String[] textLines;
   String headerLine;
   
   ArrayList<Integer> colWidths;
   final String headerText;
   final String footerText;

   /**
    * Generate a text print job for the table rows in the given range.
    * Parameter passed over is the table manager class for the sans table.
    * 
    * @param RunListTable
    *           tableManager - tablemanager class used to access JTable
    *           information
    * @param int from - starting filter table item to print (one indexed)
    * @param int to - ending filter table item to print (one indexed)
    * @param String header - header label added to the text print, or null
    * @param String footer - footer label added to the text print, or null
    */
   public TableTextPrintable(RunListTable tableManager, int from, int to,
         String header, String footer) {

      this.tableManager = tableManager;
      this.from = from;
      this.to = to;
      this.headerText = header;
      this.footerText = footer;
      init();
   }


   private void init() {
      table = tableManager.getRunListTable();
      tableModel = (SansTableModel) table.getModel();
      columnNames = tableModel.getHeaderNames();
      colWidths = new ArrayList<Integer>();
      
      int rowCount = table.getRowCount();
      
      // check for from range
      if (from < 0) {
         from = 0;
      }
      // check for to range
      if (to > rowCount) {
         to = rowCount;
      }
   }

   public int print(Graphics g, PageFormat pageFormat, int pageIndex)
         throws PrinterException {

      // graphics setup
      Graphics2D graphics = (Graphics2D) g;
      Font font = new Font(fontName, Font.PLAIN, fontSize);
      FontMetrics metrics = g.getFontMetrics(font);
      int lineHeight = metrics.getHeight();
      
      graphics.setColor(Color.black);
      graphics.setFont(font);
      metrics = graphics.getFontMetrics();
      
      if (pageBreaks == null) {
         // first time printing so need to create break array
         // and other arrays that parse table into sections
         contvertTableRowsToText();
         int linesPerPage = (int) (pageFormat.getImageableHeight() / lineHeight);
         
         int numBreaks = ((textLines.length - 1) / linesPerPage);
         pageBreaks = new int[numBreaks];
         for (int b = 0; b < numBreaks; b++) {
            pageBreaks[b] = (b + 1) * linesPerPage;
         }
           
      }

      // if pageIndex is greater than break array length, we are finished
      if (pageIndex > pageBreaks.length) {
         return Printable.NO_SUCH_PAGE;
      }

      // user (0,0) is typically outside imageable area, so we must
      // translate by x and y to get it in there
      graphics.translate(pageFormat.getImageableX(),
            pageFormat.getImageableY());
      int y = 0;

      // we are on a valid page, so draw the lines
      int start = (pageIndex == 0) ? 0 : pageBreaks[pageIndex - 1];

      // TODO - fix edge cases of off page print
      int end = (pageIndex == pageBreaks.length) 
            ? textLines.length
            : (pageBreaks[pageIndex]);
      
      // calculate X-Axis scale to accommodate this page
      // but this is only valid for when header line is consistent
      double pageWidth = pageFormat.getImageableWidth();
      
      // note have to add extra because adding extra numbers such as 100, 1000, etc still
      // leaves an extra digit which will never be used and doesn't serve any purpose
      
      String extra = "ABC";
      Rectangle2D bounds = metrics.getStringBounds(headerLine + extra, null);
      int widthInPixels = (int) bounds.getWidth();
      int lineWidth = metrics.stringWidth(headerLine + extra);
      
      double scale = pageWidth / widthInPixels;
      if (scale > 1.0) {
         scale = 1.0;
      }
      graphics.scale(scale, scale);   

      // in an ideal world, we wouldn't have to compute the page
      // width by actually measuring the lines since we know the
      // length the header line has now; we might face having to manually set
      // lines, this isn't keeping with the "automatic sizing" which is preferred.
      for (int line = start; line < end; line++) {
         y += lineHeight;
         // just draw line if empty, just a special way
         // to handle underlining without doing this manually,
         // otherwise, would have to go in and find last 
         // created line and underline
         String textLine = textLines[line]; 
         if (textLine.equals(emptySpace)) {
            
            graphics.drawLine(0, y, lineWidth, y);
         }
         graphics.drawString(textLines[line], 0, y);
      }

      // tell the caller that this page is part of the printed document
      return Printable.PAGE_EXISTS;
   }

   /*
    * Creates string equivalent of table prior to print.
    */
   private void contvertTableRowsToText() {
      if (textLines == null) {
         ArrayList<String> lines = new ArrayList<String>();
         Object[] header = tableManager.getColumnNamesForPrinting();
         if (header != null) {
            headerLine = rowToString(header, header);
            lines.add(headerLine);
            lines.add(emptySpace);
         }
         for (int i = from - 1; i < to; i++) {
            // table starts at 0 so need to subtract 1 for index
            // only print if not empty row in table model
            Object[] row = tableManager.getRowForPrinting(i);
            if (row != null) {
               String line = rowToString(row, header);
               lines.add(line);
            }
         }
         
         textLines = new String[lines.size()];
         
         if (headerText != null) {
            lines.add(0, headerText);
            lines.add(1, emptySpace);
         }
         if (footerText != null) {
            lines.add(emptySpace);
            lines.add(footerText);
         }
         textLines = lines.toArray(textLines);
      }
   }


   /**
    * converts entire row from table into string
    * each column is padded with empty space to the width of its header label,
    * and truncated if the value is wider. In this way, can use format of column label 
    * width with empty spaces to separate columns to easily build this.
    * @param row - row values
    * @param header - column labels that give the column widths
    * @return the formatted line
    */
   private String rowToString(Object[] row, Object[] header) {

       StringBuffer line = new StringBuffer();

       for (int i = 0; i < row.length; i++) {
           String value = row[i].toString();
           String colName = header[i].toString();
           int width = colName.length();           // always assumes column walue will not be longer than
           String format = "%-" + (width) + "s|";  // the column label width
           if (value.length() > width) {
               // if value is longer than width, trucate the value or something even better
               // should be conversion of this value to scientific notation or something
              value = value.substring(0, width);
           }
           String formattedValue = String.format(format, value);
           line = line.append(formattedValue);
       }
       return line.toString();
   }

}
