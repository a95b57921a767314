package de.obvara.tools.codeexit;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;

/**
 * Helpers for code exits.
 */
public class CodeExitTools {

	/**
	 * Perform the code exit of type <code>type</code> with the source <code>source</code> for
	 * <code>owner</code> (the receiver) and <code>args</code>.
	 */
	public static Object perform(final String type, final String source, final Object owner, final IArgs args)
			throws FunctorException {
		CodeExit<Object> codeExit = new CodeExit<Object>(owner);
		codeExit.setType(type);
		codeExit.setSource(source);
		// Null args are replaced by empty args, and the owner is also the receiver of the call.
		// Fails with FunctorInternalException if no handler exists for the type.
		return codeExit.perform(new FunctorCall(owner, args == null ? Args.create() : args));
	}

	private CodeExitTools() {
	}
}
