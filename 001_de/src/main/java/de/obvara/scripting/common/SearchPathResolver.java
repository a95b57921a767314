/*
 * Builds a composite resolver from a search path string. The string is split on semicolons, and
 * each non-blank entry becomes a LocatorBasedResolver over a FileLocator, added in the order the
 * entries appear. Relative entries are anchored to a parent directory, which setContext takes from
 * a file environment's base directory. configure reads the searchpath attribute and uses that
 * parent, so setContext must run first for relative entries to be anchored.
 */
package de.obvara.scripting.common;

import de.obvara.scripting.api.IExecutableFactory;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import java.io.File;
import java.util.StringTokenizer;

/**
 * An executable resolver implementation based on a search path.
 * 
 */
public class SearchPathResolver extends CompositeResolver implements
		IElementConfigurable, IContextSupport {

	public static final String PATH_SEPARATOR = ";";

	private IExecutableFactory factory;

	public static final String EA_SEARCHPATH = "searchpath";

	private File parent;

	/**
	 * The currently active language serves as the executable factory here, so a language set later
	 * does not affect this instance.
	 */
	public SearchPathResolver() {
		this(ScriptLanguage.get());
	}

	public SearchPathResolver(IExecutableFactory factory) {
		super();
		this.factory = factory;
	}

	protected void addSearchPath(File parent, String path) {
		String canonical = canonicalize(path);
		File parentDir = new File(path);
		ILocator locator;
		// A relative entry with a known parent becomes a child of a locator on the parent, using
		// the canonicalized entry. An absolute entry, or any entry when there is no parent, uses
		// the raw path as written.
		if (!parentDir.isAbsolute() && parent != null) {
			FileLocator searchpathLocator = new FileLocator(parent);
			searchpathLocator.setSynchSynchronous(true);
			locator = searchpathLocator.getChild(canonical);
		} else {
			locator = new FileLocator(parentDir);
			((FileLocator) locator).setSynchSynchronous(true);
		}
		IExecutableResolver resolver = new LocatorBasedResolver(getFactory(),
				locator);
		addResolver(resolver);
	}

	public void configure(IElement element) throws ConfigurationException {
		// The attribute must be present. If it is missing, null is passed on and StringTokenizer
		// rejects it with a NullPointerException.
		String searchPath = element.attributeValue(EA_SEARCHPATH, null);
		setSearchPath(getParent(), searchPath);
	}

	/**
	 * @return Returns the factory.
	 */
	public IExecutableFactory getFactory() {
		return factory;
	}

	/**
	 * @return Returns the parent.
	 */
	public File getParent() {
		return parent;
	}

	public void setContext(Object context) throws ConfigurationException {
		// Any other kind of context leaves the current parent unchanged.
		if (context instanceof IFileEnvironment) {
			IFileEnvironment fileEnvironment = (IFileEnvironment) context;
			setParent(fileEnvironment.getBaseDir());
		}
	}

	/**
	 * @param parent
	 *            The parent to set.
	 */
	public void setParent(File parent) {
		this.parent = parent;
	}

	/**
	 * Calls clear before adding entries. Example: "lib; ;/opt/s" yields two resolvers, for "lib"
	 * and "/opt/s", because the blank middle token is skipped. Entries are not trimmed, so " lib"
	 * keeps its leading space.
	 */
	public void setSearchPath(File parent, String searchPath) {
		clear();
		StringTokenizer tokenizer = new StringTokenizer(searchPath,
				PATH_SEPARATOR);
		while (tokenizer.hasMoreElements()) {
			String path = (String) tokenizer.nextElement();
			if (path == null || path.trim().length() <= 0)
				continue;
			addSearchPath(parent, path);
		}
	}

}
