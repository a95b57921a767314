/*
 * Implements ILanguage as a lazy wrapper around a ScriptLanguage. Every delegating method first
 * calls getLanguage, which on first use builds the language through realize and then installs its
 * extensions in a fixed order. realize wires a DelegatingExecutableFactory and a CompositeResolver
 * into the new language, then installs the executable factory extensions. getLanguage then adds
 * the search path resolver and the resolver extensions, loads the init path scripts, declares the
 * globals and runs the init script extensions. The setters for the search and init paths only
 * store the value until the language is realized; after that they apply it at once.
 */
package com.rentatix.scripting.common;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.scripting.api.IConsole;
import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableFactory;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.api.IVariable;
import de.obvara.scripting.api.ScriptError;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.common.CompositeResolver;
import de.obvara.scripting.common.DelegatingExecutableFactory;
import de.obvara.scripting.common.ScriptLanguage;
import de.obvara.scripting.common.SearchPathResolver;
import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.File;

public class DeferredScriptLanguage implements ILanguage {
	public static final String XE_EXECUTABLEFACTORY = "executablefactory";

	public static final String XE_EXECUTABLERESOLVER = "executableresolver";

	public static final String EA_PATH = "path";

	public static final String XE_LOAD = "load";

	public static final String EA_SOURCE = "source";

	public static final String EA_TYPE = "type";

	public static final String XE_PERFORM = "perform";

	public static final String XP_EXECUTABLEFACTORIES = "com.rentatix.scripting.executablefactories";

	public static final String XP_EXECUTABLERESOLVERS = "com.rentatix.scripting.executableresolvers";

	public static final String XP_INITSCRIPTS = "com.rentatix.scripting.initscripts";

	private static final ILogger Log = PACKAGE.Log;

	public static final String XE_GLOBAL = "global";

	public static final String XP_GLOBALS = "com.rentatix.scripting.globals";

	/**
	 * Null until the first getLanguage call, which assigns it; isRealized tests it, and the
	 * ILanguage methods call getLanguage before reading it.
	 */
	private ScriptLanguage language;

	private IConsole console;

	/**
	 * Created in realize; the factory extension handler adds to it, so that handler can only run
	 * once this field is assigned.
	 */
	private DelegatingExecutableFactory delegatingFactory;

	/**
	 * Created in realize and null before, which is why setSearchPath checks it before removing the
	 * old resolver; initSearchPath and the resolver extension handler add to it.
	 */
	private CompositeResolver delegatingResolver;

	private boolean showConsole = false;

	private String searchPath;

	private String initPath;

	/**
	 * Kept so that setSearchPath can remove this resolver from delegatingResolver when the path
	 * changes.
	 */
	private SearchPathResolver searchPathResolver;

	/**
	 * The handler for the executable factories extension point
	 */
	private IExtensionPointHandler installerExecutableFactory = new ExtensionPointHandlerAdapter() {

		@Override
		protected Object basicInstallInsert(IExtension ex, IElement element) {
			// check i am responsible
			if (XE_EXECUTABLEFACTORY.equals(element.getName())) {
				try {
					// Builds the factory object described by the element with the extension's
					// provider; a creation failure is logged and the element is skipped without
					// falling through to the adapter's default handling.
					IExecutableFactory factory = ElementTools.createObject(element, IExecutableFactory.class,
							ex.getProvider(), Args.create());
					delegatingFactory.addFactory(factory);
				} catch (ObjectCreationException e) {
					log(Log, Level.SEVERE, ex, element, "error installing extension", e);
				}
				return null;
			}
			// Elements with any other name go to the adapter's default handling.
			return super.basicInstallInsert(ex, element);
		}

	};

