/*
 * Runs a wizard from a code exit. The exit's source is taken as a wizard factory id, and the
 * call's args go to WizardTools.processWizardFactoryId, which creates and starts the wizard and
 * returns its result.
 */
package com.rentatix.claptz.common.wizard;

import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.codeexit.CommonCodeExitHandler;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;

public class WizardCodeExitHandler extends CommonCodeExitHandler {

	public Object perform(CodeExit codeExit, IFunctorCall functorCall) throws FunctorException {
		checkCodeExitSource(codeExit);
		String factoryId = codeExit.getSource();
		IArgs args = functorCall.getArgs();
		try {
			return WizardTools.processWizardFactoryId(factoryId, args);
		} catch (FunctorException ex) {
			throw ex;
		} catch (Exception e) {
			throw new FunctorExecutionException(e);
		}
	}

}
