/*
 * Wraps the given LinkedList as a BaseQueue, passing null to the base constructor.
 */
package app.smsauth;

import java.util.LinkedList;

public final class ListWrapper extends BaseQueue {
	public final LinkedList queue;

	public ListWrapper(LinkedList queue) {
		super(null);
		this.queue = queue;
	}
}