	/**
	 * The handler for the executable resolvers extension point
	 */
	private IExtensionPointHandler installerExecutableResolver = new ExtensionPointHandlerAdapter() {

		@Override
		protected Object basicInstallInsert(IExtension ex, IElement element) {
			// check i am responsible
			if (XE_EXECUTABLERESOLVER.equals(element.getName())) {
				try {
					// The resolver is appended to the composite after the search path resolver,
					// which getLanguage adds first.
					IExecutableResolver resolver = ElementTools.createObject(element,
							IExecutableResolver.class, ex.getProvider(), Args.create());
					delegatingResolver.addResolver(resolver);
				} catch (ObjectCreationException e) {
					log(Log, Level.SEVERE, ex, element, "error installing extension", e);
				}
				return null;
			}
			return super.basicInstallInsert(ex, element);
		}

	};

	/**
	 * The handler for the init scripts extension point
	 */
	private IExtensionPointHandler installerInitScripts = new ExtensionPointHandlerAdapter() {

		@Override
		protected Object basicInstallInsert(IExtension ex, IElement element) {
			// check i am responsible
			if (XE_PERFORM.equals(element.getName())) {
				// Either attribute is null when absent, and both are passed unchanged to
				// performSource.
				String type = element.attributeValue(EA_TYPE, null);
				String source = element.attributeValue(EA_SOURCE, null);
				// Both failure kinds are logged with the same message and the handler still
				// returns null, so the remaining elements of the extension are still processed.
				try {
					// execute the script
					de.obvara.scripting.api.ScriptingTools.performSource(language, type, source);
				} catch (ScriptError e) {
					String msg = StringTools.safeString(ex) + " error loading script '" + source + "'";
					log(Log, Level.SEVERE, ex, element, msg, e);
				} catch (ScriptLoadException e) {
					String msg = StringTools.safeString(ex) + " error loading script '" + source + "'";
					log(Log, Level.SEVERE, ex, element, msg, e);
				}
				return null;
			} else if (XE_LOAD.equals(element.getName())) {
				// Built from the extension's provider and the global LocatorFactory, and used to
				// resolve the load path for this extension.
				ILocatorFactory factory = LocatorTools.createLookupFactory(ex.getProvider(), LocatorFactory.get());
				String path = element.attributeValue(EA_PATH, null);
				// A load element without a path attribute is skipped without any log entry.
				if (path == null) {
					return null;
				}
				try {
					// Receives both this wrapper and the wrapped language; a re-entrant call into
					// getLanguage on this thread returns the already assigned language instead of
					// realizing it again.
					de.obvara.scripting.api.ScriptingTools.loadScriptsPath(DeferredScriptLanguage.this, language, factory,
							path);
				} catch (ScriptError e) {
					String msg = StringTools.safeString(ex) + " error loading script path '" + path + "'";
					log(Log, Level.SEVERE, ex, element, msg, e);
				} catch (ScriptLoadException e) {
					String msg = StringTools.safeString(ex) + " error loading script path '" + path + "'";
					log(Log, Level.SEVERE, ex, element, msg, e);
				}
				return null;
			}
			return super.basicInstallInsert(ex, element);
		}

	};

	/**
	 * The handler for the globals extension point
	 */
	private IExtensionPointHandler installerGlobals = new ExtensionPointHandlerAdapter() {

		@Override
		protected Object basicInstallInsert(IExtension ex, IElement element) {
			// check i am responsible
			if (XE_GLOBAL.equals(element.getName())) {
				try {
					// Null when the element has no name attribute.
					String name = element.attributeValue("name", null);
					IFunctor functor = ElementTools.createFunctor(ex.getProvider(), element, null, ex.getProvider());
					// An element that yields no functor declares nothing.
					if (functor != null) {
						// The functor is called with no arguments, with the extension as the call
						// context.
						Object value = functor.perform(FunctorCall.noargs(ex));
						// The value is declared on the language wrapped by this object. Any
						// exception, including from the functor, is logged
						// and the next global is still processed.
						language.declareVariable(name, value);
					}
				} catch (Exception e) {
					log(Log, Level.SEVERE, ex, element, "error installing extension", e);
				}
				return null;
			}
			return super.basicInstallInsert(ex, element);
		}

	};

	/**
	 * Realizes the language first, so clearing a wrapper that was never used runs the whole
	 * initialization and then clears the result.
	 */
	@Override
	public void clear() {
		getLanguage();
		language.clear();

	}

