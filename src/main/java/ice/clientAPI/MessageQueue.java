package ice.clientAPI;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * FIFO of server messages (or events) that can be filtered by the "(commandId=N)" tag of each
 * element's toString().
 */
@SuppressWarnings("serial")
public class MessageQueue<E> extends LinkedBlockingQueue<E> {

	private final int capacity;

	public MessageQueue() {
		this(Integer.MAX_VALUE);
	}

	public MessageQueue(int capacity) {
		super(capacity);
		this.capacity = capacity;
	}

	/**
	 * Returns a new queue, with this queue's capacity, of the elements tagged with exactly this id.
	 * This queue is left unchanged.
	 */
	public MessageQueue<E> getMessagesForCommandId(long commandId) {
		return filter(commandId, false);
	}

	/**
	 * As getMessagesForCommandId, but the sign is ignored: 12 also matches elements tagged -12.
	 */
	public MessageQueue<E> getMessagesForAbsCommandId(long commandId) {
		return filter(commandId, true);
	}

	/**
	 * Returns every element's toString(), in queue order, one per line.
	 */
	public String getContentsAsString() {
		Object[] elements = toArray();
		StringBuilder contents = new StringBuilder();
		for (int i = 0; i < elements.length; i++) {
			if (i > 0)
				contents.append('\n');
			contents.append(elements[i]);
		}
		return contents.toString();
	}

	@SuppressWarnings("unchecked")
	private MessageQueue<E> filter(long commandId, boolean ignoreSign) {
		// The copy gets the full capacity, so callers can still addAll more messages to it.
		MessageQueue<E> result = new MessageQueue<E>(capacity);
		// toArray takes a snapshot; listener threads keep adding while commands filter.
		for (Object element : toArray()) {
			long id = Message.parseForCommandId(String.valueOf(element));
			if (ignoreSign ? Math.abs(id) == Math.abs(commandId) : id == commandId) {
				result.add((E) element);
			}
		}
		return result;
	}
}
