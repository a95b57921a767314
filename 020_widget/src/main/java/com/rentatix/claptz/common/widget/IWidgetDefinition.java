package com.rentatix.claptz.common.widget;

import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.IAccessSupport;
import de.obvara.tools.reflect.IMethodHandler;

/**
 * A representation of a widget definition by some xml definition
 */
public interface IWidgetDefinition extends IWidgetDefinitionContainer,
		IAccessSupport, IPresentationSupport {

	/**
	 * Dispose this element.
	 */
	public void dispose();

	/**
	 * @param name
	 *            Element name (onaction, onvalidate, ...)
	 * 
	 * @return The callback handler
	 *         </p>
	 *         Callbacks are defined as elements inside a widget definition
	 *         xml-element. A callback is specified by additional widget
	 *         definitions and returned by this method.
	 */
	public IMethodHandler getCallback(String name);

	/**
	 * @return A collection of callback handler
	 * @see #getCallback(String)
	 */
	public IMethodHandler[] getCallbacks();

	/**
	 * @return The ClassLoader for this widget definition.
	 */
	public ClassLoader getClassLoader();

	/**
	 * @return The factory for this widget definition
	 */
	public IWidgetDefinitionFactory getFactory();

	/**
	 * @return The widget id
	 */
	public String getId();

	/**
	 * Presumably the defined properties of this widget.
	 */
	public Object[] getProperties();

	/**
	 * The name under that this widget is registered.
	 * 
	 * @return The name
	 */
	public String getRegisterName();

	/**
	 * If this definition has a type(e.g for factory selection)
	 * 
	 * @return The type of this definition - if any
	 */
	public String getType();

	/**
	 * @return true, if this widget definition is a composite.
	 */
	public boolean isComposite();

	/**
	 * @return true, if this widget definition is empty
	 */
	public boolean isEmpty();

	/**
	 * @return true, if this widget definition is tagged as "item"
	 */
	public boolean isItem();

	/**
	 * @return true, if this widget definition has the style tag
	 */
	public boolean isStyle(String tag);
}
