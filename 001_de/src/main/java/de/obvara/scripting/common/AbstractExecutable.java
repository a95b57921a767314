/*
 * Base for executables that keep their locator, name, resolver and protection domain.
 * Synchronization is tied to the locator, and nested name lookups are forwarded to the resolver
 * the executable was given.
 */
package de.obvara.scripting.common;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.scripting.security.IProtectionSupport;
import de.obvara.tools.component.ISynchronizable;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.objectmodel.IReturnTypeInfo;
import de.obvara.tools.objectmodel.ISignatureInfo;

public abstract class AbstractExecutable implements IExecutable, ILocatorSupport, ISynchronizable, IExecutableResolver,
		IReturnTypeInfo, ISignatureInfo, IProtectionSupport {

	private ILocator locator;

	private IExecutableResolver resolver;

	private String name;

	private IProtectionDomain protectionDomain;

	protected AbstractExecutable() {
		super();
	}

	@Override
	public ILocator getLocator() {
		return locator;
	}

	public String getName() {
		return name;
	}

	@Override
	public IProtectionDomain getProtectionDomain() {
		return protectionDomain;
	}

	public IExecutableResolver getResolver() {
		return resolver;
	}

	protected abstract String getSuffix();

	public boolean hasModifier(String modifier) {
		return false;
	}

	@Override
	public boolean isOutOfSynch() {
		// Without a locator there is nothing to compare against, so this reports in synch.
		// ScriptingCodeExitHandler.getExecutable relies on this flag to decide whether to rebuild
		// a cached executable.
		if (getLocator() == null) {
			return false;
		}
		return getLocator().isOutOfSynch();
	}

	@Override
	public IExecutable resolveExecutable(String name) throws ScriptLoadException {
		// Returns null instead of throwing not-found when no resolver was set.
		if (resolver != null) {
			return resolver.resolveExecutable(name);
		}
		return null;
	}

	public void setLocator(ILocator locator) {
		this.locator = locator;
		// The name is only taken from the locator when none, or only whitespace, was set, so a
		// name set earlier wins.
		if ((locator != null) && ((getName() == null) || (getName().trim().equals("")))) {
			setName(locator.getLocalName());
		}
	}

	public void setName(String name) {
		// Strips the suffix only when it follows a dot. With suffix "txt", "a.txt" becomes "a",
		// while "atxt" and "a.txt2" stay unchanged.
		if (name.endsWith("." + getSuffix())) {
			// strip the suffix including its dot
			this.name = name.substring(0, name.length() - getSuffix().length() - 1);
		} else {
			this.name = name;
		}
	}

	@Override
	public void setProtectionDomain(IProtectionDomain protectionDomain) {
		this.protectionDomain = protectionDomain;
	}

	public void setResolver(IExecutableResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	public void synch() {
		if (getLocator() == null) {
			return;
		}
		getLocator().synch();
	}

}
