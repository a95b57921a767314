package de.obvara.tools.ui.selection;

/**
 * The objects selected in a user interface.
 */
public interface ISelection {

	/**
	 * The selected objects, in order.
	 */
	public Object[] getElements();

	/**
	 * The first selected object, null if none.
	 */
	public Object getFirstElement();

	/**
	 * The number of selected objects.
	 */
	public int getSize();

	/**
	 * True if nothing is selected.
	 */
	public boolean isEmpty();
}
