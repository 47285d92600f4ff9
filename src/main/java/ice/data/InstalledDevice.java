/*
 * Holds the client-side state of one installed device: its current and hardware values, limits,
 * tolerance, status, the busy, fixed and undefined flags, an optional alias, a string map of extra
 * properties, and a pair of broken states. Every setter records the old value, stores the new one,
 * then passes the field's public name string with the old and new values to the inherited
 * notifyValueChangeListeners, so listeners tell changes apart by those strings. The shorter
 * constructors funnel into the full one, filling unset fields with null, Type.unknown,
 * Status.normal and false. setBrokenState compares a server report with the local broken state
 * and, on a real transition, also sends a readable message through IcePanelManager.
 */
package ice.data;

import ice.IcePanelManager;
import ice.event.IceClientInfoEvent;

import java.util.HashMap;
import java.util.Set;

import org.apache.log4j.Logger;

public class InstalledDevice extends Device {

    /**
     * Field-name strings passed as the first argument of every change notification; listeners
     * match on these values, so changing one changes which listeners react.
     */
    public static final String justBrokeFieldName = "justBroke";
    public static final String justFixedFieldName = "justFixed";
    public static final String brokenFieldName = "broken";
    public static final String workingFieldName = "working";
    public static final String hardwareValueFieldName = "hardwareValue";
    public static final String aliasFieldName = "alias";
    public static final String currentValueFieldName = "currValue";
    public static final String typeFieldName = "type";
    public static final String upperLimitFieldName = "upperLimit";
    public static final String lowerLimitFieldName = "lowerLimit";
    public static final String statusFieldName = "status";
    public static final String fixedFieldName = "fixed";
    public static final String undefinedFieldName = "undefined";
    public static final String busyFieldName = "busy";
    public static final String toleranceFieldName = "tolerance";
    public static final String channelFieldName = "channel";
    public static final String additionalPropertiesFieldName = "extras";
    public enum Status { normal, error, countingForever, atLimit };
    public enum Type { alias, counter, environment, motor, 
                       switchType, virtual, unknown };

    private static final Logger logger = 
        Logger.getLogger ("RootLogger.InstalledDevice");

    /**
     * When non-null, the alias replaces the real name in getName and toString.
     */
    protected String alias;
    private Integer channel;
    private String currValue;
    private String hardwareValue;
    /**
     * The Double limit and tolerance fields may be null; the shorter constructors leave them null.
     */
    private Double tolerance;
    private Type type;
    private Double upperLimit;
    private Double lowerLimit;
    private Status status;
    private boolean fixed;
    private boolean undefined;
    private boolean busy;
    private HashMap<String, String> extras;
    /**
     * brokenState is the local broken flag and oldBrokenState the previous state reported with it;
     * after construction only setBrokenState changes them.
     */
    private boolean brokenState;
    private boolean oldBrokenState;
    
    /**
     * Stores each argument as given, with no checks; the extras map is kept by reference.
     */
    public InstalledDevice (String newName, 
                            String newUnits, 
                            String alias, 
                            Integer channel,
                            String currValue,
                            String hardwareValue,
                            Double tolerance,
                            Type type,
                            Double upperLimit, 
                            Double lowerLimit, 
                            Status status,
                            boolean fixed,
                            boolean undefined,
                            boolean busy,
                            boolean brokenState,
                            boolean oldBrokenState,
                            HashMap<String, String> extras) {
        super (newName, newUnits);
        this.alias = alias;
        this.channel = channel;
        this.currValue = currValue;
        this.hardwareValue = hardwareValue;
        this.tolerance = tolerance;
        this.type = type;
        this.upperLimit = upperLimit;
        this.lowerLimit = lowerLimit;
        this.status = status;
        this.fixed = fixed;
        this.undefined = undefined;
        this.busy = busy;
        this.brokenState = brokenState;
        this.oldBrokenState = oldBrokenState;
        this.extras = extras;
    }



    /**
     * Minimal form: only name, units and current value; alias, channel, limits and extras stay
     * null, type is unknown, status normal and every flag false.
     */
    public InstalledDevice (String newName, String newUnits, String currValue) {
        
        this (newName,
              newUnits,
              null,   // alias
              null,   // channel
              currValue,
              null,   // hardwareValue
              null,   // tolerance
              Type.unknown,
              null,   // upperLimit
              null,   // lowerLimit
              Status.normal,  
              false,  // fixed
              false,  // undefined
              false,  // busy
              false,  // brokenState
              false,  // oldBrokenState
              null);  // extras
    }


    /**
     * Same defaults as the three-argument form plus a channel; note that currValue comes before
     * channel here, unlike in the full constructor.
     */
    public InstalledDevice (String newName, 
                            String newUnits, 
                            String currValue, 
                            Integer channel) {
        this (newName,
              newUnits,
              null,   // alias
              channel, 
              currValue,
              null,   // hardwareValue
              null,   // tolerance
              Type.unknown,
              null,   // upperLimit
              null,   // lowerLimit
              Status.normal,  
              false,  // fixed
              false,  // undefined
              false,  // busy
              false,  // brokenState
              false,  // oldBrokenState
              null);  // extras

    }



