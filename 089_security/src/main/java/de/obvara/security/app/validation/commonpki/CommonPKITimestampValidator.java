/*
 * Validates a time-stamp token: its info and signature container must both be present, then the
 * container's signatures are validated at the token's generation time as a confirmed date. The
 * message-imprint hash is then compared with a digest supplied by the caller. Key purposes added
 * through addAcceptedKEyPurpose decide which purposes the signer certificate is tried with.
 * Results collect in a VSTimestamp that holds separate signature and digest states.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * This is the standard implementation for time-stamp validation.
 *
 */
public class CommonPKITimestampValidator implements ITimestampValidator {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Purposes are tried in the order they were added; duplicates are not filtered. The list only
	 * grows, through addAcceptedKEyPurpose.
	 */
	private final List<EnumKeyPurpose> acceptedKeyPurposes = new ArrayList<EnumKeyPurpose>();

	/**
	 * Add a key-purpose entry in the list of accepted key-purposes supported by
	 * a timestamping certificate.
	 *
	 * @param pKeyPurpose
	 */
	public void addAcceptedKEyPurpose(EnumKeyPurpose pKeyPurpose) {
		acceptedKeyPurposes.add(pKeyPurpose);
	}

	/**
	 * A copy of the list of key-purposes used to validate time-stamps.
	 */
	protected List<EnumKeyPurpose> getAcceptedKeyPurposes() {
		// A copy is returned so validateSignatures can add the default purpose without changing
		// this field.
		return new ArrayList<EnumKeyPurpose>(acceptedKeyPurposes);
	}

	/**
	 * A missing or unreadable info invalidates the state, but the container is still checked, so
	 * both problems are recorded. Only a null info or a null container causes an early return. A
	 * non-null but empty container is invalidated and still goes on to validation.
	 */
	@Override
	public IVSTimestamp validate(ITimestampToken timestamp, IDigest digest,
			IValidationParameters parameters) {
		VSTimestamp timestampState = new VSTimestamp(timestamp);
		//
		// extract timestamp info
		// -------------------------------------------------------------------------
		ITimestampInfo timestampInfo = null;
		try {
			timestampInfo = timestamp.getTimestampInfo();
			if (timestampInfo == null) {
				timestampState
						.invalidate(Msg
								.getString("CommonPKITimestampValidator.errorMissingTimestampInfo")); //$NON-NLS-1$
			}
		} catch (IOException e) {
			timestampState.invalidate(CommonValidationMessages.ERROR_IO(e));
		}
		//
		// extract signature container
		// -------------------------------------------------------------------------
		ISignatureContainer signatures = timestamp.getSignatureContainer();
		if (signatures == null || signatures.getSize() == 0) {
			timestampState
					.invalidate(Msg
							.getString("CommonPKITimestampValidator.errorMissingSignatures")); //$NON-NLS-1$
		}
		if (timestampInfo == null || signatures == null) {
			return timestampState;
		}
		//
		// all information is available, start validation
		// -------------------------------------------------------------------------
		//
		// check signature date
		// -------------------------------------------------------------------------
		Date referenceDate = timestampInfo.getGenTime();
		// The token's generation time, marked confirmed, replaces the date in a copy of the
		// parameters, so signatures are judged at the moment the token was created.
		IVSSignatureContainer containerState = validateSignatures(signatures,
				referenceDate, parameters);
		timestampState.setSignatureState(containerState);
		//
		// verify digest
		// -------------------------------------------------------------------------
		IVSDigest digestState = validateDigest(timestampInfo, digest);
		timestampState.setDigestState(digestState);
		return timestampState;
	}

	/**
	 * Starts undefined, with the signed imprint and its algorithm recorded. A null digest leaves
	 * the state undefined, a byte-equal digest raises it to valid with an info message, and any
	 * difference invalidates it. The comparison is on raw bytes, so the caller must hash with the
	 * imprint's algorithm, as validateTimestamp in the entry validator does.
	 */
	protected IVSDigest validateDigest(ITimestampInfo timestampInfo,
			IDigest digest) {
		VSDigest digestState = new VSDigest(IValidationState.STATE_UNDEFINED);
		byte[] signedHash = timestampInfo.getMessageImprintHash();
		digestState.setReferenceDigest(signedHash);
		String signedHashAlg = timestampInfo.getMessageImprintAlgorithmOID();
		String digestAlgorithmName = SignatureAlgorithm
				.getHashAlgorithmName(signedHashAlg);
		DigestAlgorithm digestAlgorithm = DigestAlgorithm
				.lookupAlgorithmCanonical(digestAlgorithmName);
		AlgorithmSpec digestAlgorithmSpec = new AlgorithmSpec<DigestAlgorithm>(
				digestAlgorithm);
		digestState.setAlgorithmSpec(digestAlgorithmSpec);
		if (digest == null) {
			return digestState;
		}
		byte[] currentHash = digest.getBytes();
		digestState.setCalculatedDigest(currentHash);
		if (Arrays.equals(signedHash, currentHash)) {
			digestState.addMessage(CommonValidationMessages
					.INFO_DIGEST_VERIFIED_TRUE());
			digestState.increaseState(IValidationState.STATE_VALID);
		} else {
			digestState.invalidate(CommonValidationMessages
					.ERROR_DIGEST_VERIFIED_FALSE());
		}
		return digestState;
	}

	protected IVSSignatureContainer validateSignatures(
			ISignatureContainer signatures, Date referenceDate,
			IValidationParameters parameters) {
		ValidationParameters localParameters = ValidationParameters
				.copy(parameters);
		localParameters.setDateToTest(referenceDate, true);
		// Timestamp signer certificates are checked for the accepted key purposes, whatever purpose
		// the caller requested: the first purpose that validates is taken, else the state of the
		// last one. Without accepted key purposes the timestamping key purpose is used.
		List<EnumKeyPurpose> keyPurposes = getAcceptedKeyPurposes();
		if (keyPurposes.isEmpty()) {
			keyPurposes.add(EnumKeyPurpose.TIMESTAMPING);
		}
		IVSSignatureContainer containerState = null;
		for (EnumKeyPurpose keyPurpose : keyPurposes) {
			// The same parameters object is reused, and only its key purpose is overwritten on
			// each round.
			localParameters.setKeyPurpose(keyPurpose);
			containerState = ValidationContext.get()
					.getSignatureContainerValidator()
					.validate(signatures, null, localParameters);
			if (containerState.isValid()) {
				break;
			}
		}
		return containerState;
	}
}
