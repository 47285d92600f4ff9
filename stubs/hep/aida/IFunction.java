// Stand-in for hep.aida.IFunction (AIDA 3, as in FreeHEP JAIDA), which is not in a public Maven repository.
// A plain class here (an interface in AIDA), with only the members the client calls.
package hep.aida;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A sum of terms, e.g. "G + P2". G = amplitude*exp(-(x-mean)^2/(2*sigma^2)) has the parameters
 * amplitude, mean and sigma; Pn = p0 + p1*x + ... + pn*x^n has p0..pn. Parameters start at 0.
 */
public class IFunction {

    private final String model;
    private final List<String> names = new ArrayList<String>();
    /** Per term: -1 for G, n for Pn. */
    private final int[] degrees;
    private final double[] parameters;

    IFunction(String model) {
        this.model = model;
        String[] terms = model.split("\\+");
        degrees = new int[terms.length];
        for (int t = 0; t < terms.length; t++) {
            String term = terms[t].trim();
            if (term.equals("G")) {
                degrees[t] = -1;
                names.addAll(Arrays.asList("amplitude", "mean", "sigma"));
            } else if (term.matches("P[0-9]+")) {
                degrees[t] = Integer.parseInt(term.substring(1));
                for (int i = 0; i <= degrees[t]; i++) {
                    names.add("p" + i);
                }
            } else {
                throw new IllegalArgumentException("Unknown function term: " + term);
            }
        }
        parameters = new double[names.size()];
    }

    public void setParameter(String name, double value) {
        if (!names.contains(name)) {
            throw new IllegalArgumentException("No parameter " + name + " in " + model);
        }
        parameters[names.indexOf(name)] = value;
    }

    /** The function at x[0]. */
    public double value(double[] x) {
        return value(parameters, x[0], null);
    }

    /** The function at x for parameters p; fills gradient with the derivatives if not null. */
    double value(double[] p, double x, double[] gradient) {
        double sum = 0;
        int o = 0;
        for (int degree : degrees) {
            if (degree < 0) {
                double d = (x - p[o + 1]) / p[o + 2];
                double e = Math.exp(-d * d / 2);
                sum += p[o] * e;
                if (gradient != null) {
                    gradient[o] = e;
                    gradient[o + 1] = p[o] * e * d / p[o + 2];
                    gradient[o + 2] = p[o] * e * d * d / p[o + 2];
                }
                o += 3;
            } else {
                double xn = 1;
                for (int i = 0; i <= degree; i++, o++) {
                    sum += p[o] * xn;
                    if (gradient != null) {
                        gradient[o] = xn;
                    }
                    xn *= x;
                }
            }
        }
        return sum;
    }

    double[] parameters() {
        return parameters.clone();
    }

    /** The index of a parameter, -1 if the function has none of that name. */
    int indexOf(String name) {
        return names.indexOf(name);
    }

    /** The same model with other parameter values. */
    IFunction withParameters(double[] values) {
        IFunction f = new IFunction(model);
        System.arraycopy(values, 0, f.parameters, 0, values.length);
        return f;
    }
}
