/*
 * Selects which factory builds an OCSP validator: the first factory registered for IOCSPValidator
 * is used, and null is returned when none is registered.
 */
package com.rentatix.security.app.validation;

import de.obvara.tools.factory.CommonSelectingFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;

public class OCSPValidatorFactory extends CommonSelectingFactory implements
		ICertificateValidatorFactory {
	public static final String ID = OCSPValidatorFactory.class.getName();

	@Override
	public Class getResultType() {
		return Object.class;
	}

	@Override
	protected IFactory selectTargetFactory(IArgs args) throws Exception {
		// Only the first match counts; the order comes from the outlet's lookup.
		IFactory[] factorys = Outlet.get().lookupFactories(IOCSPValidator.class);
		if (factorys == null || factorys.length == 0) {
			return null;
		}
		return factorys[0];
	}
}
