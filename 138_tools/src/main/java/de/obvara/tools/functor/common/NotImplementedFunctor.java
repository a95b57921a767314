package de.obvara.tools.functor.common;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.reporter.Reporter;

/**
 * A functor standing for a function that is not available; it reports that to the user.
 */
public class NotImplementedFunctor implements IFunctor<Object> {

	/**
	 * Report to the user that the function is not available.
	 */
	public static void reportNotImplemented() {
		// Title and message are looked up in the package message bundle.
		Reporter.get().reportMessage(PACKAGE.Messages.getString("NotImplementedFunctor.title"),
				PACKAGE.Messages.getString("NotImplementedFunctor.message"), 0);
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		reportNotImplemented();
		// Always yields null after reporting, so callers get no value.
		return null;
	}

}
