package ice.communication.messageHandlers.serverExceptions;

import ice.clientAPI.IceServerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * TODO: This class needs to be thread safe or be refactored to allow this safety level
 *
 */
public class IceServerExceptionQueue implements Queue<IceServerException>
{
	private static List<ServerExceptionListener>				listeners					= new Vector<ServerExceptionListener>();
	private static Map<String, List<ServerExceptionListener>>	listenersByDeviceName		= new Hashtable<String, List<ServerExceptionListener>>();
	private static Map<String, List<ServerExceptionListener>>	listenersByExceptionName	= new Hashtable<String, List<ServerExceptionListener>>();
	private static Map<Long, List<ServerExceptionListener>>		listenersByCommandId		= new Hashtable<Long, List<ServerExceptionListener>>();
	private static Map<Long, List<ServerExceptionListener>>		listenersByAbsCommandId		= new Hashtable<Long, List<ServerExceptionListener>>();
	// the network logger
	protected static Logger										logger						= Logger.getLogger("NetworkLogger."
																									+ "CommMgrLogger.IceServerExceptionQueueLogger");
	private static final int									maxStaticExceptionsToStore	= 200;
	/**
	 * Single shared queue holding at most 200 exceptions. Every static receive and lookup method
	 * reads or writes this instance.
	 */
	protected static final IceServerExceptionQueue				exceptionQueue				= new IceServerExceptionQueue(maxStaticExceptionsToStore);
	private List<IceServerException>							exceptionList;
	private Map<Long, List<IceServerException>>					exceptionsByCommandId;
	private Map<String, List<IceServerException>>				exceptionsByExceptionName;
	private Map<String, List<IceServerException>>				exceptionsByDeviceName;
	private int													maxSize;

	public static void receiveExceptionMessage(String message)
	{

		try {
			IceServerException newExc = IceServerException.parseXml(message);
			if (exceptionQueue.add(newExc) == false) {
				if (message == null)
					message = "<NULL String>";
				logger.error("Error adding message \"" + message + "\" to exception queue.");
			}
			// Listeners are notified even when add returned false (a null or duplicate exception),
			// so they can get exceptions that are not stored. If parsing throws, nothing is stored
			// and no one is notified.
			notifyExceptionListeners(newExc);
		} catch (Exception e) {
			if (message == null)
				message = "<NULL String>";
			logger.error("Error adding message \"" + message + "\" to exception queue.", e);
		}
	}

	private static void notifyExceptionListeners(IceServerException exc)
	{
		if (exc == null)
			return;
		// Each listener call has its own try block, so a throwing listener is logged and the rest
		// are still called. The order is: general listeners, then by exception name, by command
		// id, by absolute command id (the sign ignored), by device name, and by device alias.
		for (ServerExceptionListener sel : listeners) {
			try {
				sel.receiveServerException(exc);
			} catch (Exception e) {
				logger.error("Error notifying exception listeners listening for all exceptions", e);
			}
		}
		if (listenersByExceptionName.containsKey(exc.getName())) {
			for (ServerExceptionListener sel : listenersByExceptionName.get(exc.getName())) {
				try {
					sel.receiveServerException(exc);
				} catch (Exception e) {
					logger.error("Error notifying exception listeners by name.", e);
				}
			}
		}
		if (listenersByCommandId.containsKey(exc.getCommandId())) {
			for (ServerExceptionListener sel : listenersByCommandId.get(exc.getCommandId())) {
				try {
					sel.receiveServerException(exc);
				} catch (Exception e) {
					logger.error("Error notifying exception listeners by command Id.", e);
				}
			}
		}
		for (Map.Entry<Long, List<ServerExceptionListener>> entry : listenersByAbsCommandId.entrySet()) {
			if (Math.abs(entry.getKey()) == Math.abs(exc.getCommandId())) {
				for (ServerExceptionListener sel : entry.getValue()) {
					try {
						sel.receiveServerException(exc);
					} catch (Exception e) {
						logger.error("Error notifying exception listeners by absolute command Id.", e);
					}
				}
			}
		}
		if (exc.getDeviceName() != null) {
			if (exc.getDeviceName() != "") {
				if (exc.getDeviceName() != null) {
					// Keys are upper-cased both here and at registration, so device names match
					// regardless of case.
					if (listenersByDeviceName.containsKey(exc.getDeviceName().toUpperCase())) {
						for (ServerExceptionListener sel : listenersByDeviceName.get(exc.getDeviceName().toUpperCase())) {
							try {
								sel.receiveServerException(exc);
							} catch (Exception e) {
								logger.error("Error notifying exception listeners by device name.", e);
							}
						}
					}
				}
			}
		}
		if (exc.getDeviceAlias() != null) {
			if (exc.getDeviceAlias() != "") {
				if (exc.getDeviceAlias() != null) {
					// Aliases are looked up in the device-name map, so a listener registered under
					// a name that equals an alias is notified too.
					if (listenersByDeviceName.containsKey(exc.getDeviceAlias().toUpperCase())) {
						for (ServerExceptionListener sel : listenersByDeviceName.get(exc.getDeviceAlias().toUpperCase())) {
							try {
								sel.receiveServerException(exc);
							} catch (Exception e) {
								logger.error("Error notifying exception listeners by device name for an alias.", e);
							}
						}
					}
				}
			}
		}
	}

