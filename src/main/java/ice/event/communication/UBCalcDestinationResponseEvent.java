/*
 * Carries four values: a3, a4, lTilt and uTilt. They are primitive doubles, so unlike the Double
 * fields of PeakSetData they can never be null. The constructor fixes all four.
 */
package ice.event.communication;

import ice.util.ICEListenerList.ICEEvent;

/**
 * This event provides the return data of the UB Matrix Calculate command.
 */
public class UBCalcDestinationResponseEvent extends ICEEvent 
{
	protected double a3;
	protected double a4;
	protected double lTilt;
	protected double uTilt;

	public UBCalcDestinationResponseEvent(Object source, double a3, double a4, double lTilt, double uTilt) 
	{
		
		super(source);
		this.a3=a3;
		this.a4=a4;
		this.lTilt=lTilt;
		this.uTilt=uTilt;
	}

	public double getA3() 
	{
		return a3;
	}

	public double getA4() 
	{
		return a4;
	}

	public double getLTilt() 
	{
		return lTilt;
	}

	public double getUTilt() 
	{
		return uTilt;
	}
	
	
	

	

}
