package com.rentatix.claptz.common.ui;

import java.util.List;

/**
 * The objects selected in a view of the application (for example the nodes of a tree or the
 * annotations of a page).
 */
public interface ISelection {

	/**
	 * The selected objects in order, as a new list that the caller may change.
	 */
	public List getElements();

	/**
	 * The first selected object, null if nothing is selected.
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
