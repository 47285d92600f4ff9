/*
 * Tests MessageQueue's filters, which pick messages by the "(commandId=N)" tag at their end, and
 * the capacity of the queues the filters return.
 */
package ice.clientAPI;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MessageQueueTest {

	/**
	 * Capacity 4 and four messages, so the queue is full; "c" has no tag.
	 */
	private MessageQueue<String> queue() {
		MessageQueue<String> q = new MessageQueue<String>(4);
		q.addAll(Arrays.asList("a (commandId=5)", "b (commandId=-5)", "c", "d (commandId=6)"));
		return q;
	}

	@Test
	public void filtersByIdAndLeavesSourceUnchanged() {
		MessageQueue<String> q = queue();
		assertEquals(Arrays.asList("a (commandId=5)"),
				Arrays.asList(q.getMessagesForCommandId(5).toArray()));
		assertEquals(Arrays.asList("b (commandId=-5)"),
				Arrays.asList(q.getMessagesForCommandId(-5).toArray()));
		// The absolute-id filter for -5 matches both 5 and -5, in queue order.
		assertEquals(Arrays.asList("a (commandId=5)", "b (commandId=-5)"),
				Arrays.asList(q.getMessagesForAbsCommandId(-5).toArray()));
		assertEquals(0, q.getMessagesForAbsCommandId(9).size());
		// The filters leave the source as it was: still four messages, the same head.
		assertEquals(4, q.size());
		assertEquals("a (commandId=5)", q.peek());
	}

	@Test
	public void copyKeepsSpareCapacity() {
		MessageQueue<String> q = queue();
		// Size 2 plus remaining capacity 2 means the copy has the source's capacity of 4, not just
		// room for its matches.
		MessageQueue<String> errors = q.getMessagesForCommandId(5);
		// As QueuedCommand does: messages for -id are appended to those for id.
		errors.addAll(q.getMessagesForCommandId(-5));
		assertEquals(2, errors.size());
		assertEquals(2, errors.remainingCapacity());
	}
}