	public static void addListenerByCommandId(ServerExceptionListener sl, long commandId)
	{
		// Keyed lists do not check for duplicates. A listener added twice under the same key is
		// notified twice, unlike general listeners (see addListenerGeneral).
		if (listenersByCommandId.containsKey(commandId)) {
			listenersByCommandId.get(commandId).add(sl);
		} else {
			List<ServerExceptionListener> newSelList = new Vector<ServerExceptionListener>();
			newSelList.add(sl);
			listenersByCommandId.put(commandId, newSelList);
		}
	}

	public static void addListenerGeneral(ServerExceptionListener sl)
	{
		if (!listeners.contains(sl)) listeners.add(sl);
	}

	public static void addListenerByAbsCommandId(ServerExceptionListener sl, long commandId)
	{
		if (listenersByAbsCommandId.containsKey(commandId)) {
			listenersByAbsCommandId.get(commandId).add(sl);
		} else {
			List<ServerExceptionListener> newSelList = new Vector<ServerExceptionListener>();
			newSelList.add(sl);
			listenersByAbsCommandId.put(commandId, newSelList);
		}
	}

	public static void addListenerByExceptionName(ServerExceptionListener sl, String exceptionName)
	{
		if (listenersByExceptionName.containsKey(exceptionName)) {
			listenersByExceptionName.get(exceptionName).add(sl);
		} else {
			List<ServerExceptionListener> newSelList = new Vector<ServerExceptionListener>();
			newSelList.add(sl);
			listenersByExceptionName.put(exceptionName, newSelList);
		}
	}

	public static void addListenerByDeviceName(ServerExceptionListener sl, String deviceName)
	{
		try {
			// A null deviceName throws here. The exception is caught and logged, and nothing is
			// registered.
			deviceName = deviceName.toUpperCase();
			if (listenersByDeviceName.containsKey(deviceName)) {
				listenersByDeviceName.get(deviceName).add(sl);
			} else {
				List<ServerExceptionListener> newSelList = new Vector<ServerExceptionListener>();
				newSelList.add(sl);
				listenersByDeviceName.put(deviceName, newSelList);
			}
		} catch (RuntimeException e) {
			logger.error("IceServerException.addListenerByDeviceName null device name passed " + e);
		}

	}

