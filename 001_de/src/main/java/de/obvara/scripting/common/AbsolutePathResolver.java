/*
 * Resolves a script given by an absolute file path. It builds a file locator on the parent
 * directory and looks the file's own name up there through a locator-based resolver using the
 * configured factory. Results are cached by the inherited resolveExecutable.
 */
package de.obvara.scripting.common;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableFactory;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.api.ScriptLoadNotFoundException;
import de.obvara.tools.locator.FileLocator;

import java.io.File;

/**
 * A resolver for absolute path names.
 * 
 * 
 */
public class AbsolutePathResolver extends AbstractResolver {
	private IExecutableFactory factory;

	public AbsolutePathResolver() {
		this(ScriptLanguage.get());
	}

	public AbsolutePathResolver(IExecutableFactory factory) {
		this.factory = factory;
	}

	@Override
	protected IExecutable basicResolveExecutable(String name) throws ScriptLoadException {
		File absFile = new File(name);
		// Relative names and paths without a parent report not-found, so a composite resolver can
		// move on to its next delegate.
		if (!absFile.isAbsolute()) {
			throw new ScriptLoadNotFoundException(name);
		}
		File parent = absFile.getParentFile();
		if (parent == null) {
			throw new ScriptLoadNotFoundException(name);
		}
		FileLocator locator = new FileLocator(parent);
		locator.setSynchSynchronous(true);
		LocatorBasedResolver resolver = new LocatorBasedResolver(getFactory(), locator);
		return resolver.resolveExecutable(absFile.getName());
	}

	public IExecutableFactory getFactory() {
		return factory;
	}
}
