/*
 * Samples a known Gaussian on a grid, passes it to FitData.calculateFitPoints once for each of
 * three options, and compares the fitted curve with the function that made the data. The fit is
 * read back through FitData's static getters right after each call, so the loop checks each
 * option's curve before the next call.
 */
package ice.gui.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class FitDataTest {

    private static final double CENTRE = 12.3;
    private static final double SIGMA = 1.5;
    private static final double BACKGROUND = 10;
    private static final double AMPLITUDE = 80;

    /**
     * Background 10 plus 80 times exp(-d²/2): 90 at x = 12.3 and about 58.5 one sigma away, at
     * 13.8.
     */
    private static double gauss(double x) {
        double d = (x - CENTRE) / SIGMA;
        return BACKGROUND + AMPLITUDE * Math.exp(-d * d / 2);
    }

    /** The fitted curve peaks at the known centre and follows the generating function. */
    @Test
    public void fitRecoversGaussian() {
        for (String option : new String[] { "P0", "P1", "P2" }) {
            // 51 points 0.5 apart span x = 0 to 25, with the centre 12.3 between the samples at
            // 12.0 and 12.5.
            double[] x = new double[51];
            double[] y = new double[51];
            for (int i = 0; i < x.length; i++) {
                x[i] = i * 0.5;
                y[i] = gauss(x[i]);
            }
            FitData.calculateFitPoints(x, y, option);
            ArrayList<Double> xFit = FitData.getXFitPoints();
            ArrayList<Double> yFit = FitData.getYFitPoints();
            // Delta 1 lets the fit give 100 to 102 points.
            assertEquals(101, yFit.size(), 1);
            int peak = 0;
            for (int i = 0; i < yFit.size(); i++) {
                // Each fit point must lie within 0.8 (1% of the amplitude) of the generating
                // function at its x.
                assertEquals(option, gauss(xFit.get(i)), yFit.get(i), 0.01 * AMPLITUDE);
                // Only a strictly greater value moves the index, so the first of equal maxima is
                // kept.
                peak = yFit.get(i) > yFit.get(peak) ? i : peak;
            }
            // The highest fit point must lie within 0.2 of 12.3, finer than the 0.5 sample
            // spacing.
            assertEquals(option, CENTRE, xFit.get(peak), 0.2);
        }
    }
}
