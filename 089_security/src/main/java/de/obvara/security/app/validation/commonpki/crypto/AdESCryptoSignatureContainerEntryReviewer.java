/*
 * Adds a cryptographic check to the review of a signature container entry. A CryptoValidator
 * checks the entry's state as of a reference date, and its result is attached as an IVSCrypto
 * aspect. If that result is invalid or unknown, the entry's state is then set as the comment below
 * describes. The validator is either injected or created lazily on first use.
 */
package de.obvara.security.app.validation.commonpki.crypto;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.ValidationAspect;
import de.obvara.security.validation.IVSCrypto;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.Date;
import java.util.Optional;

public class AdESCryptoSignatureContainerEntryReviewer
		implements
		IReviewer<ISignatureContainerEntry, IVSSignatureContainerEntry> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private CryptoValidator validator;

	public AdESCryptoSignatureContainerEntryReviewer() {
		super();
	}

	public AdESCryptoSignatureContainerEntryReviewer(CryptoValidator validator) {
		super();
		this.validator = validator;
	}

	/**
	 * Synchronized so that concurrent reviews create at most one default validator.
	 */
	public synchronized CryptoValidator getValidator() {
		if (validator == null) {
			validator = new CryptoValidator();
		}
		return validator;
	}

	@Override
	public IVSSignatureContainerEntry review(ISignatureContainerEntry entry,
			IVSSignatureContainerEntry state, IValidationParameters params) {
		if ((entry == null) || (state == null)) {
			return state;
		}
		// Algorithms are judged at the entry's creation date, or at the current time when the
		// entry has none.
		Date referenceDate = Optional.ofNullable(state.getCreationDate()).orElseGet( ()->new Date());
		// Read before addAspect, so the state from before the crypto aspect is the value combined
		// below.
		int entryState = state.getState();
		IVSCrypto cryptoState = getValidator().validate(state, referenceDate);
		CommonValidationState modifiableState = (CommonValidationState) state;
		modifiableState.addAspect(ValidationAspect.with(IVSCrypto.class,
				cryptoState));
		// Both invalid and unknown results downgrade the entry to state 2 (the aspect raised it to
		// the crypto state), an entry that was invalid before stays invalid.
		if (cryptoState.isInvalid() || cryptoState.isUnknown()) {
			modifiableState.setState(Math.max(entryState, IValidationState.STATE_UNKNOWN));
		}
		return state;
	}
}
