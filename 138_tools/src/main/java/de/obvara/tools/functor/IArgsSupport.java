package de.obvara.tools.functor;

/**
 * An object that has arguments.
 */
public interface IArgsSupport {

	/**
	 * Replacing these args is offered only by IArgsAccess.
	 */
	public IArgs getArgs();

}
