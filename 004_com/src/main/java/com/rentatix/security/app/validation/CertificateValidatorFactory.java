/*
 * Creates certificate validators by dispatching on the certificate being validated. The
 * dispatching base asks getDoubleDispatchTarget for the target object and getMethodName for the
 * name to dispatch with.
 */
package com.rentatix.security.app.validation;

import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.tools.factory.CommonDispatchingFactory;
import de.obvara.tools.functor.IArgs;

public class CertificateValidatorFactory extends CommonDispatchingFactory
		implements ICertificateValidatorFactory {
	/**
	 * Method name handed to the dispatching base; the signature container validator factory uses
	 * the same string.
	 */
	public static final String METHOD_VALIDATOR = "Validator";

	public static final String ID = CertificateValidatorFactory.class.getName();

	@Override
	protected Object getDoubleDispatchTarget(IArgs args) throws Exception {
		// dispatch on the certificate to be validated
		return CertificateProviderTools.getCertificate(args, ICertificateProcessor.ARG_CERTIFICATE,
				CertificateProvider.get());
	}

	@Override
	protected String getMethodName() {
		return METHOD_VALIDATOR;
	}

	@Override
	public Class getResultType() {
		return Object.class;
	}
}
