package ice.gui.core;

import ice.event.communication.DataMessageEvent;
import ice.event.communication.DataMessageListener;
import ice.event.communication.FitResultEvent;
import ice.event.communication.FitResultListener;
import ice.event.communication.InstrumentValueChangedEvent;
import ice.event.communication.InstrumentValueChangedListener;
import ice.exceptions.IcePanelException;

import java.awt.Font;
import java.awt.FontMetrics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import ptolemy.plot.Plot;

public abstract class PlotPanel extends IceViewPanel implements PropertyChangeListener, DataMessageListener, FitResultListener, InstrumentValueChangedListener {

    private static Logger logger = Logger.getLogger("WidgetLogger.LiveDataLogger");


    public PlotPanel() throws IcePanelException {
        super();
    }

    protected PlotPanel(String name) throws IcePanelException {
        super(name);

    }


    /**
     * Runnable that plots a single point.  The point being plotted and its
     * associated dataset are copied into the PlotPoint instance before executing.
     */
    public class PlotPoint implements Runnable {

        private Plot plot;
        private int dataset = 0;
        private double xPoint;
        private double yPoint;
        private boolean connected = false;
        private Double lowerErrorBar = null;
        private Double upperErrorBar = null;
        private boolean autofit = true;


        /**
         * Values are captured at construction, so running this later still plots the point that
         * was passed in.
         */
        public void run() {
            // Error bars are drawn only when both bounds are non-null. Every constructor but the
            // full one leaves them null.
            if (this.lowerErrorBar != null && this.upperErrorBar != null) {
                plot.addPointWithErrorBars(this.dataset, this.xPoint, this.yPoint, this.lowerErrorBar, this.upperErrorBar, this.connected);
            } else {
                plot.addPoint(this.dataset, this.xPoint, this.yPoint, this.connected);
            }


            // With autofit on, the axes are rescaled to all the data after each single point.
            if (this.autofit) {
                plot.fillPlot();
            }

        }

        /**
         * 
         * @param plot the plot object to be used as the canvas for the graph.
         * @param dataset which dataset number the points will be associated with.
         * @param xPoint the x coordinate of the point to be plotted
         * @param yPoint the y coordinate of the point to be plotted
         * @param onOff whether or not this should be a connected or scatter graph
         * @param lowerErrorBar lower value required for error bars
         * @param upperErrorBar upper value required for error bars
         * @param autofit whether the plot is refitted after adding the point
         */
        public PlotPoint(Plot plot, int dataset, double xPoint, double yPoint, boolean onOff, Double lowerErrorBar, Double upperErrorBar, boolean autofit) {
            this.plot = plot;
            this.dataset = dataset;
            this.xPoint = xPoint;
            this.yPoint = yPoint;
            this.connected = onOff;
            this.lowerErrorBar = lowerErrorBar;
            this.upperErrorBar = upperErrorBar;
            this.autofit = autofit;

        }

        public PlotPoint(Plot plot, int dataset, double point, double point2, boolean onOff, boolean autofit) {
            this.plot = plot;
            this.dataset = dataset;
            this.xPoint = point;
            this.yPoint = point2;
            this.connected = onOff;
            this.autofit = autofit;

        }

        /**
         * This constructor leaves autofit at its default true and has no error bars.
         */
        public PlotPoint(Plot plot, int dataset, double point, double point2, boolean onOff) {
            this.plot = plot;
            this.dataset = dataset;
            this.xPoint = point;
            this.yPoint = point2;
            this.connected = onOff;
        }

        /**
         * This constructor gives an unconnected point, with autofit true.
         */
        public PlotPoint(Plot plot, int dataset, double point, double point2) {
            this.plot = plot;
            this.dataset = dataset;
            this.xPoint = point;
            this.yPoint = point2;
        }
    }

    public class ResetGraph implements Runnable {

        private Plot plot;
        private String title;
        private String xLabel;
        private String yLabel;

        public ResetGraph(Plot plot, String title, String label, String label2) {
            this.plot = plot;
            this.title = title;
            this.xLabel = label;
            this.yLabel = label2;

        }

