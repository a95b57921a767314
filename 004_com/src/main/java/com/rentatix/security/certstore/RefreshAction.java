/*
 * Refreshes the certificate store by firing a RefreshEvent on the environment, then a change
 * notification whose three arguments are null.
 */
package com.rentatix.security.certstore;

import de.obvara.tools.action.Action;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Refresh the certificate store.
 * 
 * 
 */
public class RefreshAction extends Action {

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		CertificateStoreEnvironment env = CertificateStoreEnvironment.get();
		env.triggerEvent(new RefreshEvent(env));
		env.triggerChanged(null, null, null);
		return null;
	}

}
