/*
 * Validates adbe.pkcs7.sha1 entries in two stages. First the signature is checked against a hash
 * of the PKCS#7 signed content, then that signed content is compared byte for byte with the
 * document digest. validateDirect and validateSignedAttributes follow the same steps: get the
 * digester for the mode, hash the signed content, let the superclass validate with that hash, then
 * run basicValidateDataDigest on the result. An unknown hash algorithm produces an invalid result
 * instead of an exception.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.security.app.validation.pkcs7.Pkcs7SignatureEntryValidator;
import de.obvara.security.method.pkcs7.verification.PKCS7Signature;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * An entry validator implementation for adbe.pkcs7.sha1 signature entries
 * 
 */
public class Pkcs7Sha1SignatureEntryValidator extends
		Pkcs7SignatureEntryValidator {

	/**
	 * Compares the signed content (the embedded SHA1 hash) with the document
	 * digest.
	 */
	protected void basicValidateDataDigest(final PKCS7Signature signature,
			IDigest digest, IVSSignature signatureValidation) throws IOException {
		byte[] expectedBytes = signature.getSignedContent();
		byte[] actualBytes = digest.getBytes();
		// Only a mismatch adds a state; a match leaves the result as the superclass built it.
		// Arrays.equals treats two null arrays as equal, and null against non-null as unequal.
		if (!Arrays.equals(expectedBytes, actualBytes)) {
			IValidationMessage message = CommonValidationMessages
					.ERROR_DIGEST_VERIFIED_FALSE();
			VSDigest digestValidation = VSDigest.createInvalid(message);
			// The cast requires the result to be a VSSignature instance. Any other IVSSignature
			// implementation throws ClassCastException here.
			VSSignature vs = (VSSignature) signatureValidation;
			vs.addDigestState(digestValidation);
		}
	}

	@Override
	protected IVSSignature validateDirect(final PKCS7Signature signature,
			int mode, IDigest digest) throws IOException {
		IDigester digester;
		try {
			digester = signature.getDigester(mode);
		} catch (NoSuchAlgorithmException e) {
			// The same message marks both the mathematical signature and the digest invalid. The
			// early return means no digest comparison takes place.
			IValidationMessage message = CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e, signature.getHashAlgorithmOID(mode));
			VSSignature vs = new VSSignature(digest);
			vs.setSignatureState(VSMathematicalSignature.createInvalid(message));
			vs.addDigestState(VSDigest.createInvalid(message));
			return vs;
		}
		// The superclass gets the hash of the signed content rather than the document digest,
		// because the signature covers the embedded hash and not the document bytes directly.
		IDigest contentDigest = digester.digest(signature.getSignedContent());
		IVSSignature result = super.validateDirect(signature, mode, contentDigest);
		// This runs after the superclass, so a digest mismatch is added to the result the
		// superclass has already built.
		basicValidateDataDigest(signature, digest, result);
		return result;
	}

	@Override
	protected IVSSignature validateSignedAttributes(
			final PKCS7Signature signature, int mode, IDigest digest)
			throws IOException {
		IDigester digester;
		try {
			digester = signature.getDigester(mode);
		} catch (NoSuchAlgorithmException e) {
			IValidationMessage message = CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e, signature.getHashAlgorithmOID(mode));
			VSSignature vs = new VSSignature(digest);
			vs.setSignatureState(VSMathematicalSignature.createInvalid(message));
			vs.addDigestState(VSDigest.createInvalid(message));
			return vs;
		}
		// This follows the same order as validateDirect: the content hash goes to the superclass
		// signed-attribute check, then the document digest is compared.
		IDigest contentDigest = digester.digest(signature.getSignedContent());
		IVSSignature result = super.validateSignedAttributes(signature, mode,
				contentDigest);
		basicValidateDataDigest(signature, digest, result);
		return result;
	}

}