	/**
	 * Removes the ServerExceptionListerner from all categories that may to
	 * which it was added. <br>
	 * Note that this method is somewhat an inefficient way to remove a
	 * ServerExceptionListener, since it must iterate over all listener groups
	 * and because of this is only recommended in situations where it is
	 * uncertain what group of listeners the listener was added to.
	 * 
	 * @param sl
	 *            listener to remove
	 * @return whether or not the listener was removed from at least one place
	 */
	public static boolean removeListenerFromAll(ServerExceptionListener sl)
	{
		boolean itemRemoved = false;
		// Uses |= rather than || so every group is scanned even after a match. List.remove drops
		// only one occurrence, so a listener added twice under one key stays registered once.
		itemRemoved |= listeners.remove(sl);
		for (List<ServerExceptionListener> listenerList : listenersByAbsCommandId.values()) {
			itemRemoved |= listenerList.remove(sl);
		}
		for (List<ServerExceptionListener> listenerList : listenersByCommandId.values()) {
			itemRemoved |= listenerList.remove(sl);
		}
		for (List<ServerExceptionListener> listenerList : listenersByExceptionName.values()) {
			itemRemoved |= listenerList.remove(sl);
		}
		for (List<ServerExceptionListener> listenerList : listenersByDeviceName.values()) {
			itemRemoved |= listenerList.remove(sl);
		}
		return itemRemoved;
	}

	/**
	 * Removes the Listener from listeners that are notified of all exceptions
	 * (general listeners).
	 * 
	 * @param sl
	 *            listener to remove
	 * @return true if the specified listener was found and removed, false
	 *         otherwise.
	 */
	public static boolean removeListenerGeneral(ServerExceptionListener sl)
	{
		return listeners.remove(sl);
	}

	public static boolean removeListenerByCommandId(ServerExceptionListener sl, long commandId)
	{
		// Removes one occurrence only. An emptied list is left in the map.
		if (listenersByCommandId.get(commandId) != null) return listenersByCommandId.get(commandId).remove(sl);
		return false;
	}

	public static boolean removeListenerByAbsCommandId(ServerExceptionListener sl, long commandId)
	{
		if (listenersByAbsCommandId.get(commandId) != null) return listenersByAbsCommandId.get(commandId).remove(sl);
		return false;
	}

	protected static void removeAllListenersForCommandId(long commandId)
	{
		// Drops every listener for the id at once, unlike the single removal above.
		listenersByCommandId.remove(commandId);
	}

	public static boolean removeListenerByExceptionName(ServerExceptionListener sl, String exceptionName)
	{
		if (exceptionName != null && listenersByExceptionName.get(exceptionName) != null) return listenersByExceptionName.get(exceptionName).remove(
				sl);
		return false;
	}

	public static boolean removeListenerByDeviceName(ServerExceptionListener sl, String deviceName)
	{
		// Upper-cased to match the key used by addListenerByDeviceName.
		if (deviceName != null && listenersByDeviceName.get(deviceName.toUpperCase()) != null) {
			boolean returnValue = false;
			List<ServerExceptionListener> selList = listenersByDeviceName.get(deviceName.toUpperCase());
			if (selList != null) returnValue = selList.remove(sl);
			return returnValue;
		}
		return false;
	}

	public static List<IceServerException> getReceivedExceptionsByCommandId(long commandId)
	{
		// Returns a copy, or null when nothing was stored for the id.
		return exceptionQueue.getElementsByCommandId(commandId);
	}

	/**
	 * @param deviceName
	 * @return a list of any IceServerExceptions received by previous calls to
	 *         the device identified. These exceptions may have occurred before
	 *         or after this method was called (since the exception queue is
	 *         static for this platform. <br>
	 *         Users of this machine should call this method with caution,
	 *         making sure they would feel
	 *         comfortable receiving an exception that occurred prior to
	 *         executing their first method on the device (assuming they omitted
	 *         a listener or polling method to leave the issue unhandled). <br>
	 *         If no exceptions of this type have been received, null is
	 *         returned, rather than an empty list.
	 */
	public static List<IceServerException> getReceivedExceptionsByDeviceName(String deviceName)
	{
		return exceptionQueue.getElementsByDeviceName(deviceName);
	}

