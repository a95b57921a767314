/*
 * Same lookup as LocatorBasedResolver, but it hands loadExecutable a locator factory instead of
 * one fixed locator. The script name is tried bare first, then with each extension the factory
 * supports, in order. A name with a path part passes a PathAppendResolver around this resolver, so
 * that path is prepended to nested names resolved later.
 */
package de.obvara.scripting.common;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableFactory;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.api.ScriptLoadNotFoundException;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.string.StringTools;

public class LocatorFactoryBasedResolver extends AbstractResolver {

	private final IExecutableFactory factory;

	private final ILocatorFactory locatorFactory;

	public LocatorFactoryBasedResolver(IExecutableFactory factory,
			ILocatorFactory locatorFactory) {
		super();
		this.factory = factory;
		this.locatorFactory = locatorFactory;
	}

	@Override
	protected IExecutable basicResolveExecutable(String scriptName)
			throws ScriptLoadException {

		// This resolver is wrapped only when the name has a non-empty path part, for example "lib"
		// in "lib/util".
		IExecutableResolver resolver = this;
		String prefix = FileTools.getPathName(scriptName);
		if (!StringTools.isEmpty(prefix)) {
			resolver = new PathAppendResolver(this, prefix);
		}
		String[] exts = getFactory().getSupportedExtensions();

		IExecutable executable;
		executable = loadExecutable(getFactory(), resolver,
				getLocatorFactory(), scriptName);
		if (executable != null) {
			return executable;
		}
		// For example, name "a" with extensions {"x"} ends after "a" and then "a.x". An exception
		// from loadExecutable is not caught here, so it stops the loop.
		for (int i = 0; i < exts.length; i++) {
			String name = scriptName + '.' + exts[i];
			executable = loadExecutable(getFactory(), resolver,
					getLocatorFactory(), name);
			if (executable != null) {
				return executable;
			}
		}
		// Thrown only after the bare name and every extended name have all yielded null.
		throw new ScriptLoadNotFoundException(scriptName);
	}

	public IExecutableFactory getFactory() {
		return factory;
	}

	public ILocatorFactory getLocatorFactory() {
		return locatorFactory;
	}

}
