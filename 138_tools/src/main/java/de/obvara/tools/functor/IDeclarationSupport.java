package de.obvara.tools.functor;

/**
 * An object that declares its arguments.
 */
public interface IDeclarationSupport {

	/**
	 * The declarations of the arguments this object accepts.
	 */
	public IDeclarationBlock getDeclarationBlock();

}
