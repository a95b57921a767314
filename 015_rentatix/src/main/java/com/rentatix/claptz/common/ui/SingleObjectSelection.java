package com.rentatix.claptz.common.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A selection of exactly one object; a null object selects nothing.
 */
public class SingleObjectSelection implements ISelection {

	private final Object object;

	public SingleObjectSelection(Object object) {
		super();
		this.object = object;
	}

	@Override
	public List getElements() {
		List result = new ArrayList();
		// A null object gives an empty list, so the list agrees with getSize and isEmpty.
		if (object != null) {
			result.add(object);
		}
		return result;
	}

	@Override
	public Object getFirstElement() {
		return object;
	}

	@Override
	public int getSize() {
		return object == null ? 0 : 1;
	}

	@Override
	public boolean isEmpty() {
		return object == null;
	}

	@Override
	public String toString() {
		// A null object prints as "selection [null]", unlike the "selection []" of EmptySelection.
		return "selection [" + object + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
