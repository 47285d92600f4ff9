/*
 * Loads the experiment ID dialog named for the current instrument in the ice.panel resource
 * bundle, and reads plain and numbered values from that bundle. The dialog class is found by name
 * and built once through its no-argument constructor, then cached in a static field. Values come
 * back as null when a key is missing, and numbered lists are cached per key.
 */
package ice.gui.core;

import ice.Controller;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.JDialog;

import org.apache.log4j.Logger;

/**
 * Factory to create instrument-specific experiment ID dialogs based on info in the
 * ice configuration file
 */
public class ExperimentIDDialogFactory {
   private final static String BUNDLE_NAME = "ice.panel";
   private final static ResourceBundle rb = ResourceBundle.getBundle(BUNDLE_NAME);
   private static final Logger logger = Logger.getLogger("WidgetLogger.LiveDataLogger");
   /**
    * Single-entry cache for getValues: a call with a different key rebuilds the list and replaces
    * listKey.
    */
   private static ArrayList<String> list = null;
   private static String listKey = null;
   private static Controller controller = Controller.getReference();
   private final static String experiment_input_key = ".experiment.input";
   /**
    * Holds the dialog after the first successful creation; it stays null after a failure, so the
    * next call tries again.
    */
   private static JDialog dialog;

   public static JDialog getChangeExperimentIDDialog() {
       if (dialog != null) {
           return dialog;
       }
       String instrumentName = controller.getInstrument().getName();
       // For an instrument named A the bundle key is A.experiment.input, and its value must be a
       // fully qualified class name.
       String key = instrumentName + experiment_input_key;
       String location = getValue(key);

       if (location == null) {
           logger.error("Could not load experiment id input dialog ");
       } else {
           try {
               Class myClass = Class.forName(location);
               // The class needs a public no-argument constructor, and the cast below needs it to
               // be a JDialog.
               Constructor ctor = myClass.getConstructor(new Class[]{});
               dialog = (JDialog) ctor.newInstance(new Object[]{});
               dialog.pack();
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

       // Null when the key was missing or construction failed.
       return dialog;
   }

    /**
    * Extract the resource string
    */
    public static String getValue(String key) {
        String location = null;
        try {
            location = rb.getString(key);
        } catch (MissingResourceException mre) {
            logger.error("Unable to find resource." + mre.getMessage());
        } catch (NullPointerException npe) {
            logger.error("The key is null." + npe.getMessage());
        }
        return location;
    }

    /**
     * Extract the resource array of strings
     */
    public static ArrayList<String> getValues(String key) {
        // The list is built on the first call for a key and reused while later calls pass the same
        // key.
        if (list == null || !Objects.equals(key, listKey)) {
            listKey = key;
            list = new ArrayList<String>();
            int i = 0;
            String counterName = null;
            // Reads key0, key1, … and stops at the first missing index, so key0, key1, key3 yields
            // two entries; that final miss is also logged by getValue.
            do {
                counterName = getValue(key+(i++));
                if (counterName != null)
                    list.add(counterName);
            } while (counterName != null);
        }
        return list;
    }
}
