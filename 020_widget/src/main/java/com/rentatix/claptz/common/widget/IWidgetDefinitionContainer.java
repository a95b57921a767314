package com.rentatix.claptz.common.widget;

/**
 * A representation of a widget hierarchical container
 */
public interface IWidgetDefinitionContainer {

	/**
	 * Add a widget definition
	 * 
	 * @param widgetDefinition
	 */
	public void addWidgetDefinition(IWidgetDefinition widgetDefinition);

	/**
	 * @return The parent
	 */
	public IWidgetDefinitionContainer getParent();

	/**
	 * @param registerName
	 *            The name
	 * @return The widget definition (may be null)
	 */
	public IWidgetDefinition getWidgetDefinition(String registerName);

	/**
	 * @return A list of widget definition's
	 */
	public IWidgetDefinition[] getWidgetDefinitions();

	/**
	 * Remove a widget definition
	 * 
	 * @param widgetDefinition
	 */
	public void removeWidgetDefinition(IWidgetDefinition widgetDefinition);
}
