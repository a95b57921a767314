package de.obvara.tools.result;

import de.obvara.tools.locator.ILocator;

/**
 * A result given as stream (a locator to read it from).
 */
public interface IStreamResult extends IResult {

	/**
	 * A raw type, because the locator's type parameter is not fixed here.
	 */
	@SuppressWarnings("rawtypes")
	public ILocator getLocator();

}
