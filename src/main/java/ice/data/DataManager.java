package ice.data;

import ice.event.communication.DataMessageEvent;
import ice.event.communication.DataMessageListener;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Handles data message events and keeps the current and recent data sets.
 */

public class DataManager  implements DataMessageListener {

	/* Debug logging */
	private static final Logger logger = Logger.getLogger("DataLogger.DataManager");
	
	/** current data set */
	private DataSet currentDataSet = null;
	// max datasets to be held concurrently
	private int maxDataSets = 4;
	// recent datasets
	private final List<DataSet> recentDataSetList = new Vector<DataSet>(maxDataSets);
	/**
	 * These are initial capacities only; addDataSet keeps the bound.
	 */
	private final Map<Long,DataSet> dataSetsByCommandId = new Hashtable<Long,DataSet>(maxDataSets);
	private DataSet previousDataSet = null;
	
	/**
	 * Add a dataSet to the data manager
	 * @param dataSet dataSet to add to the manager
	 */
	public synchronized void addDataSet(DataSet dataSet) {
		
		// Evicting before adding keeps at most maxDataSets sets; the matching id map entry goes
		// too.
		if ( recentDataSetList.size() >= maxDataSets ) {
			removeOldestDataSet();
		}
		recentDataSetList.add(dataSet);
		dataSetsByCommandId.put(dataSet.getCommandId(),dataSet);
	}
	
	/**
	 * Remove the oldest dataSet
	 */
	private synchronized DataSet removeOldestDataSet() {
		// Index 0 is the oldest because addDataSet appends at the end.
		DataSet removeSet = recentDataSetList.remove(0);
		dataSetsByCommandId.remove(removeSet.getCommandId(), removeSet);
		return removeSet;
	}
	
	/**
	 * Get the current dataSet items managed by this data manager
	 */
	public DataSet getCurrentDataSet() {
		return currentDataSet;
	}

	/**
	 * Get the previous dataSet items managed by this data manager
	 * @return previous dataSet
	 */
	public DataSet getPreviousDataSet() {
		return previousDataSet;
	}

	/**
	 * Get the max number of datasets managed by this data manager
	 * @return max # datasets of recent history maintained by the data manager
	 */
	public synchronized int getMaxDataSets() {
		return maxDataSets;
	}

	/**
	 * Set the max number of dataSets to remember
	 * @param maxDataSets is the maximum datasets to hold in recent history in the data manager
	 */
	public synchronized void setMaxDataSets(int maxDataSets) {
		this.maxDataSets = maxDataSets;
		// make sure data sets list is no bigger than max
		for ( int i=recentDataSetList.size(); i>maxDataSets; i-- ) {
			removeOldestDataSet();
		}
	}

	/**
	 * Get a dataSet from the list by command id
	 * @param commandId
	 * @return dataSet returned for the given command id
	 */
	public DataSet getDataSetByCommandId(long commandId) {
		return dataSetsByCommandId.get(commandId);
	}

	/**
	 * Handle a new data message event. Data message events can be of several types.
	 * They can represent the start or a new command of a restart of an on going command.
	 * They can also represent an update to an existing point in a data set.
	 * Events can also be updates to fit data 
	 */
	@Override
	public void actionPerformed(DataMessageEvent de) {

		try {
			// check if existing data object is still valid or if we have a new data object
			if ( currentDataSet != null && ! de.isNewStart() && currentDataSet.getCommandId() == de.getCommandId() ) {
				// Point numbers above 0 are point data. Other events are fit data, else a finish,
				// else ignored.
				if ( de.getPointNum() > 0 ) {
					currentDataSet.addPointData(de);
				} else if ( de.hasFitData() ) {
					currentDataSet.addFitData(de);
				} else if ( de.hasFinished() ) {
					currentDataSet.setCompleted(true);
				}					
			}
			else {
				// The replaced set becomes previous, and the new one enters recent history,
				// possibly evicting the oldest.
				previousDataSet = currentDataSet;
				currentDataSet = new DataSet(de);
				this.addDataSet(currentDataSet);
			}
		} catch ( Exception e ) {
			// Errors are logged and not rethrown to the event source.
			logger.error("Error receiving data message",e);
		}
	}
	
}
