/*
 * Extends a signature container with BasicSignatureContainerExtender. Before extending, process
 * needs a validation state for the container. It takes the state supplied under the
 * "signatureContainerState" arg, or else validates the container through the functor registered as
 * SignatureContainerValidatorFactory.ID, and then hands that state to the extender.
 */
package com.rentatix.security.app.validation.standard;

import com.rentatix.security.app.validation.CommonSignatureContainerProcessor;
import com.rentatix.security.app.validation.ISignatureContainerExtender;
import com.rentatix.security.app.validation.SignatureContainerValidatorFactory;

import de.obvara.security.app.validation.BasicSignatureContainerExtender;
import de.obvara.security.app.validation.common.EnumForceValidationLevel;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

public class DefaultSignatureContainerExtender extends
		CommonSignatureContainerProcessor implements
		ISignatureContainerExtender {

	private static final ILogger Log = com.rentatix.security.app.validation.PACKAGE.Log;

	private static final IMessageBundle Msg = com.rentatix.security.app.validation.PACKAGE.Messages;

	public DefaultSignatureContainerExtender(IFactory factory,
			ISignatureContainer signatureContainer) {
		super(factory, signatureContainer);
	}

	protected IVSSignatureContainer getSignatureContainerState()
			throws FunctorException {
		IVSSignatureContainer sigCtState = (IVSSignatureContainer) getArgs()
				.get("signatureContainerState");
		// A supplied state is used as is, so no validation runs when the caller already provides
		// one.
		if (sigCtState == null) {
			sigCtState = validateSignatureContainer();
		}
		return sigCtState;
	}

	@Override
	protected void process() throws Exception {
		BasicSignatureContainerExtender ext = new BasicSignatureContainerExtender();
		IVSSignatureContainer sigCtState = getSignatureContainerState();
		ext.extend(sigCtState);
	}

	protected IVSSignatureContainer validateSignatureContainer()
			throws FunctorException {
		// The two keys are put into the object returned by copy(), not into getArgs() itself; the
		// container is passed along with forceValidation NONE.
		IArgs args = getArgs().copy();
		args.put("signatureContainer",
				getSignatureContainer());
		args.put("forceValidation",
				EnumForceValidationLevel.NONE);

		// ok, create validator to use for validation
		return (IVSSignatureContainer) FunctorTools.perform(
				SignatureContainerValidatorFactory.ID, args);

	}

}
