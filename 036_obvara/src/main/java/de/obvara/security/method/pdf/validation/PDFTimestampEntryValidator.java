/*
 * Validates a timestamp embedded in a PDF. It computes the digest of the signed byte range and
 * passes that digest to the timestamp validator of the current validation context, together with
 * parameters that carry the entry's extended validation data. It then applies the same permission
 * and byte-range checks as the signature variant. The modification state is stored on the
 * timestamp's digest state. A digest failure replaces that digest state with an invalid one
 * instead of throwing.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.app.validation.ITimestampEntryValidator;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.method.pdf.signature.PDFTimestampEntry;
import de.obvara.security.method.pdf.signature.PDSignatureByteRange;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSModification;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.VSTimestampEntry;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class PDFTimestampEntryValidator
		extends PDFSignatureContainerEntryValidator<PDFTimestampEntry, VSTimestampEntry>
		implements ITimestampEntryValidator {

	private static final Logger Log = LoggerFactory.getLogger(PDFTimestampEntryValidator.class);

	@Override
	protected VSTimestampEntry createTargetState(PDFTimestampEntry entry, int state) {
		return new VSTimestampEntry(entry, state);
	}

	@Override
	public IVSTimestampEntry validate(ITimestampEntry timestampEntry, IDigest digest,
			IValidationParameters parameters) {
		if (Log.isEnabledForLevel(Level.TRACE)) {
			Log.trace("Validating PDF timestamp...");
		}
		// The argument cast means a non-PDF timestamp entry fails with ClassCastException.
		return (IVSTimestampEntry) super.validate((PDFTimestampEntry) timestampEntry, digest, parameters);
	}

	@Override
	protected VSTimestampEntry verify(PDFTimestampEntry entry, PDFSignatureContainer container,
			IRandomAccess randomAccess, Optional<PDSignatureByteRange> byteRange,
			IValidationParameters parameters) throws IOException {
		VSTimestampEntry entryState = verify(entry, new PDFSignatureContainer.DigestProvider(byteRange), parameters);
		// The casts assume the timestamp validator returned the concrete VSTimestamp and VSDigest
		// types.
		VSTimestamp timestampState = (VSTimestamp) entryState.getTimestampState();
		VSDigest digestState = (VSDigest) timestampState.getDigestState();

		PDSignature pdSignature = entry.getPDSignature();
		MDPPermission permissions = MDPPermission.Undefined;
		boolean isDefaultPermission = false;
		// Document permissions are used only when transformations are considered, which the
		// factory turns off by default, so the configured defaults are the usual source.
		if (isConsiderTransformations()) {
			permissions = container.getPermissions();
		}
		if (permissions == MDPPermission.Undefined) {
			isDefaultPermission = true;
			permissions = getDefaultPermissions();
		}
		IMDPPermissionPolicy permissionPolicy = new MDPPErmissionPolicy(permissions, !isDefaultPermission);
		VSModification modificationState = new VSModification(0);
		modificationState.setChangeProvider(new PDFChangeProvider(entry));
		modificationState.setAttribute(STATEATTR_PERMISSION, permissions);
		modificationState.setAttribute(STATEATTR_DEFAULTPERMISSIONS, isDefaultPermission);
		// The modification state is attached to the digest state before checkByteRange, so the
		// check can record its findings on both.
		digestState.setModificationState(modificationState);
		int signatureLength = pdSignature.getContentBytes().length;
		checkByteRange(byteRange, randomAccess, digestState, modificationState, signatureLength, entry,
				permissionPolicy);
		timestampState.setDigestState(digestState);
		// An undefined digest raises the timestamp state to 2.
		if (digestState.isUndefined()) {
			timestampState.increaseState(2);
		}
		entryState.setTimestampState(timestampState);
		entryState.setModificationState(modificationState);
		return entryState;
	}

	/**
	 * The digest stays null when the entry has no hash algorithm spec, and the timestamp is still
	 * validated with that null digest. If computing the digest fails, validation still runs, and
	 * its digest state is then overwritten with the invalid one holding the error message.
	 */
	protected VSTimestampEntry verify(PDFTimestampEntry entry, PDFSignatureContainer.DigestProvider digestProvider,
			IValidationParameters parameters) {
		VSDigest digestStateError = null;
		IDigest digest = null;
		try {
			if (entry.getHashAlgorithmSpec() != null) {
				digest = digestProvider.getDigest(entry.getHashAlgorithmSpec());
			}
		} catch (NoSuchAlgorithmException e) {
			IValidationMessage message = CommonValidationMessages.ERROR_ALGORITHM_UNKNOWN(e, entry
					.getHashAlgorithmSpec().getAlgorithm().getCanonicalName());
			digestStateError = VSDigest.createInvalid(message);
		} catch (Exception e) {
			IValidationMessage message = CommonValidationMessages.ERROR_IO(e);
			digestStateError = VSDigest.createInvalid(message);
		}
		ITimestampToken timestamp = entry.getTimestamp();
		ITimestampValidator timestampValidator = ValidationContext.get().getTimestampValidator();
		// The extended validation data is set on localParameters rather than on the caller's
		// parameters.
		ValidationParameters localParameters = ValidationParameters.copy(parameters);
		localParameters.setExtendedValidationData(entry.getExtendedValidationData());
		IVSTimestamp timestampState = timestampValidator.validate(timestamp, digest, localParameters);
		if (digestStateError != null) {
			((VSTimestamp) timestampState).setDigestState(digestStateError);
		}
		VSTimestampEntry entryState = new VSTimestampEntry(entry);
		entryState.setTimestampState(timestampState);
		return entryState;
	}
}
