/*
 * Configures itself from an element by first running the base configuration and then reading the
 * element's commands.
 */
package com.rentatix.claptz.common.widget;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

public class WidgetDeactivator extends CommonWidgetDefinitionConfigurator
		implements IElementConfigurable {

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		readCommands(element);
	}
}
