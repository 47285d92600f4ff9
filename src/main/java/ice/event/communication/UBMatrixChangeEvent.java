/*
 * Describes a UB matrix change: an event type, the reference plane, whether the inputs changed
 * since the last calculation, and peak lists keyed by XML element name. UBMatrixChangeEventParser
 * fills the map under the keys "peak-list" and "CalculationIncludedPeakSets", and the two lookup
 * methods read those keys back.
 */
package ice.event.communication;

import ice.data.tas.bt7.UBMatrix;
import ice.util.ICEListenerList.ICEEvent;

import java.util.HashMap;

public class UBMatrixChangeEvent extends ICEEvent
{
	private static final long serialVersionUID = 1L;

	public enum EventType
	{
		MODIFY, LIST, UNKNOWN
	};

	protected HashMap<String, PeakListData> peakSetsLists = null;
	protected EventType eventType;
	protected UBMatrix.ReferencePlane referencePlane;
	/**
	 * Null when the inputChanged attribute was missing or was not exactly True or False.
	 */
	protected Boolean changedSinceLastCalc;

	public UBMatrixChangeEvent(Object source, EventType eventType, UBMatrix.ReferencePlane referencePlane,
			Boolean changedSinceLastCalc, HashMap<String, PeakListData> peakSetsLists)
	{
		super(source);
		this.eventType = eventType;
		this.referencePlane = referencePlane;
		this.changedSinceLastCalc = changedSinceLastCalc;
		this.peakSetsLists = peakSetsLists;
	}

	public Boolean isChangedSinceLastCalc()
	{
		return changedSinceLastCalc;
	}

	public EventType getEventType()
	{
		return eventType;
	}

	public UBMatrix.ReferencePlane getReferencePlane()
	{
		return referencePlane;
	}

	/**
	 * Returns null when the parsed XML had no peak-list element, and throws NullPointerException
	 * if the map given to the constructor was null.
	 */
	public PeakListData getPeakListData()
	{
		return peakSetsLists.get("peak-list");
	}

	/**
	 * Same lookup for the CalculationIncludedPeakSets element; also null when that element is
	 * absent.
	 */
	public PeakListData getPeakSetsUsedForCalculation()
	{
		PeakListData peakListData = null;

		peakListData = peakSetsLists.get("CalculationIncludedPeakSets");

		return peakListData;
	}
}
