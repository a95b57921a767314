package de.obvara.widget.model;

import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.IAccessSupport;

/**
 * The definition of a widget (menu, tool bar, button, label, ...): its presentation, styles,
 * properties (values), callbacks and child definitions.
 */
public interface IWidgetDefinition extends IWidgetDefinitionContainer, ICallbackSupport, IAccessSupport,
		IPresentationSupport {

	/**
	 * Let <code>visitor</code> visit this definition.
	 * 
	 * @return The result of the visitor
	 */
	public Object accept(IWidgetDefinitionVisitor visitor);

	/**
	 * Dispose this definition: it is removed from its parent.
	 */
	public void dispose();

	/**
	 * @return The widget id
	 */
	public String getId();

	/**
	 * @return The definition this one is a child of, or null
	 */
	public IWidgetDefinition getParent();

	/**
	 * The name under that this widget is registered.
	 * 
	 * @return The name
	 */
	public String getRegisterName();

	/**
	 * The type of this definition (e.g. for factory selection).
	 * 
	 * @return The type of this definition - if any
	 */
	public String getType();

	/**
	 * @return true, if this widget definition is a composite.
	 */
	public boolean isComposite();

	/**
	 * @return true, if this widget definition is a composite without any non empty child.
	 */
	public boolean isEmpty();

	/**
	 * @return true, if this widget definition is a single item (no composite)
	 */
	public boolean isItem();

	/**
	 * @return true, if this widget definition has the style tag
	 */
	public boolean isStyle(String tag);
}
