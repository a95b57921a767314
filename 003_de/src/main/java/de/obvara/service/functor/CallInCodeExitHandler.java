/*
 * Runs a code exit by passing its source to ServiceTools.execute as the service and the functor
 * call's arguments as input. A ServiceException comes back as a FunctorInternalException.
 */
package de.obvara.service.functor;

import de.obvara.service.api.ServiceException;
import de.obvara.service.common.ServiceTools;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.codeexit.CommonCodeExitHandler;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorInternalException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;

public class CallInCodeExitHandler extends CommonCodeExitHandler {

	public Object perform(CodeExit codeExit, IFunctorCall functorCall)
			throws FunctorException {
		// The source is checked first because it becomes the service to execute.
		checkCodeExitSource(codeExit);
		String service = codeExit.getSource();
		IArgs args = functorCall.getArgs();
		try {
			return ServiceTools.execute(service, args, null);
		} catch (ServiceException e) {
			throw new FunctorInternalException(e);
		}
	}

}
