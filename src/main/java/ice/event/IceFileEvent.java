/*
 * ICE event that tells whether children of an IceFile parent were ADDED or REMOVED, pairing the
 * parent with an int array of indices and, from the second constructor, the removed IceFile
 * objects.
 */
package ice.event;

import ice.data.IceFile;
import ice.util.ICEListenerList.ICEEvent;

public class IceFileEvent
	extends ICEEvent
{
	private IceFile parent;
	private int[] indices;
	private IceFile[] removedChildren;
	private Type type;

	public enum Type { ADDED, REMOVED }

	public IceFileEvent(Type type, Object src, IceFile   parent,
							  int[]      indices)
	{
		super(src);
		this.parent          = parent;
		this.indices         = indices;
		// Defaults to an empty array rather than null, so callers can loop over removed children
		// without a null check.
		this.removedChildren = new IceFile[0];
		this.type = type;
	}

	public IceFileEvent(Type type, Object src, IceFile   parent,
							  int[]      indices,
							  IceFile[]  removedChildren)
	{
		super(src);
		this.parent          = parent;
		this.indices         = indices;
		this.removedChildren = removedChildren;
		this.type = type;
	}

	public IceFile getParent()
	{
		return(parent);
	}

	public int[] getIndices()
	{
		return(indices);
	}

	public IceFile[] getRemovedChildren()
	{
		return(removedChildren);
	}

	public Type getType() {
		return(type);
	}
}
