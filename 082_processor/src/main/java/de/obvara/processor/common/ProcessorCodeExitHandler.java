/*
 * Performs the factory named by a code exit's source, passing the calling functor's arguments, and
 * returns that call's outcome as the exit result.
 */
package de.obvara.processor.common;

import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.codeexit.CommonCodeExitHandler;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;

/**
 * a {@link ICodeExitHandler} that performs the code exit source using
 * {@link FunctorTools}.
 * 
 */
public class ProcessorCodeExitHandler extends CommonCodeExitHandler {

	@Override
	public Object perform(CodeExit codeExit, IFunctorCall functor)
			throws FunctorException {
		checkCodeExitSource(codeExit);
		String factoryId = codeExit.getSource();
		IArgs args = functor.getArgs();
		try {
			return FunctorTools.perform(factoryId, args);
		} catch (FunctorException fe) {
			throw fe;
		} catch (Exception e) {
			throw new FunctorExecutionException(e);
		}
	}

}
