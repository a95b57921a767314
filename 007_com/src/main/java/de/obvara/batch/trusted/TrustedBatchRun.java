package de.obvara.batch.trusted;

import de.obvara.batch.kernel.Batch;
import de.obvara.batch.kernel.BatchRun;
import de.obvara.tools.functor.IArgs;

/**
 * A run of a batch processed in the trusted environment, where targets are looked at in the trusted
 * viewer before they are processed.
 */
public class TrustedBatchRun extends BatchRun {

	/**
	 * Adds no behavior to BatchRun; only the type is different.
	 */
	public TrustedBatchRun(Batch batch, IArgs args) {
		super(batch, args);
	}
}
