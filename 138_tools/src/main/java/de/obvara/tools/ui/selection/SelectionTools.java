package de.obvara.tools.ui.selection;

/**
 * Helpers for selections.
 */
public class SelectionTools {

	/**
	 * True if all objects of <code>selection</code> are of type <code>clazz</code>.
	 */
	public static boolean hasType(ISelection selection, Class<?> clazz) {
		// An empty selection gives true; a null element is no instance, so it gives false.
		for (Object element : selection.getElements()) {
			if (!clazz.isInstance(element)) {
				return false;
			}
		}
		return true;
	}

	private SelectionTools() {
	}
}
