/*
 * Selects the factory that actually builds OCSP validators: selectTargetFactory asks the Outlet
 * for factories registered for IOCSPValidator and hands the choice on to the
 * CommonSelectingFactory base.
 */
package de.obvara.security.processor.validation;

import de.obvara.tools.factory.CommonSelectingFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;

/**
 * A factory to create a default
 * {@link IOCSPValidator} instance.
 */
public class OCSPValidatorFactory extends CommonSelectingFactory implements ICertificateValidatorFactory {

	final static public String ID = OCSPValidatorFactory.class.getName();

	@Override
	public Class getResultType() {
		return Object.class;
	}

	@Override
	protected IFactory selectTargetFactory(IArgs args) throws Exception {
		IFactory[] ocspValidators = Outlet.get().lookupFactories(IOCSPValidator.class);
		// A null or empty lookup yields null; otherwise the first registered factory wins.
		if (ocspValidators == null || ocspValidators.length == 0) {
			return null;
		}
		return ocspValidators[0];
	}

}
