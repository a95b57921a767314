package com.rentatix.claptz.application.ui.swt;

import com.rentatix.claptz.common.ui.EmptySelection;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ListSelection;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Converts the selections of JFace viewers into application selections.
 */
public class SWTSelectionTools {

	/**
	 * The elements of a structured <code>selection</code> in order; any other or a null
	 * selection selects nothing.
	 */
	public static ISelection toSelection(org.eclipse.jface.viewers.ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			return new ListSelection(((IStructuredSelection) selection).toList());
		}
		return new EmptySelection();
	}

	private SWTSelectionTools() {
		super();
	}
}
