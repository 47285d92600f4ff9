package ice.gui.panel.sans.data;

import ice.data.BaseScan;

import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * Orders scans by their names read as integers, e.g. "9" before "10".
 */
public class SansScanComparator implements Comparator{

	private static Logger logger = Logger.getLogger("ErrorLogger");

	public int compare(Object obj1, Object obj2) {
		
		BaseScan scan1 = (BaseScan) obj1;
		BaseScan scan2= (BaseScan) obj2;
		
		Integer name1 = 0;
		Integer name2 = 0;
		
		// If a name does not parse, its value stays 0 and the scan sorts as 0.
		try {
			name1 = Integer.valueOf(scan1.getName());
		}catch(Exception e) {
			logger.error("error", e.getCause());
		}
		try {
			name2 = Integer.valueOf(scan2.getName());
		}catch(Exception e) {
			logger.error("error", e.getCause());
		}
		
		return name1.compareTo(name2);

	}
	

}
