/*
 * Validates a PDFTimestampEntry. It computes the byte-range digest, lets the context's timestamp
 * validator check the token against it, and then applies the same PDF post-processing used for
 * signatures. That post-processing chooses the MDP permission, attaches a change provider, runs
 * checkByteRange and raises the state when the digest is undefined. The caller's parameters are
 * copied and extended with the entry's extended validation data before the token is checked.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.signature.common.PDSignatureByteRange;
import de.obvara.security.app.validation.ITimestampEntryValidator;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.VSTimestampEntry;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Optional;

/**
 * The instance able to check PDF timestamps.
 * 
 */
public class PDFTimestampEntryValidator
		extends
		PDFSignatureContainerEntryValidator<PDFTimestampEntry, VSTimestampEntry>
		implements ITimestampEntryValidator {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private final static ILogger Log = PACKAGE.Log;

	@Override
	protected VSTimestampEntry createTargetState(PDFTimestampEntry entry,
			int state) {
		return new VSTimestampEntry(entry, state);
	}

	/**
	 * The cast requires a PDFTimestampEntry. The result is cast through Object so the compiler
	 * accepts converting the superclass's return type to IVSTimestampEntry.
	 */
	@Override
	public IVSTimestampEntry validate(ITimestampEntry entry,
			IDigest externalContentDigest, IValidationParameters parameters) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Validating PDF timestamp...");
		}
		PDFTimestampEntry pdfEntry = (PDFTimestampEntry) entry;
		return (IVSTimestampEntry) (Object) super.validate(pdfEntry,
				externalContentDigest, parameters);
	}

	/**
	 * verify PDSignature with especially considering pdf specialities in
	 * post-processing.
	 * 
	 * @throws IOException
	 */
	@Override
	protected VSTimestampEntry verify(PDFTimestampEntry entry,
			PDFSignatureContainer signatureContainer, IRandomAccess ra,
			Optional<PDSignatureByteRange> byteRange,
			IValidationParameters parameter) throws IOException {
		// standard entry verification, interpreting the correct byteranges
		// according our digestprovider
		VSTimestampEntry vsEntry = verify(entry,
				new PDFSignatureContainer.DigestProvider(byteRange), parameter);

		// now we take care of some pdf specialities
		VSTimestamp vsSig = (VSTimestamp) vsEntry.getTimestampState();
		// These casts assume the timestamp validator returned a VSTimestamp holding a VSDigest.
		VSDigest vsDigest = (VSDigest) vsSig.getDigestState();
		PDSignature pdEntry = entry.getPDSignature();

		// check mdppermissions
		MDPPermission perm = MDPPermission.Undefined;
		boolean defaultPerms = false;
		if (isConsiderTransformations()) {
			perm = signatureContainer.getPermissions();
		}

		// When transformations are not considered, perm stays Undefined, so the configured default
		// always applies.
		if (perm == MDPPermission.Undefined) {
			// if no permissions are set, undefined is returned
			defaultPerms = true;
			perm = getDefaultPermissions();
		}

		IMDPPermissionPolicy permissionPolicy = new MDPPErmissionPolicy(perm,
				!defaultPerms);

		vsDigest.setChangeProvider(new PDFChangeProvider(entry));
		vsDigest.setAttribute(STATEATTR_PERMISSION, perm);
		vsDigest.setAttribute(STATEATTR_DEFAULTPERMISSIONS, defaultPerms);

		int length = pdEntry.getContentBytes().length;
		checkByteRange(byteRange, ra, vsDigest, length, entry, permissionPolicy);
		// Writes the checked digest back into the timestamp state after checkByteRange.
		vsSig.setDigestState(vsDigest);

		// now some checks when cryptographically the signature-digest is
		// valid
		if (vsDigest.isUndefined()) {
			// pdf signature can only disable the signature, never enable
			vsSig.increaseState(2);
		}
		vsEntry.setTimestampState(vsSig);
		return vsEntry;
	}

	/**
	 * A failed digest computation does not stop validation. The token is still validated with a
	 * null digest, and afterwards its digest state is replaced by the invalid one. For example, an
	 * unknown algorithm leaves externalDigest null, the validator runs anyway, and the result
	 * carries the algorithm error.
	 */
	protected VSTimestampEntry verify(PDFTimestampEntry entry,
			PDFSignatureContainer.DigestProvider digestProvider,
			IValidationParameters parameters) {
		VSDigest vsDigest = null;
		IDigest externalDigest = null;
		try {
			if (entry.getHashAlgorithmName() != null) {
				externalDigest = digestProvider.getDataDigest(entry
						.getHashAlgorithmName());
			}
		} catch (NoSuchAlgorithmException e) {
			vsDigest = VSDigest.createInvalid(CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e, entry.getHashAlgorithmName()));
		} catch (IOException e) {
			vsDigest = VSDigest.createInvalid(CommonValidationMessages
					.ERROR_IO(e));
		} catch (Exception e) {
			vsDigest = VSDigest.createInvalid(CommonValidationMessages
					.ERROR_IO(e));
		}
		ITimestamp timestamp = entry.getTimestamp();
		ITimestampValidator validator = ValidationContext.get()
				.getTimestampValidator();

		// The entry's extended validation data is set on the object returned by
		// ValidationParameters.copy, not on the parameters passed in.
		ValidationParameters validationParameter = ValidationParameters
				.copy(parameters);
		validationParameter.setExtendedValidationData(entry
				.getExtendedValidationData());

		IVSTimestamp validationState = validator.validate(timestamp,
				externalDigest, validationParameter);
		// The cast assumes the timestamp validator produced a VSTimestamp.
		if (vsDigest != null) {
			((VSTimestamp) validationState).setDigestState(vsDigest);
		}

		VSTimestampEntry vsEntry = new VSTimestampEntry(entry);
		vsEntry.setTimestampState(validationState);
		return vsEntry;
	}

}
