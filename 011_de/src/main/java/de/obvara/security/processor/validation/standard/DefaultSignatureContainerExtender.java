/*
 * Extends a signature container by handing a validation state for it to
 * BasicSignatureContainerExtender. The state is taken from the processor args under
 * "signatureContainerState" when a caller supplied one. Otherwise it is produced by running the
 * signature container validator factory through FunctorTools. process() is the entry point and
 * calls getSignatureContainerState(), which may in turn call validateSignatureContainer().
 * Validation therefore runs at most once per process() call, and only when no state was passed in.
 */
package de.obvara.security.processor.validation.standard;

import de.obvara.security.app.validation.BasicSignatureContainerExtender;
import de.obvara.security.app.validation.common.EnumForceValidationLevel;
import de.obvara.security.processor.validation.CommonSignatureContainerProcessor;
import de.obvara.security.processor.validation.ISignatureContainerExtender;
import de.obvara.security.processor.validation.SignatureContainerValidatorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSignatureContainerExtender
		extends CommonSignatureContainerProcessor implements
		ISignatureContainerExtender {

	private static final Logger Log = LoggerFactory
			.getLogger(DefaultSignatureContainerExtender.class);

	private static final IMessageBundle Msg = de.obvara.security.processor.validation.standard.PACKAGE.Messages;

	public DefaultSignatureContainerExtender(IFactory factory,
			ISignatureContainer pSignatureContainer) {
		super(factory, pSignatureContainer);
	}

	protected IVSSignatureContainer getSignatureContainerState()
			throws FunctorException {
		IVSSignatureContainer state = (IVSSignatureContainer) getArgs().get(
				"signatureContainerState"); //$NON-NLS-1$
		// A null entry is not an error here: the container is validated on the spot instead.
		if (state == null) {
			state = validateSignatureContainer();
		}
		return state;
	}

	@Override
	protected void process() throws Exception {
		BasicSignatureContainerExtender extender = new BasicSignatureContainerExtender();
		extender.extend(getSignatureContainerState());
	}

	protected IVSSignatureContainer validateSignatureContainer()
			throws FunctorException {
		// The container and forceValidation entries go into the object returned by copy(), not
		// into getArgs() itself.
		IArgs localArgs = getArgs().copy();
		localArgs.put("signatureContainer", getSignatureContainer()); //$NON-NLS-1$
		localArgs.put("forceValidation", EnumForceValidationLevel.NONE);
		return (IVSSignatureContainer) FunctorTools
				.perform(SignatureContainerValidatorFactory.ID, localArgs);
	}

}
