package de.obvara.tools.codeexit;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorInternalException;
import de.obvara.tools.string.StringTools;

/**
 * Base of the code exit handlers.
 */
public abstract class CommonCodeExitHandler implements ICodeExitHandler {

	protected CommonCodeExitHandler() {
		super();
	}

	/**
	 * Fail if <code>codeExit</code> has no source.
	 */
	protected void checkCodeExitSource(final CodeExit<?> codeExit) throws FunctorException {
		// Fails before the handler reads the source; the message shows the type and source through
		// CodeExit.toString().
		if (StringTools.isEmpty(codeExit.getSource())) {
			throw new FunctorInternalException("code exit " + codeExit + " has no source");
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
