package ice.gui.core;

import hep.aida.IAnalysisFactory;
import hep.aida.IDataPointSet;
import hep.aida.IDataPointSetFactory;
import hep.aida.IFitData;
import hep.aida.IFitFactory;
import hep.aida.IFitResult;
import hep.aida.IFitter;
import hep.aida.IFunction;
import hep.aida.IFunctionFactory;
import hep.aida.ITree;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * This class fits data to get a Gaussian fit.
 * 
 */
public class FitData { 
    
    /**
     * All state is static, so each call replaces the point set contents and the results of the
     * previous call.
     */
    private static final Logger logger = Logger.getLogger("WidgetLogger.LiveDataLogger");
    static IAnalysisFactory anaFactory =  IAnalysisFactory.create();
    //Create more Tools
    static ITree tree = anaFactory.createTreeFactory().create();
    static IDataPointSetFactory pointFactory =anaFactory.createDataPointSetFactory(tree);
    static IFunctionFactory funcFactory = anaFactory.createFunctionFactory(tree);
    static IFitFactory fitFactory= anaFactory.createFitFactory();
    static IFitter fitter = fitFactory.createFitter("LS");
    static IDataPointSet dataPointSet = pointFactory.create("dataPointSet", "two dimensional IDataPointSet", 2 );
    static ArrayList<Double> xFitData = null;
    static ArrayList<Double> yFitData = null;
    
 
   
    /**
     * Calculates data points for the fit.
     * Updates the xFitData and yFitData array lists when done.
     * 
     * @param xValues the x values
     * @param yValues the y values
     * @param fitOption the type of fit
     */
    public static void calculateFitPoints(double[] xValues, double[] yValues, String fitOption) {
        //define the fit
        String modelType = "G + " + fitOption;
        // The model is "G + " followed by fitOption.
        IFunction gaussFunction = funcFactory.createFunctionByName("guass", modelType);
        // The result lists are replaced before fitting, so after a failed fit the getters return
        // empty or partly filled lists.
        xFitData = new ArrayList<Double>();
        yFitData = new ArrayList<Double>();
        //add data points, discarding those of any previous fit
        dataPointSet.clear();
        try {
       		// Iterates over yValues, so xValues must be at least as long.
       		for(int i=0; i<yValues.length ; i++) {
                dataPointSet.addPoint();
                dataPointSet.point(i).coordinate(0).setValue(xValues[i]);
                dataPointSet.point(i).coordinate(1).setValue(yValues[i]);
                // The symmetric error bars are the square root of y, so y = 16 gives +/-4. A
                // negative y gives NaN.
                dataPointSet.point(i).coordinate(1).setErrorPlus(Math.sqrt(yValues[i]));
                dataPointSet.point(i).coordinate(1).setErrorMinus(Math.sqrt(yValues[i]));
            }
        } catch(Exception exp) {
            logger.error("Cannot create dataPointSet... aborting", exp);
        }	
        // create an IDataPointSet based connection
        IFitData data = fitFactory.createFitData();
        data.create1DConnection(dataPointSet, 0, 1);
        //give the function starting values
        //get starting values for the functions
        double maxY = Double.MIN_VALUE;
        // Double.MIN_VALUE is the smallest positive double, not the most negative one. An empty
        // array throws below, and both values then fall back to 1.
        double maxX = Double.MIN_VALUE;
		try {
			// A sorted copy gives the maximum; the peak's x is found by matching against the point
			// set, which holds the y values in their original order.
			double[] ys = yValues.clone();
			Arrays.sort(ys);
			maxY = ys[ys.length-1];
			for(int i=0; i<yValues.length; i++) {
				if (dataPointSet.point(i).coordinate(1).value() == maxY) {
					maxX = xValues[i];
					break;
				}
			}
		} catch(Exception e) {
			logger.error("Error setting maxY or maxX ... setting both to 1",e);
			maxY = 1;
			maxX = 1;
		}
        gaussFunction.setParameter("amplitude",maxY);
        gaussFunction.setParameter("mean", maxX);
        // The starting width is fixed at 100 in x units, whatever the data range.
        gaussFunction.setParameter("sigma",100);
        try {
	        IFitResult fittedResult = fitter.fit(data,gaussFunction);
	        IFunction fittedFunction = fittedResult.fittedFunction();
	        //to calculate points on a fitted function
	        double[] xs = xValues.clone();
	        Arrays.sort(xs);
	        double min = xs[0];
	        double max = xs[xs.length-1];
	        // The step is one hundredth of the range, so x from 0 to 50 gives a step of 0.5 and
	        // about 100 sampled points. When min equals max, the loop is skipped and only max is
	        // added.
	        double step = Math.abs((max-min)/100.0); 
	        double count = min;
	        while(count < max) {
	            double[] x = new double[1];
	            x[0]=count;
	            count+=step;
	            yFitData.add(fittedFunction.value(x));
	            xFitData.add(x[0]);
	        }
	        // Adds max itself, so the curve always ends exactly at the range end despite
	        // floating-point accumulation.
	        double[] x = new double[1];
	        x[0]=max;
	        yFitData.add(fittedFunction.value(x));
	        xFitData.add(x[0]);
        } catch(RuntimeException e) {
        	logger.error("Unable to perform Gaussian Fit",e);
    	} catch (Exception e) {
    		logger.error("Unable to perform Gaussian Fit",e);
    	}
    }
    
    /**
     * Gets the X values for the fit.
     * 
     * @return the xFitData array list of doubles
     */
    public static ArrayList<Double> getXFitPoints() {
        return xFitData;
    }
    
    /**
     * Gets the Y values for the fit.
     * 
     * @return the yFitData array list of doubles
     */
    public static ArrayList<Double> getYFitPoints() {
        return yFitData;
    }

    /**
     * Converts a double array into a Double ArrayList.
     * 
     * @param a the double array
     * @return ArrayList of Doubles
     */
    public static ArrayList<Double> toDoubleArrayList(double[] a) {
        ArrayList<Double> list = new ArrayList<Double>();
        for ( int i=0; i<a.length; i++) {
            list.add(new Double(a[i]));
        }
        return list;
    }
}
