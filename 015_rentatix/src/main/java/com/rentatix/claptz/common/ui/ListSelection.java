package com.rentatix.claptz.common.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A selection of the objects in a list, in list order.
 */
public class ListSelection implements ISelection {

	private final List elements;

	/**
	 * A selection of the elements of <code>elements</code> (copied; null selects nothing).
	 */
	public ListSelection(List elements) {
		super();
		// Copied, so later changes to the caller's list do not reach this selection. The shared
		// empty list is never handed out, since getElements copies it.
		this.elements = elements == null ? Collections.EMPTY_LIST : new ArrayList(elements);
	}

	@Override
	public List getElements() {
		// A copy, so a caller changing the result never alters this selection.
		return new ArrayList(elements);
	}

	@Override
	public Object getFirstElement() {
		return elements.isEmpty() ? null : elements.get(0);
	}

	@Override
	public int getSize() {
		return elements.size();
	}

	@Override
	public boolean isEmpty() {
		return elements.isEmpty();
	}

	@Override
	public String toString() {
		return "selection " + elements; //$NON-NLS-1$
	}
}
