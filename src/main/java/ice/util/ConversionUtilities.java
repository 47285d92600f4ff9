/*
 * Converts a seconds count into a readable duration string, and formats the current local time
 * with DATE_FORMAT.
 */
package ice.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ConversionUtilities {
   public final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

   /**
    * Splits the value with integer division, skips zero days, hours and minutes, and drops
    * fractions through intValue. For example, 90061 gives 1 day (86400), then 3661 left gives 1
    * hour, then 61 left gives 1 minute and 1 second, producing "1 days, 1 hours, 1 minutes, 1
    * seconds.".
    */
   public static String convertSecondsToDays(Double timeInSeconds) {
      int days = timeInSeconds.intValue() / (60 * 60 * 24);
      timeInSeconds = timeInSeconds - (days * (60 * 60 * 24));

      int hours = timeInSeconds.intValue() / (60 * 60);
      timeInSeconds = timeInSeconds - (hours * (60 * 60));

      int minutes = timeInSeconds.intValue() / 60;
      int seconds = timeInSeconds.intValue() - (minutes * 60);

      String time = "";
      if (days > 0) {
         time += days + " days, ";
      }
      if (hours > 0) {
         time += hours + " hours, ";
      }
      if (minutes > 0) {
         time += minutes + " minutes, ";
      }
      time += seconds + " seconds.";

      return time;
   }
   
	// gets the date and time formated according to ConversionUtilities.DATE_FORMAT
	public static String getCurrentTime() {
		Calendar cal = Calendar.getInstance();
		// A new SimpleDateFormat is made per call, so no instance is shared between callers.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		return sdf.format(cal.getTime());
	}
}
