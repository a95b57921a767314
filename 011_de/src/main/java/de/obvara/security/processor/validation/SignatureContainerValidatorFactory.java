package de.obvara.security.processor.validation;

import de.obvara.tools.factory.CommonDispatchingFactory;
import de.obvara.tools.functor.IArgs;

/**
 * A double dispatching factory that creates an {@link ISignatureContainerValidator} implementation fitting for the
 * input signature container.
 */
public class SignatureContainerValidatorFactory extends CommonDispatchingFactory {

	final public static String ID = SignatureContainerValidatorFactory.class.getName();

	final public static String METHOD_VALIDATOR = "Validator";

	@Override
	protected Object getDoubleDispatchTarget(IArgs args) throws Exception {
		return args.get(ISignatureContainerValidator.ARG_SIGNATURE_CONTAINER);
	}

	@Override
	protected String getMethodName() {
		return METHOD_VALIDATOR;
	}

	@Override
	public synchronized Class<?> getResultType() {
		return ISignatureContainerValidator.class;
	}

}
