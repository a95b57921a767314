/*
 * Runs a long-term-validation check during the review of a signature container entry. `review`
 * passes the entry's validation state to an AdESLTVValidator and attaches the result to that same
 * state as an IVSAdESLTV aspect. The validator is either injected or created lazily on first use
 * with the default severity.
 */
package de.obvara.security.app.validation.commonpki.ades;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.ValidationAspect;
import de.obvara.security.validation.IVSAdESLTV;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.message.IMessageBundle;

public class AdESLTVSignatureContainerEntryReviewer
		implements
		IReviewer<ISignatureContainerEntry, IVSSignatureContainerEntry> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private AdESLTVValidator validator;

	public AdESLTVSignatureContainerEntryReviewer() {
		super();
	}

	public AdESLTVSignatureContainerEntryReviewer(AdESLTVValidator validator) {
		super();
		this.validator = validator;
	}

	/**
	 * Synchronized so that concurrent reviews share one lazily created validator.
	 */
	public synchronized AdESLTVValidator getValidator() {
		if (validator == null) {
			validator = new AdESLTVValidator();
		}
		return validator;
	}

	@Override
	public IVSSignatureContainerEntry review(ISignatureContainerEntry entry,
			IVSSignatureContainerEntry state, IValidationParameters params) {
		// A missing entry or state skips the check and returns the state unchanged.
		if ((entry == null) || (state == null)) {
			return state;
		}
		// The state is assumed to be a CommonValidationState, because the aspect is added through
		// that cast.
		IVSAdESLTV ltvState = getValidator().validate(state, params);
		((CommonValidationState) state).addAspect(ValidationAspect.with(
				IVSAdESLTV.class, ltvState));
		return state;
	}
}
