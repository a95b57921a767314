package com.rentatix.security.crlstore;

import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;

/**
 * Updates a collection of CRLs with the help of a progress monitor.
 * 
 */
public class CRLUpdater extends ProgressAwareExecutor {

	/**
	 * Runs the processor registered under the update-CRLs factory ID.
	 */
	public CRLUpdater() {
		super(UpdateCRLsProcessorFactory.ID);
	}

	/**
	 * Perform the update; if no "crls" argument is given, the whole CRL
	 * library is used.
	 */
	protected void basicPerform(IArgs context) {
		// The caller's args are copied so the default "crls" value never leaks back into them.
		IArgs newArgs = context.copy();
		if (!context.isDefined("crls")) {
			// The whole library is updated when no "crls" argument is given.
			newArgs.put("crls", CRLStoreEnvironment
					.get().getCRLLibrary());
		}
		super.basicPerform(newArgs);
	}

	public void update(IArgs args) throws FunctorException {
		FunctorCall delegate = new FunctorCall(null, args);
		super.perform(delegate);
	}
}
