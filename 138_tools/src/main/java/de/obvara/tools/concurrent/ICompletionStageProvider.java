package de.obvara.tools.concurrent;

import java.util.concurrent.CompletionStage;

/**
 * An object that starts its work on request and provides the outcome as a
 * {@link CompletionStage}.
 * 
 * @param <R>
 *            the type of the result
 */
public interface ICompletionStageProvider<R> {

	/**
	 * Start the work (if not started yet) and provide its outcome.
	 * 
	 * @return the outcome
	 */
	public CompletionStage<R> wantResult();
}
