package de.obvara.scripting.api;

/**
 * A set of named variables: a language's globals, an interpreter's variables or a stack frame.
 */
public interface IScope {

	/**
	 * Remove all variables of this scope.
	 */
	public void clear();

	/**
	 * Declare (or replace) the variable <code>name</code> with the initial value <code>value</code>.
	 */
	public IVariable declareVariable(String name, Object value);

	/**
	 * All variables declared in this scope through declareVariable.
	 */
	public IVariable[] getVariables();

	/**
	 * The variable <code>name</code> of this scope, or <code>null</code>.
	 */
	public IVariable lookupVariable(String name);

}
