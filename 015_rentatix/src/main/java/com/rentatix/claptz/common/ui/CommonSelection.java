package com.rentatix.claptz.common.ui;

import java.util.Arrays;
import java.util.Collection;

/**
 * Creates selections from the targets of user actions.
 */
public class CommonSelection {

	/**
	 * The selection for <code>target</code>: a selection is used as it is, a collection or an
	 * array selects its elements, null selects nothing and any other object selects itself.
	 */
	public static ISelection createFromTarget(Object target) {
		// A selection is tested before the other cases, so an ISelection that is also a Collection
		// is used as it is and not wrapped.
		if (target instanceof ISelection) {
			return (ISelection) target;
		}
		if (target == null) {
			return new EmptySelection();
		}
		if (target instanceof Collection) {
			return new ListSelection(new java.util.ArrayList((Collection) target));
		}
		if (target instanceof Object[]) {
			return new ListSelection(Arrays.asList((Object[]) target));
		}
		return new SingleObjectSelection(target);
	}

	private CommonSelection() {
		super();
	}
}