	/**
	 * @param exceptionName
	 * @return a list of any IceServerExceptions received by previous calls to
	 *         execute a constraint on the device identified. These exceptions
	 *         may have occurred before or after this method was called (since
	 *         the exception queue is static on this platform. <br>
	 *         Users of this machine should call this method with caution,
	 *         making sure they would feel
	 *         comfortable receiving an exception that occurred prior to
	 *         executing their first method on the device (assuming they omitted
	 *         a listener or polling method to leave the issue unhandled). <br>
	 *         If no exceptions of this type have been received, null is
	 *         returned, rather than an empty list.
	 */
	public static List<IceServerException> getReceivedExceptionsByExceptionName(String exceptionName)
	{
		return exceptionQueue.getElementsByExceptionName(exceptionName);
	}

	public IceServerExceptionQueue(int maxSize)
	{
		this.maxSize = maxSize;
		// maxSize is used only as the initial capacity here. The limit itself is enforced in add.
		exceptionList = new Vector<IceServerException>(this.maxSize);
		exceptionsByCommandId = new Hashtable<Long, List<IceServerException>>();
		exceptionsByExceptionName = new Hashtable<String, List<IceServerException>>();
		exceptionsByDeviceName = new Hashtable<String, List<IceServerException>>();

	}

	/**
	 * @return
	 * @see java.util.Queue#element()
	 */
	public IceServerException element()
	{
		// Turns the index error into NoSuchElementException, as Queue.element requires when empty.
		try {
			return exceptionList.get(0);

		} catch (IndexOutOfBoundsException e) {
			throw new NoSuchElementException();
		}
	}

	/**
	 * @return true if the IceServerException was successfully added to the queue.
	 * @see java.util.Queue#offer(java.lang.Object)
	 */
	public boolean offer(IceServerException o)
	{
		try {
			if (add(o) == false) return false;
			return true;
		} catch (Exception e) {
			logger.error("Error adding exception to exceptionQueue.", e);
		}
		return false;
	}

	/**
	 * @return the first removable element in a deque, or null if none exist.
	 * @see java.util.Queue#peek()
	 */
	public IceServerException peek()
	{
		// On an empty queue, element throws, an error is logged, and null is returned.
		try {
			return element();
		} catch (Exception e) {
			logger.error("Exception encountered in peek method.  null returned.", e);
		}
		return null;
	}

	/**
	 * Retrieves and removes the head of this queue, or returns <tt>null</tt> if
	 * this queue is empty.
	 * 
	 * @return the head of this queue, or <tt>null</tt> if this queue is empty
	 */
	public IceServerException poll()
	{
		// Removal goes through remove(Object) so the index maps stay in step with exceptionList.
		if (size() > 0) {
			IceServerException head = exceptionList.get(0);
			remove(head);
			return head;
		}
		return null;
	}

	/**
	 * Retrieves and removes the head of this queue. This method differs from
	 * the <tt>poll</tt> method only in that it throws an exception if this
	 * queue is empty.
	 * 
	 * @return the head of this queue
	 * @exception NoSuchElementException
	 *                if this queue is empty
	 */
	public IceServerException remove()
	{
		if (size() > 0) {
			IceServerException head = exceptionList.get(0);
			remove(head);
			return head;
		}
		throw new NoSuchElementException();
	}

