/*
 * Holds one peak set parsed from UB matrix event XML: whether it is being added or removed, its
 * id, whether it is included in the calculation, its h, k and l values, and its A3, A4, lTilt and
 * uTilt values. The constructor sets every value and there are no setters; any value may be null
 * when the XML leaves it out.
 */
package ice.event.communication;

public class PeakSetData
{
	/**
	 * UNKNOWN is what the parser keeps when the type attribute is missing or is neither add nor
	 * remove.
	 */
	public enum DataType
	{
		ADD, REMOVE, UNKNOWN
	};

	protected DataType dataType;
	protected Integer id;
	protected Boolean included;
	protected Double h;
	protected Double k;
	protected Double l;
	protected Double A3;
	protected Double A4;
	protected Double lTilt;
	protected Double uTilt;

	public PeakSetData(DataType dataType, Integer id, Boolean included, Double h, Double k, Double l, Double a3,
			Double a4, Double lTilt, Double uTilt)
	{
		super();
		this.dataType = dataType;
		this.id = id;
		this.included = included;
		this.h = h;
		this.k = k;
		this.l = l;
		A3 = a3;
		A4 = a4;
		this.lTilt = lTilt;
		this.uTilt = uTilt;
	}

	public Double getA3()
	{
		return A3;
	}

	public Double getA4()
	{
		return A4;
	}

	public DataType getDataType()
	{
		return dataType;
	}

	public Double getH()
	{
		return h;
	}

	public Integer getID()
	{
		return id;
	}

	public Boolean isIncluded()
	{
		return included;
	}

	public Double getK()
	{
		return k;
	}

	public Double getL()
	{
		return l;
	}

	public Double getLTilt()
	{
		return lTilt;
	}

	public Double getUTilt()
	{
		return uTilt;
	}
}
