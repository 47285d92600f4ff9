package ice.gui.panel.sans.subpanels.autodata;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/** TextPrinter - Prints lines of monospace text.
 * Page size and orientation can be set by the user.
 * The default page format is whatever the default
 * printer offers, which is probably Letter, Portrait.
 *
 */
public class TextPrinter implements Printable {
    /** The default typeface size. */
    static public final int DEFAULT_FONT_SIZE = 8;
    /** The default typeface name. */
    static public final String DEFAULT_FONT_NAME = "Courier New";
    
    /** The PrinterJob for our operations. */
    private PrinterJob job;
    /** The type name, size, font, and boldfont. */
    private String typeName;
    private int typeSize;
    private Font typeFont, typeFontBold;
    /** The text to be printed: header and body */
    private String header[], body[];
    
    /** ctor: defaults only. */
    public TextPrinter () {
        this (DEFAULT_FONT_NAME, DEFAULT_FONT_SIZE);
    }
    
    public TextPrinter (String name, int size) {
        super();
        if (size < 3 || size > 127)
            throw new IllegalArgumentException("Type size out of range");
        typeName = name;
        typeSize = size;
        typeFont = new Font (typeName, Font.PLAIN, typeSize);
        typeFontBold = new Font (typeName, Font.BOLD, typeSize);
        job = null;
    }
    
    /** Allocate resources needed for printing. */
    protected void init() {
        job = PrinterJob.getPrinterJob();
    }
    
    /** get number of characters available per line. */
    public int getCharsPerLine() {
        if (job == null)
            init();
        PageFormat	pf = job.defaultPage();
        double width = pf.getImageableWidth();
        double ptsize = typeFont.getSize();
        // this char size fudge factor is 3/4.
        double ptwid = ptsize * 3. / 4.;
        double cnt = width / ptwid;
        return (int)Math.round(cnt);
    }
    
    /** Do the actual printing, after popping up the
     * PrintDialog if requested to do so.
     * @param header - Strings to be printed as header
     * @param body - Strings to be printed as body
     * @param interactive - true if print dialog to be shown
     * @return true if print successfully queued, or
     * false if dialog cancelled.
     */
    public boolean doPrint (
            String []header,
            String[] body,
            boolean interactive)
    throws PrinterException {
        if (job == null)
            init();
        try {
            if (interactive && !job.printDialog()) {
                return false;
            }
        } catch(Exception pe) { // print may fail if no printer
            System.err.println("Could not pop up print dialog");
            // but ignore so we can test under
            // pdf printer, or writing to a file.
        }
        // This is a bit ugly, but have to do it somehow.....
        job.setPrintable (this);
        this.header = header;
        this.body = body;
        job.print();
        // come back into print(), below.
        job = null;
        return true;
    }
    
    // OVERRIDE
    /* Part of the implementation of Printable.
     * Called to actually draw the image for a page.
     * We print only page 0.
     */
    public int print (Graphics g, PageFormat pf, int pageIndex)
    throws PrinterException {
        if (pageIndex != 0)
            return Printable.NO_SUCH_PAGE;
        g.setFont(typeFont);
        g.setColor(Color.black);
        FontMetrics fm = g.getFontMetrics();
        double x = pf.getImageableX();
        double y = pf.getImageableY() + fm.getMaxAscent();
        if (header != null) {
            g.setFont(typeFontBold);
            for (int i=0; i<header.length; i++) {
                g.drawString(header[i], (int)x, (int)y);
                y += fm.getHeight();
            }
        }
        if (body != null) {
            g.setFont(typeFont);
            for (int i=0; i<body.length; i++) {
                g.drawString(body[i], (int)x, (int)y);
                y += fm.getHeight();
            }
        }
        return Printable.PAGE_EXISTS;
    }
     /*
      * Debugging main: test parameter handling for doPrint
      */
     public static void main(String[] args) {
       TextPrinter tp = new TextPrinter();
       try {
         String header[] = new String[] { "PRINT TEST" };
         String body[] = new String[] { "test", "this", "CODE", };
         boolean didit = tp.doPrint(header, body, true);
         System.out.println("doPrint returns " + didit);
       } catch(Exception e) {
         e.printStackTrace();
       }
     }
}
