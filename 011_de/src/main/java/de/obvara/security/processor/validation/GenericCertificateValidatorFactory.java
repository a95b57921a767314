/*
 * Selecting factory that forwards to the first factory registered for ICertificateValidator.
 */
package de.obvara.security.processor.validation;

import de.obvara.tools.factory.CommonSelectingFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;

public class GenericCertificateValidatorFactory extends CommonSelectingFactory {

	public static final String ID = GenericCertificateValidatorFactory.class
			.getName();

	public GenericCertificateValidatorFactory() {
	}

	@Override
	public Class getResultType() {
		return Object.class;
	}

	@Override
	protected IFactory selectTargetFactory(IArgs args) throws Exception {
		IFactory[] factories = Outlet.get().lookupFactories(
				ICertificateValidator.class);
		// A null or empty lookup result yields null, meaning no target; otherwise the first entry
		// wins, so the order returned by the lookup decides when several exist.
		if ((factories == null) || (factories.length == 0)) {
			return null;
		}
		return factories[0];
	}

}
