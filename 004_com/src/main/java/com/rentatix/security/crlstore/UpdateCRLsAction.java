/*
 * Runs a CRL update by passing the call's arguments to a new CRLUpdater and returns no value.
 */
package com.rentatix.security.crlstore;

import de.obvara.tools.action.Action;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

public class UpdateCRLsAction extends Action {

	public Object perform(IFunctorCall call) throws FunctorException {
		CRLUpdater updater = new CRLUpdater();
		updater.update(call.getArgs());
		return null;
	}
}
