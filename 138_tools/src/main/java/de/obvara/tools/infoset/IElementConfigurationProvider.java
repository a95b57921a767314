package de.obvara.tools.infoset;

/**
 * Provides the root element of the infoset configuration of the process.
 */
public interface IElementConfigurationProvider {

	/**
	 * The root element of the configuration.
	 */
	public IElement getRootElement();

}
