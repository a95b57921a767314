package com.rentatix.claptz.common.widget;

/**
 * I'm an object that build complete widget definition trees from a given
 * element tree.
 */
public interface IWidgetDefinitionsFactory {

	/**
	 * Implementations add the definitions they build into the given container.
	 */
	public void createWidgetDefinitions(
			IWidgetDefinitionContainer widgetDefinitions);
}
