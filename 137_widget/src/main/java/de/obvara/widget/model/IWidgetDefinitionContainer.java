package de.obvara.widget.model;

import java.util.List;

/**
 * A container of widget definitions: the root of a widget tree or a composite definition in it.
 */
public interface IWidgetDefinitionContainer {

	/**
	 * Add <code>widgetDefinition</code> as the last child.
	 * 
	 * @param widgetDefinition
	 */
	public void addWidgetDefinition(IWidgetDefinition widgetDefinition);

	/**
	 * The definition at <code>path</code>, a "/" separated list of child ids (or register names).
	 * 
	 * @param path
	 * @return The widget definition or null
	 */
	public IWidgetDefinition getWidgetDefinition(String path);

	/**
	 * @return The children, a snapshot; never null.
	 */
	public List<IWidgetDefinition> getWidgetDefinitions();

	/**
	 * Remove <code>widgetDefinition</code> from the children.
	 * 
	 * @param widgetDefinition
	 */
	public void removeWidgetDefinition(IWidgetDefinition widgetDefinition);
}
