package de.obvara.batch.kernel;

import de.obvara.tools.presentation.IPresentationSupport;

/**
 * A step of a batch: it is begun once per run, visits each target and is ended after all targets.
 */
public interface IBatchAction extends IPresentationSupport {

	/**
	 * Prepare <code>run</code>; <code>false</code> cancels the run.
	 */
	public boolean begin(BatchRun run) throws BatchException;

	/**
	 * Called once after all targets, also after a stop, but not when a begin cancelled the run.
	 */
	public void end(BatchRun run) throws BatchException;

	/**
	 * The factory that created this action and serializes it.
	 */
	public IBatchActionFactory getFactory();

	/**
	 * Process <code>target</code>; <code>false</code> skips the actions after this one for the
	 * target.
	 */
	public boolean visit(BatchRun run, IBatchTarget target) throws BatchException;
}
