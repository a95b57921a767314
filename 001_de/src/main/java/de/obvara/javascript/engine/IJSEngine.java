/*
 * Contract for a script engine: calling a method, compiling reader input within a scope, and
 * exposing a root scope.
 */
package de.obvara.javascript.engine;

import java.io.Reader;

public interface IJSEngine {

	public Object call(Object method);

	public Object compile(String identifier, Reader reader, Object scope, Object securityDomain);

	public Object getRootScope();

}
