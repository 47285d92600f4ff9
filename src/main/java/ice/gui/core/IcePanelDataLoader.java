/*
 * Creates the plot panels for the current instrument. It looks up a class name in the ice.panel
 * resource bundle and instantiates that class by reflection, falling back to a default panel when
 * no entry exists. The bundle, logger and controller reference are fixed when the class loads, and
 * the instrument name is read again from the controller on every panel request. getValue is the
 * shared lookup, and getValues reads numbered keys.
 */
package ice.gui.core;

import ice.Controller;
import ice.data.tas.bt7.Instrument;
import ice.exceptions.ICECommandComboBoxException;
import ice.exceptions.IcePanelException;
import ice.gui.panel.tas.PeakScanPanel;
import ice.gui.panel.tas.macs.LiveDataPanel;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class IcePanelDataLoader {

    private static final String BUNDLE_NAME = "ice.panel";
    private static final ResourceBundle rb = ResourceBundle.getBundle(BUNDLE_NAME);
    private static final Logger logger = Logger.getLogger("WidgetLogger.LiveDataLogger");
    private static Controller controller = Controller.getReference();
    /**
     * Shared static field that each panel request overwrites.
     */
    private static String instrumentName;

    public static PlotPanel getLiveDataPanel() throws IcePanelException {
        // create the live data panel configured for the instrument, or the default one
        String value;

        PlotPanel panel = null;
        instrumentName = controller.getInstrument().getName();
        // For an instrument named bt7 the key is BT7.livedata.panel.
        String key = new StringBuilder(instrumentName.toUpperCase()).append(".livedata.panel").toString();

        // A missing key makes getValue log an error and return null, which selects the default
        // LiveDataPanel.
        if ((value = getValue(key)) == null) {
            panel = new LiveDataPanel();
        }//if
        else {
            try {
                Class liveDataPanel = Class.forName(value);
                Class[] argType = { Instrument.class };

                // The named class needs a public no-argument constructor. Reflection failures are
                // only logged, leaving panel null for the check below. A class that is not a
                // PlotPanel raises ClassCastException, which these catches do not handle.
                Constructor constructor = liveDataPanel.getConstructor();
                panel = (PlotPanel) constructor.newInstance();
            } catch (SecurityException e) {
                logger.error(e.getMessage());
            } catch (NoSuchMethodException e) {
                logger.error(e.getMessage());
            } catch (IllegalArgumentException e) {
                logger.error(e.getMessage());
            } catch (InstantiationException e) {
                logger.error(e.getMessage());
            } catch (IllegalAccessException e) {
                logger.error(e.getMessage());
            } catch (InvocationTargetException e) {
                logger.error(e.getMessage());
            } catch (ClassNotFoundException e) {
                logger.error(e.getMessage());
            }
        }
        
      
        // Panel is null here only when reflection failed, and the message includes the configured
        // class name.
        if (panel == null) throw new IcePanelException("Unable to create live data panel " + value);
        return panel;
    }

    public static PlotPanel getPeakScanPanel() throws ICECommandComboBoxException, IcePanelException {
        // create the peak scan panel configured for the instrument, or the default one
        String value;

        PlotPanel panel = null;
        instrumentName = controller.getInstrument().getName();
        String key = new StringBuilder(instrumentName.toUpperCase()).append(".peakscan.panel").toString();

        // Same lookup as for the live data panel, with the key suffix .peakscan.panel and
        // PeakScanPanel as the default.
        if ((value = getValue(key)) == null) {
            panel = new PeakScanPanel();
        }//if
        else {
            try {
                Class peakScanPanel = Class.forName(value);
                Constructor constructor = peakScanPanel.getConstructor();
                panel = (PlotPanel) constructor.newInstance();
            } catch (SecurityException e) {
                logger.error(e.getMessage());
            } catch (NoSuchMethodException e) {
                logger.error(e.getMessage());
            } catch (IllegalArgumentException e) {
                logger.error(e.getMessage());
            } catch (InstantiationException e) {
                logger.error(e.getMessage());
            } catch (IllegalAccessException e) {
                logger.error(e.getMessage());
            } catch (InvocationTargetException e) {
                logger.error(e.getMessage());
            } catch (ClassNotFoundException e) {
                logger.error(e.getMessage());
            }
        }
        
        
        if (panel == null) throw new IcePanelException("Unable to create peak scan panel " + value);
        return panel;
    }

    /**
     * Returns null instead of throwing when the key is missing or null, and logs the reason in
     * both cases.
     */
    public static String getValue(String key) {
        String location = null;
        try {
            location = rb.getString(key);
        } catch (MissingResourceException mre) {
            logger.error(new StringBuilder("Unable to find resource.").append(mre.getMessage()).toString());
        } catch (NullPointerException npe) {
            logger.error(new StringBuilder("The key is null.").append(npe.getMessage()).toString());
        }
        return location;
    }


    /**
     * Reads key0, key1, key2 and so on until the first missing entry. With entries counter0 and
     * counter1 and no counter2, getValues("counter") returns both values. A gap ends the list, so
     * entries after it are never read, and the final miss is logged as an error. An empty list
     * means key0 itself is absent.
     */
    public static ArrayList<String> getValues(String key) {
        ArrayList<String> list = new ArrayList<String>();
        int i = 0;
        String counterName = null;
        do {
            counterName = getValue(new StringBuilder(key).append(i++).toString());
            if (counterName != null) {
                list.add(counterName);
            }
        } while (counterName != null);
        return list;
    }

    
}
