package de.obvara.tools.functor;

/**
 * An object whose arguments can be read and replaced.
 */
public interface IArgsAccess extends IArgsSupport {

	/**
	 * Replaces the args that getArgs returns.
	 */
	public void setArgs(IArgs args);

}
