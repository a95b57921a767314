/*
 * Factory for grouping definitions that have no impl of their own. When the group's "visible"
 * value is false, the base createWidgetItem returns before any child is built; otherwise the
 * children are created directly under the group's parent item.
 */
package de.obvara.widget.common;

import de.obvara.widget.model.IWidgetDefinition;
import de.obvara.widget.model.IWidgetItem;
import de.obvara.widget.model.IWidgetItemVisitor;
import de.obvara.widget.model.WidgetItem;

import java.util.List;

public class ConditionWidgetItemFactory extends CommonWidgetItemFactory {

	@Override
	protected Object basicCreateImpl(
			WidgetItem widgetItem, Object parentImpl) {
		return null;
	}

	@Override
	protected void basicDisposeImpl(WidgetItem widgetItem) {
	}

	@Override
	protected void createWidgetItemChildren(IWidgetItem widgetItem,
			IWidgetDefinition widgetDefinition, Object parentImpl,
			IWidgetItemVisitor customizer) {
		List<IWidgetDefinition> children = widgetDefinition
				.getWidgetDefinitions();
		if (children.isEmpty()) {
			return;
		}
		// The children get the parent item rather than this item, so they become siblings of the
		// group and receive the same parentImpl.
		basicCreateWidgetItemChildren(widgetItem.getParent(), children,
				parentImpl, customizer);
	}

	@Override
	protected WidgetItem getWidgetItem(Object impl) {
		return null;
	}

	@Override
	protected void setWidgetItem(Object impl, WidgetItem widgetItem) {
	}

}
