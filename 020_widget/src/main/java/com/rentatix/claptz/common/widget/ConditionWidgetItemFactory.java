/*
 * Widget item factory that creates no implementation of its own and places the children of its
 * definitions directly under its parent item.
 */
package com.rentatix.claptz.common.widget;

/**
 * Conditional Factory Placeholder
 * 
 */
public class ConditionWidgetItemFactory extends CommonWidgetItemFactory {

	@Override
	protected Object basicCreateImpl(WidgetItem widgetItem, Object parentImpl) {
		return null;
	}

	@Override
	protected void basicDisposeImpl(WidgetItem widgetItem) {
	}

	@Override
	protected void createWidgetItemChildren(IWidgetItem widgetItem,
			IWidgetDefinition widgetDefinition, Object parentImpl, IWidgetItemCustomizer customizer) {
		IWidgetDefinition[] children = widgetDefinition
				.getWidgetDefinitions();
		if (children.length == 0) {
			return;
		}
		// Children are registered with this item's parent. Because basicCreateImpl returns null,
		// they also receive the parent's implementation, so this item adds no level of its own.
		basicCreateWidgetItemChildren(widgetItem.getParent(), children,
				parentImpl, customizer); // create children directly under the
										// parent widget item
	}

	@Override
	protected WidgetItem getWidgetItem(Object impl) {
		return null;
	}

	@Override
	protected void setWidgetItem(Object impl, WidgetItem widgetItem) {
	}

}
