package de.obvara.scripting.api;

import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.tools.locator.ILocator;

/**
 * Creates executables from the source a locator points to, for the extensions it supports.
 */
public interface IExecutableFactory {

	/**
	 * Load the executable behind <code>locator</code>. Names it refers to are resolved through
	 * <code>resolver</code>; <code>domain</code> (may be <code>null</code>) is its protection domain.
	 * 
	 * @throws ScriptLoadNotFoundException
	 *             if the locator's type is not supported or its source does not exist.
	 */
	public IExecutable createExecutable(IExecutableResolver resolver, ILocator locator, IProtectionDomain domain)
			throws ScriptLoadException;

	/**
	 * The file extensions (without dot) this factory loads, for example "js".
	 */
	public String[] getSupportedExtensions();

}