    /**
     * Adds an explicit type to the channel form; every other field takes the same defaults.
     */
    public InstalledDevice (String newName, 
                            String newUnits, 
                            String currValue, 
                            Integer channel, 
                            Type type) {


        this (newName,
              newUnits,
              null,   // alias
              channel, 
              currValue,
              null,   // hardwareValue
              null,   // tolerance
              type,
              null,   // upperLimit
              null,   // lowerLimit
              Status.normal,  
              false,  // fixed
              false,  // undefined
              false,  // busy
              false,  // brokenState
              false,  // oldBrokenState
              null);  // extras
    }
          


    /**
     * Returns the alias whenever one is set, so anything built on getName or toString shows the
     * alias; getRealName gives the underlying name.
     */
    public String getName() {
        if (alias != null) {
            return alias;
        }
        else {
            return super.getName();
        }
    }

    /**
     * Reads the name field directly, bypassing the alias override in getName.
     */
    public String getRealName() {
       return name;
    }

    /**
     * Counters are the only type that prefer the alias: a counter with alias "c1" gives "c1",
     * while a counter with no alias, or any other type even with an alias, gives the real name.
     */
    public String getRealNameButReturnAliasIfCounter() {
        String returnValue = null;
        if (type == Type.counter) {
            returnValue = getAlias();
            if (returnValue == null) {
                returnValue = getRealName();
            }
        }
        else {
            returnValue = getRealName();
        }
        return returnValue;
    }


    public String getAlias() {
        return alias;
    }

    /**
     * Passing null clears the alias, so getName falls back to the real name.
     */
    public void setAlias(String alias) {
        String oldAlias = this.alias;
        this.alias = alias;
        notifyValueChangeListeners (aliasFieldName, oldAlias, this.alias);
    }



    public String toString() {
        return getName();
    }

    /**
     * Reports "N/A" while the device is marked undefined or no value is stored; the stored value
     * is kept, so clearing undefined brings it back.
     */
    public String getCurrValue() {
        if (undefined || currValue == null)
            return "N/A";

        return currValue;
    }

    /**
     * Listeners receive the raw stored values, which can be null, not the "N/A" substitute from
     * getCurrValue.
     */
    public void setCurrValue(String currValue) {
        String oldCurrValue = this.currValue;
        this.currValue = currValue;
        notifyValueChangeListeners (currentValueFieldName, oldCurrValue, this.currValue);
    }

    public Double getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(Double lowerLimit) {
        Double oldLowerLimit = this.lowerLimit;
        this.lowerLimit = lowerLimit;
        notifyValueChangeListeners (lowerLimitFieldName, oldLowerLimit, this.lowerLimit);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        Status oldStatus = this.status;
        this.status = status;
        notifyValueChangeListeners (statusFieldName, oldStatus, this.status);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        Type oldType = this.type;
        this.type = type;
        notifyValueChangeListeners (typeFieldName, oldType, this.type);
    }