        public void run() {
            // clear(false) removes the data but keeps format settings. The axes return to 0..1. A
            // null title or label keeps the previous one.
            plot.clear(false);
            plot.setXRange(0.0, 1.0);
            plot.setYRange(0.0, 1.0);
            if (title != null) {
                plot.setTitle(title);
            }
            if (xLabel != null) {
                plot.setXLabel(xLabel);
            }
            if (yLabel != null) {
                plot.setYLabel(yLabel);
            }
            plot.repaint();
        }
    }

    public class ClearGraph implements Runnable {

        private Plot plot;
        private String title;

        public ClearGraph(Plot plot, String title) {
            this.plot = plot;
            this.title = title;
        }

        /**
         * With no title, run() leaves the existing title as it is.
         */
        public ClearGraph(Plot plot) {
            this.plot = plot;
        }

        public void run() {
            plot.clear(false);
            plot.setXRange(0.0, 1.0);
            plot.setYRange(0.0, 1.0);
            if (title != null) {
                plot.setTitle(title);
            }
            plot.repaint();
        }
    }

    public class ResizePlot implements Runnable {

        private Plot plot;
        private int numOfItems;
        private ArrayList<String> list;

        public ResizePlot(Plot plot, ArrayList<String> items) {
            this.plot = plot;
            // The size is fixed now while the list is held by reference. If the list shrinks
            // before run(), list.get fails outside the caught exception.
            numOfItems = items.size();
            list = items;
        }

        public ResizePlot(Plot plot, int num) {
            this.plot = plot;
            numOfItems = num;
        }

        /**
         * size = n*(fontHeight+4) + 500 - 10n. For n = 3 and font height 15: 3*19 + 470 = 527.
         */
        public void run() {
            // determine the new size of the plot window


            int offset = 500 - (numOfItems * 10);

            int spacing = 4;
            int height = getFontHeight(plot) + spacing;
            int size = (numOfItems * height) + offset;

            //resize the plot window 
            plot.setSize(plot.getWidth(), size);

            //Paint the new legend items
            plot.clearLegends();


            // With the int constructor the list is null. For n > 0 the first get throws, the stack
            // trace is printed, and the legends stay cleared.
            try {
                for (int i = 0; i < numOfItems; i++) {
                    // The legend index is the dataset number, so item i labels dataset i.
                    plot.addLegend(i, list.get(i));
                }//FOR
            } catch (java.lang.NullPointerException npe) {
                npe.printStackTrace();
            }

            plot.repaint();

        }

        private int getFontHeight(Plot plot) {
            int fontHeight = 0;

            Font font = plot.getFont();
            //Return the suitable FontMetrics instance
            FontMetrics fm = plot.getFontMetrics(font);

            //Get the font height
            fontHeight = fm.getHeight();
            return fontHeight;
        }
    }

    // Gaussian on a quadratic background:
    // c0 + c1*x + c2*x^2 + c3*exp(-((x - c4) * fact / c5)^2)
    public double getGaussianPoint(ArrayList<Double> fitPoints, double x) {
        double fact = 1.665109;
        // Double.MIN_VALUE is the smallest positive double, not the most negative. It is returned
        // when a coefficient is missing or null.
        double min = Double.MIN_VALUE;
        try {

            // Indices 0 to 5 are required. At x = c4 + c5/2 the exponent is -(0.832555)^2, about
            // -0.6931, so the peak term is half of c3.
            double xDiff = (x - fitPoints.get(4));
            // A c5 of zero throws nothing. The result is the background alone, or NaN when x
            // equals c4.
            double widthInv = fact / fitPoints.get(5);

            double expArg = xDiff * widthInv;
            double deriv1 = Math.exp(-(expArg * expArg));
            double deriv2 = 2 * fitPoints.get(3) * xDiff * widthInv * deriv1;
            double amplitude = fitPoints.get(3) * deriv1;


            double y = amplitude + fitPoints.get(0) + (fitPoints.get(1) * x) + (fitPoints.get(2) * (x * x));
            return y;
        } catch (Exception e) {
            logger.error("Can not calculate gaussian fit point", e);
            return min;
        }

    }



    public void propertyChange(PropertyChangeEvent evt) {
    }

    public void receiveDataMsg(DataMessageEvent de) {

    }

    /**
     * This method is synchronized on the panel instance and is empty here.
     */
    public synchronized void selectDevice(String deviceName) {
    }

    public void actionPerformed(FitResultEvent fre) {

    }

    public void actionPerformed(InstrumentValueChangedEvent event) {
    }
} // END CLASS DEF
