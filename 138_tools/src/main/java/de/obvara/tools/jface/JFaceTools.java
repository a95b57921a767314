package de.obvara.tools.jface;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Helpers for JFace viewers.
 */
public class JFaceTools {

	/**
	 * Selects <code>item</code> in <code>viewer</code> and shows it; null clears the selection.
	 */
	public static void setSelection(StructuredViewer viewer, Object item) {
		// True also reveals the item, scrolling it into view.
		if (item == null) {
			viewer.setSelection(StructuredSelection.EMPTY, true);
		} else {
			viewer.setSelection(new StructuredSelection(item), true);
		}
	}

	/**
	 * Selects the (non-null) <code>items</code> in <code>viewer</code> and shows them.
	 */
	public static void setSelection(StructuredViewer viewer, Object[] items) {
		java.util.List<Object> selected = new java.util.ArrayList<>();
		if (items != null) {
			for (Object item : items) {
				// Null entries are dropped. Null or all-null items clear the selection.
				if (item != null) {
					selected.add(item);
				}
			}
		}
		viewer.setSelection(new StructuredSelection(selected), true);
	}

	private JFaceTools() {
	}
}