	@Override
	public IExecutable createExecutable(IExecutableResolver resolver, ILocator locator, IProtectionDomain protectionDomain)
			throws ScriptLoadException {
		getLanguage();
		return language.createExecutable(resolver, locator, protectionDomain);
	}

	@Override
	public IInterpreter createInterpreter(String imports) {
		getLanguage();
		return language.createInterpreter(imports);
	}

	@Override
	public IVariable declareVariable(String var, Object value) {
		getLanguage();
		return language.declareVariable(var, value);
	}

	@Override
	public final Object getAttribute(Object key) {
		getLanguage();
		return language.getAttribute(key);
	}

	/**
	 * Does not realize the language; it returns whatever setConsole stored, which is null if that
	 * was never called.
	 */
	@Override
	public synchronized IConsole getConsole() {
		return console;
	}

	/**
	 * @return the initPath
	 */
	public String getInitPath() {
		return initPath;
	}

	/**
	 * @return The interface into the wrapped scripting language implementation
	 */
	public synchronized ScriptLanguage getLanguage() {
		// The language is assigned before the extension steps run, and the lock is re-entrant, so
		// scripts run by those steps that call back into this wrapper on the same thread get this
		// instance. Order matters: init path scripts run once the resolvers are in place but
		// before the globals are declared, while the init script extensions run after the globals.
		if (language == null) {
			language = realize();
			initSearchPath();
			registerExtensionsExecutableResolvers();
			initInitPath();
			registerExtensionsGlobals();
			registerExtensionsInitScripts();
		}
		return language;
	}

	/**
	 * @return the searchPath
	 */
	public String getSearchPath() {
		return searchPath;
	}

	@Override
	public String[] getSupportedExtensions() {
		getLanguage();
		return language.getSupportedExtensions();
	}

	@Override
	public IVariable[] getVariables() {
		getLanguage();
		return language.getVariables();
	}

	/**
	 * A hook to handle the initial init path parameter
	 */
	protected void initInitPath() {
		// A null init path loads nothing. Otherwise scripts are loaded relative to the
		// FileEnvironment base directory, and failures are only logged at WARN. setInitPath calls
		// this again after realization, so changing the path loads the new scripts.
		if (initPath == null) {
			return;
		}
		File dir = FileEnvironment.get().getBaseDir();
		try {
			de.obvara.scripting.api.ScriptingTools.loadScriptsPath(this, language, dir, initPath);
		} catch (ScriptError e) {
			Log.log(Level.WARN, "error executing init script", e);
		} catch (ScriptLoadException e) {
			Log.log(Level.WARN, "error loading init scripts", e);
		}
	}

	/**
	 * A hook to handle the initial search path parameter
	 */
	protected void initSearchPath() {
		// A null search path adds no resolver. Otherwise each call builds a new resolver rooted at
		// the base directory and appends it to the composite.
		if (searchPath == null) {
			return;
		}
		searchPathResolver = new SearchPathResolver();
		searchPathResolver.setSearchPath(FileEnvironment.get().getBaseDir(), searchPath);
		delegatingResolver.addResolver(searchPathResolver);
	}

	/**
	 * Only tests the field; unlike getLanguage it never triggers realization.
	 */
	private synchronized boolean isRealized() {
		return language != null;
	}

	/**
	 * @return the showConsole
	 */
	public boolean isShowConsole() {
		return showConsole;
	}

	@Override
	public IVariable lookupVariable(String var) {
		getLanguage();
		return language.lookupVariable(var);
	}

	/**
	 * Create a new {@link ScriptLanguage} to be wrapped by this object.
	 * 
	 * @return An instance of the language implementation to be wrapped.
	 */
	protected synchronized ScriptLanguage realize() {
		// This local shadows the field; the field is assigned only when getLanguage stores the
		// return value. The console handed over is the one held at this moment.
		ScriptLanguage language = new ScriptLanguage();
		language.setConsole(getConsole());
		delegatingFactory = new DelegatingExecutableFactory();
		language.setExecutableFactory(delegatingFactory);
		delegatingResolver = new CompositeResolver();
		language.setResolver(delegatingResolver);

		// Runs last because its handler adds to delegatingFactory, which must already be assigned.
		registerExtensionsExecutableFactories();
		return language;
	}

