/*
 * Creates container validators by dispatching on the signature container under the
 * signatureContainer argument with the method name "Validator", the same name the certificate
 * validator factory uses; results are typed as container validators.
 */
package com.rentatix.security.app.validation;

import de.obvara.tools.factory.CommonDispatchingFactory;
import de.obvara.tools.functor.IArgs;

public class SignatureContainerValidatorFactory extends CommonDispatchingFactory {
	public static final String ID = SignatureContainerValidatorFactory.class.getName();

	public static final String METHOD_VALIDATOR = "Validator";

	@Override
	protected Object getDoubleDispatchTarget(IArgs args) throws Exception {
		return args.get(ISignatureContainerProcessor.ARG_SIGNATURE_CONTAINER);
	}

	@Override
	protected String getMethodName() {
		return METHOD_VALIDATOR;
	}

	@Override
	synchronized public Class<?> getResultType() {
		return ISignatureContainerValidator.class;
	}
}
