package de.obvara.batch.kernel;

import java.util.List;

/**
 * A node in the tree of a {@link BatchRun}: a target (file, folder, document) with its children.
 */
public interface IBatchNode {

	/**
	 * The child nodes (created on first access).
	 */
	public List<IBatchTarget> getChildren();

	/**
	 * The run whose tree holds this node.
	 */
	public BatchRun getRun();

	/**
	 * No meaning of "empty" is fixed by this interface.
	 */
	public boolean isEmpty();

	/**
	 * <code>true</code> if this node is an {@link IBatchTarget}.
	 */
	public boolean isTarget();
}
