/*
 * Holds state for the whole language: the executable factory, the resolver that maps names to
 * executables, a console, global variables and attributes. It creates interpreters bound to
 * itself. A static ACTIVE instance, which set can replace, supplies a default language for the
 * whole process. The factory and resolver must be set before the methods that delegate to them are
 * called; if either is unset, those calls throw a NullPointerException.
 */
package de.obvara.scripting.common;

import de.obvara.scripting.api.IConsole;
import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableFactory;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.api.IVariable;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.security.IProtectionDomain;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.locator.ILocator;

import java.util.HashMap;
import java.util.Map;

public class ScriptLanguage implements ILanguage {

	/**
	 * This is a plain static field shared by all threads, unlike ScriptInterpreter.ACTIVE, which
	 * is kept per thread. Replacing it through set affects later calls to get everywhere.
	 */
	private static ILanguage ACTIVE = new ScriptLanguage();

	public static ILanguage get() {
		return ACTIVE;
	}

	public static void set(ILanguage language) {
		ACTIVE = language;
	}

	private IExecutableResolver resolver;

	private IExecutableFactory executableFactory;

	/**
	 * Global variables are keyed by name. Declaring a name again replaces the earlier Variable
	 * object instead of updating it.
	 */
	private Map variables = new HashMap();

	private final AttributeMap attributes = new AttributeMap();

	private IConsole console;

	public void clear() {
		variables.clear();
	}

	/**
	 * Passes straight to the configured factory. The domain given here is what ScriptInterpreter
	 * later checks before running the executable.
	 */
	public IExecutable createExecutable(IExecutableResolver resolver,
			ILocator locator, IProtectionDomain domain)
			throws ScriptLoadException {
		return executableFactory.createExecutable(resolver, locator, domain);
	}

	/**
	 * Each interpreter keeps a reference back to this language, which it uses as the final
	 * resolver for names.
	 */
	public IInterpreter createInterpreter(String name) {
		return new ScriptInterpreter(this, name);
	}

	public IVariable declareVariable(String name, Object value) {
		IVariable variable = new Variable(name);
		variable.setValue(value);
		variables.put(name, variable);
		return variable;
	}

	final public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public IConsole getConsole() {
		return console;
	}

	public IExecutableFactory getExecutableFactory() {
		return executableFactory;
	}

	public IExecutableResolver getResolver() {
		return resolver;
	}

	public String[] getSupportedExtensions() {
		return executableFactory.getSupportedExtensions();
	}

	/**
	 * Returns a new array in the map's iteration order. Later declarations do not change an array
	 * that was already returned.
	 */
	public IVariable[] getVariables() {
		return (IVariable[]) variables.values().toArray(
				new IVariable[variables.size()]);
	}

	public IVariable lookupVariable(String name) {
		return (IVariable) variables.get(name);
	}

	final public Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	/**
	 * The path goes to the configured resolver as is. ScriptInterpreter falls back to this call
	 * when no executable on its stack resolves the name.
	 */
	public IExecutable resolveExecutable(String path)
			throws ScriptLoadException {
		return resolver.resolveExecutable(path);
	}

	final public Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	public void setConsole(IConsole console) {
		this.console = console;
	}

	public void setExecutableFactory(IExecutableFactory executableFactory) {
		this.executableFactory = executableFactory;
	}

	public void setResolver(IExecutableResolver resolver) {
		this.resolver = resolver;
	}

}
