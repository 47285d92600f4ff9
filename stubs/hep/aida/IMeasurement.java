// Stand-in for hep.aida.IMeasurement (AIDA 3, as in FreeHEP JAIDA), which is not in a public Maven repository.
// A plain class here (an interface in AIDA), with only the members the client calls.
package hep.aida;

/** A value with its plus and minus errors. */
public class IMeasurement {

    private double value;
    private double errorPlus;
    private double errorMinus;

    public double value() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setErrorPlus(double error) {
        errorPlus = error;
    }

    public void setErrorMinus(double error) {
        errorMinus = error;
    }
}
