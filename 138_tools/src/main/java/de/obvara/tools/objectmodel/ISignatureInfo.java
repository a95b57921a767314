package de.obvara.tools.objectmodel;

/**
 * Provides the parameter types of an executable.
 */
public interface ISignatureInfo {

	/**
	 * The parameter counterpart of IReturnTypeInfo.getReturnType().
	 */
	public IClass[] getParameterTypes();

}
