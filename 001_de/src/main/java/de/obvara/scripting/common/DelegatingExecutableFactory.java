/*
 * Creates executables by trying its delegate factories in insertion order, skipping those that do
 * not support the locator's type. It reports the union of all delegates' supported extensions.
 */
package de.obvara.scripting.common;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableFactory;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.api.ScriptLoadIOException;
import de.obvara.scripting.api.ScriptLoadNotFoundException;
import de.obvara.scripting.api.ScriptingTools;
import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.tools.collection.ArrayTools;
import de.obvara.tools.locator.ILocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A factory composed of other delegates.
 * 
 * 
 */
public class DelegatingExecutableFactory implements IExecutableFactory {

	private List factories = new ArrayList();

	/**
	 * Filled on first request and never reset, so factories added or removed afterwards do not
	 * change the returned array.
	 */
	private String[] extensions;

	public void addFactory(IExecutableFactory factory) {
		factories.add(factory);
	}

	@Override
	public IExecutable createExecutable(IExecutableResolver resolver, ILocator locator, IProtectionDomain protectionDomain) throws ScriptLoadException {
		for (IExecutableFactory factory : (List<IExecutableFactory>) factories) {
			// Unlike AbstractFactory.checkSupport, the locator type is passed as is, without
			// lowercasing.
			if (ScriptingTools.supports(factory, locator.getType())) {
				try {
					return factory.createExecutable(resolver, locator, protectionDomain);
				} catch (ScriptLoadNotFoundException e) {
					continue;
				} catch (ScriptLoadException se) {
					// prevent the re-throwing of ScriptLoadExceptions as
					// ScriptLoadIOExceptions...
					throw se;
				} catch (Exception e) {
					throw new ScriptLoadIOException("", e);
				}
			}
		}
		// Reached when no factory supports the type or every supporting factory reports not-found.
		throw new ScriptLoadNotFoundException(locator.getFullName());
	}

	public List getFactories() {
		return new ArrayList(factories);
	}

	@Override
	public String[] getSupportedExtensions() {
		if (extensions == null) {
			List ext = new ArrayList();
			for (IExecutableFactory factory : (List<IExecutableFactory>) factories) {
				ext.addAll(Arrays.asList(factory.getSupportedExtensions()));
			}
			extensions = ArrayTools.toArray(String.class, ext);
		}
		return extensions;
	}

	public void removeFactory(IExecutableFactory factory) {
		factories.remove(factory);
	}
}
