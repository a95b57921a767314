/*
 * Creates container extenders by dispatching on the signature container taken from the
 * signatureContainer argument, using the method name "Extender"; results are typed as container
 * processors.
 */
package com.rentatix.security.app.validation;

import de.obvara.tools.factory.CommonDispatchingFactory;
import de.obvara.tools.functor.IArgs;

public class SignatureContainerExtenderFactory extends CommonDispatchingFactory {
	public static final String ID = SignatureContainerExtenderFactory.class.getName();

	public static final String METHOD_EXTENDER = "Extender";

	@Override
	protected Object getDoubleDispatchTarget(IArgs args) throws Exception {
		return args.get(ISignatureContainerProcessor.ARG_SIGNATURE_CONTAINER);
	}

	@Override
	protected String getMethodName() {
		return METHOD_EXTENDER;
	}

	@Override
	synchronized public Class<?> getResultType() {
		return ISignatureContainerProcessor.class;
	}
}
