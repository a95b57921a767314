/*
 * Action that takes the application window from the call's arguments, opens the CRL store for that
 * window and always returns null.
 */
package com.rentatix.security.crlstore;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.tools.action.Action;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

public class OpenCRLStoreAction extends Action {

	public Object perform(IFunctorCall call) throws FunctorException {
		IApplicationWindow applicationWindow = ApplicationTools.getApplicationWindow(call.getArgs());
		CRLStoreEnvironment.get().getStore().open(applicationWindow);
		return null;
	}
}
