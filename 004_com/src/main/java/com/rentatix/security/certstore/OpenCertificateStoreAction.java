/*
 * Action whose perform asks the store returned by CertificateStore.get() to open and returns null.
 */
package com.rentatix.security.certstore;

import de.obvara.tools.action.Action;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Open the certificate store dialog.
 *
 *
 */
public class OpenCertificateStoreAction extends Action {

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		CertificateStore.get().open();
		return null;
	}

}
