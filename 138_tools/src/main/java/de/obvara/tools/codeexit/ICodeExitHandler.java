package de.obvara.tools.codeexit;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Runs code exits of one type (for example scripts): the handler reads the source of the code
 * exit and performs it.
 */
public interface ICodeExitHandler {

	/**
	 * <code>true</code> if the code that <code>codeExit</code> names exists.
	 */
	public default boolean exists(final CodeExit<?> codeExit) {
		// By default every code exit counts as existing; handlers override this to check what the
		// source names.
		return true;
	}

	/**
	 * Perform <code>codeExit</code> for <code>call</code>.
	 */
	public <T> T perform(CodeExit<T> codeExit, IFunctorCall call) throws FunctorException;
}
