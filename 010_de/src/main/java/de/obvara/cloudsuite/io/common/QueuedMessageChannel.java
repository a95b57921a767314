package de.obvara.cloudsuite.io.common;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.Level;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A queue of messages for a bridglet.
 */
public class QueuedMessageChannel implements IMessageChannel {

	/**
	 * Capacity; a post to a full queue evicts the oldest message.
	 */
	private static final int MAX_EVENTS = 1000;

	public static final String ARG_MESSAGETIMEOUT = "messageTimeout";

	public static final int DEFAULT_MESSAGETIMEOUT = 60;

	private String logLabel;

	/**
	 * Highest size seen so far, used only for debug logging.
	 */
	private int maxQueueSize;

	private int messageTimeout = DEFAULT_MESSAGETIMEOUT;

	private BlockingQueue<AbstractMessage> queue = new LinkedBlockingQueue<AbstractMessage>(
			MAX_EVENTS);

	public QueuedMessageChannel() {
		super();
		this.maxQueueSize = 1;
	}

	public String getLogLabel() {
		return logLabel;
	}

	public int getMessageTimeout() {
		return messageTimeout;
	}

	/**
	 * Get the next message that has to be processed in the bridglet thread
	 * context.
	 * <p>
	 * Waits up to the message timeout; if no message arrives, a
	 * {@link MessageProceed} is returned.
	 * 
	 * @return The message to be processed.
	 */
	@Override
	public AbstractMessage poll() {
		AbstractMessage result = null;
		try {
			// The timeout is in seconds; an interrupt is treated like a timeout.
			result = queue.poll(getMessageTimeout(), TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// ignore
		}
		if (result != null) {
			// Finishing tells anyone waiting on the posted message that it was delivered.
			result.finish(null);
			return result;
		} else {
			return new MessageProceed();
		}
	}

	@Override
	public AbstractMessage postClose() {
		return queueOffer(new MessageClose());
	}

	/**
	 * Post a new event to the queue.
	 * 
	 * @param eventType
	 *            The name of the event to be posted.
	 * @param eventArgs
	 *            The arguments of the event to be posted.
	 * 
	 * @return The event queued, or <code>null</code> if it was dropped.
	 */
	@Override
	public AbstractMessage postEvent(String eventType, IArgs eventArgs) {
		MessageEvent event = new MessageEvent(eventType, eventArgs);
		// An "update" is dropped only when the queue head is an update; one further back does not
		// stop a new one.
		if (event.getName().equals("update")) {
			// we should not accumulate updates
			AbstractMessage lastEvent = queue.peek();
			if ((lastEvent instanceof MessageEvent)
					&& (((MessageEvent) lastEvent).getName().equals("update"))) {
				return null;
			}
		}
		return queueOffer(event);
	}

	protected AbstractMessage queueOffer(AbstractMessage event) {
		// Loops because another thread may refill the freed slot before the retry.
		while (!queue.offer(event)) {
			// discard oldest event
			queue.poll();
			PACKAGE.Log.log(Level.WARN, "{} bridglet queue discarded event",
					getLogLabel());
		}
		int currentQueueSize = queue.size();
		// maxQueueSize is not synchronized, so concurrent posters may log an out-of-order maximum.
		if (currentQueueSize > maxQueueSize) {
			maxQueueSize = currentQueueSize;
			PACKAGE.Log.log(Level.DEBUG, "{} bridglet new max queue size {}",
					getLogLabel(), maxQueueSize);
		}
		return event;
	}

	public void setLogLabel(String logLabel) {
		this.logLabel = logLabel;
	}

	public void setMessageTimeout(int messageTimeout) {
		this.messageTimeout = messageTimeout;
	}
}
