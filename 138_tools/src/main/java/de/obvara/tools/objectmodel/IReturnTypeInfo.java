package de.obvara.tools.objectmodel;

/**
 * Provides the return type of an executable.
 */
public interface IReturnTypeInfo {

	/**
	 * The return type, <code>null</code> if unknown.
	 */
	public IClass getReturnType();

}
