package com.rentatix.claptz.common.ui;

/**
 * Tests on the elements of a selection.
 */
public class SelectionTools {

	/**
	 * A test on a single element of a selection.
	 */
	public static interface ISelectionCheck {

		/**
		 * True if <code>element</code> passes the test.
		 */
		public boolean accept(Object element);
	}

	/**
	 * True if every element of <code>selection</code> passes <code>check</code> (also for an
	 * empty selection); false for a null selection.
	 */
	public static boolean check(ISelection selection, ISelectionCheck check) {
		// A null selection fails even a check that accepts everything, unlike an empty selection,
		// which passes.
		if (selection == null) {
			return false;
		}
		// Stops at the first element that fails. For an empty selection the check is never called.
		for (Object element : selection.getElements()) {
			if (!check.accept(element)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True if every element of <code>selection</code> is an instance of <code>clazz</code>
	 * (also for an empty selection); false for a null selection.
	 */
	public static boolean hasType(ISelection selection, final Class clazz) {
		return check(selection, new ISelectionCheck() {
			@Override
			public boolean accept(Object element) {
				// isInstance is false for null, so a selection holding a null element never has
				// the type.
				return clazz.isInstance(element);
			}
		});
	}

	private SelectionTools() {
		super();
	}
}
