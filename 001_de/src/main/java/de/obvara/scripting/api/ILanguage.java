package de.obvara.scripting.api;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * A scripting language: its global variables, the factory for its executables, the resolver for
 * names and the interpreters running them.
 */
public interface ILanguage extends IScope, IAttributeSupport, IExecutableFactory, IExecutableResolver {

	/**
	 * A new interpreter; name labels it, for example the script's full name or "source".
	 */
	public IInterpreter createInterpreter(String name);

	/**
	 * The console for script output, or <code>null</code>.
	 */
	public IConsole getConsole();

}
