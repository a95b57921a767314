/*
 * Resolves a script name to an executable through one locator and the executable factory. It tries
 * the name as given first, then the name with each extension the factory supports, in the
 * factory's order. When the name has a path part, the resolver handed to loadExecutable is a
 * PathAppendResolver around this one, so names resolved later from the loaded script get that path
 * prepended.
 */
package de.obvara.scripting.common;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableFactory;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.api.ScriptLoadNotFoundException;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;

public class LocatorBasedResolver extends AbstractResolver {

	private final IExecutableFactory factory;

	private final ILocator locator;

	public LocatorBasedResolver(IExecutableFactory factory, ILocator locator) {
		super();
		this.factory = factory;
		this.locator = locator;
	}

	@Override
	protected IExecutable basicResolveExecutable(String scriptName)
			throws ScriptLoadException {

		// The resolver handed on defaults to this one and is wrapped only when
		// FileTools.getPathName returns a non-empty path.
		IExecutableResolver resolver = this;
		String prefix = FileTools.getPathName(scriptName);
		if (!StringTools.isEmpty(prefix)) {
			resolver = new PathAppendResolver(this, prefix);
		}
		String[] exts = getFactory().getSupportedExtensions();

		IExecutable executable;
		executable = loadExecutable(getFactory(), resolver, getLocator(),
				scriptName);
		if (executable != null) {
			return executable;
		}
		// Example: name "lib/util" with extensions {"js","py"} tries "lib/util", "lib/util.js",
		// then "lib/util.py", and stops at the first non-null result.
		for (int i = 0; i < exts.length; i++) {
			String name = scriptName + '.' + exts[i];
			executable = loadExecutable(getFactory(), resolver, getLocator(),
					name);
			if (executable != null) {
				return executable;
			}
		}
		// Reached only when every attempt returned null. An exception thrown by loadExecutable
		// propagates and ends the search at once.
		throw new ScriptLoadNotFoundException(scriptName);
	}

	public IExecutableFactory getFactory() {
		return factory;
	}

	public ILocator getLocator() {
		return locator;
	}

}
