package de.obvara.batch.kernel;

import java.util.List;

/**
 * A place where a batch run puts the processed targets.
 */
public interface IBatchDestination {

	/**
	 * Hand over <code>target</code> to this destination.
	 */
	public void add(IBatchTarget target) throws BatchException;

	/**
	 * Compared ignoring case with the state names of targets to choose where each target goes.
	 */
	public String getName();

	/**
	 * The targets handed over so far.
	 */
	public List<IBatchTarget> getTargets();

	public boolean isEmpty();
}
