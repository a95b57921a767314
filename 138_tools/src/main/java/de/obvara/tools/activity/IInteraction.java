package de.obvara.tools.activity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

/**
 * An interaction with the user (e.g. in a web page) started by an activity;
 * it completes with the answer of the user.
 * 
 * @param <I>
 *            the type of the input given to the interaction
 * @param <O>
 *            the type of the answer
 */
public interface IInteraction<I, O> {

	/**
	 * The future completed with the answer; whoever receives the answer
	 * completes it.
	 */
	public CompletableFuture<O> getCompletable();

	/**
	 * The stage of the answer, to chain the following steps.
	 */
	default public CompletionStage<O> getStage() {
		// The same future typed as a stage, for callers that only chain steps.
		return getCompletable();
	}
}
