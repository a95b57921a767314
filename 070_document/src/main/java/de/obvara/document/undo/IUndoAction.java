package de.obvara.document.undo;

/**
 * A change that can be undone and redone, kept on the stacks of an {@link UndoManager}.
 */
public interface IUndoAction {

	/**
	 * @return The label naming the change, or null.
	 */
	public String getLabel();

	/**
	 * Apply the change again after {@link #undo()}.
	 */
	public void redo();

	/**
	 * Revert the change.
	 */
	public void undo();

}
