package com.rentatix.claptz.common.ui;

/**
 * An object (a viewer, an editor, ...) that has a current {@link ISelection}.
 */
public interface ISelectionSupport {

	/**
	 * The current selection, may be null or empty.
	 */
	public ISelection getSelection();

	/**
	 * Replaces the current selection.
	 */
	public void setSelection(ISelection selection);
}
