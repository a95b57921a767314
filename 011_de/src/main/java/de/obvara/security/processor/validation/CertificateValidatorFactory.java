/*
 * Factory that produces certificate validators by double dispatch: the dispatch target is a
 * certificate taken from the call arguments, and the method name is Validator, both handed to the
 * dispatching base class.
 */
package de.obvara.security.processor.validation;

import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.tools.factory.CommonDispatchingFactory;
import de.obvara.tools.functor.IArgs;

/**
 * A {@link ICertificateValidatorFactory} will present on the
 * {@link de.obvara.tools.factory.Outlet} as {@link Object}, using double
 * dispatch.
 */
public class CertificateValidatorFactory extends CommonDispatchingFactory
		implements ICertificateValidatorFactory {

	public static final String METHOD_VALIDATOR = "Validator";

	public static final String ID = CertificateValidatorFactory.class.getName();

	public CertificateValidatorFactory() {
	}

	@Override
	protected Object getDoubleDispatchTarget(IArgs args) throws Exception {
		// The certificate comes from the argument named certificate, resolved with the current
		// global CertificateProvider.
		return CertificateProviderTools.getCertificate(args,
				"certificate", CertificateProvider.get());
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
