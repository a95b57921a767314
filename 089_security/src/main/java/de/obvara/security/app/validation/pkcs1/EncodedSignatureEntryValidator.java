/*
 * Checks a signature entry that carries a raw encoded signature value against a digest that was
 * computed elsewhere, and records the outcome as nested validation states. validate builds a
 * digest state and a mathematical signature state, calls verifyDigest only when a digest is
 * supplied, and turns each verification exception into one message that invalidates both states.
 * verifyDigest takes the public key from the signer certificate. It then either runs an RSASSA-PSS
 * check over the raw digest bytes or passes the encoded digest to PpkTools.validate. Both states
 * end up in a VSSignature, which is wrapped in the returned VSSignatureEntry.
 */
package de.obvara.security.app.validation.pkcs1;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.EncodingAlgorithm;
import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.BasicSignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.EncodedSignatureEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.IllegalBlockSizeException;

/**
 * A validator for signature entries given as a plain encoded signature value.
 * 
 */
public class EncodedSignatureEntryValidator extends BasicSignatureEntryValidator {

	@Override
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry,
			IDigest digest, IValidationParameters parameters) {
		// The cast means only EncodedSignatureEntry instances may be passed here; any other entry
		// type throws ClassCastException.
		EncodedSignatureEntry encodedSignatureEntry = (EncodedSignatureEntry) signatureEntry;
		VSSignature signatureState = new VSSignature(digest);
		VSDigest digestState = new VSDigest();
		// With a null digest, the digest state gets no calculated value or algorithm and no
		// verification runs, so it stays undefined.
		if (digest != null) {
			digestState.setCalculatedDigest(digest.getBytes());
			DigestAlgorithm digestAlgorithm = DigestAlgorithm
					.lookupAlgorithmCanonical(digest.getAlgorithmName());
			AlgorithmSpec<DigestAlgorithm> digestAlgorithmSpec = new AlgorithmSpec<DigestAlgorithm>(
					digestAlgorithm);
			digestState.setAlgorithmSpec(digestAlgorithmSpec);
		}
		
		// The encoded value and both algorithm specs are recorded even when no digest is given and
		// verification is skipped.
		VSMathematicalSignature sigState = new VSMathematicalSignature();
		sigState.setSignature(encodedSignatureEntry.getSignatureEncoded());
		sigState.setSignatureAlgorithmSpec(encodedSignatureEntry
				.getSignatureAlgorithmSpec());
		sigState.setHashAlgorithmSpec(encodedSignatureEntry
				.getHashAlgorithmSpec());

		if (digest != null) {
			try {
				boolean valid = verifyDigest(encodedSignatureEntry, digest);
				// Success raises both states to valid and failure invalidates both, so the digest
				// and signature states end the same way.
				if (valid) {
					digestState.increaseState(IValidationState.STATE_VALID);
					digestState.addMessage(CommonValidationMessages
							.INFO_DIGEST_VERIFIED_TRUE());
					sigState.increaseState(IValidationState.STATE_VALID);
					sigState.addMessage(CommonValidationMessages
							.INFO_SIGNATURE_VERIFIED_TRUE());
				}
				else {
					sigState.invalidate(CommonValidationMessages
							.ERROR_SIGNATURE_VERIFIED_FALSE());
					digestState.invalidate(CommonValidationMessages
							.ERROR_DIGEST_VERIFIED_FALSE());
				}
			}
			catch (final NoSuchAlgorithmException e) {
				// NoSuchAlgorithmException and IllegalBlockSizeException are subtypes of
				// GeneralSecurityException, so they must be caught before the general catch below
				// or they would be reported as bad data.
				IValidationMessage msg = CommonValidationMessages
						.ERROR_ALGORITHM_UNKNOWN(e, e.getMessage());
				digestState.invalidate(msg);
				sigState.invalidate(msg);
			}
			catch (final IllegalBlockSizeException e) {
				IValidationMessage msg = CommonValidationMessages
						.ERROR_ILLEGAL_BLOCK_SIZE(e);
				digestState.invalidate(msg);
				sigState.invalidate(msg);
			}
			catch (final IOException e) {
				// An IOException thrown during verification is reported as a padding error.
				IValidationMessage msg = CommonValidationMessages
						.ERROR_PADDING_BAD(e);
				digestState.invalidate(msg);
				sigState.invalidate(msg);
			}
			catch (final IllegalArgumentException e) {
				IValidationMessage msg = CommonValidationMessages
						.ERROR_DATA_BAD(e.getLocalizedMessage());
				digestState.invalidate(msg);
				sigState.invalidate(msg);
			}
			catch (final GeneralSecurityException e) {
				IValidationMessage msg = CommonValidationMessages
						.ERROR_DATA_BAD(e.getLocalizedMessage());
				digestState.invalidate(msg);
				sigState.invalidate(msg);
			}
		}

		signatureState.addDigestState(digestState);
		// The signature state is raised to unknown only while the digest state is still undefined,
		// as on the null-digest path.
		if (digestState.isUndefined()) {
			signatureState.increaseState(IValidationState.STATE_UNKNOWN);
		}
		signatureState.setSignatureState(sigState);
		VSSignatureEntry state = new VSSignatureEntry(encodedSignatureEntry);
		state.setSignatureState(signatureState);
		return state;
	}

	/**
	 * Return true, if the given signature encoded in the signatureEntry was
	 * created over the digest value provided in digest.
	 * 
	 * @param encodedSigatureEntry
	 * @param digest
	 * @return <code>True</code> if verification was successful.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	protected boolean verifyDigest(EncodedSignatureEntry encodedSigatureEntry,
			IDigest digest) throws IOException, GeneralSecurityException {
		IX509PublicKeyCertificate signerCertificate = encodedSigatureEntry
				.getSignerCertificate();
		// Without a signer certificate there is no key, so the result is false and validate
		// records a failed verification instead of an error.
		if (signerCertificate == null) {
			return false;
		}
		PublicKey key = signerCertificate.getPublicKey();
		AlgorithmSpec<SignatureAlgorithm> algorithmSpec = encodedSigatureEntry
				.getSignatureAlgorithmSpec();
		byte[] encodedSignature = encodedSigatureEntry.getSignatureEncoded();
		// PSS is chosen only when a spec exists and its encoding algorithm is PSS; a null spec
		// goes to the other branch with null parameters.
		if (algorithmSpec != null && algorithmSpec.getAlgorithm()
				.getEncodingAlgorithm() == EncodingAlgorithm.ALG_PSS) {
			// This uses the named algorithm from the BC provider; if that provider is not
			// registered, the resulting exception is caught in validate as bad data.
			Signature jceSignature = Signature.getInstance("RAWRSASSA-PSS",
					"BC");
			jceSignature.setParameter(algorithmSpec.getParameterSpec());
			jceSignature.initVerify(key);
			// The raw digest bytes are fed here, not the encoded form that the other branch uses.
			jceSignature.update(digest.getBytes());
			return jceSignature.verify(encodedSignature);
		}
		else {
			// This branch hands the encoded digest, the key and any parameter spec to
			// PpkTools.validate, which decides the result.
			byte[] encodedDigest = digest.getEncoded();
			return PpkTools.validate(encodedSignature, key,
					algorithmSpec == null ? null
							: algorithmSpec.getParameterSpec(),
					encodedDigest);
		}
	}

}
