/*
 * Validates a trusted list in two parts: its signature, checked with a Common PKI validation
 * context that builds chains without OCSP or CRL checks, and whether its next-update date has
 * passed. Each part is stored in a VSTrustedList, whose setters raise the overall state, so the
 * result reflects the worse of the two. The validation context that was current on entry is
 * restored in a finally block, whether validation returns or throws.
 */
package de.obvara.security.tl.validation;

import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDefault;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.tl.ITrustedList;
import de.obvara.security.tl.impl.TrustedListTools;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrustedListValidator implements ITrustedListValidator {

	private static final Logger Log = LoggerFactory
			.getLogger(TrustedListValidator.class);

	/**
	 * Create a new validator.
	 */
	public TrustedListValidator() {
		super();
	}

	@Override
	public IVSTrustedList validate(ITrustedList trustedList,
			IValidationParameters parameters) {
		// Starts as valid; only the two setters below can raise the state.
		VSTrustedList result = new VSTrustedList(trustedList, IValidationState.STATE_VALID);
		IArgs args = Args.create();
		// TrustAnchors do not need to be self-signed
		args.put("acceptIntermediateTrustAnchor", true);
		// trust the first TrustAnchor the chain building encounters. Do not
		// continue up the chain
		args.put("stopOnIntermediateTrustAnchor", true);
		// no OCSP checks
		args.put("checkOCSP", false);
		// no CRL checks
		args.put("checkCRL", false);
		CommonPKIValidationContextFactory contextFactory = new CommonPKIValidationContextFactory();
		// Saved before the factory builds the new context, so that the finally block can put it
		// back.
		IValidationContext previousContext = ValidationContext.getCurrent();
		IValidationContext context = contextFactory
				.createValidationContext(args);
		try {
			IVSSignatureContainer signatureState = null;
			// Taken from the new context so that the trust anchor and revocation args above apply
			// to this signature check.
			ISignatureContainerValidator validator = context
					.getSignatureContainerValidator();
			try {
				ISignatureContainer signatureContainer = trustedList
						.getSignatureContainer();
				signatureState = validator.validate(signatureContainer, null,
						parameters);
			} catch (IOException e) {
				Log.trace(e.getMessage(), e);
				signatureState = new VSSignatureContainer(null, IValidationState.STATE_INVALID);
				((VSSignatureContainer) signatureState)
						.addMessage(CommonValidationMessages.ERROR_IO(e));
			}
			result.setSignatureState(signatureState);
			{
				// The state starts as valid, and its severity is set to warning before any problem
				// is recorded.
				VSDefault validityPeriodState = new VSDefault(IValidationState.STATE_VALID);
				validityPeriodState.setSeverity(IValidationState.SEVERITY_WARNING);
				Date nextUpdate = trustedList.getDateNextUpdate();
				// A null next-update date skips the check and leaves the state valid. A date one
				// second in the past already makes it invalid.
				if (nextUpdate != null && nextUpdate.before(new Date())) {
					validityPeriodState.increaseState(IValidationState.STATE_INVALID);
					validityPeriodState
							.addMessage(ValidationMessage.createError(
									"Trusted List '"
											+ TrustedListTools
													.getLabel(trustedList)
											+ "': Next update lies in the past ("
											+ DateFormat
													.getDateTimeInstance()
													.format(nextUpdate)
											+ "). Should update trusted list."));
				}
				result.setValidityPeriodState(validityPeriodState);
			}
			return result;
		} finally {
			// Runs even if validation throws, so callers always get back the context they had
			// before.
			ValidationContext.setCurrent(previousContext);
		}
	}
}
