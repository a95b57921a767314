package de.obvara.scripting.api;

/**
 * Finds an {@link IExecutable} by its name.
 */
public interface IExecutableResolver {

	/**
	 * @throws ScriptLoadNotFoundException
	 *             if this resolver does not know <code>name</code>.
	 */
	public IExecutable resolveExecutable(String name) throws ScriptLoadException;

}
