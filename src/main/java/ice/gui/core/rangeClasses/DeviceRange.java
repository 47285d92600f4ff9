/*
 * Holds the scan range of one named device in one of three forms, chosen by a RangeTypes value
 * parsed from a short code, with at most two meaningful values per form. The generic first and
 * second accessors map onto the form's own fields: first is the start (INITIALFINAL, INITIALSTEP)
 * or the center (CENTERSTEP), and second is the stop (INITIALFINAL) or the increment (both step
 * forms). The specific accessors read or write a field only when it belongs to the current form
 * and otherwise return null or false, so the type has to be settled before any values are set.
 */
package ice.gui.core.rangeClasses;

import ice.gui.core.rangeClasses.DeviceValue.DeviceValue;
import ice.gui.core.rangeClasses.DeviceValue.DoubleDeviceValue;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class DeviceRange {
    private static Logger logger = Logger.getLogger("ScanOperation.DeviceRange");
    public enum RangeTypes {INITIALFINAL, CENTERSTEP, INITIALSTEP}

    //devices have the following possible range types
    // initial and final
    // center and step size
    // initial and step size

    private DeviceValue startValue;
    private DeviceValue stopValue;
    private DeviceValue centerValue;
    private DeviceValue increment;
    /**
     * May be null when the constructor's code string matched nothing; then every value getter
     * returns null and every value setter returns false, leaving all four value fields untouched.
     */
    private RangeTypes type;
    private String device;

    /**
     * Only the type and device name are set here; all four values stay null until a setter fills
     * them, so new DeviceRange("s", name) gives an empty INITIALFINAL range.
     */
    public DeviceRange(String typeString, String device){

        this.type = parseRangeType(typeString);
        this.device = device;
    }

    /**
     * Gives the same type as passing an empty code string to the other constructor, but with no
     * device name.
     */
    public DeviceRange(){
        this.type = RangeTypes.CENTERSTEP;
        this.device = null;
    }

    /**
     * Only INITIALFINAL, CENTERSTEP, INITIALSTEP or null come out of this method.
     * Matching ignores case, so "S" and "s" behave alike. A null argument throws
     * NullPointerException rather than returning null.
     */
    public RangeTypes parseRangeType(String rangeTypeText){

        if(rangeTypeText.compareToIgnoreCase("s")==0){
            return RangeTypes.INITIALFINAL;
        }

        if(rangeTypeText.compareToIgnoreCase("i")==0){
            return RangeTypes.INITIALSTEP;
        }

        if(rangeTypeText.compareToIgnoreCase("")==0){
            return RangeTypes.CENTERSTEP;
        }

        logger.debug("Range type does not match.  Returning null range type.");
        return null;
    }

    public DeviceValue getFirstValue(){
        if (type == RangeTypes.INITIALFINAL || type == RangeTypes.INITIALSTEP){
            return startValue;
        }
        else if (type == RangeTypes.CENTERSTEP){
            return centerValue;
        }
        else{
            return null;
        }
    }

    public boolean setFirstValue(DeviceValue firstValue){
        if(type == RangeTypes.INITIALFINAL || type == RangeTypes.INITIALSTEP){
            startValue = firstValue;
            return true;
        }
        if (type == RangeTypes.CENTERSTEP){
            centerValue = firstValue;
            return true;
        }

        return false;
    }

    /**
     * Parses the text into a DeviceValue and stores it through the DeviceValue overload only if
     * validateData accepts it; a rejected string leaves the range unchanged and returns false, as
     * does a null type.
     */
    public boolean setFirstValue(String firstValue){

        DeviceValue firstDeviceValue = DeviceValue.getDeviceValueFromString(firstValue);

        if(!firstDeviceValue.validateData()){
            return false;
        }

        return setFirstValue(firstDeviceValue);
    }

    /**
     * For INITIALSTEP this returns the increment, the same field getIncrement reads, so the two
     * getters agree there.
     */
    public DeviceValue getSecondValue(){

        if(type == RangeTypes.INITIALFINAL){
            return stopValue;
        }

        if(type == RangeTypes.CENTERSTEP || type == RangeTypes.INITIALSTEP){
            return increment;
        }

        return null;
    }

    public boolean setSecondValue(DeviceValue secondValue){

        if(type == RangeTypes.INITIALFINAL){
            stopValue = secondValue;
            return true;
        }

        if(type == RangeTypes.CENTERSTEP || type == RangeTypes.INITIALSTEP){
            increment = secondValue;
            return true;
        }

        return false;
    }

    /**
     * Same parse-then-validate path as the string form of setFirstValue, ending in setSecondValue,
     * so a stop or increment is replaced only by a value that passed validation.
     */
    public boolean setSecondValue(String secondValue){

        DeviceValue firstDeviceValue = DeviceValue.getDeviceValueFromString(secondValue);

        if(!firstDeviceValue.validateData()){
            return false;
        }

        return setSecondValue(firstDeviceValue);
    }

    //functions for handling the various get/sets 
    public DeviceValue getStartValue(){
        // Unlike getFirstValue, this returns null for CENTERSTEP, even though the center fills the
        // first slot there.
        if (type == RangeTypes.INITIALFINAL || type == RangeTypes.INITIALSTEP){
            return startValue;
        }
        else{
            return null;
        }
    }

    public boolean setStartValue(DeviceValue startValue){
        if (type == RangeTypes.INITIALFINAL || type == RangeTypes.INITIALSTEP){
            this.startValue = startValue;
            return true;
        }
        else{
            return false;
        }
    }

    public DeviceValue getStopValue(){
        if (type == RangeTypes.INITIALFINAL){
            return stopValue;
        }
        else{
            return null;
        }
    }

    public boolean setStopValue(DeviceValue stopValue){
        if (type == RangeTypes.INITIALFINAL){
            this.stopValue = stopValue;
            return true;
        }
        else{
            return false;
        }
    }

    public DeviceValue getCenterValue(){
        if (type == RangeTypes.CENTERSTEP){
            return centerValue;
        }
        else{
            return null;
        }
    }

    public boolean setCenterValue(DeviceValue centerValue){
        if (type == RangeTypes.CENTERSTEP){
            this.centerValue = centerValue;
            return true;
        }
        else{
            return false;
        }
    }

    public DeviceValue getIncrement(){
        if (type == RangeTypes.INITIALSTEP || type == RangeTypes.CENTERSTEP){
            return increment;
        }
        else{
            return null;
        }
    }

    /**
     * Wraps the primitive in a DoubleDeviceValue with no validation step, unlike the string form
     * of setSecondValue.
     */
    public boolean setincrement(double increment){
        if (type == RangeTypes.INITIALSTEP || type == RangeTypes.CENTERSTEP){
            this.increment = new DoubleDeviceValue(increment);
            return true;
        }
        else{
            return false;
        }
    }

    public boolean setDevice(String device){
        this.device=device;
        return true;
    }

    public String getDevice(){
        return device;
    }

    /**
     * Supplies no Swing component; callers always get null.
     */
    public JComponent getControl(){
        return null;
    }
}
