/*
 * The same traversal over live widget items: the before hook, then each child from the
 * getWidgetItems array in order, then the after hook. The method returns null in every case.
 */
package de.obvara.widget.common;

import de.obvara.widget.model.IWidgetItem;
import de.obvara.widget.model.IWidgetItemVisitor;

public class CommonWidgetItemVisitor implements IWidgetItemVisitor {
	protected void basicVisitAfter(IWidgetItem definition) {
	}

	protected void basicVisitBefore(IWidgetItem definition) {
	}

	protected void basicVisitChildren(IWidgetItem definition) {
		IWidgetItem[] children = definition.getWidgetItems();
		for (IWidgetItem child : children) {
			child.accept(this);
		}
	}

	@Override
	public Object visitWidgetItem(IWidgetItem widgetItem) {
		// A null item is ignored, and no hook runs for it.
		if (widgetItem != null) {
			basicVisitBefore(widgetItem);
			basicVisitChildren(widgetItem);
			basicVisitAfter(widgetItem);
		}
		return null;
	}

}