	protected void registerExtensionsExecutableFactories() {
		try {
			InstrumentTools.installExtensions(InstrumentRegistry.get(), XP_EXECUTABLEFACTORIES, installerExecutableFactory);
		} catch (InstrumentRegistryException e) {
			// A registry failure is logged at WARN and realization continues without these
			// extensions; the three other register methods behave the same way.
			Log.log(Level.WARN, "error registering extension point '" + XP_EXECUTABLEFACTORIES + "'");
		}
	}

	/**
	 * Install the extensions of the executable resolvers extension point
	 */
	protected void registerExtensionsExecutableResolvers() {
		try {
			InstrumentTools.installExtensions(InstrumentRegistry.get(), XP_EXECUTABLERESOLVERS, installerExecutableResolver);
		} catch (InstrumentRegistryException e) {
			Log.log(Level.WARN, "error registering extension point '" + XP_EXECUTABLERESOLVERS + "'");
		}
	}

	/**
	 * Install the extensions of the globals extension point
	 */
	protected void registerExtensionsGlobals() {
		try {
			InstrumentTools.installExtensions(InstrumentRegistry.get(), XP_GLOBALS, installerGlobals);
		} catch (InstrumentRegistryException e) {
			Log.log(Level.WARN, "error registering extension point '" + XP_GLOBALS + "'");
		}
	}

	/**
	 * Install the extensions of the init scripts extension point
	 */
	protected void registerExtensionsInitScripts() {
		try {
			InstrumentTools.installExtensions(InstrumentRegistry.get(), XP_INITSCRIPTS, installerInitScripts);
		} catch (InstrumentRegistryException e) {
			Log.log(Level.WARN, "error registering extension point '" + XP_INITSCRIPTS + "'");
		}
	}

	public final Object removeAttribute(Object key) {
		getLanguage();
		return language.removeAttribute(key);
	}

	@Override
	public IExecutable resolveExecutable(String var) throws ScriptLoadException {
		getLanguage();
		return language.resolveExecutable(var);
	}

	@Override
	public final Object setAttribute(Object key, Object value) {
		getLanguage();
		return language.setAttribute(key, value);
	}

	/**
	 * The console must be non-null because the current showConsole flag is pushed to it at once.
	 */
	protected void setConsole(IConsole console) {
		this.console = console;
		console.setShowOnNewEntries(isShowConsole());
	}

	/**
	 * @param initPath
	 *          the initPath to set
	 */
	public void setInitPath(String initPath) {
		// An unchanged path, including null to null, returns early, so the init scripts are not
		// loaded twice.
		if (LangTools.equals(this.initPath, initPath)) {
			return;
		}
		this.initPath = initPath;
		// Before realization the value is only stored, and getLanguage applies it later.
		if (!isRealized()) {
			return;
		}
		initInitPath();
	}

	/**
	 * @param searchPath
	 *          the searchPath to set
	 */
	public void setSearchPath(String searchPath) {
		// An unchanged path returns early, so the current resolver is kept.
		if (LangTools.equals(this.searchPath, searchPath)) {
			return;
		}
		// remove an old search path
		if ((searchPathResolver != null) && (delegatingResolver != null)) {
			delegatingResolver.removeResolver(searchPathResolver);
		}
		this.searchPath = searchPath;
		if (!isRealized()) {
			return;
		}
		// A new null path adds nothing, which leaves the composite without a search path resolver.
		initSearchPath();
	}

	/**
	 * @param showConsole
	 *          the showConsole to set
	 */
	public void setShowConsole(boolean showConsole) {
		// Stored for consoles set later and pushed to the current console if there is one.
		this.showConsole = showConsole;
		if (console != null) {
			console.setShowOnNewEntries(showConsole);
		}
	}

}
