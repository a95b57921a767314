package de.obvara.tools.concurrent;

/**
 * A plain {@link IPromise}, completed by whoever holds it.
 * 
 * @param <R>
 *            the type of the result
 */
public class Promise<R> extends AbstractPromise<R> {

	/**
	 * A promise that is finished with <code>result</code> already.
	 */
	public static <R> Promise<R> newFinished(R result) {
		Promise<R> promise = new Promise<>();
		// Finished before any callback can be added, so every callback added later is called at
		// once.
		promise.finish(result);
		return promise;
	}

	public Promise() {
		super();
	}

	public Promise(String label) {
		super(label);
	}
}
