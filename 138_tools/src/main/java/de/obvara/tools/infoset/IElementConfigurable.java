package de.obvara.tools.infoset;

import de.obvara.tools.component.ConfigurationException;

/**
 * An object that is configured from an infoset element.
 */
public interface IElementConfigurable {

	/**
	 * Configure this object from <code>element</code>.
	 */
	public void configure(IElement element) throws ConfigurationException;

}
