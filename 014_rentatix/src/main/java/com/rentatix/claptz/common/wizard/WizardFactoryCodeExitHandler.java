/*
 * Answers a code exit with a wizard object rather than its result. The exit's source names the
 * wizard factory, and the call's args go to its createInstance. The created object is returned
 * with no start call, unlike in WizardCodeExitHandler.
 */
package com.rentatix.claptz.common.wizard;

import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.codeexit.CommonCodeExitHandler;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorInternalException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.reflect.ObjectCreationException;

public class WizardFactoryCodeExitHandler extends CommonCodeExitHandler {

	public Object perform(CodeExit codeExit, IFunctorCall functorCall) throws FunctorException {
		checkCodeExitSource(codeExit);
		String factoryId = codeExit.getSource();
		IArgs args = functorCall.getArgs();
		IFactory wizardFactory = WizardTools.lookupWizardFactory(factoryId);
		// An unknown id fails as a FunctorInternalException before any wizard is created.
		if (wizardFactory == null) {
			throw new FunctorInternalException("no wizard '" + factoryId + "' found");
		}
		try {
			return wizardFactory.createInstance(args);
		} catch (ObjectCreationException e) {
			throw new FunctorExecutionException(e);
		} catch (Exception e) {
			throw new FunctorExecutionException("unexpected exception", e);
		}
	}

}
