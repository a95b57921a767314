/*
 * Keeps widget item factories in a map keyed by name. Registering a name again replaces the
 * earlier factory, and looking up an unknown name returns null.
 */
package com.rentatix.claptz.common.widget;

import java.util.HashMap;
import java.util.Map;

public class StandardWidgetItemOutlet implements IWidgetItemOutlet, IWidgetItemFactory {
	private Map factories = new HashMap();

	public void associate(IWidgetDefinition widgetDefinition, Object impl) {
	}

	@Override
	public IWidgetItem createWidgetItem(IWidgetItem parent, Object parentImpl, IWidgetDefinition widgetDefinition, IWidgetItemCustomizer customizer) {
		return null;
	}

	public IWidgetDefinition getWidget(Object widget) {
		return null;
	}

	@Override
	public IWidgetItemFactory[] getWidgetItemFactories() {
		// The array follows HashMap iteration order, so its order is unspecified.
		return (IWidgetItemFactory[]) factories.values().toArray(
				new IWidgetItemFactory[factories.size()]);
	}

	@Override
	public IWidgetItemFactory lookupWidgetItemFactory(String name) {
		return (IWidgetItemFactory) factories.get(name);
	}

	@Override
	public void registerWidgetItemFactory(String name,
			IWidgetItemFactory factory) {
		factories.put(name, factory);
	}
}
