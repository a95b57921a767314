package de.obvara.security.processor.validation;

import de.obvara.tools.factory.CommonDispatchingFactory;
import de.obvara.tools.functor.IArgs;

/**
 * A double dispatching factory that creates an {@link ISignatureContainerExtender} implementation fitting for the
 * input signature container.
 */
public class SignatureContainerExtenderFactory extends CommonDispatchingFactory {

	final public static String ID = SignatureContainerExtenderFactory.class.getName();

	final public static String METHOD_EXTENDER = "Extender";

	@Override
	protected Object getDoubleDispatchTarget(IArgs args) throws Exception {
		// The container in the args selects the extender implementation by its type.
		return args.get(ISignatureContainerProcessor.ARG_SIGNATURE_CONTAINER);
	}

	@Override
	protected String getMethodName() {
		// Method name suffix used to locate the extender for the dispatch target.
		return METHOD_EXTENDER;
	}

	@Override
	public synchronized Class<?> getResultType() {
		// Declared result type is the processor root, not the extender interface.
		return ISignatureContainerProcessor.class;
	}

}
