/*
 * Answers a code exit with a new instance from the factory named in its source, created with the
 * calling functor's arguments.
 */
package de.obvara.processor.common;

import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.codeexit.CommonCodeExitHandler;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;

/**
 * a {@link ICodeExitHandler} that creates and configures instances of
 * {@link IProcessor} using {@link FactoryTools}.
 * 
 */
public class ProcessorFactoryCodeExitHandler extends CommonCodeExitHandler {

	@Override
	public Object perform(CodeExit codeExit, IFunctorCall functor)
			throws FunctorException {
		checkCodeExitSource(codeExit);
		String factoryId = codeExit.getSource();
		IArgs args = functor.getArgs();
		try {
			return FactoryTools.createInstance(factoryId, args);
		} catch (Exception e) {
			// Any Exception is wrapped here, with no separate FunctorException clause as in
			// ProcessorCodeExitHandler, so those are wrapped too.
			throw new FunctorExecutionException(e);
		}
	}

}