	/**
	 * Adds the exception unless it is null or already queued; the oldest
	 * exception is dropped when the queue is full.
	 * 
	 * @return true if the exception was added
	 * @see java.util.Queue#add(java.lang.Object)
	 */
	public boolean add(IceServerException o)
	{
		// contains uses equals, so an exception equal to one already queued is rejected.
		if (o != null && exceptionList.contains(o) == false) {
			// remove the oldest exception
			while (size() > 0 && size() >= maxSize) {
				// Evicts the oldest entries through poll, keeping the index maps consistent.
				// Eviction repeats until size is below maxSize.
				poll();
			}
			exceptionList.add(o);
			// add exception to the commandId map
			if (exceptionsByCommandId.containsKey(o.getCommandId())) {
				exceptionsByCommandId.get(o.getCommandId()).add(o);
			} else {
				List<IceServerException> newList = new Vector<IceServerException>();
				newList.add(o);
				exceptionsByCommandId.put(o.getCommandId(), newList);
			}
			// add exception to the exceptionName map
			if (exceptionsByExceptionName.containsKey(o.getName())) {
				exceptionsByExceptionName.get(o.getName()).add(o);
			} else {
				List<IceServerException> newList = new Vector<IceServerException>();
				newList.add(o);
				exceptionsByExceptionName.put(o.getName(), newList);
			}
			// add exception to the deviceName map
			if (o.getDeviceName() != null) {
				if (exceptionsByDeviceName.containsKey(o.getDeviceName())) {
					exceptionsByDeviceName.get(o.getDeviceName()).add(o);
				} else {
					List<IceServerException> newList = new Vector<IceServerException>();
					newList.add(o);
					exceptionsByDeviceName.put(o.getDeviceName(), newList);
				}
			}
			return true;

		}

		return false;
	}

	/**
	 * @return whether or not the queue changed as a result of the call.
	 */
	public boolean addAll(Collection<? extends IceServerException> c)
	{
		boolean exceptionListChanged = false;
		for (IceServerException exc : c) {
			// Uses offer, so a failing element is logged instead of thrown, and the remaining
			// elements are still tried.
			exceptionListChanged |= offer(exc);
		}
		return exceptionListChanged;
	}

	/**
	 * @see java.util.Deque#clear()
	 */
	public void clear()
	{
		// New collections replace the old ones, so iterators or lists obtained earlier keep the
		// old contents.
		exceptionList = new Vector<IceServerException>(size());
		exceptionsByCommandId = new Hashtable<Long, List<IceServerException>>();
		exceptionsByExceptionName = new Hashtable<String, List<IceServerException>>();
		exceptionsByDeviceName = new Hashtable<String, List<IceServerException>>();

	}

	/**
	 * @see java.util.Deque#contains(java.lang.Object)
	 */
	public boolean contains(Object o)
	{
		return exceptionList.contains(o);
	}

	/**
	 * @see java.util.Deque#containsAll(java.util.Collection)
	 */
	public boolean containsAll(Collection<?> c)
	{
		return exceptionList.containsAll(c);
	}

	/**
	 * @return
	 * @see java.util.Deque#isEmpty()
	 */
	public boolean isEmpty()
	{
		return exceptionList.isEmpty();
	}

	/**
	 * @return
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<IceServerException> iterator()
	{
		// Iterates over a copy; removing through this iterator goes through remove(Object), so
		// the index maps stay in step with exceptionList.
		final Iterator<IceServerException> it = new Vector<IceServerException>(exceptionList).iterator();
		return new Iterator<IceServerException>() {
			private IceServerException current;

			public boolean hasNext()
			{
				return it.hasNext();
			}

			public IceServerException next()
			{
				current = it.next();
				return current;
			}

			public void remove()
			{
				it.remove();
				IceServerExceptionQueue.this.remove(current);
			}
		};
	}

	/**
	 * Removes a single instance of the specified element from this collection,
	 * if it is present (optional operation). More formally, removes an element
	 * e such that (o==null ? e==null : o.equals(e))}, if the collection
	 * contains one or more such elements. Returns true if the collection
	 * contained the specified element (or equivalently, if the collection
	 * changed as a result of the call).
	 * 
	 * @param o
	 *            object to be removed from this collection, if present
	 * @return true if the collection contained the specified element
	 * @throws ClassCastException
	 *             if the type of the specified element is incompatible with
	 *             this collection (optional)
	 * @throws NullPointerException
	 *             if the specified element is null and this collection does not
	 *             permit null elements (optional)
	 * @throws UnsupportedOperationException
	 *             if the remove operation is not supported by this collection
	 */
	public boolean remove(Object o)
	{

		// Expects o to be an IceServerException. Any other type throws ClassCastException. The
		// two lookups below run only for an exception that was in the queue, so entries exist
		// for its command id and name.
		IceServerException removeTarget = (IceServerException) o;
		boolean objectRemoved = exceptionList.remove(removeTarget);
		if (!objectRemoved) return false;
		exceptionsByCommandId.get(removeTarget.getCommandId()).remove(removeTarget);
		exceptionsByExceptionName.get(removeTarget.getName()).remove(removeTarget);
		// the device map may hold no entry for this exception
		if (removeTarget.getDeviceName() != null && exceptionsByDeviceName.get(removeTarget.getDeviceName()) != null) {
			exceptionsByDeviceName.get(removeTarget.getDeviceName()).remove(removeTarget);
		}
		// Only empty command id lists are dropped. An empty name list stays in its map, so
		// getElementsByExceptionName can return an empty list instead of null.
		if (exceptionsByCommandId.get(removeTarget.getCommandId()).isEmpty()) {
			exceptionsByCommandId.remove(removeTarget.getCommandId());
		}
		return objectRemoved;
	}

