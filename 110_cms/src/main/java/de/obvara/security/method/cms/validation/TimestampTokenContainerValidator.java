/*
 * Validates a CMS-based container whose entries are timestamp entries, one entry at a time. The
 * public validate picks a digest source, which is the container itself when no digest is given and
 * a fixed digest otherwise, and gathers each entry's result into one container state. For each
 * entry, the digest algorithm named by the timestamp's message imprint is looked up, and the
 * matching digest is passed to an entry validator. An unknown algorithm or an I/O failure becomes
 * an entry state with an invalid digest instead of an exception.
 */
package de.obvara.security.method.cms.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.validation.BasicTimestampEntryValidatorFactory;
import de.obvara.security.app.validation.CommonSignatureContainerValidator;
import de.obvara.security.app.validation.IDigestProvider;
import de.obvara.security.app.validation.ITimestampEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.StaticDigestProvider;
import de.obvara.security.method.cms.signature.CMSBasedSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.VSTimestampEntry;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Validate a {@link CMSBasedSignatureContainer} that contains timestamp
 * entries.
 * 
 */
public class TimestampTokenContainerValidator extends CommonSignatureContainerValidator {

	@Override
	public IVSSignatureContainer validate(ISignatureContainer signatureContainer, IDigest digest, IValidationParameters parameters) {
		// The cast requires a CMS-based container; any other container fails with
		// ClassCastException, and so does an entry that is not a timestamp entry in the loop
		// below.
		CMSBasedSignatureContainer<? extends ISignatureContainerEntry> cmsSignatureContainer = (CMSBasedSignatureContainer<? extends ISignatureContainerEntry>) signatureContainer;
		IDigestProvider digestProvider = null;
		// With no caller digest, the container-based provider is asked for a digest for each
		// requested algorithm spec, so each entry can use its own imprint algorithm.
		if (digest == null) {
			digestProvider = new CMSBasedSignatureDigestProvider(
					cmsSignatureContainer);
		} else {
			digestProvider = new StaticDigestProvider(digest);
		}
		VSSignatureContainer containerState = new VSSignatureContainer(signatureContainer);
		for (ISignatureContainerEntry entry : cmsSignatureContainer.getEntries()) {
			ITimestampEntry timestampEntry = (ITimestampEntry) entry;
			IVSTimestampEntry entryState = validate(timestampEntry, digestProvider, parameters);
			containerState.addEntryState(entryState);
		}
		return containerState;
	}

	protected IVSTimestampEntry validate(ITimestampEntry timestampEntry, IDigestProvider digestProvider, IValidationParameters parameters) {
		VSDigest digestState = new VSDigest();
		// Declared outside the try so the unknown-algorithm message below can name the algorithm.
		String algName = null;
		try {
			ITimestampEntryValidator entryValidator = BasicTimestampEntryValidatorFactory
					.get().createValidator(timestampEntry, getArgs());
			try {
				algName = timestampEntry.getTimestamp()
						.getTimestampInfo().getMessageImprintAlgorithmName();
				DigestAlgorithm digestAlgorithm = DigestAlgorithm
						.lookupAlgorithmCanonical(algName);
				AlgorithmSpec digestAlgorithmSpec = new AlgorithmSpec(
						digestAlgorithm);
				// If the provider throws NoReferenceDataProvidedException, the inner catch
				// validates the timestamp without a reference digest. That catch has to sit inside
				// the outer try, because the exception is an IOException and would otherwise be
				// reported as an I/O error.
				IDigest digest = digestProvider.getDigest(digestAlgorithmSpec);
				return entryValidator.validate(timestampEntry, digest, parameters);
			} catch (NoReferenceDataProvidedException eno) {
				// validate without reference digest
				return entryValidator.validate(timestampEntry,null, parameters);
			}
		} catch (NoSuchAlgorithmException e) {
			// An unknown imprint algorithm, like an I/O failure below, is not thrown but recorded
			// as an invalid digest state.
			IValidationMessage message = CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e, algName);
			digestState = VSDigest.createInvalid(message);
		} catch (IOException e) {
			IValidationMessage message = CommonValidationMessages
					.ERROR_IO(e);
			digestState = VSDigest.createInvalid(message);
		}
		// Builds the failure result by hand: the entry state wraps a timestamp state whose only
		// part set is the invalid digest state, while the success paths return the validator's own
		// state.
		VSTimestampEntry entryState = new VSTimestampEntry(timestampEntry);
		VSTimestamp timestampState = new VSTimestamp(
				timestampEntry.getTimestamp());
		timestampState.setDigestState(digestState);
		entryState.setTimestampState(timestampState);
		return entryState;
	}

}
