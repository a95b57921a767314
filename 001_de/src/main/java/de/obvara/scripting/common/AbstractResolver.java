package de.obvara.scripting.common;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableFactory;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.api.ScriptLoadIOException;
import de.obvara.scripting.api.ScriptLoadNotFoundException;
import de.obvara.scripting.security.FileProtectionDomain;
import de.obvara.tools.cache.Cache;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;

/**
 * Common superclass for CPL resolvers.
 * 
 * 
 * @see ILocatorFactory
 */
public abstract class AbstractResolver implements IExecutableResolver {

	// A collection of all loaded executables in this resolver.
	private final Cache<IExecutable> executables = new Cache<IExecutable>(10);

	protected abstract IExecutable basicResolveExecutable(String name) throws ScriptLoadException;

	/**
	 * Second spelling tried when the exact name is not found; "Foo" becomes "foo".
	 */
	protected String canonicalize(String name) {
		return name.toLowerCase();
	}

	/**
	 * Clear the cache of object declarations the resolver has loaded recently.
	 * This should be done, if the file system content may have changed,
	 */
	public void clearCache() {
		executables.clear();
	}

	protected IExecutable loadExecutable(IExecutableFactory factory, IExecutableResolver resolver, ILocator locator)
			throws ScriptLoadException {
		try {
			// Directories yield null rather than an error.
			if (locator.isDirectory()) {
				return null;
			}
			FileProtectionDomain protectionDomain = null;
			// Only file locators get a protection domain; others pass null to the factory.
			if (locator instanceof FileLocator) {
				protectionDomain = new FileProtectionDomain(locator);
			}
			return factory.createExecutable(resolver, locator, protectionDomain);
		} catch (ScriptLoadNotFoundException nfe) {
			return null;
		}
	}

	protected IExecutable loadExecutable(IExecutableFactory factory, IExecutableResolver resolver, ILocator locator,
			String name) throws ScriptLoadException {
		try {
			ILocator child = locator.getChild(name);
			if (!child.exists()) {
				child = locator.getChild(canonicalize(name));
			}
			return loadExecutable(factory, resolver, child);
		} catch (ScriptLoadException se) {
			// prevent the re-throwing of ScriptLoadExceptions as
			// ScriptLoadIOExceptions...
			throw se;
		} catch (Exception e) {
			throw new ScriptLoadIOException("", e);
		}
	}

	protected IExecutable loadExecutable(IExecutableFactory factory, IExecutableResolver resolver,
			ILocatorFactory locatorFactory, String name) throws ScriptLoadException {
		try {
			ILocator locator = locatorFactory.createLocator(name);
			if (!locator.exists()) {
				String canonicalName = canonicalize(name);
				// The second lookup is skipped when lower-casing does not change the name.
				if (!canonicalName.equals(name)) {
					locator = locatorFactory.createLocator(canonicalName);
				}
			}
			return loadExecutable(factory, resolver, locator);
		} catch (ScriptLoadException se) {
			// prevent the re-throwing of ScriptLoadExceptions as
			// ScriptLoadIOExceptions...
			throw se;
		} catch (Exception e) {
			throw new ScriptLoadIOException("", e);
		}
	}

	@Override
	public IExecutable resolveExecutable(String name) throws ScriptLoadException {
		// Cache key is the name as given, so "Foo" and "foo" are cached separately. A resolved
		// executable is kept until clearCache or synch.
		IExecutable executable = executables.get(name);
		if (executable == null) {
			executable = basicResolveExecutable(name);
			executables.put(name, executable);
		}
		return executable;
	}

	/**
	 * Synchronize this resolver by removing older versions of the resolved
	 * modules.
	 */
	synchronized public void synch() {
		executables.synch();
	}

}
