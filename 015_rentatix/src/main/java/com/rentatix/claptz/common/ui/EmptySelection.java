package com.rentatix.claptz.common.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A selection of nothing.
 */
public class EmptySelection implements ISelection {

	public EmptySelection() {
		super();
	}

	@Override
	public List getElements() {
		// A new list on each call, as ISelection requires, so a caller changing it affects no
		// other caller.
		return new ArrayList();
	}

	@Override
	public Object getFirstElement() {
		return null;
	}

	@Override
	public int getSize() {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public String toString() {
		return "selection []"; //$NON-NLS-1$
	}
}
