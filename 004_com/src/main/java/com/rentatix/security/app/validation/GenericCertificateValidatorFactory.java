package com.rentatix.security.app.validation;

import de.obvara.tools.factory.CommonSelectingFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;

/**
 * Generic factory for certificate validators.
 * <p>
 * This factory delegates to the first {@link ICertificateValidator} factory registered
 * with the {@link Outlet}.
 * 
 */
public class GenericCertificateValidatorFactory extends CommonSelectingFactory {
	/**
	 * Selecting factory that forwards to the first factory the outlet has registered for
	 * ICertificateValidator.
	 */
	public static final String ID = GenericCertificateValidatorFactory.class.getName();

	@Override
	public Class getResultType() {
		return Object.class;
	}

	@Override
	protected IFactory selectTargetFactory(IArgs args) throws Exception {
		IFactory[] factorys = Outlet.get().lookupFactories(ICertificateValidator.class);
		// With no registered factory the result is null and no target is selected.
		if (factorys == null || factorys.length == 0) {
			return null;
		}
		return factorys[0];
	}
}