    public Double getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(Double upperLimit) {
        Double oldUpperLimit = this.upperLimit;
        this.upperLimit = upperLimit;
        notifyValueChangeListeners (upperLimitFieldName, oldUpperLimit, this.upperLimit);
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isUndefined() {
        return undefined;
    }

    public void setUndefined(boolean undefined) {
        boolean oldUndefined = this.undefined;
        this.undefined = undefined;
        notifyValueChangeListeners (undefinedFieldName, oldUndefined, this.undefined);
    }

    /**
     * Units changes go through the same notification path, using the units field name inherited
     * from Device.
     */
    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        String oldUnits = this.units;
        this.units = units;
        notifyValueChangeListeners (unitsFieldName, oldUnits, this.units);
    }


    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        boolean oldBusy = this.busy;
        this.busy = busy;
        notifyValueChangeListeners (busyFieldName, oldBusy, this.busy);
    }

    public void setFixed(boolean fixed) {
        boolean oldFixed = this.fixed;
        
        this.fixed = fixed;
        notifyValueChangeListeners (fixedFieldName, oldFixed, this.fixed);
    }

    public String getHardwareValue() {
        return hardwareValue;
    }

    public void setHardwareValue(String hardwareValue) {
        String oldHardwareValue = this.hardwareValue;
        this.hardwareValue = hardwareValue;
        notifyValueChangeListeners (hardwareValueFieldName, oldHardwareValue, this.hardwareValue);
    }

    public Double getTolerance() {
        return tolerance;
    }

    public void setTolerance(Double tolerance) {
        Double oldTolerance = this.tolerance;
        this.tolerance = tolerance;
        notifyValueChangeListeners (toleranceFieldName, oldTolerance, this.tolerance);
    }

    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        Integer oldChannel = this.channel;
        this.channel = channel;
        notifyValueChangeListeners (channelFieldName, oldChannel, this.channel);
    }


    /**
     * Replaces the whole map by reference; the previous map object is sent as the old value.
     */
    public void setAdditionalProperties(HashMap<String, String> extras) {
        HashMap<String, String> oldExtras = this.extras;
        this.extras = extras;
        notifyValueChangeListeners (additionalPropertiesFieldName, oldExtras, this.extras);
    }

    /**
     * Merges newExtras into the current map: its keys overwrite or add, and keys it lacks are
     * kept. The old entries are copied first because the merge mutates the same map object, which
     * would otherwise make old and new identical for listeners. Example: {a=1, b=2} merged with
     * {b=3, c=4} gives {a=1, b=3, c=4}, with {a=1, b=2} sent as the old value.
     */
    public void updateAdditionalProperties(HashMap<String, String> newExtras) {
        HashMap<String, String> oldExtras = new HashMap<String, String>();
        if (extras != null) {
            Set<String> propertyNames = extras.keySet();
            for (String propName : propertyNames) {
                String value = extras.get(propName);
                oldExtras.put(propName, value);
            }

            // now update extras 
            Set<String> newPropertyNames = newExtras.keySet();
            for (String propName : newPropertyNames) {
                String value = newExtras.get(propName);
                extras.put(propName, value);
            }
        }
        else {
            // With no existing map, newExtras is adopted by reference and listeners get an empty
            // map as the old value.
            extras = newExtras;
        }

        notifyValueChangeListeners(additionalPropertiesFieldName, 
                                   oldExtras, 
                                   extras);
    }

    public HashMap<String, String> getAdditionalProperties() {
        return extras;
    }

    /**
     * Returns null for a key that is not in the map.
     */
    public String getAdditionalPropertyValue(String propertyName) {
        return extras.get(propertyName);
    }


    /**
     * Returns the local broken flag boxed as a Boolean.
     */
    public Boolean isBroken() {
        return brokenState;
    }

    /**
     * Takes the server's new and previous broken states. A report equal to the stored pair is
     * ignored. If the local flag disagrees with the reported previous state, the pair is
     * overwritten and only a steady state is announced. Otherwise false-to-true fires justBroke
     * plus a user message, and true-to-false fires justFixed plus a message.
     */
    public void setBrokenState(boolean newBroken, boolean oldBroken) {
        // First check if the new state is same given old state
        if (brokenState == newBroken && oldBrokenState == oldBroken) {
            return;
        }

        // if the client's current state doesn't match the server's
        // old state, the client is out of sync with the server;
        // log it and take over the server's state

        if (brokenState != oldBroken) { 
            // Example: local flag true, report new=false old=false; true differs from false, so
            // the pair becomes false/false and a working change is sent. A mixed report in this
            // branch, where new and old differ, updates the pair but notifies nothing.
            logger.error ("The Client's device status is out of sinc with the server");
            brokenState = newBroken;
            oldBrokenState = oldBroken;
            if (!newBroken && !oldBroken) {
                // device is working.  Notify this event via a change event
                notifyValueChangeListeners (workingFieldName, brokenState, oldBrokenState);
            }
            else if (newBroken && oldBroken) {
                // device is broken, notify this again.
                notifyValueChangeListeners (brokenFieldName, brokenState, oldBrokenState);
            }
            return;
        }

        // Reached only when the local flag equals the reported previous state, so the report is
        // read as a change from this client's own view; equal new and old values here just update
        // the pair silently.
        brokenState = newBroken;
        oldBrokenState = oldBroken;
        
        // if new broken is true, but oldBroken is false, then this device
        // actually just broke!
        if (newBroken && !oldBroken) {
            // Example: local false, report new=true old=false: justBroke fires with true and
            // false, and the info message names the device through getName, so an alias is shown
            // if set.
            notifyValueChangeListeners (justBrokeFieldName, newBroken, oldBroken);

            // need to create and send an IceClientInfoEvent
            String message = new StringBuilder ("IceServer is experiencing communication problems with Device: ")
                                    .append (getName())
                                    .append (". IceServer will attempt to reestablish communication")
                                    .append (" automatically.  You will be notified when this device is working again.")
                                    .toString();

            // The event carries this device as its source; IcePanelManager.getReference supplies
            // the shared manager that passes it to its info listeners.
            IceClientInfoEvent event = new IceClientInfoEvent (this,  message);
            IcePanelManager panelManager = IcePanelManager.getReference();
            panelManager.notifyIceClientInfoListeners(event);
        }

        // if new broken is false, but oldBroken is true, then this device
        // just got fixed.
        else if (!newBroken && oldBroken) {
            // Example: local true, report new=false old=true: justFixed fires with false and true,
            // then a matching info event goes out the same way.
            notifyValueChangeListeners (justFixedFieldName, brokenState, oldBrokenState);

            // need to create and send an IceClientInfoEvent
            String message = new StringBuilder ("IceServer has reestablished communication with Device: ")
                                    .append (getName())
                                    .append (" This device is now working.")
                                    .toString();
            IceClientInfoEvent event = new IceClientInfoEvent (this, message);
            IcePanelManager panelManager = IcePanelManager.getReference();
            panelManager.notifyIceClientInfoListeners(event);
         }
    }
}
