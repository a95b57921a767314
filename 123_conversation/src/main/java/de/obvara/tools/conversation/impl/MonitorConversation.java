package de.obvara.tools.conversation.impl;

import java.util.concurrent.ExecutorService;

/**
 * A conversation that monitors another one, set up by
 * {@link #monitor(de.obvara.tools.function.Throwing.Specific.Supplier)} on its executor: until
 * that one is there it reports a {@link ProcessingStage}, then the monitored conversation's stages
 * and its outcome.
 *
 * @param <R>
 *            The result type of this conversation.
 */
public class MonitorConversation<R> extends Conversation<R> {

	/**
	 * @param name
	 *            Identifies the conversation in logs.
	 * @param executor
	 *            Runs the monitor operation; null runs it in the calling thread.
	 */
	public MonitorConversation(String name, ExecutorService executor) {
		super(name);
		// Set before any monitor call, so the supplier runs on this executor.
		setExecutor(executor);
		// Replaces the initial IdleStage; it is reported until monitor makes this conversation
		// follow another one.
		setReplyStage(new ProcessingStage());
	}

}
