package com.rentatix.claptz.common.widget;

import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * My instances are used for the creation of explicit widget references
 */
public interface IWidgetDefinitionFactory {

	/**
	 * @param xml
	 * 
	 * @return an {@link IWidgetDefinition}
	 */
	public IWidgetDefinition createWidgetDefinition(IElement xml)
			throws ObjectCreationException;

}
