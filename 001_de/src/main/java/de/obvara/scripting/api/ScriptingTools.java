package de.obvara.scripting.api;

import de.obvara.scripting.common.LocatorBasedResolver;
import de.obvara.scripting.security.FileProtectionDomain;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.StringLocator;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * Helpers around the scripting API: extension support, argument declaration and running script
 * sources and init script paths.
 */
public class ScriptingTools {

	/**
	 * The separator of the entries in a scripts path.
	 */
	public static final String PATH_SEPARATOR = ";";

	/**
	 * Only static helpers, so no instances.
	 */
	private ScriptingTools() {
		super();
	}

	/**
	 * Declare the variable <code>name</code> in <code>frame</code>: its value is the argument named
	 * <code>name</code>, else the argument at <code>index</code>, else <code>defaultValue</code>.
	 */
	public static IVariable declareArgument(IStackFrame frame, String name, int index, Object defaultValue) {
		Object value = defaultValue;
		IArgs args = frame.getArgs();
		if (args != null) {
			// The named argument wins over the positional one. With no arguments at all,
			// defaultValue is used.
			if (args.isDefined(name)) {
				value = args.get(name);
			} else if (args.isDefined(index)) {
				value = args.get(index);
			}
		}
		return frame.declareVariable(name, value);
	}

	/**
	 * Run every script of <code>path</code> in a new interpreter of <code>language</code>.
	 * <code>path</code> is a list of entries separated by ";", each a script file or a directory
	 * (whose scripts of a type <code>factory</code> supports run in name order); relative entries are
	 * taken against <code>dir</code>.
	 */
	public static void loadScriptsPath(IExecutableFactory factory, ILanguage language, File dir, String path)
			throws ScriptLoadException {
		// The tokenizer drops empty tokens such as ";;". The length check below also skips entries
		// of only spaces, so "a.js; ;lib" runs a.js, then lib.
		StringTokenizer tokenizer = new StringTokenizer(path, PATH_SEPARATOR);
		while (tokenizer.hasMoreTokens()) {
			String entry = tokenizer.nextToken().trim();
			if (entry.length() == 0) {
				continue;
			}
			File file = new File(entry);
			// With no dir, a relative entry is resolved against the working directory.
			if (!file.isAbsolute() && dir != null) {
				file = new File(dir, entry);
			}
			FileLocator locator = new FileLocator(file);
			locator.setSynchSynchronous(true);
			loadScripts(factory, language, locator);
		}
	}

	/**
	 * As {@link #loadScriptsPath(IExecutableFactory, ILanguage, File, String)}, the entries being
	 * locations for <code>locatorFactory</code>.
	 */
	public static void loadScriptsPath(IExecutableFactory factory, ILanguage language, ILocatorFactory locatorFactory,
			String path) throws ScriptLoadException {
		// Same path syntax; an entry the locator factory cannot open fails with an IOException
		// naming that entry.
		StringTokenizer tokenizer = new StringTokenizer(path, PATH_SEPARATOR);
		while (tokenizer.hasMoreTokens()) {
			String entry = tokenizer.nextToken().trim();
			if (entry.length() == 0) {
				continue;
			}
			ILocator locator;
			try {
				locator = locatorFactory.createLocator(entry);
			} catch (IOException e) {
				throw new ScriptLoadIOException(entry, e);
			}
			loadScripts(factory, language, locator);
		}
	}

	protected static void loadScripts(IExecutableFactory factory, ILanguage language, ILocator locator)
			throws ScriptLoadException {
		// A missing entry stops the whole path. Entries before it have already run.
		if (!locator.exists()) {
			throw new ScriptLoadNotFoundException(locator.getFullName());
		}
		if (!locator.isDirectory()) {
			performLocator(factory, language, locator);
			return;
		}
		ILocator[] children;
		try {
			children = locator.listLocators(null);
		} catch (IOException e) {
			throw new ScriptLoadIOException(locator.getFullName(), e);
		}
		// Sort by local name so the run order does not depend on listing order. The order is by
		// string, so "10.js" runs before "2.js".
		Arrays.sort(children, Comparator.comparing(ILocator::getLocalName));
		for (ILocator child : children) {
			// Subdirectories are not entered, and files of other types are skipped quietly. A
			// single-file entry, by contrast, goes to the factory whatever its type.
			if (!child.isDirectory() && supports(factory, child.getType())) {
				performLocator(factory, language, child);
			}
		}
	}

	protected static Object performLocator(IExecutableFactory factory, ILanguage language, ILocator locator)
			throws ScriptLoadException {
		// Names the script refers to are looked up beside it.
		IExecutableResolver resolver = null;
		// A locator without a parent gets no resolver, so its script cannot refer to others by
		// name.
		if (locator.getParent() != null) {
			resolver = new LocatorBasedResolver(factory, locator.getParent());
		}
		FileProtectionDomain domain = null;
		// Only file locators get a protection domain; all others run with null.
		if (locator instanceof FileLocator) {
			domain = new FileProtectionDomain(locator);
		}
		IExecutable executable = factory.createExecutable(resolver, locator, domain);
		// Each script runs in its own interpreter, with no receiver and no arguments.
		return language.createInterpreter(locator.getFullName()).process(null, executable, Args.create());
	}

	/**
	 * Run the script text <code>source</code> of the type (extension) <code>type</code> in a new
	 * interpreter of <code>language</code>.
	 * 
	 * @return The result of the script.
	 */
	public static Object performSource(ILanguage language, String type, String source)
			throws ScriptLoadException {
		// "source" names both the locator and the interpreter, so error messages show "source".
		StringLocator locator = new StringLocator(source, "source", type);
		IExecutable executable = language.createExecutable(null, locator, null);
		return language.createInterpreter("source").process(null, executable, Args.create());
	}

	/**
	 * Whether <code>factory</code> loads files with the extension <code>extension</code> (compared
	 * as given).
	 */
	public static boolean supports(IExecutableFactory factory, String extension) {
		// The comparison is case-sensitive: "JS" does not match "js".
		if (extension == null) {
			return false;
		}
		String[] extensions = factory.getSupportedExtensions();
		if (extensions == null) {
			return false;
		}
		for (String supported : extensions) {
			if (extension.equals(supported)) {
				return true;
			}
		}
		return false;
	}

}
