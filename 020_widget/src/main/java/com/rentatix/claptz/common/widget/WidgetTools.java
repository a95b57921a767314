package com.rentatix.claptz.common.widget;

public class WidgetTools {

	/**
	 * Build a {@link IWidgetItem} using the {@link WidgetItemOutlet} outlet to
	 * get a suited {@link IWidgetItemFactory} of the given definition
	 * 
	 * @param definition
	 * @return The {@link IWidgetItem}
	 * 
	 * 
	 */
	public static IWidgetItem build(IWidgetItem parent, Object impl,
			IWidgetDefinition definition, IWidgetItemCustomizer customizer) {
		if (definition == null)
			return null;
		// The factory is chosen by the definition type; a missing definition or an unregistered
		// type yields null instead of an exception.
		String type = definition.getType();
		IWidgetItemFactory factory = WidgetItemOutlet.get()
				.lookupWidgetItemFactory(type);
		if (factory == null)
			return null;
		return factory.createWidgetItem(parent, impl, definition, customizer);
	}

	private WidgetTools() {
	}

}
