package de.obvara.tools.conversation.impl;

import de.obvara.tools.conversation.IReplyStage;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Common base of the reply stages of a conversation: a unique id, the scheme and the callbacks that
 * receive an acknowledgement.
 */
public abstract class ReplyStage implements IReplyStage {

	/**
	 * Copy-on-write, so acknowledge can iterate while other threads add callbacks; a callback
	 * added during a run is not called by that run.
	 */
	private final List<Consumer<Object>> callbacks = new CopyOnWriteArrayList<>();

	/**
	 * A random id per stage; Conversation.acknowledge compares the given address with it.
	 */
	private final String id = UUID.randomUUID().toString();

	private final String scheme;

	protected ReplyStage(String scheme) {
		super();
		this.scheme = scheme;
	}

	/**
	 * Hands <em>pdu</em> to every callback registered by {@link #onAck(Consumer)}, in the order of
	 * registration; an exception thrown by a callback reaches the caller.
	 */
	@Override
	public void acknowledge(Object pdu) {
		for (Consumer<Object> callback : callbacks) {
			// The first callback that throws stops the loop; later callbacks do not get the pdu.
			callback.accept(pdu);
		}
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getScheme() {
		return scheme;
	}

	/**
	 * Not final by default: the conversation goes on after this stage.
	 */
	@Override
	public boolean isFinal() {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onAck(Consumer<?> callback) {
		// The cast is unchecked; a callback for a narrower type fails with ClassCastException when
		// a pdu of another type arrives.
		callbacks.add((Consumer<Object>) callback);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + "]";
	}
}