	/**
	 * Removes all items in the specified collection from this queue.
	 * 
	 * @return true if the queue changed as a result of the call
	 * @see Collection#removeAll(Collection)
	 * @see #remove(Object)
	 */
	public boolean removeAll(Collection<?> c)
	{
		boolean objectRemoved = false;

		for (Object element : c) {
			// Each element goes through remove(Object), so every element must be an
			// IceServerException.
			objectRemoved |= remove(element);
		}
		return objectRemoved;
	}

	/**
	 * @param c
	 * @return
	 * @see java.util.Deque#retainAll(java.util.Collection)
	 */
	public boolean retainAll(Collection<?> c)
	{
		// Targets are collected first and removed afterwards, because removing while iterating
		// exceptionList would break the iteration.
		List<IceServerException> removeList = new ArrayList<IceServerException>();
		for (IceServerException exc : exceptionList) {
			if (!c.contains(exc)) removeList.add(exc);
		}
		return removeAll(removeList);
	}

	/**
	 * @return
	 * @see java.util.Deque#size()
	 */
	public int size()
	{
		return exceptionList.size();
	}

	/**
	 * @return
	 * @see java.util.Deque#toArray()
	 */
	public Object[] toArray()
	{
		return exceptionList.toArray();
	}

	/**
	 * @param a
	 * @return
	 * @see java.util.Deque#toArray(T[])
	 */
	public <T> T[] toArray(T[] a)
	{
		return exceptionList.toArray(a);
	}

	/**
	 * @return the maxSize
	 */
	public int getMaxSize()
	{
		return maxSize;
	}

	/**
	 * @param maxSize
	 *            the maxSize to set
	 */
	public void setMaxSize(int maxSize)
	{
		// Existing entries are not trimmed here. The value is checked again on the next add.
		this.maxSize = maxSize;
	}

	public List<IceServerException> getElementsByCommandId(long commandId)
	{
		// The cast holds because add stores only Vector lists. A copy is returned so callers
		// cannot change the index.
		Vector<IceServerException> excList = (Vector<IceServerException>) exceptionsByCommandId.get(commandId);
		if (excList == null) return null;
		return new Vector<IceServerException>(excList);
	}

	public List<IceServerException> getElementsByDeviceName(String deviceName)
	{
		Vector<IceServerException> excList = (Vector<IceServerException>) exceptionsByDeviceName.get(deviceName);
		if (excList == null) return null;
		return new Vector<IceServerException>(excList);
	}

	public List<IceServerException> getElementsByExceptionName(String exceptionName)
	{
		Vector<IceServerException> excList = (Vector<IceServerException>) exceptionsByExceptionName.get(exceptionName);
		if (excList == null) return null;
		return new Vector<IceServerException>(excList);
	}

}
