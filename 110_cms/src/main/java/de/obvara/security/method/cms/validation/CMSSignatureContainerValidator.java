/*
 * Validates CMS signature containers entry by entry, choosing one digest source for the whole
 * container and collecting one state per entry. The container-level validate uses either the
 * caller's fixed digest or a provider that hashes the container's signed content. The entry-level
 * validate then asks that provider for a digest in the entry's hash algorithm and hands it to the
 * entry validator taken from the current ValidationContext. Failures to compute the digest become
 * invalid entry states rather than exceptions, and isSigning reuses the per-entry validation to
 * give a yes or no answer for a given digest.
 */
package de.obvara.security.method.cms.validation;

import de.obvara.security.app.validation.CommonSignatureContainerValidator;
import de.obvara.security.app.validation.IDigestProvider;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.StaticDigestProvider;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.method.cms.signature.CMSSignatureEntry;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class CMSSignatureContainerValidator extends CommonSignatureContainerValidator {

	/**
	 * Both arguments are ignored: the validator comes from ValidationContext, so a context must be
	 * available whenever validation runs.
	 */
	protected ISignatureEntryValidator createSignatureEntryValidator(ISignatureEntry signatureEntry,
			IValidationParameters parameters) {
		// take the validator from the current validation context
		return ValidationContext.get().getSignatureEntryValidator();
	}

	/**
	 * Every entry is checked against the same caller-supplied digest, each with fresh default
	 * parameters. The first invalid entry returns false, so a container with no entries returns
	 * true. The cast fails with ClassCastException for containers that are not
	 * CMSSignatureContainer.
	 */
	public boolean isSigning(ISignatureContainer signatureContainer, IDigest digest) throws IOException {
		CMSSignatureContainer cmsSignatureContainer;
		cmsSignatureContainer = (CMSSignatureContainer) signatureContainer;
		for (CMSSignatureEntry entry : cmsSignatureContainer.getEntries()) {
			ValidationParameters params;

			params = new ValidationParameters();
			ISignatureEntryValidator entryValidator;

			entryValidator = createSignatureEntryValidator(entry, params);
			IVSSignatureEntry entryState;

			entryState = entryValidator.validate(entry, digest, params);
			if (entryState.isInvalid()) {
				return false;
			}
		}
		return true;
	}

	protected IVSSignatureEntry validate(CMSSignatureEntry signatureEntry, IDigestProvider digestProvider,
			IValidationParameters parameters) {
		VSSignature signatureState;

		signatureState = new VSSignature((IDigest) null);
		try {
			ISignatureEntryValidator entryValidator;

			entryValidator = createSignatureEntryValidator(signatureEntry, parameters);
			try {
				IDigest dataDigest;

				// Requests the digest in this entry's own hash algorithm, so entries that use
				// different algorithms each receive a matching digest from the container content.
				dataDigest = digestProvider.getDigest(signatureEntry.getHashAlgorithmSpec());
				return entryValidator.validate(signatureEntry, dataDigest, parameters);
			} catch (NoReferenceDataProvidedException e) {
				// there was no signed data reference at all
				IVSSignatureEntry entryState;

				// Instead of failing the entry, the entry validator still runs with a null digest,
				// which leaves the data comparison undetermined while the signature itself can be
				// checked.
				entryState = entryValidator.validate(signatureEntry, null, parameters);
				return entryState;
			}
		} catch (NoSuchAlgorithmException e) {
			IValidationMessage message;

			// An unknown hash algorithm or an I/O failure while computing the digest marks both
			// the mathematical signature and the digest invalid with the same message; the entry
			// state is then built after the catch blocks.
			message = CommonValidationMessages.ERROR_ALGORITHM_UNKNOWN(e,
					signatureEntry.getHashAlgorithmSpec().getAlgorithm().getCanonicalName());
			signatureState.setSignatureState(VSMathematicalSignature.createInvalid(message));
			signatureState.addDigestState(VSDigest.createInvalid(message));
		} catch (IOException e) {
			IValidationMessage message;

			message = CommonValidationMessages.ERROR_IO(e);
			signatureState.setSignatureState(VSMathematicalSignature.createInvalid(message));
			signatureState.addDigestState(VSDigest.createInvalid(message));
		}
		VSSignatureEntry entryState;

		entryState = new VSSignatureEntry(signatureEntry);
		entryState.setSignatureState(signatureState);
		return entryState;
	}

	public IVSSignatureContainer validate(ISignatureContainer signatureContainer, IDigest digest,
			IValidationParameters parameters) {
		CMSSignatureContainer cmsSignatureContainer;

		cmsSignatureContainer = (CMSSignatureContainer) signatureContainer;
		VSSignatureContainer containerState;

		containerState = new VSSignatureContainer(signatureContainer);
		IDigestProvider digestProvider = null;
		// A null digest means the content has to be hashed from the container itself, one digest
		// per requested algorithm.
		if (digest == null) {
			// no fixed digest available -> use a lazy CMS aware provider
			digestProvider = new CMSSignatureDigestProvider(cmsSignatureContainer);
		} else {
			// same digest for all entries
			digestProvider = new StaticDigestProvider(digest);
		}
		for (ISignatureContainerEntry entry : cmsSignatureContainer.getEntries()) {
			CMSSignatureEntry signatureEntry;

			signatureEntry = (CMSSignatureEntry) entry;
			IVSSignatureEntry entryState;

			entryState = validate(signatureEntry, digestProvider, parameters);
			containerState.addEntryState(entryState);
		}
		return containerState;
	}

}
