package com.rentatix.claptz.common.widget;

/**
 * Interface for configuration of Widget Definitions.
 * 
 * Implementors of this interface don't themselves create widget items. They can
 * deactivate existing widget definitions or create additional widget
 * definitions.
 */
public interface IWidgetDefinitionConfigurator {

	/**
	 * Configure the widget definitions in {smanager)
	 * 
	 * @param smanager
	 *            Container with current Widget definitions.
	 */
	public void configureWidgetDefinitions(IWidgetDefinitionContainer smanager);

}
