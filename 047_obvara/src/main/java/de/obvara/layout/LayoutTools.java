package de.obvara.layout;

import java.util.ArrayList;
import java.util.List;

// Helper object for layout related stuff - provides stuff not directly
// related to a layoutcontainer as utility
public class LayoutTools {

	/**
	 * Collects the leaf components depth first, in child order.
	 */
	public static List<ILayoutComponent> deepChildren(ILayoutContainer container) {
		// collect all non-container components below the container
		List<ILayoutComponent> result = new ArrayList();
		ILayoutComponent[] children = container.children();
		for (ILayoutComponent child : children) {
			if (child instanceof ILayoutContainer) {
				result.addAll(deepChildren((ILayoutContainer) child));
			} else {
				result.add(child);
			}
		}
		return result;
	}

	/**
	 * Counts the same leaves deepChildren would return, without building a list.
	 */
	public static int deepSize(ILayoutContainer container) {
		// count all non-container components below the container
		int result = 0;
		ILayoutComponent[] children = container.children();
		for (ILayoutComponent child : children) {
			if (child instanceof ILayoutContainer) {
				result += deepSize((ILayoutContainer) child);
			} else {
				result++;
			}
		}
		return result;
	}
}
